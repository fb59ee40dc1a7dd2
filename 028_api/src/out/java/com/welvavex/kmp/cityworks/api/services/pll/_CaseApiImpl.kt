/*
 * Implements CaseApi on top of Ktorfit, turning each suspend call into an HTTP POST under the
 * Ktorfit base URL. Each method builds a request-builder lambda that sets the method, URL and
 * body. It then passes that lambda, together with the full response type, to the converter helper,
 * which runs the request and decodes the reply. The methods share only the Ktorfit instance and
 * the helper, so calls need no particular order.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaObjectItemBase
import com.welvavex.kmp.cityworks.api.models.pll.CaseData
import com.welvavex.kmp.cityworks.api.models.pll.case_.CaseCreateApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.case_.CaseCreateChildApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.case_.CaseCreateFromWorkOrderApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.case_.CaseGetDefaultItemsListApiRequest

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

public class _CaseApiImpl(
	private val _ktorfit: Ktorfit,
) : CaseApi {
	/**
	 * The helper is built from the same Ktorfit instance, so requests and conversions go through
	 * that instance's configuration.
	 */
	private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

	override suspend fun create(request: CaseCreateApiRequest): ApiResponse<CaObjectItemBase> {
		val _ext: HttpRequestBuilder.() -> Unit = {
			method = HttpMethod.parse("POST")
			url {
				// The base URL is joined with no separator, so it must end with "/". For example,
				// a base of "x/" gives "x/Services/PLL/Case/Create", while "x" would give
				// "xServices/PLL/Case/Create".
				takeFrom("${_ktorfit.baseUrl}Services/PLL/Case/Create")
			}
			setBody(request)
		}
		// TypeData keeps the generic argument, which erasure would otherwise lose, so the reply
		// can be decoded as ApiResponse of CaObjectItemBase.
		val _tps: TypeData =
				TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<CaObjectItemBase>>())
		// If the helper yields null, the !! throws a NullPointerException rather than returning
		// null through the non-null signature.
		return _helper.suspendRequest<ApiResponse<CaObjectItemBase>>(_tps, _ext)!!
	}

	override suspend fun createChild(request: CaseCreateChildApiRequest): ApiResponse<CaObjectItemBase> {
		val _ext: HttpRequestBuilder.() -> Unit = {
			method = HttpMethod.parse("POST")
			url {
				takeFrom("${_ktorfit.baseUrl}Services/PLL/Case/CreateChild")
			}
			setBody(request)
		}
		val _tps: TypeData =
				TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<CaObjectItemBase>>())
		return _helper.suspendRequest<ApiResponse<CaObjectItemBase>>(_tps, _ext)!!
	}

	override suspend fun createFromWorkOrder(request: CaseCreateFromWorkOrderApiRequest): ApiResponse<CaObjectItemBase> {
		val _ext: HttpRequestBuilder.() -> Unit = {
			method = HttpMethod.parse("POST")
			url {
				takeFrom("${_ktorfit.baseUrl}Services/PLL/Case/CreateFromWorkOrder")
			}
			setBody(request)
		}
		val _tps: TypeData =
				TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<CaObjectItemBase>>())
		return _helper.suspendRequest<ApiResponse<CaObjectItemBase>>(_tps, _ext)!!
	}

	override suspend fun getDefaultItemsList(request: CaseGetDefaultItemsListApiRequest): ApiResponse<List<CaseData>> {
		val _ext: HttpRequestBuilder.() -> Unit = {
			method = HttpMethod.parse("POST")
			url {
				takeFrom("${_ktorfit.baseUrl}Services/PLL/Case/GetDefaultItemsList")
			}
			setBody(request)
		}
		// The type info includes List<CaseData>, so the body is decoded as a list inside the
		// ApiResponse.
		val _tps: TypeData =
				TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<CaseData>>>())
		return _helper.suspendRequest<ApiResponse<List<CaseData>>>(_tps, _ext)!!
	}
}

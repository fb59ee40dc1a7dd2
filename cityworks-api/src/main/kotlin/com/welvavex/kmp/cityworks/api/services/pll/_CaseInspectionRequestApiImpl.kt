/*
 * Implements CaseInspectionRequestApi over a Ktor HttpClient. Each method builds a request lambda
 * that POSTs the given request object to a fixed path under the base URL. It then hands that
 * lambda and the expected response type to the Ktorfit converter helper, which runs the request
 * and converts the reply.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaInspectionRequestItemBase
import com.welvavex.kmp.cityworks.api.models.pll.caseinspectionrequest.CaseInspectionRequestAddApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.caseinspectionrequest.CaseInspectionRequestByCaObjectIdsApiRequest

import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

class _CaseInspectionRequestApiImpl(
	private val _baseUrl: String,
	private val _httpClient: HttpClient,
	private val _helper: KtorfitConverterHelper
) : CaseInspectionRequestApi {
	override suspend fun add(request: CaseInspectionRequestAddApiRequest): ApiResponse<CaInspectionRequestItemBase> {
		val _builder: HttpRequestBuilder.() -> Unit = {
			this.method = HttpMethod.parse("POST")
			this.url {
				// The path is appended with no separator. For example, a base ending in "/api/"
				// yields "/api/Services/PLL/...", but a base without the trailing slash fuses the
				// last segment with "Services".
				this.takeFrom(_baseUrl+"Services/PLL/CaseInspectionRequest/Add")
			}
			setBody(request)
		}
		// The reified typeInfo keeps the full generic response type. The !! turns a null result
		// from the helper into a NullPointerException.
		return _helper.suspendRequest(_httpClient, _builder, typeInfo<ApiResponse<CaInspectionRequestItemBase>>())!!
	}

	override suspend fun byCaObjectIds(request: CaseInspectionRequestByCaObjectIdsApiRequest): ApiResponse<List<CaInspectionRequestItemBase>> {
		val _builder: HttpRequestBuilder.() -> Unit = {
			this.method = HttpMethod.parse("POST")
			this.url {
				this.takeFrom(_baseUrl+"Services/PLL/CaseInspectionRequest/ByCaObjectIds")
			}
			setBody(request)
		}
		// The List element type survives erasure through typeInfo, so the helper can decode a list
		// of items.
		return _helper.suspendRequest(_httpClient, _builder, typeInfo<ApiResponse<List<CaInspectionRequestItemBase>>>())!!
	}
}

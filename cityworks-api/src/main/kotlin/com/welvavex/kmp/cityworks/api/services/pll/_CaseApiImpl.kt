/*
 * Implements CaseApi by turning each call into a POST to a fixed path under the base URL, with the
 * request object as the body. Each method builds a deferred request-builder lambda and works out
 * the full reflected response type. It then hands both to the Ktorfit converter helper, which runs
 * the request on the shared HTTP client and converts the reply. The methods share only the three
 * immutable constructor values, so they need no call order.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaObjectItemBase
import com.welvavex.kmp.cityworks.api.models.pll.CaseData
import com.welvavex.kmp.cityworks.api.models.pll.case_.CaseCreateApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.case_.CaseCreateChildApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.case_.CaseCreateFromWorkOrderApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.case_.CaseGetDefaultItemsListApiRequest

import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.util.reflect.TypeInfo

import kotlin.reflect.typeOf

/**
 * The base URL, client and helper are fixed at construction and reused by every endpoint method.
 */
class _CaseApiImpl(
    private val _baseUrl: String,
    private val _httpClient: HttpClient,
    private val _helper: KtorfitConverterHelper,
) : CaseApi {

    override suspend fun create(
        request: CaseCreateApiRequest,
    ): ApiResponse<CaObjectItemBase> {
        // The lambda only describes the request; the helper applies it to a builder when it sends
        // the call.
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                // Plain string concatenation adds no separator, so a base of "api/" gives
                // "api/Services/PLL/Case/Create", while "api" would give
                // "apiServices/PLL/Case/Create".
                takeFrom(_baseUrl + "Services/PLL/Case/Create")
            }
            setBody(request)

        }
        // The full type is optional; it is left null where reflection cannot build it.
        val type = try {
            typeOf<ApiResponse<CaObjectItemBase>>()
        } catch (e: Throwable) {
            null
        }
        // TypeInfo pairs the erased ApiResponse class with the full generic type when one was
        // built. The !! turns a null result from the helper into a NullPointerException.
        return _helper.suspendRequest<ApiResponse<CaObjectItemBase>>(_httpClient, _ext, TypeInfo(ApiResponse::class, type))!!
    }

    /**
     * Same flow as create, differing only in path and request type.
     */
    override suspend fun createChild(
        request: CaseCreateChildApiRequest,
    ): ApiResponse<CaObjectItemBase> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_baseUrl + "Services/PLL/Case/CreateChild")
            }
            setBody(request)

        }
        val type = try {
            typeOf<ApiResponse<CaObjectItemBase>>()
        } catch (e: Throwable) {
            null
        }
        return _helper.suspendRequest<ApiResponse<CaObjectItemBase>>(_httpClient, _ext, TypeInfo(ApiResponse::class, type))!!
    }

    /**
     * Same flow as create, posting to the work-order endpoint.
     */
    override suspend fun createFromWorkOrder(
        request: CaseCreateFromWorkOrderApiRequest,
    ): ApiResponse<CaObjectItemBase> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_baseUrl + "Services/PLL/Case/CreateFromWorkOrder")
            }
            setBody(request)

        }
        val type = try {
            typeOf<ApiResponse<CaObjectItemBase>>()
        } catch (e: Throwable) {
            null
        }
        return _helper.suspendRequest<ApiResponse<CaObjectItemBase>>(_httpClient, _ext, TypeInfo(ApiResponse::class, type))!!
    }

    override suspend fun getDefaultItemsList(
        request: CaseGetDefaultItemsListApiRequest,
    ): ApiResponse<List<CaseData>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_baseUrl + "Services/PLL/Case/GetDefaultItemsList")
            }
            setBody(request)

        }
        val type = try {
            // The full type keeps the List<CaseData> element type, which the erased ApiResponse
            // class alone does not carry.
            typeOf<ApiResponse<List<CaseData>>>()
        } catch (e: Throwable) {
            null
        }
        return _helper.suspendRequest<ApiResponse<List<CaseData>>>(_httpClient, _ext, TypeInfo(ApiResponse::class, type))!!
    }
}

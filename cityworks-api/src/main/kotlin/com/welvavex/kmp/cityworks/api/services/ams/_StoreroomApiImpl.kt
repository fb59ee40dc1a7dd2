/*
 * Implements StoreroomApi by sending each call as a POST to a fixed path under the base URL, with
 * the request object as the body. Each method builds a request-builder lambda and a type token,
 * then passes both with the shared client to the converter helper, which returns the decoded
 * ApiResponse of a list.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.CodeDesc
import com.welvavex.kmp.cityworks.api.models.storeroom.StockApiRequest
import com.welvavex.kmp.cityworks.api.models.storeroom.StoreroomsApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.storeroom.StorermStock
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

internal class _StoreroomApiImpl(
    private val _baseUrl: String,
    private val _httpClient: HttpClient,
    private val _helper: KtorfitConverterHelper,
) : StoreroomApi {
    override suspend fun stock(request: StockApiRequest): ApiResponse<List<StorermStock>> {
        val _request: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                // This is plain string concatenation, so the base URL must end with a slash: a
                // base of api/ gives api/Services/AMS/Storeroom/Stock.
                takeFrom(this@_StoreroomApiImpl._baseUrl + "Services/AMS/Storeroom/Stock")
            }
            setBody(request)
        }
        // The reified type token keeps the list's element type, which erasure would otherwise
        // drop, so the converter can decode StorermStock items.
        val _typeInfo = typeInfo<ApiResponse<List<StorermStock>>>()
        return _helper.suspendRequest<ApiResponse<List<StorermStock>>>(
            this._httpClient, _request, _typeInfo,
        )!!
    }

    override suspend fun storerooms(request: StoreroomsApiRequest): ApiResponse<List<CodeDesc>> {
        val _request: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(this@_StoreroomApiImpl._baseUrl + "Services/AMS/Storeroom/Storerooms")
            }
            setBody(request)
        }
        val _typeInfo = typeInfo<ApiResponse<List<CodeDesc>>>()
        return _helper.suspendRequest<ApiResponse<List<CodeDesc>>>(
            this._httpClient, _request, _typeInfo,
        )!!
    }
}

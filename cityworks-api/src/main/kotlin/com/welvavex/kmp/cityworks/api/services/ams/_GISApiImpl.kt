/*
 * Posts an AllLayersRequest to the Services/AMS/Gis/AllLayers endpoint and returns the decoded
 * layer list. allLayers gives KtorfitConverterHelper.suspendRequest a request-building lambda and
 * the ApiResponse<List<GISLayer>> TypeInfo, and the helper sends the request on the shared
 * HttpClient.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.AllLayersRequest
import com.welvavex.kmp.cityworks.api.models.GISLayer
import de.jensklingenberg.ktorfit.internal.InternalKtorfitApi
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.util.reflect.TypeInfo
import io.ktor.util.reflect.typeInfo
import io.ktor.utils.io.InternalAPI
import kotlin.reflect.typeOf

@OptIn(InternalKtorfitApi::class, InternalAPI::class)
internal class _GISApiImpl(
    private val _baseUrl: String,
    private val _httpClient: HttpClient,
    private val _helper: KtorfitConverterHelper
) : GISApi {
    override suspend fun allLayers(request: AllLayersRequest): ApiResponse<List<GISLayer>> {
        // The trailing !! turns a null result from suspendRequest into a NullPointerException, so
        // callers receive either an ApiResponse or an exception, never null.
        return _helper.suspendRequest(_httpClient, {
            method = HttpMethod.parse("POST")
            // Joined by concatenation with no separator: a base of "/cw/" yields
            // "/cw/Services/AMS/Gis/AllLayers", so the trailing slash must already be in _baseUrl.
            url { takeFrom(_baseUrl + "Services/AMS/Gis/AllLayers") }
            if((request as Any?)==null) {setBody(NullBody); bodyType = io.ktor.util.reflect.TypeInfo(AllLayersRequest::class, typeOf<AllLayersRequest>())}
            else when(request as Any) {
            is OutgoingContent -> {setBody(request); bodyType = null}
            else -> {setBody(request); bodyType = io.ktor.util.reflect.TypeInfo(AllLayersRequest::class, typeOf<AllLayersRequest>())}
            }
        },typeInfo<ApiResponse<List<GISLayer>>>())!!
    }

}

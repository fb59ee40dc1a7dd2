/*
 * Sends one POST to the CaseCorrStatus ByCaCorrectionsIds endpoint with the request object as the
 * body, and lets the converter helper decode the reply into an ApiResponse of status items. The
 * base URL, client and helper come in through the constructor and are reused on every call.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaCorrStatusItemBase
import com.welvavex.kmp.cityworks.api.models.pll.casecorrstatus.CaseCorrStatusByCaCorrectionsIdsApiRequest

import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * Implementation of [CaseCorrStatusApi].
 */
public class _CaseCorrStatusApiImpl(
    private val _baseUrl: String,
    private val _httpClient: HttpClient,
    private val _helper: KtorfitConverterHelper
) : CaseCorrStatusApi {
    override suspend fun byCaCorrectionsIds(request: CaseCorrStatusByCaCorrectionsIdsApiRequest): ApiResponse<List<CaCorrStatusItemBase>> {
        // Gathers the method, URL and body into one builder lambda, which is handed to the helper
        // together with the client.
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            url {
                takeFrom("${_baseUrl}Services/PLL/CaseCorrStatus/ByCaCorrectionsIds")
            }
            setBody(request)
        }
        // The non-null assertion throws a NullPointerException if the helper returns null, instead
        // of passing null on to the caller.
        return _helper.suspendRequest(_httpClient, _ext, typeInfo<ApiResponse<List<CaCorrStatusItemBase>>>())!!
    }
}

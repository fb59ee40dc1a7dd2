/*
 * Sends case violation add, fetch-by-ids and update calls as HTTP POSTs with the request object as
 * the body, and decodes each reply as an ApiResponse. Each method builds a lambda that sets the
 * method, URL and body, captures the full response type, and passes both to the shared
 * KtorfitConverterHelper with the injected client. The extension function below and
 * _CaseViolationsApiProvider build this implementation the same way from a Ktorfit instance.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaViolationsItem
import com.welvavex.kmp.cityworks.api.models.pll.caseviolations.CaseViolationsAddApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.caseviolations.CaseViolationsByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.caseviolations.CaseViolationsUpdateApiRequest
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

@Suppress(names = ["ClassName", "RemoveRedundantQualifierName", "RedundantSuppression", "USELESS_CAST", "UNCHECKED_CAST"])
internal class _CaseViolationsApiImpl(
    private val _baseUrl: String,
    private val _httpClient: HttpClient,
    private val _helper: KtorfitConverterHelper
) : CaseViolationsApi {
    public override suspend fun add(request: CaseViolationsAddApiRequest): ApiResponse<CaViolationsItem> {
        // The lambda only describes the request; the helper applies it when it runs the call.
        val _request: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url { takeFrom(_baseUrl+"Services/PLL/CaseViolations/Add") }
            setBody(request)
        }
        // typeInfo keeps the generic argument, so the reply is decoded as
        // ApiResponse<CaViolationsItem> rather than an erased type.
        val typeInfo = typeInfo<ApiResponse<CaViolationsItem>>()
        // If the helper returns null, !! throws a NullPointerException here, because this method
        // returns a non-null ApiResponse.
        return _helper.suspendRequest(_httpClient, _request, typeInfo)!!
    }

    public override suspend fun byIds(request: CaseViolationsByIdsApiRequest): ApiResponse<List<CaViolationsItem>> {
        val _request: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url { takeFrom(_baseUrl+"Services/PLL/CaseViolations/ByIds") }
            setBody(request)
        }
        // The same pattern as add, but here the payload type is a list of items.
        val typeInfo = typeInfo<ApiResponse<List<CaViolationsItem>>>()
        return _helper.suspendRequest(_httpClient, _request, typeInfo)!!
    }

    public override suspend fun update(request: CaseViolationsUpdateApiRequest): ApiResponse<CaViolationsItem> {
        val _request: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url { takeFrom(_baseUrl+"Services/PLL/CaseViolations/Update") }
            setBody(request)
        }
        val typeInfo = typeInfo<ApiResponse<CaViolationsItem>>()
        return _helper.suspendRequest(_httpClient, _request, typeInfo)!!
    }
}

@Suppress(names = ["ClassName", "RemoveRedundantQualifierName", "RedundantSuppression", "USELESS_CAST", "UNCHECKED_CAST"])
public fun Ktorfit.createCaseViolationsApi(): CaseViolationsApi {
    // A new helper is made on every call, so each returned API object holds its own.
    val _helper = KtorfitConverterHelper(this)
    return _CaseViolationsApiImpl(baseUrl, httpClient, _helper)
}

/*
 * Posts a code-type lookup to the AMS Codes endpoint and returns the decoded
 * ByCodeTypeApiResponse. A lambda sets the method, URL and body, and is passed with the response
 * type data to the converter helper.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.models.codes.ByCodeTypeApiRequest
import com.welvavex.kmp.cityworks.api.models.codes.ByCodeTypeApiResponse
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

internal class _CodesApiImpl(
    private val _ktorfit: Ktorfit,
) : CodesApi {
    private val _helper = KtorfitConverterHelper(_ktorfit)

    override suspend fun byCodeType(request: ByCodeTypeApiRequest): ByCodeTypeApiResponse {
        val _extensions: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url { takeFrom(_ktorfit.baseUrl + "Services/AMS/Codes/ByCodeType") }
            setBody(request)
        }
        // The type data tells the helper to decode the reply as ByCodeTypeApiResponse; if the
        // helper returns null, the !! throws a NullPointerException.
        return _helper.suspendRequest<ByCodeTypeApiResponse, ByCodeTypeApiResponse>(TypeData.createTypeData(typeInfo = typeInfo<ByCodeTypeApiResponse>()), _extensions)!!
    }
}

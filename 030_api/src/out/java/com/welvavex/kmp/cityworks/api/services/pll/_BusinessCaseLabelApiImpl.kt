/*
 * Implements BusinessCaseLabelApi. labelTree builds a POST request that carries the caller's
 * request object as its body, then hands it, with the expected response type, to a
 * KtorfitConverterHelper that executes it and converts the reply.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.BusinessCaseLabelItemBase
import com.welvavex.kmp.cityworks.api.models.pll.BusinessCaseLabelTreeApiRequest
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

public class _BusinessCaseLabelApiImpl(
    private val _ktorfit: Ktorfit,
) : BusinessCaseLabelApi {
    private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

    override suspend fun labelTree(
        request: BusinessCaseLabelTreeApiRequest,
    ): ApiResponse<List<BusinessCaseLabelItemBase>> {
        // The lambda only configures the request and runs when the helper builds it, so request is
        // captured here, not sent.
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse(method = "POST")
            url {
                takeFrom(
                    urlString = _ktorfit.baseUrl + "Services/PLL/BusinessCaseLabel/LabelTree",
                )
            }
            setBody(body = request)
        }
        val _typeData =
            TypeData.createTypeData(
                typeInfo = typeInfo<ApiResponse<List<BusinessCaseLabelItemBase>>>(),
            )
        // If the helper yields null instead of a response, this throws NullPointerException.
        return _helper.suspendRequest(_typeData, _ext)!!
    }
}

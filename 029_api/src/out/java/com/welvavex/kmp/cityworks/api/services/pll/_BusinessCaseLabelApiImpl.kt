/*
 * Calls the labelTree endpoint through Ktorfit. The method builds a lambda that sets the HTTP
 * method and URL, pairs it with the expected response type, and passes both to a converter helper
 * that performs the call and decodes the result.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.BusinessCaseLabelItemBase

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

internal class _BusinessCaseLabelApiImpl(
    private val _ktorfit: Ktorfit,
) : BusinessCaseLabelApi {
    private val _helper = KtorfitConverterHelper(_ktorfit)

    override suspend fun labelTree(): ApiResponse<List<BusinessCaseLabelItemBase>> {
        // This lambda only configures the request; it is handed to the helper below together with
        // the type data.
        val ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse(method = "POST")
            url {
                // This is plain string concatenation, so baseUrl must end with a slash for the
                // relative path to join onto it.
                takeFrom(_ktorfit.baseUrl + "Services/PLL/BusinessCaseLabel/LabelTree")
            }
        }

        // The full generic type is captured so that the converter knows to decode a list of labels
        // inside ApiResponse.
        val typeInfo =
            TypeData.createTypeData(
                typeInfo = typeInfo<ApiResponse<List<BusinessCaseLabelItemBase>>>(),
            )
        // The !! throws a NullPointerException if the helper yields null rather than a response.
        return _helper.suspendRequest(
            typeInfo,
            ext,
        )!!
    }
}

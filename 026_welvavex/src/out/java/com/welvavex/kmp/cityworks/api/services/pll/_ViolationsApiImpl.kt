/*
 * Fetches all violations from the server. all() hands a request-configuring lambda and the decoded
 * type to a Ktorfit converter helper, built once from the injected Ktorfit, which also supplies
 * baseUrl.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaViolationsItem
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom

class _ViolationsApiImpl(
    private val _ktorfit: Ktorfit,
) : ViolationsApi {
    private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

    override suspend fun all(): ApiResponse<List<CaViolationsItem>> {
        val _requestBlock: HttpRequestBuilder.() -> Unit = {
            configureAllRequest(this)
        }
        // Reified type info keeps the generic argument CaViolationsItem, so the converter can
        // decode the list items.
        val _typeData = TypeData.createTypeData(typeInfo = io.ktor.util.reflect.typeInfo<ApiResponse<List<CaViolationsItem>>>())
        return _helper.suspendRequest<ApiResponse<List<CaViolationsItem>>>(_typeData, _requestBlock)!!
    }

    private fun configureAllRequest(builder: HttpRequestBuilder) {
        builder.method = HttpMethod.parse("POST")
        builder.url {
            // No body or parameters are set, so the POST is sent with an empty body.
            val urlString = """${_ktorfit.baseUrl}Services/PLL/Violations/All""" + ""
            takeFrom(urlString)
        }
    }
}

/*
 * Fetches the subtype list from the server. getList passes a lambda that sets up the request, plus
 * the expected response type, to a Ktorfit converter helper. The helper sends the request and
 * decodes the reply.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.SubTypeItemBase
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom

class _SubTypeApiImpl(
    private val _ktorfit: Ktorfit,
) : SubTypeApi {
    private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

    override suspend fun getList(): ApiResponse<List<SubTypeItemBase>> {
        val _requestBlock: HttpRequestBuilder.() -> Unit = {
            configureGetListRequest(this)
        }
        val _typeData = TypeData.createTypeData(typeInfo = io.ktor.util.reflect.typeInfo<ApiResponse<List<SubTypeItemBase>>>())
        // The non-null assertion throws NullPointerException if the helper yields null instead of
        // a decoded response.
        return _helper.suspendRequest<ApiResponse<List<SubTypeItemBase>>>(_typeData, _requestBlock)!!
    }

    private fun configureGetListRequest(builder: HttpRequestBuilder) {
        builder.method = HttpMethod.parse("POST")
        builder.url {
            // baseUrl is joined with no separator, so it must end in a slash: "api/" gives
            // "api/Services/PLL/SubType/GetList".
            val urlString = """${_ktorfit.baseUrl}Services/PLL/SubType/GetList""" + ""
            takeFrom(urlString)
        }
    }
}

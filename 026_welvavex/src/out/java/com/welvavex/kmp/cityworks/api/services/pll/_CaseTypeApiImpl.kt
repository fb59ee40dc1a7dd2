/*
 * Sends a POST with no body to the CaseType GetList path under the Ktorfit base URL and returns
 * the reply converted into a typed list of case types.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaseTypeItemBase
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

internal class _CaseTypeApiImpl(
    private val _ktorfit: Ktorfit,
) : CaseTypeApi {
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  override suspend fun getList(): ApiResponse<List<CaseTypeItemBase>> {
    // The builder sets only the method and the URL, so the request carries no body, query
    // parameters or extra headers.
    val _ext: HttpRequestBuilder.() -> Unit = {
        method = HttpMethod.parse("POST")
        url {
            takeFrom(_ktorfit.baseUrl+"Services/PLL/CaseType/GetList")
        }
    }

    // The reified type info keeps the nested generic arguments, so the converters can target the
    // full response type.
    val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<CaseTypeItemBase>>>())

    // The non-null assertion throws a NullPointerException if the helper yields null.
    return _helper.suspendRequest<ApiResponse<List<CaseTypeItemBase>>,ApiResponse<List<CaseTypeItemBase>>>(_typeData, _ext)!!
  }
}

/*
 * Implements BusinessCaseLabelApi with one call that sends an empty POST to the LabelTree path
 * under the Ktorfit base URL. It asks the converter helper to decode the reply as an ApiResponse
 * holding a list of BusinessCaseLabelItemBase.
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

@Suppress("UNCHECKED_CAST", "MISSING_POSITIONED_VAR_ARG")
public class _BusinessCaseLabelApiImpl(
  private val _ktorfit: Ktorfit,
) : BusinessCaseLabelApi {
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  override suspend fun labelTree(): ApiResponse<List<BusinessCaseLabelItemBase>> {
    val _ext: (HttpRequestBuilder.() -> Unit) = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "Services/PLL/BusinessCaseLabel/LabelTree")
      }
    }
    val _typeData =
        TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<BusinessCaseLabelItemBase>>>())
    // A null result from the helper surfaces as a NullPointerException through `!!`.
    return _helper.suspendRequest(_typeData, _ext)!!
  }
}

/*
 * Implements CaseCorrStatusApi with one POST call: the method sets the request's method, URL and
 * body, pairs it with the expected response type and lets the shared Ktorfit helper send it and
 * decode the reply.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaCorrStatusItemBase
import com.welvavex.kmp.cityworks.api.models.pll.casecorrstatus.CaseCorrStatusByCaCorrectionsIdsApiRequest

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.InternalKtorfitApi
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

@OptIn(InternalKtorfitApi::class)
public class _CaseCorrStatusApiImpl(
    private val _ktorfit: Ktorfit,
) : CaseCorrStatusApi {
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  public override suspend fun byCaCorrectionsIds(request: CaseCorrStatusByCaCorrectionsIdsApiRequest):
      ApiResponse<List<CaCorrStatusItemBase>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      url {
        // Plain concatenation: with a base ending in "cw/" the target becomes
        // "cw/Services/PLL/CaseCorrStatus/ByCaCorrectionsIds", so the slash must come from the
        // base.
        this.takeFrom(_ktorfit.baseUrl +
            "Services/PLL/CaseCorrStatus/ByCaCorrectionsIds")
      }
      this.setBody(request)
    }

    // Keeping the full nested type lets the converter build a list of CaCorrStatusItemBase inside
    // ApiResponse.
    val _data: TypeData = TypeData.createTypeData(
      typeInfo = typeInfo<ApiResponse<List<CaCorrStatusItemBase>>>()
    )

    // Throws NullPointerException if the helper returns null.
    return _helper.suspendRequest(_data, _ext)!!
  }
}

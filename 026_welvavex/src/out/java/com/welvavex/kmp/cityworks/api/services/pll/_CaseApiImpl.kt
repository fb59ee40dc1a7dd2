/*
 * Implements CaseApi as POST calls: each method builds a lambda that sets the method, a URL joined
 * from the base URL and a fixed path, and the request as body, then passes it with the expected
 * response type to the shared helper, which sends it and decodes the reply.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaObjectItemBase
import com.welvavex.kmp.cityworks.api.models.pll.CaseData
import com.welvavex.kmp.cityworks.api.models.pll.case_.CaseCreateApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.case_.CaseGetDefaultItemsListApiRequest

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
public class _CaseApiImpl(
    private val _ktorfit: Ktorfit,
) : CaseApi {
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  public override suspend fun create(request: CaseCreateApiRequest): ApiResponse<CaObjectItemBase> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      url {
        // The path is concatenated, not resolved, so the base URL needs a trailing slash: a base
        // ending in "cw/" gives "cw/Services/PLL/Case/Create".
        this.takeFrom(_ktorfit.baseUrl +
            "Services/PLL/Case/Create")
      }
      this.setBody(request)
    }

    // The reified typeInfo keeps the generic argument, letting the converter decode ApiResponse of
    // CaObjectItemBase despite erasure.
    val _data: TypeData = TypeData.createTypeData(
      typeInfo = typeInfo<ApiResponse<CaObjectItemBase>>()
    )

    // The !! throws NullPointerException if the helper yields null instead of a converted
    // response.
    return _helper.suspendRequest(_data, _ext)!!
  }

  public override suspend fun getDefaultItemsList(request: CaseGetDefaultItemsListApiRequest):
      ApiResponse<List<CaseData>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      url {
        this.takeFrom(_ktorfit.baseUrl +
            "Services/PLL/Case/GetDefaultItemsList")
      }
      this.setBody(request)
    }

    // Both nested type arguments are kept, so each list element is decoded as CaseData.
    val _data: TypeData = TypeData.createTypeData(
      typeInfo = typeInfo<ApiResponse<List<CaseData>>>()
    )

    return _helper.suspendRequest(_data, _ext)!!
  }
}

/*
 * Fetches the PLL case status list with a bodiless POST, resolved through the shared
 * KtorfitConverterHelper into an ApiResponse of status items.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaseStatusItem

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.TypeInfo

import kotlin.reflect.KType

internal class _CaseStatusApiImpl(private val _ktorfit: Ktorfit) : CaseStatusApi {
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  override suspend fun getList(): ApiResponse<List<CaseStatusItem>> {
    // Only the method and URL are set; no body or bodyType is attached, so nothing is serialized
    // for this call.
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      this.url {
        this.takeFrom(_ktorfit.baseUrl+"Services/PLL/CaseStatus/GetList")
      }
    }
    // On a typeOf failure the KType is null and only ApiResponse::class reaches the converter,
    // without the list element type.
    val tmpType: KType? = try {
      kotlin.reflect.typeOf<ApiResponse<List<CaseStatusItem>>>()
    } catch (e: Throwable) {
      null
    }
    val _typeData: TypeData = TypeData.createTypeData(typeInfo =
        TypeInfo(ApiResponse::class, tmpType))
    return _helper.suspendRequest<ApiResponse<List<CaseStatusItem>>>(_typeData, _ext)!!
  }
}

/*
 * Sends the PLL case object comment calls through Ktorfit. Each method builds an
 * HttpRequestBuilder lambda that sets POST, the target URL and a typed body. It then pairs that
 * lambda with the expected ApiResponse type and hands both to the shared KtorfitConverterHelper,
 * which runs the request and converts the reply. The methods differ only in path, request model
 * and result type.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaObjectCommentsItemBase
import com.welvavex.kmp.cityworks.api.models.pll.CaseCommentRecord
import com.welvavex.kmp.cityworks.api.models.pll.casetaskcomments.CaseObjectCommentsAddApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casetaskcomments.CaseObjectCommentsByCaObjectIdsApiRequest

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.util.reflect.TypeInfo

import kotlin.reflect.KType

internal class _CaseObjectCommentsApiImpl(private val _ktorfit: Ktorfit) : CaseObjectCommentsApi {
  /**
   * One converter helper per instance, built from the same Ktorfit, so every request uses that
   * instance's client and converters.
   */
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  /**
   * Posts the request to ByCaObjectIds and returns the matching comment records wrapped in
   * ApiResponse.
   */
  override suspend fun byCaObjectIds(request: CaseObjectCommentsByCaObjectIdsApiRequest): ApiResponse<List<CaseCommentRecord>> {
    // The lambda is only configuration; it runs when the helper builds the HTTP request, not at
    // this point.
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      this.url {
        // baseUrl is joined by plain string concatenation with no separator added, so it must
        // already end in a slash.
        this.takeFrom(_ktorfit.baseUrl+"Services/PLL/CaseObjectComments/ByCaObjectIds")
      }
      val requestParam = request
      if (requestParam == null) {
        this.body = NullBody
        val tmpType: KType? = try {
          kotlin.reflect.typeOf<CaseObjectCommentsByCaObjectIdsApiRequest>()
        } catch (e: Throwable) {
          null
        }
        bodyType = TypeInfo(CaseObjectCommentsByCaObjectIdsApiRequest::class, tmpType)
      } else {
        if (requestParam is OutgoingContent) {
          this.body = requestParam
          bodyType = null
        } else {
          // A model object is stored as the body together with its TypeInfo so the client's
          // content conversion can serialize it.
          this.body = requestParam
          // If typeOf throws, the KType falls back to null and the TypeInfo carries only the
          // class.
          val tmpType: KType? = try {
            kotlin.reflect.typeOf<CaseObjectCommentsByCaObjectIdsApiRequest>()
          } catch (e: Throwable) {
            null
          }
          bodyType = TypeInfo(CaseObjectCommentsByCaObjectIdsApiRequest::class, tmpType)
        }
      }
    }
    // Full generic type of the expected reply, needed because ApiResponse::class alone loses the
    // List element type.
    val tmpType: KType? = try {
      kotlin.reflect.typeOf<ApiResponse<List<CaseCommentRecord>>>()
    } catch (e: Throwable) {
      null
    }
    val _typeData: TypeData = TypeData.createTypeData(typeInfo =
        TypeInfo(ApiResponse::class, tmpType))
    // The !! turns a null result from the helper into a NullPointerException instead of returning
    // null.
    return _helper.suspendRequest<ApiResponse<List<CaseCommentRecord>>>(_typeData, _ext)!!
  }

  /**
   * Same flow as byCaObjectIds, but posts to Add and expects a single comment item back.
   */
  override suspend fun add(request: CaseObjectCommentsAddApiRequest): ApiResponse<CaObjectCommentsItemBase> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      this.url {
        this.takeFrom(_ktorfit.baseUrl+"Services/PLL/CaseObjectComments/Add")
      }
      val requestParam = request
      if (requestParam == null) {
        this.body = NullBody
        val tmpType: KType? = try {
          kotlin.reflect.typeOf<CaseObjectCommentsAddApiRequest>()
        } catch (e: Throwable) {
          null
        }
        bodyType = TypeInfo(CaseObjectCommentsAddApiRequest::class, tmpType)
      } else {
        if (requestParam is OutgoingContent) {
          this.body = requestParam
          bodyType = null
        } else {
          this.body = requestParam
          val tmpType: KType? = try {
            kotlin.reflect.typeOf<CaseObjectCommentsAddApiRequest>()
          } catch (e: Throwable) {
            null
          }
          bodyType = TypeInfo(CaseObjectCommentsAddApiRequest::class, tmpType)
        }
      }
    }
    val tmpType: KType? = try {
      kotlin.reflect.typeOf<ApiResponse<CaObjectCommentsItemBase>>()
    } catch (e: Throwable) {
      null
    }
    val _typeData: TypeData = TypeData.createTypeData(typeInfo =
        TypeInfo(ApiResponse::class, tmpType))
    return _helper.suspendRequest<ApiResponse<CaObjectCommentsItemBase>>(_typeData, _ext)!!
  }
}

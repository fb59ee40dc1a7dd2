/*
 * Implements the service request template API on top of Ktorfit. Each method builds a request
 * closure that sets POST, a fixed path after the Ktorfit base URL and the request object as body.
 * It then passes that closure and the expected response type to one shared converter helper, which
 * runs the call and converts the reply. The methods share no mutable state and can be called in
 * any order.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.ProblemLeafBase
import com.welvavex.kmp.cityworks.api.models.ProblemQA
import com.welvavex.kmp.cityworks.api.models.servicerequesttemplate.ByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.servicerequesttemplate.QAApiRequest
import com.welvavex.kmp.cityworks.api.models.servicerequesttemplate.TemplatesApiRequest

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.InternalKtorfitApi
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.URLBuilder
import io.ktor.http.takeFrom
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.util.reflect.typeInfo
import io.ktor.utils.io.InternalAPI

@OptIn(InternalKtorfitApi::class, InternalAPI::class)
public class _ServiceRequestTemplateApiImpl(
    private val _ktorfit: Ktorfit
) : ServiceRequestTemplateApi {
  /**
   * Built once from the same Ktorfit instance and reused by every method.
   */
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  public override suspend fun byIds(request: ByIdsApiRequest): ApiResponse<List<ProblemLeafBase>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        // The path is joined by plain string concatenation, so the base URL must end in '/' or the
        // two segments run together.
        takeFrom(_ktorfit.baseUrl+"Services/AMS/ServiceRequestTemplate/ByIds")
      }
      val __body: Any? = request
      if (__body == null) {
        body = NullBody
        bodyType = typeInfo<ByIdsApiRequest>()
      } else if (__body is OutgoingContent) {
        // Ready-made OutgoingContent is sent unchanged with no bodyType, so no serializer touches
        // it.
        body = __body
        bodyType = null
      } else {
        // Other objects keep their declared type so the client's content converter can serialize
        // them.
        body = __body
        bodyType = typeInfo<ByIdsApiRequest>()
      }
    }
    // The full generic type is passed so the helper can pick a converter for ApiResponse wrapping
    // a list.
    val _typeData: TypeData = TypeData.createTypeData(
      typeInfo = typeInfo<ApiResponse<List<ProblemLeafBase>>>()
    )
    // The !! turns a null result from the helper into a NullPointerException instead of a null
    // return.
    return _helper.suspendRequest(_typeData, _ext)!!
  }

  public override suspend fun qa(request: QAApiRequest): ApiResponse<List<ProblemQA>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        // Same flow as byIds, only the path and types differ.
        takeFrom(_ktorfit.baseUrl+"Services/AMS/ServiceRequestTemplate/QA")
      }
      val __body: Any? = request
      if (__body == null) {
        body = NullBody
        bodyType = typeInfo<QAApiRequest>()
      } else if (__body is OutgoingContent) {
        body = __body
        bodyType = null
      } else {
        body = __body
        bodyType = typeInfo<QAApiRequest>()
      }
    }
    val _typeData: TypeData = TypeData.createTypeData(
      typeInfo = typeInfo<ApiResponse<List<ProblemQA>>>()
    )
    return _helper.suspendRequest(_typeData, _ext)!!
  }

  public override suspend fun templates(request: TemplatesApiRequest):
      ApiResponse<List<ProblemLeafBase>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        // Same flow again, with the Templates path.
        takeFrom(_ktorfit.baseUrl+"Services/AMS/ServiceRequestTemplate/Templates")
      }
      val __body: Any? = request
      if (__body == null) {
        body = NullBody
        bodyType = typeInfo<TemplatesApiRequest>()
      } else if (__body is OutgoingContent) {
        body = __body
        bodyType = null
      } else {
        body = __body
        bodyType = typeInfo<TemplatesApiRequest>()
      }
    }
    val _typeData: TypeData = TypeData.createTypeData(
      typeInfo = typeInfo<ApiResponse<List<ProblemLeafBase>>>()
    )
    // Fails the same way as the other methods if the helper yields null.
    return _helper.suspendRequest(_typeData, _ext)!!
  }
}

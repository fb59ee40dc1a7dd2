/*
 * Implements CaseTaskApi by sending each of its six calls as an HTTP POST to a fixed path under
 * _baseUrl, with the request object as the body. Each public suspend method wraps its private
 * builder function in a lambda. It passes that lambda, the shared HttpClient and the expected
 * response type to KtorfitConverterHelper.suspendRequest, which applies the builder, sends the
 * request and converts the reply. The three constructor values are shared by every call and never
 * reassigned.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.CaTaskItem
import com.welvavex.kmp.cityworks.api.models.pll.casetask.CaseTaskAddApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casetask.CaseTaskByCaObjectIdApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casetask.CaseTaskByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casetask.CaseTaskSearchApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casetask.CaseTaskSetResultApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casetask.CaseTaskUpdateApiRequest
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.util.reflect.TypeInfo
import io.ktor.util.reflect.typeInfo

/**
 * _baseUrl is joined to each endpoint path by plain string concatenation, so it must end with a
 * slash: a base of "api/" yields "api/Services/PLL/CaseTask/Add", while "api" would yield
 * "apiServices/PLL/CaseTask/Add".
 */
public class _CaseTaskApiImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: KtorfitConverterHelper,
) : CaseTaskApi {
  override suspend fun add(request: CaseTaskAddApiRequest): ApiResponse<CaTaskItem> {
    val requestConverter = { builder: HttpRequestBuilder -> addRequest(request, builder) }
    // The !! turns a null result from the helper into a NullPointerException, so callers get
    // either a decoded ApiResponse or an exception, never null. Because typeInfo is reified, it
    // keeps the generic argument CaTaskItem for the response converter.
    return _helper.suspendRequest(_httpClient, requestConverter, typeInfo<ApiResponse<CaTaskItem>>())!!
  }

  private fun addRequest(request: CaseTaskAddApiRequest, builder: HttpRequestBuilder) {
    // Every endpoint in this class uses POST, lookups and searches included, and carries its
    // parameters in the body rather than in the query string.
    builder.method = HttpMethod.parse("POST")
    builder.url {
      // takeFrom parses the joined string and overwrites the builder's URL parts with it.
      takeFrom(_baseUrl + "Services/PLL/CaseTask/Add")
    }
    // This records the declared request type, which the client's serialization needs because the
    // body is stored as Any?.
    val bodyTypeInfo: TypeInfo? = typeInfo<CaseTaskAddApiRequest>()
    val _body : Any? = request
    when {
      _body == null -> {
        builder.body = NullBody
        builder.bodyType = bodyTypeInfo
      }
      // Content that is already encoded is sent unchanged, and a null bodyType keeps it from being
      // serialized a second time.
      _body is OutgoingContent -> {
        builder.body = _body
        builder.bodyType = null
      }
      else -> {
        // An ordinary model object is stored as is, and bodyType tells the client's content
        // negotiation which serializer to apply when the request goes out.
        builder.body = _body
        builder.bodyType = bodyTypeInfo
      }
    }
  }

  override suspend fun byCaObjectId(request: CaseTaskByCaObjectIdApiRequest): ApiResponse<List<CaTaskItem>> {
    val requestConverter = { builder: HttpRequestBuilder -> byCaObjectIdRequest(request, builder) }
    // The full generic type List<CaTaskItem> is passed so that the reply is decoded as a list of
    // tasks inside the ApiResponse wrapper, not as a single item.
    return _helper.suspendRequest(_httpClient, requestConverter, typeInfo<ApiResponse<List<CaTaskItem>>>())!!
  }

  private fun byCaObjectIdRequest(request: CaseTaskByCaObjectIdApiRequest, builder: HttpRequestBuilder) {
    builder.method = HttpMethod.parse("POST")
    builder.url {
      // The path differs from the other builders only in its last segment, so a wrong segment here
      // reaches a different server operation.
      takeFrom(_baseUrl + "Services/PLL/CaseTask/ByCaObjectId")
    }
    val bodyTypeInfo: TypeInfo? = typeInfo<CaseTaskByCaObjectIdApiRequest>()
    val _body : Any? = request
    when {
      _body == null -> {
        builder.body = NullBody
        builder.bodyType = bodyTypeInfo
      }
      _body is OutgoingContent -> {
        builder.body = _body
        builder.bodyType = null
      }
      else -> {
        builder.body = _body
        builder.bodyType = bodyTypeInfo
      }
    }
  }

  override suspend fun byIds(request: CaseTaskByIdsApiRequest): ApiResponse<List<CaTaskItem>> {
    val requestConverter = { builder: HttpRequestBuilder -> byIdsRequest(request, builder) }
    // The reply is decoded into the same list shape as byCaObjectId, one CaTaskItem per returned
    // task.
    return _helper.suspendRequest(_httpClient, requestConverter, typeInfo<ApiResponse<List<CaTaskItem>>>())!!
  }

  private fun byIdsRequest(request: CaseTaskByIdsApiRequest, builder: HttpRequestBuilder) {
    builder.method = HttpMethod.parse("POST")
    builder.url {
      takeFrom(_baseUrl + "Services/PLL/CaseTask/ByIds")
    }
    val bodyTypeInfo: TypeInfo? = typeInfo<CaseTaskByIdsApiRequest>()
    val _body : Any? = request
    when {
      _body == null -> {
        builder.body = NullBody
        builder.bodyType = bodyTypeInfo
      }
      _body is OutgoingContent -> {
        builder.body = _body
        builder.bodyType = null
      }
      else -> {
        builder.body = _body
        builder.bodyType = bodyTypeInfo
      }
    }
  }

  override suspend fun search(request: CaseTaskSearchApiRequest): ApiResponse<List<Long>> {
    val requestConverter = { builder: HttpRequestBuilder -> searchRequest(request, builder) }
    // The reply is decoded into a list of Long values rather than full CaTaskItem objects, so
    // callers need a further lookup to get task details.
    return _helper.suspendRequest(_httpClient, requestConverter, typeInfo<ApiResponse<List<Long>>>())!!
  }

  private fun searchRequest(request: CaseTaskSearchApiRequest, builder: HttpRequestBuilder) {
    builder.method = HttpMethod.parse("POST")
    builder.url {
      takeFrom(_baseUrl + "Services/PLL/CaseTask/Search")
    }
    val bodyTypeInfo: TypeInfo? = typeInfo<CaseTaskSearchApiRequest>()
    val _body : Any? = request
    when {
      _body == null -> {
        builder.body = NullBody
        builder.bodyType = bodyTypeInfo
      }
      _body is OutgoingContent -> {
        builder.body = _body
        builder.bodyType = null
      }
      else -> {
        builder.body = _body
        builder.bodyType = bodyTypeInfo
      }
    }
  }

  override suspend fun setResult(request: CaseTaskSetResultApiRequest): ApiResponse<CaTaskItem> {
    val requestConverter = { builder: HttpRequestBuilder -> setResultRequest(request, builder) }
    // The reply is decoded as a single CaTaskItem, the same shape that add and update return.
    return _helper.suspendRequest(_httpClient, requestConverter, typeInfo<ApiResponse<CaTaskItem>>())!!
  }

  private fun setResultRequest(request: CaseTaskSetResultApiRequest, builder: HttpRequestBuilder) {
    builder.method = HttpMethod.parse("POST")
    builder.url {
      takeFrom(_baseUrl + "Services/PLL/CaseTask/SetResult")
    }
    val bodyTypeInfo: TypeInfo? = typeInfo<CaseTaskSetResultApiRequest>()
    val _body : Any? = request
    when {
      _body == null -> {
        builder.body = NullBody
        builder.bodyType = bodyTypeInfo
      }
      _body is OutgoingContent -> {
        builder.body = _body
        builder.bodyType = null
      }
      else -> {
        builder.body = _body
        builder.bodyType = bodyTypeInfo
      }
    }
  }

  override suspend fun update(request: CaseTaskUpdateApiRequest): ApiResponse<CaTaskItem> {
    val requestConverter = { builder: HttpRequestBuilder -> updateRequest(request, builder) }
    // The reply is decoded as one CaTaskItem inside ApiResponse.
    return _helper.suspendRequest(_httpClient, requestConverter, typeInfo<ApiResponse<CaTaskItem>>())!!
  }

  private fun updateRequest(request: CaseTaskUpdateApiRequest, builder: HttpRequestBuilder) {
    builder.method = HttpMethod.parse("POST")
    builder.url {
      // As in every builder, this relies on the trailing slash of _baseUrl to form a valid path.
      takeFrom(_baseUrl + "Services/PLL/CaseTask/Update")
    }
    val bodyTypeInfo: TypeInfo? = typeInfo<CaseTaskUpdateApiRequest>()
    val _body : Any? = request
    when {
      _body == null -> {
        builder.body = NullBody
        builder.bodyType = bodyTypeInfo
      }
      _body is OutgoingContent -> {
        builder.body = _body
        builder.bodyType = null
      }
      else -> {
        // The update request object is kept as the body and serialized by the client when the call
        // is sent.
        builder.body = _body
        builder.bodyType = bodyTypeInfo
      }
    }
  }
}

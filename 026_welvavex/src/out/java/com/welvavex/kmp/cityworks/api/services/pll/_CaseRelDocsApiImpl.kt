/*
 * Sends case-related-document operations to a PLL service as POST requests through Ktorfit, and
 * decodes each reply into the return type that the interface method declares. Each method first
 * builds a lambda that configures the request and then a TypeData that describes the expected
 * result. It passes both to the shared converter helper, which runs the call. The multipart upload
 * methods send their form content unchanged, while the lookup, delete and download methods pass
 * model objects for the client's serializer to encode.
 */
package com.welvavex.kmp.cityworks.api.services.pll

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.BaseApiResponse
import com.welvavex.kmp.cityworks.api.models.pll.ViewDataUploadFilesResult
import com.welvavex.kmp.cityworks.api.models.pll.casereldocs.CaseRelDocsByCaObjectIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casereldocs.CaseRelDocsDeleteApiRequest
import com.welvavex.kmp.cityworks.api.models.pll.casereldocs.CaseRelDocsDownloadApiRequest
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.http.takeFrom
import io.ktor.util.reflect.TypeInfo
import io.ktor.utils.io.InternalAPI
import kotlin.reflect.typeOf

@OptIn(InternalAPI::class)
internal class _CaseRelDocsApiImpl(
  private val _ktorfit: Ktorfit,
) : CaseRelDocsApi {
  /**
   * Built from the same Ktorfit instance as the base URL, so requests go through that instance's
   * client and converters.
   */
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  /**
   * Uploads multipart form content and returns the decoded upload results.
   */
  override suspend fun add(content: MultiPartFormDataContent): ApiResponse<List<ViewDataUploadFilesResult>> {
    // The lambda only configures the builder; it runs when the helper prepares the request, not at
    // this point.
    val _ext: HttpRequestBuilder.() -> Unit = __builder@{
      method = HttpMethod.parse("POST")
      url {
        // Plain string concatenation with no separator, so baseUrl must end in a slash: a base of
        // ".../cityworks/" gives ".../cityworks/Services/PLL/CaseRelDocs/Add".
        takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseRelDocs/Add")
      }

      // Outgoing content is sent as is; other bodies carry their type for serialization.
      when (val body = content) {
        null -> {
          this.body = NullBody
          bodyType = TypeInfo(MultiPartFormDataContent::class, typeOf<MultiPartFormDataContent>())
        }
        is OutgoingContent -> {
          // MultiPartFormDataContent is OutgoingContent, so uploads take this branch and their
          // boundary and parts go out as built.
          this.body = body
          // A null bodyType tells the client that the body is already encoded and needs no
          // serializer.
          bodyType = null
        }
        else -> {
          this.body = body
          bodyType = TypeInfo(MultiPartFormDataContent::class, typeOf<MultiPartFormDataContent>())
        }
      }
    }
    // The full generic type is captured with typeOf so that the list element type survives erasure
    // and the converter can decode each ViewDataUploadFilesResult.
    val _typeData =
        TypeData.createTypeData(typeInfo = TypeInfo(ApiResponse::class, typeOf<ApiResponse<List<ViewDataUploadFilesResult>>>()))
    // Throws NullPointerException if the helper yields null instead of a decoded response.
    return _helper.suspendRequest(_typeData, _ext)!!
  }

  /**
   * Same flow as add, but it targets the AddTaskRelDoc endpoint.
   */
  override suspend fun addTaskRelDoc(request: MultiPartFormDataContent): ApiResponse<List<ViewDataUploadFilesResult>> {
    val _ext: HttpRequestBuilder.() -> Unit = __builder@{
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseRelDocs/AddTaskRelDoc")
      }

      // Outgoing content is sent as is; other bodies carry their type for serialization.
      when (val body = request) {
        null -> {
          this.body = NullBody
          bodyType = TypeInfo(MultiPartFormDataContent::class, typeOf<MultiPartFormDataContent>())
        }
        is OutgoingContent -> {
          this.body = body
          bodyType = null
        }
        else -> {
          this.body = body
          bodyType = TypeInfo(MultiPartFormDataContent::class, typeOf<MultiPartFormDataContent>())
        }
      }
    }
    val _typeData =
        TypeData.createTypeData(typeInfo = TypeInfo(ApiResponse::class, typeOf<ApiResponse<List<ViewDataUploadFilesResult>>>()))
    return _helper.suspendRequest(_typeData, _ext)!!
  }

  /**
   * Sends a serializable request model rather than preformed content, so the else branch below is
   * the one that applies.
   */
  override suspend fun byCaObjectIds(request: CaseRelDocsByCaObjectIdsApiRequest): ApiResponse<List<ViewDataUploadFilesResult>> {
    val _ext: HttpRequestBuilder.() -> Unit = __builder@{
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseRelDocs/ByCaObjectIds")
      }

      // Outgoing content is sent as is; other bodies carry their type for serialization.
      when (val body = request) {
        null -> {
          this.body = NullBody
          bodyType = TypeInfo(CaseRelDocsByCaObjectIdsApiRequest::class, typeOf<CaseRelDocsByCaObjectIdsApiRequest>())
        }
        is OutgoingContent -> {
          this.body = body
          bodyType = null
        }
        else -> {
          // The model goes out as the body, and the TypeInfo beside it lets content negotiation
          // pick the serializer.
          this.body = body
          bodyType = TypeInfo(CaseRelDocsByCaObjectIdsApiRequest::class, typeOf<CaseRelDocsByCaObjectIdsApiRequest>())
        }
      }
    }
    val _typeData =
        TypeData.createTypeData(typeInfo = TypeInfo(ApiResponse::class, typeOf<ApiResponse<List<ViewDataUploadFilesResult>>>()))
    return _helper.suspendRequest(_typeData, _ext)!!
  }

  /**
   * Returns only the base response, with no result list, because the TypeData below names
   * BaseApiResponse.
   */
  override suspend fun delete(request: CaseRelDocsDeleteApiRequest): BaseApiResponse {
    val _ext: HttpRequestBuilder.() -> Unit = __builder@{
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseRelDocs/Delete")
      }

      // Outgoing content is sent as is; other bodies carry their type for serialization.
      when (val body = request) {
        null -> {
          this.body = NullBody
          bodyType = TypeInfo(CaseRelDocsDeleteApiRequest::class, typeOf<CaseRelDocsDeleteApiRequest>())
        }
        is OutgoingContent -> {
          this.body = body
          bodyType = null
        }
        else -> {
          this.body = body
          bodyType = TypeInfo(CaseRelDocsDeleteApiRequest::class, typeOf<CaseRelDocsDeleteApiRequest>())
        }
      }
    }
    // A non-generic TypeInfo is enough here because BaseApiResponse has no type arguments to
    // preserve.
    val _typeData = TypeData.createTypeData(typeInfo = TypeInfo(BaseApiResponse::class, typeOf<BaseApiResponse>()))
    return _helper.suspendRequest(_typeData, _ext)!!
  }

  /**
   * Returns an HttpStatement instead of a decoded model, so reading the response body is left to
   * the caller.
   */
  override suspend fun download(request: CaseRelDocsDownloadApiRequest): HttpStatement {
    val _ext: HttpRequestBuilder.() -> Unit = __builder@{
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "Services/PLL/CaseRelDocs/Download")
      }

      // Outgoing content is sent as is; other bodies carry their type for serialization.
      when (val body = request) {
        null -> {
          this.body = NullBody
          bodyType = TypeInfo(CaseRelDocsDownloadApiRequest::class, typeOf<CaseRelDocsDownloadApiRequest>())
        }
        is OutgoingContent -> {
          this.body = body
          bodyType = null
        }
        else -> {
          this.body = body
          bodyType = TypeInfo(CaseRelDocsDownloadApiRequest::class, typeOf<CaseRelDocsDownloadApiRequest>())
        }
      }
    }
    // Asking for HttpStatement makes the helper hand back the prepared statement rather than
    // converting a payload.
    val _typeData = TypeData.createTypeData(typeInfo = TypeInfo(HttpStatement::class, typeOf<HttpStatement>()))
    // The same non-null assertion applies as in the other methods.
    return _helper.suspendRequest(_typeData, _ext)!!
  }
}

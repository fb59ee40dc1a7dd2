/*
 * Implements AttachmentsApi by turning each call into an HTTP POST to an attachment endpoint under
 * _baseUrl. Every method builds a request-configuration lambda that sets the method, URL and body.
 * It then passes that lambda, the shared HttpClient and a runtime type descriptor to the helper's
 * suspendRequest, which sends the request and converts the response into the declared return type.
 * The three constructor values are read-only and shared by all calls, so methods have no required
 * order. Typed request objects, caller-built multipart content and one form-encoded download are
 * the three kinds of body used.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.attachment.DeleteInspectionAttachmentsApiRequest
import com.welvavex.kmp.cityworks.api.models.attachment.DeleteRequestAttachmentsApiRequest
import com.welvavex.kmp.cityworks.api.models.attachment.DeleteWorkOrderAttachmentsApiRequest
import com.welvavex.kmp.cityworks.api.models.attachment.InspAttachment
import com.welvavex.kmp.cityworks.api.models.attachment.InspectionAttachmentsApiRequest
import com.welvavex.kmp.cityworks.api.models.attachment.RequestAttachmentsApiRequest
import com.welvavex.kmp.cityworks.api.models.attachment.ServiceRequestAttachment
import com.welvavex.kmp.cityworks.api.models.attachment.UpdateInspectionAttachmentApiRequest
import com.welvavex.kmp.cityworks.api.models.attachment.UpdateServiceRequestAttachmentApiRequest
import com.welvavex.kmp.cityworks.api.models.attachment.UpdateWorkOrderAttachmentApiRequest
import com.welvavex.kmp.cityworks.api.models.attachment.WOAttachment
import com.welvavex.kmp.cityworks.api.models.attachment.WorkOrderAttachmentsApiRequest

import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.setBody
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.http.ParametersBuilder
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

// GENERATED CODE
internal class _AttachmentsApiImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: KtorfitConverterHelper,
) : AttachmentsApi {
  /**
   * Fetches inspection attachments. The request object goes to setBody unchanged, so its wire
   * format depends on the content conversion installed on the HttpClient, not on this class.
   */
  override suspend fun inspectionAttachments(request: InspectionAttachmentsApiRequest): ApiResponse<List<InspAttachment>>? {
    // The lambda only describes the request and does not run here. The helper applies it when it
    // builds the actual request, so nothing is sent until suspendRequest executes.
    val _configure: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        // The URL is plain string concatenation, so _baseUrl must end in a slash. A base of
        // ".../api/" gives ".../api/Services/AMS/...", while ".../api" would give
        // ".../apiServices/AMS/...".
        takeFrom(_baseUrl + "Services/AMS/Attachments/InspectionAttachments")
      }
      setBody(request)
    }
    // typeInfo keeps the full generic type, ApiResponse of List of InspAttachment, which erased
    // generics alone would lose, so the converter can decode the nested list.
    return _helper.suspendRequest<ApiResponse<List<InspAttachment>>>(_httpClient, _configure, typeInfo<ApiResponse<List<InspAttachment>>>())
  }

  /**
   * Deletion replies are decoded as ApiResponse of String rather than a model type.
   */
  override suspend fun deleteInspectionAttachments(request: DeleteInspectionAttachmentsApiRequest): ApiResponse<String>? {
    val _configure: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_baseUrl + "Services/AMS/Attachments/DeleteInspectionAttachments")
      }
      setBody(request)
    }
    return _helper.suspendRequest<ApiResponse<String>>(_httpClient, _configure, typeInfo<ApiResponse<String>>())
  }

  /**
   * Service request attachments follow the same typed-body pattern as inspections.
   */
  override suspend fun requestAttachments(request: RequestAttachmentsApiRequest): ApiResponse<List<ServiceRequestAttachment>>? {
    val _configure: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_baseUrl + "Services/AMS/Attachments/RequestAttachments")
      }
      setBody(request)
    }
    return _helper.suspendRequest<ApiResponse<List<ServiceRequestAttachment>>>(_httpClient, _configure, typeInfo<ApiResponse<List<ServiceRequestAttachment>>>())
  }

  override suspend fun deleteRequestAttachments(request: DeleteRequestAttachmentsApiRequest): ApiResponse<String>? {
    val _configure: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_baseUrl + "Services/AMS/Attachments/DeleteRequestAttachments")
      }
      setBody(request)
    }
    return _helper.suspendRequest<ApiResponse<String>>(_httpClient, _configure, typeInfo<ApiResponse<String>>())
  }

  /**
   * Work order attachments follow the same typed-body pattern as inspections.
   */
  override suspend fun workOrderAttachments(request: WorkOrderAttachmentsApiRequest): ApiResponse<List<WOAttachment>>? {
    val _configure: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_baseUrl + "Services/AMS/Attachments/WorkOrderAttachments")
      }
      setBody(request)
    }
    return _helper.suspendRequest<ApiResponse<List<WOAttachment>>>(_httpClient, _configure, typeInfo<ApiResponse<List<WOAttachment>>>())
  }

  override suspend fun deleteWorkOrderAttachments(request: DeleteWorkOrderAttachmentsApiRequest): ApiResponse<String>? {
    val _configure: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_baseUrl + "Services/AMS/Attachments/DeleteWorkOrderAttachments")
      }
      setBody(request)
    }
    return _helper.suspendRequest<ApiResponse<String>>(_httpClient, _configure, typeInfo<ApiResponse<String>>())
  }

  /**
   * The only method whose endpoint is chosen by the caller. downloadPath is appended after
   * "Attachments/", and the result is a statement instead of a decoded model.
   */
  override suspend fun downloadAttachmentFile(downloadPath: String, `data`: String): HttpStatement? {
    val _configure: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        // encodeURLPath percent-encodes characters not allowed in a path, such as a space becoming
        // %20, but keeps "/" as a separator. A path like "a b/c" therefore becomes two segments,
        // "a%20b/c".
        takeFrom(_baseUrl + "Services/AMS/Attachments/" + downloadPath.encodeURLPath())
      }
      headers {
        append("Content-Type", "application/x-www-form-urlencoded")
      }
      val _parameters : ParametersBuilder.() -> Unit  = {
        if (`data` != null) {
          // Sends exactly one form field named data, encoded as data=<value> in the
          // form-urlencoded body.
          append("data", `data`)
        }
      }
      val _body = FormDataContent(ParametersBuilder().apply(_parameters).build())
      setBody(_body)
    }
    // Requesting HttpStatement leaves reading the response body to the caller, which suits file
    // content that is not an ApiResponse.
    return _helper.suspendRequest<HttpStatement>(_httpClient, _configure, typeInfo<HttpStatement>())
  }

  /**
   * The multipart content is built entirely by the caller, including its parts and boundary, and
   * is sent as given.
   */
  override suspend fun addInspectionAttachment(content: MultiPartFormDataContent): ApiResponse<InspAttachment>? {
    val _configure: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_baseUrl + "Services/AMS/Attachments/AddInspectionAttachment")
      }
      setBody(content)
    }
    return _helper.suspendRequest<ApiResponse<InspAttachment>>(_httpClient, _configure, typeInfo<ApiResponse<InspAttachment>>())
  }

  override suspend fun updateInspectionAttachment(request: UpdateInspectionAttachmentApiRequest): ApiResponse<InspAttachment>? {
    val _configure: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_baseUrl + "Services/AMS/Attachments/UpdateInspectionAttachment")
      }
      setBody(request)
    }
    return _helper.suspendRequest<ApiResponse<InspAttachment>>(_httpClient, _configure, typeInfo<ApiResponse<InspAttachment>>())
  }

  /**
   * Takes caller-built multipart content like addInspectionAttachment, and returns a single
   * WOAttachment.
   */
  override suspend fun addWorkOrderAttachments(content: MultiPartFormDataContent): ApiResponse<WOAttachment>? {
    val _configure: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        // The endpoint name is singular even though the method name is plural.
        takeFrom(_baseUrl + "Services/AMS/Attachments/AddWorkOrderAttachment")
      }
      setBody(content)
    }
    return _helper.suspendRequest<ApiResponse<WOAttachment>>(_httpClient, _configure, typeInfo<ApiResponse<WOAttachment>>())
  }

  override suspend fun updateWorkOrderAttachment(request: UpdateWorkOrderAttachmentApiRequest): ApiResponse<WOAttachment>? {
    val _configure: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_baseUrl + "Services/AMS/Attachments/UpdateWorkOrderAttachment")
      }
      setBody(request)
    }
    return _helper.suspendRequest<ApiResponse<WOAttachment>>(_httpClient, _configure, typeInfo<ApiResponse<WOAttachment>>())
  }

  /**
   * Uses the same multipart pattern, posting to the AddRequestAttachment endpoint.
   */
  override suspend fun addServiceRequestAttachment(content: MultiPartFormDataContent): ApiResponse<ServiceRequestAttachment>? {
    val _configure: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_baseUrl + "Services/AMS/Attachments/AddRequestAttachment")
      }
      setBody(content)
    }
    return _helper.suspendRequest<ApiResponse<ServiceRequestAttachment>>(_httpClient, _configure, typeInfo<ApiResponse<ServiceRequestAttachment>>())
  }

  /**
   * Sends the typed update request and decodes the single updated ServiceRequestAttachment.
   */
  override suspend fun updateServiceRequestAttachment(request: UpdateServiceRequestAttachmentApiRequest):
      ApiResponse<ServiceRequestAttachment>? {
    val _configure: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        // The endpoint is UpdateRequestAttachment, not a name containing ServiceRequest, matching
        // the other request endpoints in this class.
        takeFrom(_baseUrl + "Services/AMS/Attachments/UpdateRequestAttachment")
      }
      setBody(request)
    }
    return _helper.suspendRequest<ApiResponse<ServiceRequestAttachment>>(_httpClient, _configure, typeInfo<ApiResponse<ServiceRequestAttachment>>())
  }
}

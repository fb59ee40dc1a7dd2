/*
 * Implements the attachments API by sending one POST per call to a fixed path under
 * Services/AMS/Attachments, relative to the Ktorfit base URL. Each method builds an
 * HttpRequestBuilder lambda that sets the method, URL and body. It also builds a TypeData for the
 * expected result and passes both to the shared KtorfitConverterHelper. The helper runs the
 * request through Ktorfit's client and converters and returns the decoded value. The only state
 * the methods share is the Ktorfit instance and the helper built from it, so calls are independent
 * and need no particular order.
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

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.headers
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.http.ParametersBuilder
import io.ktor.http.URLBuilder
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.util.reflect.typeInfo
import io.ktor.utils.io.InternalAPI

/**
 * The opt-in lets the request lambdas assign the builder's body and bodyType fields directly
 * rather than going through setBody.
 */
@OptIn(InternalAPI::class)
public class _AttachmentsApiImpl(
  private val _ktorfit: Ktorfit,
) : AttachmentsApi {
  /**
   * Built once from the same Ktorfit instance, so every method uses the same HTTP client and the
   * same registered response converters.
   */
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  /**
   * Posts the request object as the body and expects an ApiResponse wrapping a list of inspection
   * attachments.
   */
  public override suspend fun inspectionAttachments(request: InspectionAttachmentsApiRequest):
      ApiResponse<List<InspAttachment>> {
    // The lambda only describes the request and is not run here; the helper applies it to a fresh
    // builder when it executes the call.
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      url {
        // This is plain string concatenation, so the base URL must end in a slash for the path to
        // join cleanly. A base ending in "cw/" yields
        // "cw/Services/AMS/Attachments/InspectionAttachments".
        takeFrom(_ktorfit.baseUrl +
            "Services/AMS/Attachments/InspectionAttachments")
      }
      if (request == null) {
        body = NullBody
        bodyType = typeInfo<InspectionAttachmentsApiRequest>()
      } else if (request is OutgoingContent) {
        // Content that is already OutgoingContent is sent byte-for-byte, so a null bodyType tells
        // Ktor not to run it through a serializer.
        body = request
        bodyType = null
      } else {
        // A model object keeps its type info so Ktor's content negotiation can find a serializer
        // for it. If no serializer matches, the request fails before it is sent.
        body = request
        bodyType = typeInfo<InspectionAttachmentsApiRequest>()
      }
    }
    // The full generic type, including List<InspAttachment>, is recorded so the converter can
    // decode the nested list rather than an erased type.
    val _typeData = TypeData.createTypeData(
        typeInfo = typeInfo<ApiResponse<List<InspAttachment>>>())
    // The non-null assertion throws NullPointerException if the helper yields null, for example
    // when no converter handles the return type.
    return _helper.suspendRequest<ApiResponse<List<InspAttachment>>>(_typeData, _ext)!!
  }
  /**
   * This has the same shape as the listing call, but the ApiResponse payload is a String, so the
   * server's reply is decoded as text inside the wrapper.
   */
  public override suspend fun deleteInspectionAttachments(request: DeleteInspectionAttachmentsApiRequest): ApiResponse<String> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl +
            "Services/AMS/Attachments/DeleteInspectionAttachments")
      }
      if (request == null) {
        body = NullBody
        bodyType = typeInfo<DeleteInspectionAttachmentsApiRequest>()
      } else if (request is OutgoingContent) {
        body = request
        bodyType = null
      } else {
        body = request
        bodyType = typeInfo<DeleteInspectionAttachmentsApiRequest>()
      }
    }
    val _typeData = TypeData.createTypeData(
        typeInfo = typeInfo<ApiResponse<String>>())
    return _helper.suspendRequest<ApiResponse<String>>(_typeData, _ext)!!
  }
  /**
   * Service-request attachments use the RequestAttachments path; the result list holds
   * ServiceRequestAttachment items.
   */
  public override suspend fun requestAttachments(request: RequestAttachmentsApiRequest):
      ApiResponse<List<ServiceRequestAttachment>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl +
            "Services/AMS/Attachments/RequestAttachments")
      }
      if (request == null) {
        body = NullBody
        bodyType = typeInfo<RequestAttachmentsApiRequest>()
      } else if (request is OutgoingContent) {
        body = request
        bodyType = null
      } else {
        body = request
        bodyType = typeInfo<RequestAttachmentsApiRequest>()
      }
    }
    val _typeData = TypeData.createTypeData(
        typeInfo = typeInfo<ApiResponse<List<ServiceRequestAttachment>>>())
    return _helper.suspendRequest<ApiResponse<List<ServiceRequestAttachment>>>(_typeData, _ext)!!
  }
  /**
   * The delete request object travels in the POST body, as with every other call here, and the
   * reply payload is a String.
   */
  public override suspend fun deleteRequestAttachments(request: DeleteRequestAttachmentsApiRequest): ApiResponse<String> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl +
            "Services/AMS/Attachments/DeleteRequestAttachments")
      }
      if (request == null) {
        body = NullBody
        bodyType = typeInfo<DeleteRequestAttachmentsApiRequest>()
      } else if (request is OutgoingContent) {
        body = request
        bodyType = null
      } else {
        body = request
        bodyType = typeInfo<DeleteRequestAttachmentsApiRequest>()
      }
    }
    val _typeData = TypeData.createTypeData(
        typeInfo = typeInfo<ApiResponse<String>>())
    return _helper.suspendRequest<ApiResponse<String>>(_typeData, _ext)!!
  }
  /**
   * This posts to the WorkOrderAttachments path and decodes a list of WOAttachment.
   */
  public override suspend fun workOrderAttachments(request: WorkOrderAttachmentsApiRequest):
      ApiResponse<List<WOAttachment>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl +
            "Services/AMS/Attachments/WorkOrderAttachments")
      }
      if (request == null) {
        body = NullBody
        bodyType = typeInfo<WorkOrderAttachmentsApiRequest>()
      } else if (request is OutgoingContent) {
        body = request
        bodyType = null
      } else {
        body = request
        bodyType = typeInfo<WorkOrderAttachmentsApiRequest>()
      }
    }
    val _typeData = TypeData.createTypeData(
        typeInfo = typeInfo<ApiResponse<List<WOAttachment>>>())
    return _helper.suspendRequest<ApiResponse<List<WOAttachment>>>(_typeData, _ext)!!
  }
  /**
   * Mirrors the other two delete calls: a JSON-style model body and a String payload in the
   * ApiResponse.
   */
  public override suspend fun deleteWorkOrderAttachments(request: DeleteWorkOrderAttachmentsApiRequest): ApiResponse<String> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl +
            "Services/AMS/Attachments/DeleteWorkOrderAttachments")
      }
      if (request == null) {
        body = NullBody
        bodyType = typeInfo<DeleteWorkOrderAttachmentsApiRequest>()
      } else if (request is OutgoingContent) {
        body = request
        bodyType = null
      } else {
        body = request
        bodyType = typeInfo<DeleteWorkOrderAttachmentsApiRequest>()
      }
    }
    val _typeData = TypeData.createTypeData(
        typeInfo = typeInfo<ApiResponse<String>>())
    return _helper.suspendRequest<ApiResponse<String>>(_typeData, _ext)!!
  }
  /**
   * Unlike the other methods, the path segment comes from the caller and the body is a URL-encoded
   * form with a single "data" field.
   */
  public override suspend fun downloadAttachmentFile(downloadPath: String, `data`: String):
      HttpStatement {
    // The Content-Type header is added explicitly alongside the form body. The form content's own
    // type is also application/x-www-form-urlencoded.
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      url {
        // encodeURLPath escapes characters that are unsafe in a path but keeps slashes. For
        // example, "files/a b.jpg" becomes "files/a%20b.jpg", so a caller may pass a multi-segment
        // path.
        takeFrom(_ktorfit.baseUrl +
            "Services/AMS/Attachments/" + downloadPath.encodeURLPath())
      }
      headers { append("Content-Type", "application/x-www-form-urlencoded") }
      val parametersBuilder = ParametersBuilder()
      if (`data` != null) parametersBuilder.append("data", `data`.toString())
      val formParameters = parametersBuilder.build()
      val formBody = FormDataContent(formParameters)
      if (formBody is OutgoingContent) {
        // FormDataContent is itself OutgoingContent, so it goes out already encoded with no
        // serializer involved.
        body = formBody
        bodyType = null
      } else {
        body = formBody
        bodyType = typeInfo<FormDataContent>()
      }
    }
    // Asking for HttpStatement gives the caller a prepared request rather than a decoded body. The
    // response, such as file bytes, is read only when the caller executes the statement.
    val _typeData = TypeData.createTypeData(
        typeInfo = typeInfo<HttpStatement>())
    // As in the other methods, a null from the helper surfaces as NullPointerException rather than
    // a null return.
    return _helper.suspendRequest<HttpStatement>(_typeData, _ext)!!
  }
  /**
   * The caller builds the multipart body, typically the file part plus form fields. It is passed
   * through untouched because MultiPartFormDataContent is OutgoingContent.
   */
  public override suspend fun addInspectionAttachment(content: MultiPartFormDataContent):
      ApiResponse<InspAttachment> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl +
            "Services/AMS/Attachments/AddInspectionAttachment")
      }
      if (content == null) {
        body = NullBody
        bodyType = typeInfo<MultiPartFormDataContent>()
      } else if (content is OutgoingContent) {
        // A null bodyType keeps the multipart boundary and parts exactly as the caller built them.
        body = content
        bodyType = null
      } else {
        body = content
        bodyType = typeInfo<MultiPartFormDataContent>()
      }
    }
    val _typeData = TypeData.createTypeData(
        typeInfo = typeInfo<ApiResponse<InspAttachment>>())
    return _helper.suspendRequest<ApiResponse<InspAttachment>>(_typeData, _ext)!!
  }
  /**
   * This sends an update model for an existing inspection attachment and decodes the single
   * updated InspAttachment from the ApiResponse.
   */
  public override suspend fun updateInspectionAttachment(request: UpdateInspectionAttachmentApiRequest):
      ApiResponse<InspAttachment> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl +
            "Services/AMS/Attachments/UpdateInspectionAttachment")
      }
      if (request == null) {
        body = NullBody
        bodyType = typeInfo<UpdateInspectionAttachmentApiRequest>()
      } else if (request is OutgoingContent) {
        body = request
        bodyType = null
      } else {
        body = request
        bodyType = typeInfo<UpdateInspectionAttachmentApiRequest>()
      }
    }
    val _typeData = TypeData.createTypeData(
        typeInfo = typeInfo<ApiResponse<InspAttachment>>())
    return _helper.suspendRequest<ApiResponse<InspAttachment>>(_typeData, _ext)!!
  }
  /**
   * The method name is plural, but it uploads one multipart body and decodes a single
   * WOAttachment.
   */
  public override suspend fun addWorkOrderAttachments(content: MultiPartFormDataContent):
      ApiResponse<WOAttachment> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      url {
        // The server path is the singular AddWorkOrderAttachment, so renaming the method does not
        // affect the wire call.
        takeFrom(_ktorfit.baseUrl +
            "Services/AMS/Attachments/AddWorkOrderAttachment")
      }
      if (content == null) {
        body = NullBody
        bodyType = typeInfo<MultiPartFormDataContent>()
      } else if (content is OutgoingContent) {
        body = content
        bodyType = null
      } else {
        body = content
        bodyType = typeInfo<MultiPartFormDataContent>()
      }
    }
    val _typeData = TypeData.createTypeData(
        typeInfo = typeInfo<ApiResponse<WOAttachment>>())
    return _helper.suspendRequest<ApiResponse<WOAttachment>>(_typeData, _ext)!!
  }
  /**
   * Follows the same model-body pattern as the inspection update, returning the updated
   * WOAttachment.
   */
  public override suspend fun updateWorkOrderAttachment(request: UpdateWorkOrderAttachmentApiRequest):
      ApiResponse<WOAttachment> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl +
            "Services/AMS/Attachments/UpdateWorkOrderAttachment")
      }
      if (request == null) {
        body = NullBody
        bodyType = typeInfo<UpdateWorkOrderAttachmentApiRequest>()
      } else if (request is OutgoingContent) {
        body = request
        bodyType = null
      } else {
        body = request
        bodyType = typeInfo<UpdateWorkOrderAttachmentApiRequest>()
      }
    }
    val _typeData = TypeData.createTypeData(
        typeInfo = typeInfo<ApiResponse<WOAttachment>>())
    return _helper.suspendRequest<ApiResponse<WOAttachment>>(_typeData, _ext)!!
  }
  /**
   * Posts to AddRequestAttachment, whose path does not repeat the word ServiceRequest used in the
   * method name.
   */
  public override suspend fun addServiceRequestAttachment(content: MultiPartFormDataContent):
      ApiResponse<ServiceRequestAttachment> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      url {
        // The path string is the only thing tying this method to the server endpoint, so it must
        // match the server's route exactly.
        takeFrom(_ktorfit.baseUrl +
            "Services/AMS/Attachments/AddRequestAttachment")
      }
      if (content == null) {
        body = NullBody
        bodyType = typeInfo<MultiPartFormDataContent>()
      } else if (content is OutgoingContent) {
        body = content
        bodyType = null
      } else {
        body = content
        bodyType = typeInfo<MultiPartFormDataContent>()
      }
    }
    val _typeData = TypeData.createTypeData(
        typeInfo = typeInfo<ApiResponse<ServiceRequestAttachment>>())
    return _helper.suspendRequest<ApiResponse<ServiceRequestAttachment>>(_typeData, _ext)!!
  }
  /**
   * This updates a service-request attachment via the UpdateRequestAttachment path and decodes one
   * ServiceRequestAttachment.
   */
  public override suspend
      fun updateServiceRequestAttachment(request: UpdateServiceRequestAttachmentApiRequest):
      ApiResponse<ServiceRequestAttachment> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl +
            "Services/AMS/Attachments/UpdateRequestAttachment")
      }
      if (request == null) {
        body = NullBody
        bodyType = typeInfo<UpdateServiceRequestAttachmentApiRequest>()
      } else if (request is OutgoingContent) {
        body = request
        bodyType = null
      } else {
        body = request
        bodyType = typeInfo<UpdateServiceRequestAttachmentApiRequest>()
      }
    }
    val _typeData = TypeData.createTypeData(
        typeInfo = typeInfo<ApiResponse<ServiceRequestAttachment>>())
    // The return type passed here must match the TypeData above; otherwise the converter decodes
    // one type while the caller expects another.
    return _helper.suspendRequest<ApiResponse<ServiceRequestAttachment>>(_typeData, _ext)!!
  }
}

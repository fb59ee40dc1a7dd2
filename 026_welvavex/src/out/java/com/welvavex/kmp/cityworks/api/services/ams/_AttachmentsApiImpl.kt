/*
 * Maps each attachment operation of the AMS Attachments service to one HTTP POST, sent through the
 * Ktorfit instance passed to the class. Every method builds a request-configuring lambda, captures
 * the full generic return type in a TypeData, and hands both to the shared converter helper, which
 * sends the call and turns the response into that type. Typed request models and multipart
 * contents go straight into the body, while the file download sends a form-encoded field. No state
 * is kept between calls besides the Ktorfit instance and its helper, so methods may be called in
 * any order.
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
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpStatement
import io.ktor.http.Parameters
import io.ktor.http.ParametersBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLPath
import io.ktor.http.takeFrom
import io.ktor.util.reflect.TypeInfo

import kotlin.reflect.typeOf

/**
 * All URLs are made by joining _ktorfit.baseUrl and a relative path as strings, so baseUrl must
 * end with a slash; a base ending in "api" would yield "apiServices/AMS/..." instead of
 * "api/Services/AMS/...".
 */
public class _AttachmentsApiImpl(
    private val _ktorfit: Ktorfit,
) : AttachmentsApi {
    /**
     * Created once per instance from the same Ktorfit object, so every method sends its request
     * and converts its response with the same client and converter setup.
     */
    private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)
    override suspend fun inspectionAttachments(request: InspectionAttachmentsApiRequest):
        ApiResponse<List<InspAttachment>> {
        // The lambda only records how to configure the request; it runs when the helper builds the
        // request, so method, URL and body are applied together on a fresh builder each call.
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            url {
                // takeFrom replaces the builder's whole URL with the joined string, so any default
                // URL on the client does not survive here beyond what baseUrl carries.
                takeFrom(_ktorfit.baseUrl + "Services/AMS/Attachments/InspectionAttachments")
            }
            
            setBody(request)
        }
        // typeOf keeps the nested type argument, here List<InspAttachment>, which the bare
        // ApiResponse::class would lose to erasure; the converter needs it to decode the list
        // elements rather than a raw ApiResponse.
        val _typeData = TypeData.createTypeData<ApiResponse<List<InspAttachment>>>(typeInfo =
                    TypeInfo(ApiResponse::class, typeOf<ApiResponse<List<InspAttachment>>>()))
        // Both type arguments are the same, so the helper returns the converted response as is,
        // with no second mapping step; a failed call surfaces through the helper and its
        // converters, not through any handling in this method.
        return _helper.suspendRequest<ApiResponse<List<InspAttachment>>, ApiResponse<List<InspAttachment>>>(_typeData, _ext)
    }

    /**
     * Same request pattern as the list calls, but the expected payload is a single String, decoded
     * with ApiResponse<String> as its type.
     */
    override suspend fun deleteInspectionAttachments(request: DeleteInspectionAttachmentsApiRequest):
        ApiResponse<String> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/Attachments/DeleteInspectionAttachments")
            }
            
            setBody(request)
        }
        val _typeData = TypeData.createTypeData<ApiResponse<String>>(typeInfo =
                    TypeInfo(ApiResponse::class, typeOf<ApiResponse<String>>()))
        return _helper.suspendRequest<ApiResponse<String>, ApiResponse<String>>(_typeData, _ext)
    }

    override suspend fun requestAttachments(request: RequestAttachmentsApiRequest):
        ApiResponse<List<ServiceRequestAttachment>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/Attachments/RequestAttachments")
            }
            
            setBody(request)
        }
        // The element type ServiceRequestAttachment must match what this endpoint returns, or
        // decoding inside the helper fails for this call only.
        val _typeData = TypeData.createTypeData<ApiResponse<List<ServiceRequestAttachment>>>(typeInfo =
                    TypeInfo(ApiResponse::class, typeOf<ApiResponse<List<ServiceRequestAttachment>>>()))
        return _helper.suspendRequest<ApiResponse<List<ServiceRequestAttachment>>, ApiResponse<List<ServiceRequestAttachment>>>(_typeData,
                _ext)
    }

    override suspend fun deleteRequestAttachments(request: DeleteRequestAttachmentsApiRequest):
        ApiResponse<String> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/Attachments/DeleteRequestAttachments")
            }
            
            setBody(request)
        }
        val _typeData = TypeData.createTypeData<ApiResponse<String>>(typeInfo =
                    TypeInfo(ApiResponse::class, typeOf<ApiResponse<String>>()))
        return _helper.suspendRequest<ApiResponse<String>, ApiResponse<String>>(_typeData, _ext)
    }

    /**
     * Work order lookups differ from the inspection and request ones only in the path and the
     * element type, WOAttachment.
     */
    override suspend fun workOrderAttachments(request: WorkOrderAttachmentsApiRequest):
        ApiResponse<List<WOAttachment>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/Attachments/WorkOrderAttachments")
            }
            
            setBody(request)
        }
        val _typeData = TypeData.createTypeData<ApiResponse<List<WOAttachment>>>(typeInfo =
                    TypeInfo(ApiResponse::class, typeOf<ApiResponse<List<WOAttachment>>>()))
        return _helper.suspendRequest<ApiResponse<List<WOAttachment>>, ApiResponse<List<WOAttachment>>>(_typeData,
                _ext)
    }

    override suspend fun deleteWorkOrderAttachments(request: DeleteWorkOrderAttachmentsApiRequest):
        ApiResponse<String> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/Attachments/DeleteWorkOrderAttachments")
            }
            
            setBody(request)
        }
        val _typeData = TypeData.createTypeData<ApiResponse<String>>(typeInfo =
                    TypeInfo(ApiResponse::class, typeOf<ApiResponse<String>>()))
        return _helper.suspendRequest<ApiResponse<String>, ApiResponse<String>>(_typeData, _ext)
    }

    /**
     * Unlike the other methods, the path comes from the caller: downloadPath is appended after
     * "Services/AMS/Attachments/" instead of a fixed endpoint name.
     */
    override suspend fun downloadAttachmentFile(downloadPath: String, data: String): HttpStatement {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            url {
                // encodeURLPath escapes characters that are not allowed in a path but leaves
                // slashes alone, so "Files/my doc.pdf" becomes "Files/my%20doc.pdf" and can still
                // span several segments.
                takeFrom(_ktorfit.baseUrl + "Services/AMS/Attachments/" + downloadPath.encodeURLPath())
            }
            headers {
                // The header names the form encoding that matches the FormDataContent body set
                // below, so the server reads the body as key=value pairs.
                this.append("Content-Type", "application/x-www-form-urlencoded")
            }
            
            val formParameters: Parameters = ParametersBuilder().apply {
                if (data != null) this.append("data", data.toString())
            }.build()
            this.setBody(FormDataContent(formParameters))
        }
        // Asking for HttpStatement means the caller gets a prepared statement instead of a decoded
        // model; the caller runs it (for example with execute) and reads the file body itself.
        val _typeData = TypeData.createTypeData<HttpStatement>(typeInfo = TypeInfo(HttpStatement::class, typeOf<HttpStatement>()))
        return _helper.suspendRequest<HttpStatement, HttpStatement>(_typeData, _ext)
    }

    /**
     * The caller builds every multipart part, file bytes and any metadata fields, and this method
     * passes that content on unchanged, adding only the method and URL.
     */
    override suspend fun addInspectionAttachment(content: MultiPartFormDataContent): ApiResponse<InspAttachment> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/Attachments/AddInspectionAttachment")
            }
            
            setBody(content)
        }
        val _typeData = TypeData.createTypeData<ApiResponse<InspAttachment>>(typeInfo =
                    TypeInfo(ApiResponse::class, typeOf<ApiResponse<InspAttachment>>()))
        return _helper.suspendRequest<ApiResponse<InspAttachment>, ApiResponse<InspAttachment>>(_typeData,
                _ext)
    }

    /**
     * Updates send a typed model like the lookups, but return a single InspAttachment wrapped in
     * ApiResponse rather than a list.
     */
    override suspend fun updateInspectionAttachment(request: UpdateInspectionAttachmentApiRequest):
        ApiResponse<InspAttachment> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/Attachments/UpdateInspectionAttachment")
            }
            
            setBody(request)
        }
        val _typeData = TypeData.createTypeData<ApiResponse<InspAttachment>>(typeInfo =
                    TypeInfo(ApiResponse::class, typeOf<ApiResponse<InspAttachment>>()))
        return _helper.suspendRequest<ApiResponse<InspAttachment>, ApiResponse<InspAttachment>>(_typeData,
                _ext)
    }

    /**
     * The caller-built multipart body goes to the AddWorkOrderAttachment path; one WOAttachment is
     * decoded from the reply.
     */
    override suspend fun addWorkOrderAttachments(content: MultiPartFormDataContent): ApiResponse<WOAttachment> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/Attachments/AddWorkOrderAttachment")
            }
            
            setBody(content)
        }
        val _typeData = TypeData.createTypeData<ApiResponse<WOAttachment>>(typeInfo =
                    TypeInfo(ApiResponse::class, typeOf<ApiResponse<WOAttachment>>()))
        return _helper.suspendRequest<ApiResponse<WOAttachment>, ApiResponse<WOAttachment>>(_typeData,
                _ext)
    }

    /**
     * Work order updates post the model to UpdateWorkOrderAttachment and decode one WOAttachment
     * from the reply.
     */
    override suspend fun updateWorkOrderAttachment(request: UpdateWorkOrderAttachmentApiRequest):
        ApiResponse<WOAttachment> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/Attachments/UpdateWorkOrderAttachment")
            }
            
            setBody(request)
        }
        val _typeData = TypeData.createTypeData<ApiResponse<WOAttachment>>(typeInfo =
                    TypeInfo(ApiResponse::class, typeOf<ApiResponse<WOAttachment>>()))
        return _helper.suspendRequest<ApiResponse<WOAttachment>, ApiResponse<WOAttachment>>(_typeData,
                _ext)
    }

    /**
     * Service request uploads use the path AddRequestAttachment, so the path and the method name
     * do not line up word for word.
     */
    override suspend fun addServiceRequestAttachment(content: MultiPartFormDataContent):
        ApiResponse<ServiceRequestAttachment> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/Attachments/AddRequestAttachment")
            }
            
            setBody(content)
        }
        val _typeData = TypeData.createTypeData<ApiResponse<ServiceRequestAttachment>>(typeInfo =
                    TypeInfo(ApiResponse::class, typeOf<ApiResponse<ServiceRequestAttachment>>()))
        return _helper.suspendRequest<ApiResponse<ServiceRequestAttachment>, ApiResponse<ServiceRequestAttachment>>(_typeData,
                _ext)
    }

    /**
     * Posts to UpdateRequestAttachment, the update partner of AddRequestAttachment, and decodes
     * one ServiceRequestAttachment.
     */
    override suspend fun updateServiceRequestAttachment(request: UpdateServiceRequestAttachmentApiRequest):
        ApiResponse<ServiceRequestAttachment> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/Attachments/UpdateRequestAttachment")
            }
            
            setBody(request)
        }
        val _typeData = TypeData.createTypeData<ApiResponse<ServiceRequestAttachment>>(typeInfo =
                    TypeInfo(ApiResponse::class, typeOf<ApiResponse<ServiceRequestAttachment>>()))
        return _helper.suspendRequest<ApiResponse<ServiceRequestAttachment>, ApiResponse<ServiceRequestAttachment>>(_typeData,
                _ext)
    }
}

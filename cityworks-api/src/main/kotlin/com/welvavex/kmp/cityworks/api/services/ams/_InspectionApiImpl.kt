/*
 * Sends inspection operations to a remote service over the shared HttpClient, one method per
 * endpoint under Services/AMS/Inspection. Each method appends a fixed relative path to _baseUrl
 * and builds a request lambda that sets the POST method, the URL and, when the method takes an
 * argument, that argument as the body. It then captures the full generic response type with
 * typeInfo and hands the client, lambda and type to the KtorfitConverterHelper, which runs the
 * request and converts the reply. The class holds only its three constructor values and no mutable
 * state, so calls do not depend on each other or on order.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.CodeDesc
import com.welvavex.kmp.cityworks.api.models.GISPoint
import com.welvavex.kmp.cityworks.api.models.InspectionBase
import com.welvavex.kmp.cityworks.api.models.form.InspQuestion
import com.welvavex.kmp.cityworks.api.models.form.InspectionAnswer
import com.welvavex.kmp.cityworks.api.models.inspection.AddEntityApiRequest
import com.welvavex.kmp.cityworks.api.models.inspection.AnswersApiRequest
import com.welvavex.kmp.cityworks.api.models.inspection.ByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.inspection.CreateInspection
import com.welvavex.kmp.cityworks.api.models.inspection.CreateInspectionFromInspection
import com.welvavex.kmp.cityworks.api.models.inspection.CreateInspectionFromServiceRequest
import com.welvavex.kmp.cityworks.api.models.inspection.CreateInspectionFromWorkOrder
import com.welvavex.kmp.cityworks.api.models.inspection.InspectionCreateFromCaseApiRequest
import com.welvavex.kmp.cityworks.api.models.inspection.MoveInspectionApiRequest
import com.welvavex.kmp.cityworks.api.models.inspection.QuestionsApiRequest
import com.welvavex.kmp.cityworks.api.models.inspection.RemoveInspectionEntityPayload
import com.welvavex.kmp.cityworks.api.models.inspection.SearchApiRequest
import com.welvavex.kmp.cityworks.api.models.inspection.UpdateInspection
import com.welvavex.kmp.cityworks.api.models.workorder.entities.WorkOrderEntity

import de.jensklingenberg.ktorfit.internal.InternalKtorfitApi
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * INSPECTION operations, each sent as a POST to the Services/AMS/Inspection endpoints.
 */
@OptIn(InternalKtorfitApi::class)
public class _InspectionApiImpl(
    private val _baseUrl: String,
    private val _httpClient: HttpClient,
    private val _helper: KtorfitConverterHelper
) : InspectionApi {
    /**
    * Add an entity to a INSPECTION
    * @param request add entity request settings
    */
    override suspend fun addEntity(request: AddEntityApiRequest): ApiResponse<WorkOrderEntity> {
        val rawPath = _baseUrl + "Services/AMS/Inspection/AddEntity"
        // The lambda is only built here; it runs when the helper applies it to a request builder,
        // so nothing is sent before suspendRequest is called.
        val _request: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                // takeFrom parses the whole string into the URL builder (protocol, host, port,
                // path), so rawPath has to be a complete absolute URL rather than a bare path.
                takeFrom(rawPath)
            }
            
            setBody(request)
        }
        // typeInfo is reified, so it keeps the type argument WorkOrderEntity inside ApiResponse
        // that erasure would otherwise drop; the helper needs it to decode the body into the right
        // nested type.
        val _requestTypeInfo = typeInfo<ApiResponse<WorkOrderEntity>>()
        // The helper's result is nullable; !! turns a null result into a NullPointerException
        // thrown from this suspend call instead of handing null to the caller.
        return _helper.suspendRequest(_httpClient, _request, _requestTypeInfo)!!
    }
    
    /**
    * Remove an entity from a INSPECTION
    * @param request remove entity from INSPECTION settings
    */
    override suspend fun removeEntity(request: RemoveInspectionEntityPayload): ApiResponse<Map<String, Boolean>> {
        // Same base-URL rule as addEntity: the result is _baseUrl immediately followed by
        // "Services/AMS/Inspection/RemoveEntity".
        val rawPath = _baseUrl + "Services/AMS/Inspection/RemoveEntity"
        val _request: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(rawPath)
            }
            
            setBody(request)
        }
        // Both the String key type and the Boolean value type of the map travel in typeInfo, so
        // the helper can decode the reply as an object of named flags.
        val _requestTypeInfo = typeInfo<ApiResponse<Map<String, Boolean>>>()
        return _helper.suspendRequest(_httpClient, _request, _requestTypeInfo)!!
    }
    
    /**
    * Get an INSPECTION answers
    * @param request answers request settings
    */
    override suspend fun answers(request: AnswersApiRequest): ApiResponse<List<InspectionAnswer>> {
        // Answers are fetched with a POST that carries the AnswersApiRequest as its body, not with
        // query parameters.
        val rawPath = _baseUrl + "Services/AMS/Inspection/Answers"
        val _request: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(rawPath)
            }
            
            setBody(request)
        }
        // The element type InspectionAnswer is kept in the captured type so the list items decode
        // as answers rather than untyped values.
        val _requestTypeInfo = typeInfo<ApiResponse<List<InspectionAnswer>>>()
        return _helper.suspendRequest(_httpClient, _request, _requestTypeInfo)!!
    }
    
    /**
    * Return INSPECTION by given ids
    * @param request ids for which to return records
    */
    override suspend fun byIds(request: ByIdsApiRequest): ApiResponse<List<InspectionBase>> {
        // The ids travel inside the ByIdsApiRequest body; nothing is added to the URL beyond the
        // fixed path.
        val rawPath = _baseUrl + "Services/AMS/Inspection/ByIds"
        val _request: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(rawPath)
            }
            
            setBody(request)
        }
        // The reply is decoded as a list of InspectionBase records, the same record type that the
        // create and update methods return singly.
        val _requestTypeInfo = typeInfo<ApiResponse<List<InspectionBase>>>()
        return _helper.suspendRequest(_httpClient, _request, _requestTypeInfo)!!
    }
    
    /**
    * Create a simple new INSPECTION
    * @param request create a inspection settings
    */
    override suspend fun create(request: CreateInspection): ApiResponse<InspectionBase> {
        // create and the four createFrom methods below differ only in this path and in the request
        // type; all decode to ApiResponse<InspectionBase>.
        val rawPath = _baseUrl + "Services/AMS/Inspection/Create"
        val _request: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(rawPath)
            }
            
            setBody(request)
        }
        // A single InspectionBase is expected here, unlike byIds, which decodes a list of the same
        // type.
        val _requestTypeInfo = typeInfo<ApiResponse<InspectionBase>>()
        return _helper.suspendRequest(_httpClient, _request, _requestTypeInfo)!!
    }
    
    /**
    * Create INSPECTION from Case
    * @param request Inspection create settings
    */
    override suspend fun createFromCase(request: InspectionCreateFromCaseApiRequest): ApiResponse<InspectionBase> {
        // The case-specific settings are carried entirely by InspectionCreateFromCaseApiRequest,
        // which is serialized as the body.
        val rawPath = _baseUrl + "Services/AMS/Inspection/CreateFromCase"
        val _request: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(rawPath)
            }
            
            setBody(request)
        }
        val _requestTypeInfo = typeInfo<ApiResponse<InspectionBase>>()
        return _helper.suspendRequest(_httpClient, _request, _requestTypeInfo)!!
    }
    
    /**
    * Create a new INSPECTION from a (parent) INSPECTION 
    * @param request parent Inspection & create settings
    */
    override suspend fun createFromParent(request: CreateInspectionFromInspection): ApiResponse<InspectionBase> {
        // Creating from a parent inspection uses its own endpoint; the parent is identified only
        // through the CreateInspectionFromInspection body.
        val rawPath = _baseUrl + "Services/AMS/Inspection/CreateFromParent"
        val _request: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(rawPath)
            }
            
            setBody(request)
        }
        val _requestTypeInfo = typeInfo<ApiResponse<InspectionBase>>()
        return _helper.suspendRequest(_httpClient, _request, _requestTypeInfo)!!
    }
    
    /**
    * Create INSPECTION from Work order
    * @param request Work order Inspection create settings
    */
    override suspend fun createFromWorkOrder(request: CreateInspectionFromWorkOrder): ApiResponse<InspectionBase> {
        // The work order link is expressed only in the CreateInspectionFromWorkOrder body; the URL
        // carries no id.
        val rawPath = _baseUrl + "Services/AMS/Inspection/CreateFromWorkOrder"
        val _request: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(rawPath)
            }
            
            setBody(request)
        }
        val _requestTypeInfo = typeInfo<ApiResponse<InspectionBase>>()
        return _helper.suspendRequest(_httpClient, _request, _requestTypeInfo)!!
    }
    
    /**
    * Create INSPECTION from Service request
    * @param request Service request Inspection create settings
    */
    override suspend fun createFromServiceRequest(request: CreateInspectionFromServiceRequest): ApiResponse<InspectionBase> {
        // The service request link is likewise carried only in the body; this path is the sole
        // difference from the other creates.
        val rawPath = _baseUrl + "Services/AMS/Inspection/CreateFromServiceRequest"
        val _request: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(rawPath)
            }
            
            setBody(request)
        }
        val _requestTypeInfo = typeInfo<ApiResponse<InspectionBase>>()
        return _helper.suspendRequest(_httpClient, _request, _requestTypeInfo)!!
    }
    
    /**
    * Move a INSPECTION
    * @param request move insp settings
    */
    override suspend fun move(request: MoveInspectionApiRequest): ApiResponse<GISPoint> {
        // The move settings go in the body, and the reply is a location rather than an inspection
        // record.
        val rawPath = _baseUrl + "Services/AMS/Inspection/Move"
        val _request: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(rawPath)
            }
            
            setBody(request)
        }
        // The response is decoded as a GISPoint, so callers read the resulting position from
        // ApiResponse<GISPoint>.
        val _requestTypeInfo = typeInfo<ApiResponse<GISPoint>>()
        return _helper.suspendRequest(_httpClient, _request, _requestTypeInfo)!!
    }
    
    /**
    * Get the list of priorities
    */
    override suspend fun priorities(): ApiResponse<List<CodeDesc>> {
        val rawPath = _baseUrl + "Services/AMS/Inspection/Priorities"
        // This lambda never calls setBody, so the POST goes out with no request body and the
        // endpoint is chosen by the path alone.
        val _request: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(rawPath)
            }
            
        }
        // priorities, statuses and districts all decode to the same List<CodeDesc> type and differ
        // only in path.
        val _requestTypeInfo = typeInfo<ApiResponse<List<CodeDesc>>>()
        return _helper.suspendRequest(_httpClient, _request, _requestTypeInfo)!!
    }
    
    /**
    * Run a query to get a list of INSPECTION ids
    * @param request Search settings
    */
    override suspend fun search(request: SearchApiRequest): ApiResponse<List<Int>> {
        // Search settings go in the body; the reply holds matching inspection ids, not full
        // records.
        val rawPath = _baseUrl + "Services/AMS/Inspection/Search"
        val _request: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(rawPath)
            }
            
            setBody(request)
        }
        // List<Int> means the caller gets only numeric ids and needs a further call such as byIds
        // to load records.
        val _requestTypeInfo = typeInfo<ApiResponse<List<Int>>>()
        return _helper.suspendRequest(_httpClient, _request, _requestTypeInfo)!!
    }
    
    /**
    * Get inspection statuses list
    */
    override suspend fun statuses(): ApiResponse<List<CodeDesc>> {
        val rawPath = _baseUrl + "Services/AMS/Inspection/Statuses"
        // Like priorities, no body is set, so statuses is requested by path alone.
        val _request: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(rawPath)
            }
            
        }
        val _requestTypeInfo = typeInfo<ApiResponse<List<CodeDesc>>>()
        return _helper.suspendRequest(_httpClient, _request, _requestTypeInfo)!!
    }
    
    /**
    * Get inspection Districts list
    */
    override suspend fun districts(): ApiResponse<List<CodeDesc>> {
        val rawPath = _baseUrl + "Services/AMS/Inspection/Districts"
        // No body is set here either; the districts list depends only on the endpoint path.
        val _request: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(rawPath)
            }
            
        }
        val _requestTypeInfo = typeInfo<ApiResponse<List<CodeDesc>>>()
        return _helper.suspendRequest(_httpClient, _request, _requestTypeInfo)!!
    }
    
    /**
    * Get the questions of an INSPECTION
    * @param request questions request settings
    */
    override suspend fun questions(request: QuestionsApiRequest): ApiResponse<List<InspQuestion>> {
        // The QuestionsApiRequest body selects which inspection's questions are returned.
        val rawPath = _baseUrl + "Services/AMS/Inspection/Questions"
        val _request: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(rawPath)
            }
            
            setBody(request)
        }
        // Items decode as InspQuestion, the form question type, while answers decodes to
        // InspectionAnswer.
        val _requestTypeInfo = typeInfo<ApiResponse<List<InspQuestion>>>()
        return _helper.suspendRequest(_httpClient, _request, _requestTypeInfo)!!
    }
    
    /**
    * Update a existing INSPECTION
    * @param request update insp settings
    */
    override suspend fun update(request: UpdateInspection): ApiResponse<InspectionBase> {
        // Updates also use POST with the UpdateInspection body; no other HTTP verb appears in this
        // class.
        val rawPath = _baseUrl + "Services/AMS/Inspection/Update"
        val _request: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(rawPath)
            }
            
            setBody(request)
        }
        // The updated inspection comes back as one InspectionBase, the same shape returned by
        // create.
        val _requestTypeInfo = typeInfo<ApiResponse<InspectionBase>>()
        return _helper.suspendRequest(_httpClient, _request, _requestTypeInfo)!!
    }
    
}

/*
 * Wraps the service-request endpoints of a remote HTTP service as suspend functions. Each method
 * follows the same steps: it builds a lambda that configures a Ktor HttpRequestBuilder (POST
 * method, a URL of _baseUrl plus "Services/AMS/ServiceRequest/<Action>", and the request object as
 * body). It then passes that lambda, the shared HttpClient and a runtime description of the
 * expected response type to the helper's suspendRequest, and asserts the decoded result is
 * non-null. The class keeps no state beyond its three constructor values and never changes them,
 * so its methods can be called in any order.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.cityworks.api.models.servicerequest.CustomFieldCategoriesApiRequest
import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.CodeDesc
import com.welvavex.kmp.cityworks.api.models.CustFieldCategoryBase
import com.welvavex.kmp.cityworks.api.models.GISPoint
import com.welvavex.kmp.cityworks.api.models.ProblemNode
import com.welvavex.kmp.cityworks.api.models.RequestBase
import com.welvavex.kmp.cityworks.api.models.servicerequest.AddEntitiesApiRequest
import com.welvavex.kmp.cityworks.api.models.servicerequest.AddServiceRequestComments
import com.welvavex.kmp.cityworks.api.models.servicerequest.ByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.servicerequest.CommentsByRequestIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.servicerequest.CommentsByRequestIdsApiResponse
import com.welvavex.kmp.cityworks.api.models.servicerequest.CustomFieldsApiRequest
import com.welvavex.kmp.cityworks.api.models.servicerequest.CustomFieldsApiResponse
import com.welvavex.kmp.cityworks.api.models.servicerequest.MoveServiceRequestApiRequest
import com.welvavex.kmp.cityworks.api.models.servicerequest.RemoveServiceRequestEntityPayload
import com.welvavex.kmp.cityworks.api.models.servicerequest.SearchApiRequest
import com.welvavex.kmp.cityworks.api.models.servicerequest.create.CreateServiceRequest
import com.welvavex.kmp.cityworks.api.models.servicerequest.create.ProblemNodesApiRequest
import com.welvavex.kmp.cityworks.api.models.servicerequest.create.UpdateServiceRequest
import com.welvavex.kmp.cityworks.api.models.workorder.entities.WorkOrderEntity

import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * The three constructor values are read by every call and never reassigned. _baseUrl is joined to
 * each path by plain string concatenation, so no separator is inserted between the two.
 */
public class _ServiceRequestApiImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: KtorfitConverterHelper,
) : ServiceRequestApi {
  override suspend fun addComments(request: AddServiceRequestComments): ApiResponse<String> {
    // This lambda is only stored here, not run. Its method, URL and body steps take effect when
    // suspendRequest applies it to the builder it creates.
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse(method = "POST")
      url {
        // takeFrom parses the whole string and replaces the builder's URL with it. A base of
        // "api/" yields "api/Services/AMS/ServiceRequest/AddComments", while a base of "api"
        // yields "apiServices/…", which names a different path.
        takeFrom("${_baseUrl}Services/AMS/ServiceRequest/AddComments")
      }
      setBody(request)
    }
    // suspendRequest is a member of KtorfitConverterHelper, called here with _helper as the
    // receiver.
    return with(_helper) {
      // typeInfo is reified, so it records the full generic type, including String inside
      // ApiResponse, which erasure would otherwise drop. The !! turns a null result into a
      // NullPointerException for the caller instead of returning null.
      suspendRequest<ApiResponse<String>>(_httpClient, _ext, typeInfo<ApiResponse<String>>())
    }!!
  }

  /**
   * Posts an AddEntitiesApiRequest and decodes the reply as ApiResponse wrapping a list of
   * WorkOrderEntity.
   */
  override suspend fun addEntities(request: AddEntitiesApiRequest): ApiResponse<List<WorkOrderEntity>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse(method = "POST")
      url {
        takeFrom("${_baseUrl}Services/AMS/ServiceRequest/AddEntities")
      }
      setBody(request)
    }
    return with(_helper) {
      // The type argument of suspendRequest and the one given to typeInfo must name the same type
      // as the function's return. If one list element type is changed without the other, the
      // decoder and the declared result disagree.
      suspendRequest<ApiResponse<List<WorkOrderEntity>>>(_httpClient, _ext,
          typeInfo<ApiResponse<List<WorkOrderEntity>>>())
    }!!
  }

  override suspend fun removeEntities(request: RemoveServiceRequestEntityPayload): ApiResponse<List<String>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse(method = "POST")
      url {
        takeFrom("${_baseUrl}Services/AMS/ServiceRequest/RemoveEntities")
      }
      setBody(request)
    }
    return with(_helper) {
      // A successful call can still carry no list (Value stays null). Only a null result from
      // suspendRequest itself hits the !!.
      suspendRequest<ApiResponse<List<String>>>(_httpClient, _ext, typeInfo<ApiResponse<List<String>>>())
    }!!
  }

  /**
   * Posts the id-selection request and decodes the reply into a list of RequestBase records.
   */
  override suspend fun byIds(request: ByIdsApiRequest): ApiResponse<List<RequestBase>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse(method = "POST")
      url {
        takeFrom("${_baseUrl}Services/AMS/ServiceRequest/ByIds")
      }
      setBody(request)
    }
    return with(_helper) {
      suspendRequest<ApiResponse<List<RequestBase>>>(_httpClient, _ext,
          typeInfo<ApiResponse<List<RequestBase>>>())
    }!!
  }

  /**
   * Unlike most methods here, the result is not wrapped in ApiResponse. The body is decoded
   * straight into CommentsByRequestIdsApiResponse, so its envelope fields are whatever that class
   * declares.
   */
  override suspend fun commentsByRequestIds(
    request: CommentsByRequestIdsApiRequest,
  ): CommentsByRequestIdsApiResponse {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse(method = "POST")
      url {
        takeFrom("${_baseUrl}Services/AMS/ServiceRequest/CommentsByRequestIds")
      }
      setBody(request)
    }
    return with(_helper) {
      suspendRequest<CommentsByRequestIdsApiResponse>(_httpClient, _ext,
          typeInfo<CommentsByRequestIdsApiResponse>())
    }!!
  }

  /**
   * Takes the same CreateServiceRequest type as create but posts to CreateFromEntities. It expects
   * a list of RequestBase, not a single one.
   */
  override suspend fun createFromEntities(request: CreateServiceRequest):
      ApiResponse<List<RequestBase>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse(method = "POST")
      url {
        takeFrom("${_baseUrl}Services/AMS/ServiceRequest/CreateFromEntities")
      }
      setBody(request)
    }
    return with(_helper) {
      suspendRequest<ApiResponse<List<RequestBase>>>(_httpClient, _ext,
          typeInfo<ApiResponse<List<RequestBase>>>())
    }!!
  }

  /**
   * Posts to the Create path and decodes a single RequestBase inside ApiResponse.
   */
  override suspend fun create(request: CreateServiceRequest): ApiResponse<RequestBase> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse(method = "POST")
      url {
        takeFrom("${_baseUrl}Services/AMS/ServiceRequest/Create")
      }
      setBody(request)
    }
    return with(_helper) {
      suspendRequest<ApiResponse<RequestBase>>(_httpClient, _ext, typeInfo<ApiResponse<RequestBase>>())
    }!!
  }

  /**
   * The request type here is imported from com.welvavex.cityworks.api.models.servicerequest, not
   * the kmp models package that supplies every other request type.
   */
  override suspend fun customFieldCategories(request: CustomFieldCategoriesApiRequest):
      ApiResponse<List<CustFieldCategoryBase>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse(method = "POST")
      url {
        takeFrom("${_baseUrl}Services/AMS/ServiceRequest/CustomFieldCategories")
      }
      setBody(request)
    }
    return with(_helper) {
      suspendRequest<ApiResponse<List<CustFieldCategoryBase>>>(_httpClient, _ext,
          typeInfo<ApiResponse<List<CustFieldCategoryBase>>>())
    }!!
  }

  /**
   * Like commentsByRequestIds, this decodes into its own response class rather than ApiResponse.
   */
  override suspend fun customFields(request: CustomFieldsApiRequest): CustomFieldsApiResponse {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse(method = "POST")
      url {
        takeFrom("${_baseUrl}Services/AMS/ServiceRequest/CustomFields")
      }
      setBody(request)
    }
    return with(_helper) {
      suspendRequest<CustomFieldsApiResponse>(_httpClient, _ext, typeInfo<CustomFieldsApiResponse>())
    }!!
  }

  /**
   * The decoded value is a list of Int, not full records.
   */
  override suspend fun search(request: SearchApiRequest): ApiResponse<List<Int>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse(method = "POST")
      url {
        takeFrom("${_baseUrl}Services/AMS/ServiceRequest/Search")
      }
      setBody(request)
    }
    return with(_helper) {
      suspendRequest<ApiResponse<List<Int>>>(_httpClient, _ext, typeInfo<ApiResponse<List<Int>>>())
    }!!
  }

  /**
   * Takes no argument and never calls setBody, so the POST goes out with whatever body the builder
   * has by default.
   */
  override suspend fun statuses(): ApiResponse<List<CodeDesc>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse(method = "POST")
      url {
        takeFrom("${_baseUrl}Services/AMS/ServiceRequest/Statuses")
      }
    }
    return with(_helper) {
      suspendRequest<ApiResponse<List<CodeDesc>>>(_httpClient, _ext, typeInfo<ApiResponse<List<CodeDesc>>>())
    }!!
  }

  /**
   * Mirrors create except for the UpdateServiceRequest body and the Update path. Both decode a
   * single RequestBase.
   */
  override suspend fun update(request: UpdateServiceRequest): ApiResponse<RequestBase> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse(method = "POST")
      url {
        takeFrom("${_baseUrl}Services/AMS/ServiceRequest/Update")
      }
      setBody(request)
    }
    return with(_helper) {
      suspendRequest<ApiResponse<RequestBase>>(_httpClient, _ext, typeInfo<ApiResponse<RequestBase>>())
    }!!
  }

  /**
   * Posts a ProblemNodesApiRequest and expects a list of ProblemNode inside ApiResponse.
   */
  override suspend fun problemNodes(request: ProblemNodesApiRequest):
      ApiResponse<List<ProblemNode>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse(method = "POST")
      url {
        takeFrom("${_baseUrl}Services/AMS/ServiceRequest/ProblemNodes")
      }
      setBody(request)
    }
    return with(_helper) {
      suspendRequest<ApiResponse<List<ProblemNode>>>(_httpClient, _ext,
          typeInfo<ApiResponse<List<ProblemNode>>>())
    }!!
  }

  /**
   * Posts a MoveServiceRequestApiRequest to the Move path; the decoded value is a GISPoint inside
   * ApiResponse, not a RequestBase.
   */
  override suspend fun move(request: MoveServiceRequestApiRequest): ApiResponse<GISPoint> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse(method = "POST")
      url {
        takeFrom("${_baseUrl}Services/AMS/ServiceRequest/Move")
      }
      setBody(request)
    }
    return with(_helper) {
      suspendRequest<ApiResponse<GISPoint>>(_httpClient, _ext, typeInfo<ApiResponse<GISPoint>>())
    }!!
  }
}

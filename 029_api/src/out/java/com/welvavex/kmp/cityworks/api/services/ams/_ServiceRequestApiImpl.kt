/*
 * Sends each service-request operation as an HTTP POST to a path under Services/AMS/ServiceRequest
 * of the Ktorfit base URL, then decodes the reply into the method's declared return type. Every
 * method takes the same two steps. It builds a request-builder lambda that sets the method, the
 * URL and, where there is an argument, the body and its type. It then hands that lambda, with a
 * TypeData describing the expected response, to the shared converter helper. The only state is the
 * Ktorfit instance and the helper built from it, and no method writes to either, so calls are
 * independent and may come in any order.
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
import com.welvavex.kmp.cityworks.api.models.servicerequest.SearchApiRequest
import com.welvavex.kmp.cityworks.api.models.servicerequest.create.CreateServiceRequest
import com.welvavex.kmp.cityworks.api.models.servicerequest.create.ProblemNodesApiRequest
import com.welvavex.kmp.cityworks.api.models.servicerequest.create.UpdateServiceRequest
import com.welvavex.kmp.cityworks.api.models.workorder.entities.WorkOrderEntity

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * Implements ServiceRequestApi by delegating every call to one helper. The Ktorfit passed in is
 * both the source of the base URL, read on each call, and the instance the helper is built from.
 */
public class `_ServiceRequestApiImpl`(
  private val _ktorfit: Ktorfit,
) : ServiceRequestApi {
  /**
   * Built once per instance and shared by all methods. suspendRequest on it applies the lambda,
   * performs the call and converts the reply according to the TypeData it receives.
   */
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  public override suspend fun addComments(request: AddServiceRequestComments): ApiResponse<String> {
    // The lambda only describes the request and is run when the helper applies it. Nothing about
    // request is read or serialized until then.
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("POST")
      url {
        // The base URL is joined to the path with no separator, so it must end in a slash. A base
        // ending in /api/ yields /api/Services/AMS/ServiceRequest/AddComments, while one ending in
        // /api yields /apiServices/AMS/ServiceRequest/AddComments.
        takeFrom("${_ktorfit.baseUrl}Services/AMS/ServiceRequest/AddComments")
      }
      if((request) == (null)) {
        body = io.ktor.http.content.NullBody
        bodyType = typeInfo<AddServiceRequestComments>()
      } else  {
    // A body that is already OutgoingContent is sent as it is, with bodyType null, so no
    // serializer is chosen for it. Any other object gets its declared type, so the body is
    // converted as AddServiceRequestComments.
    if((request) is OutgoingContent) {
      body = request
      bodyType = null
    } 
  else {
      body = request
      bodyType = typeInfo<AddServiceRequestComments>()
    }
    }
    }

    // typeInfo keeps the String type argument of ApiResponse, so the helper decodes the generic
    // wrapper with its payload type rather than an erased raw class.
    val typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<String>>())
    // The !! turns a null result from the helper into a NullPointerException. A caller therefore
    // gets either a decoded response or an exception, never null.
    return _helper.suspendRequest<ApiResponse<String>>(typeData, _ext)!!
  }

  /**
   * Follows the same body handling as addComments, but the reply payload is a list of work-order
   * entities, not a string.
   */
  public override suspend fun addEntities(request: AddEntitiesApiRequest): ApiResponse<List<WorkOrderEntity>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("POST")
      url {
        takeFrom("${_ktorfit.baseUrl}Services/AMS/ServiceRequest/AddEntities")
      }
      if((request) == (null)) {
        body = io.ktor.http.content.NullBody
        bodyType = typeInfo<AddEntitiesApiRequest>()
      } else  {
    if((request) is OutgoingContent) {
      body = request
      bodyType = null
    } 
  else {
      body = request
      bodyType = typeInfo<AddEntitiesApiRequest>()
    }
    }
    }

    // WorkOrderEntity is carried inside the TypeData, so each list element is decoded to that
    // class.
    val typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<WorkOrderEntity>>>())
    return _helper.suspendRequest<ApiResponse<List<WorkOrderEntity>>>(typeData, _ext)!!
  }

  /**
   * Fetches records for the ids in the request. Like every method here it uses POST, with its
   * criteria in the request body rather than the URL.
   */
  public override suspend fun byIds(request: ByIdsApiRequest): ApiResponse<List<RequestBase>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("POST")
      url {
        takeFrom("${_ktorfit.baseUrl}Services/AMS/ServiceRequest/ByIds")
      }
      if((request) == (null)) {
        body = io.ktor.http.content.NullBody
        bodyType = typeInfo<ByIdsApiRequest>()
      } else  {
    if((request) is OutgoingContent) {
      body = request
      bodyType = null
    } 
  else {
      body = request
      bodyType = typeInfo<ByIdsApiRequest>()
    }
    }
    }

    // The payload is decoded as RequestBase items. An empty list in the reply gives an empty list,
    // not null.
    val typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<RequestBase>>>())
    return _helper.suspendRequest<ApiResponse<List<RequestBase>>>(typeData, _ext)!!
  }

  /**
   * Returns CommentsByRequestIdsApiResponse directly rather than inside ApiResponse, so its
   * TypeData names that type alone.
   */
  public override suspend fun commentsByRequestIds(request: CommentsByRequestIdsApiRequest): CommentsByRequestIdsApiResponse {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("POST")
      url {
        takeFrom("${_ktorfit.baseUrl}Services/AMS/ServiceRequest/CommentsByRequestIds")
      }
      if((request) == (null)) {
        body = io.ktor.http.content.NullBody
        bodyType = typeInfo<CommentsByRequestIdsApiRequest>()
      } else  {
    if((request) is OutgoingContent) {
      body = request
      bodyType = null
    } 
  else {
      body = request
      bodyType = typeInfo<CommentsByRequestIdsApiRequest>()
    }
    }
    }

    val typeData = TypeData.createTypeData(typeInfo = typeInfo<CommentsByRequestIdsApiResponse>())
    return _helper.suspendRequest<CommentsByRequestIdsApiResponse>(typeData, _ext)!!
  }

  /**
   * Takes the same CreateServiceRequest type as create but posts to CreateFromEntities. It decodes
   * a list of RequestBase instead of a single one.
   */
  public override suspend fun createFromEntities(request: CreateServiceRequest): ApiResponse<List<RequestBase>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("POST")
      url {
        takeFrom("${_ktorfit.baseUrl}Services/AMS/ServiceRequest/CreateFromEntities")
      }
      if((request) == (null)) {
        body = io.ktor.http.content.NullBody
        bodyType = typeInfo<CreateServiceRequest>()
      } else  {
    if((request) is OutgoingContent) {
      body = request
      bodyType = null
    } 
  else {
      body = request
      bodyType = typeInfo<CreateServiceRequest>()
    }
    }
    }

    val typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<RequestBase>>>())
    return _helper.suspendRequest<ApiResponse<List<RequestBase>>>(typeData, _ext)!!
  }

  /**
   * Same argument type as createFromEntities. The reply is one RequestBase wrapped in ApiResponse.
   */
  public override suspend fun create(request: CreateServiceRequest): ApiResponse<RequestBase> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("POST")
      url {
        takeFrom("${_ktorfit.baseUrl}Services/AMS/ServiceRequest/Create")
      }
      if((request) == (null)) {
        body = io.ktor.http.content.NullBody
        bodyType = typeInfo<CreateServiceRequest>()
      } else  {
    if((request) is OutgoingContent) {
      body = request
      bodyType = null
    } 
  else {
      body = request
      bodyType = typeInfo<CreateServiceRequest>()
    }
    }
    }

    val typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<RequestBase>>())
    return _helper.suspendRequest<ApiResponse<RequestBase>>(typeData, _ext)!!
  }

  /**
   * The request type comes from the com.welvavex.cityworks package, not the kmp models package
   * used by the other methods. Changing it means changing that import.
   */
  public override suspend fun customFieldCategories(request: CustomFieldCategoriesApiRequest): ApiResponse<List<CustFieldCategoryBase>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("POST")
      url {
        takeFrom("${_ktorfit.baseUrl}Services/AMS/ServiceRequest/CustomFieldCategories")
      }
      if((request) == (null)) {
        body = io.ktor.http.content.NullBody
        bodyType = typeInfo<CustomFieldCategoriesApiRequest>()
      } else  {
    if((request) is OutgoingContent) {
      body = request
      bodyType = null
    } 
  else {
      body = request
      bodyType = typeInfo<CustomFieldCategoriesApiRequest>()
    }
    }
    }

    // Each element of the payload list is decoded as CustFieldCategoryBase.
    val typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<CustFieldCategoryBase>>>())
    return _helper.suspendRequest<ApiResponse<List<CustFieldCategoryBase>>>(typeData, _ext)!!
  }

  /**
   * Like commentsByRequestIds, the result is an unwrapped response type, not an ApiResponse.
   */
  public override suspend fun customFields(request: CustomFieldsApiRequest): CustomFieldsApiResponse {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("POST")
      url {
        takeFrom("${_ktorfit.baseUrl}Services/AMS/ServiceRequest/CustomFields")
      }
      if((request) == (null)) {
        body = io.ktor.http.content.NullBody
        bodyType = typeInfo<CustomFieldsApiRequest>()
      } else  {
    if((request) is OutgoingContent) {
      body = request
      bodyType = null
    } 
  else {
      body = request
      bodyType = typeInfo<CustomFieldsApiRequest>()
    }
    }
    }

    val typeData = TypeData.createTypeData(typeInfo = typeInfo<CustomFieldsApiResponse>())
    return _helper.suspendRequest<CustomFieldsApiResponse>(typeData, _ext)!!
  }

  /**
   * The payload is only a list of integers, not full request records.
   */
  public override suspend fun search(request: SearchApiRequest): ApiResponse<List<Int>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("POST")
      url {
        takeFrom("${_ktorfit.baseUrl}Services/AMS/ServiceRequest/Search")
      }
      if((request) == (null)) {
        body = io.ktor.http.content.NullBody
        bodyType = typeInfo<SearchApiRequest>()
      } else  {
    if((request) is OutgoingContent) {
      body = request
      bodyType = null
    } 
  else {
      body = request
      bodyType = typeInfo<SearchApiRequest>()
    }
    }
    }

    val typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<Int>>>())
    return _helper.suspendRequest<ApiResponse<List<Int>>>(typeData, _ext)!!
  }

  /**
   * Has no argument, so the lambda sets neither body nor bodyType. The POST goes out with the
   * builder's default empty body.
   */
  public override suspend fun statuses(): ApiResponse<List<CodeDesc>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("POST")
      url {
        // The same trailing-slash rule for the base URL applies here, since the path is appended
        // directly.
        takeFrom("${_ktorfit.baseUrl}Services/AMS/ServiceRequest/Statuses")
      }
    }

    val typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<CodeDesc>>>())
    return _helper.suspendRequest<ApiResponse<List<CodeDesc>>>(typeData, _ext)!!
  }

  /**
   * Mirrors create, including the single RequestBase reply, but sends an UpdateServiceRequest to
   * the Update path.
   */
  public override suspend fun update(request: UpdateServiceRequest): ApiResponse<RequestBase> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("POST")
      url {
        takeFrom("${_ktorfit.baseUrl}Services/AMS/ServiceRequest/Update")
      }
      if((request) == (null)) {
        body = io.ktor.http.content.NullBody
        bodyType = typeInfo<UpdateServiceRequest>()
      } else  {
    if((request) is OutgoingContent) {
      body = request
      bodyType = null
    } 
  else {
      body = request
      bodyType = typeInfo<UpdateServiceRequest>()
    }
    }
    }

    // The decoded reply is the same ApiResponse<RequestBase> shape that create returns.
    val typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<RequestBase>>())
    return _helper.suspendRequest<ApiResponse<RequestBase>>(typeData, _ext)!!
  }

  /**
   * Posts the ProblemNodesApiRequest and expects a list of ProblemNode back.
   */
  public override suspend fun problemNodes(request: ProblemNodesApiRequest): ApiResponse<List<ProblemNode>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("POST")
      url {
        takeFrom("${_ktorfit.baseUrl}Services/AMS/ServiceRequest/ProblemNodes")
      }
      if((request) == (null)) {
        body = io.ktor.http.content.NullBody
        bodyType = typeInfo<ProblemNodesApiRequest>()
      } else  {
    if((request) is OutgoingContent) {
      body = request
      bodyType = null
    } 
  else {
      body = request
      bodyType = typeInfo<ProblemNodesApiRequest>()
    }
    }
    }

    // ProblemNode is kept as the element type so each node in the list is decoded to that class.
    val typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<ProblemNode>>>())
    return _helper.suspendRequest<ApiResponse<List<ProblemNode>>>(typeData, _ext)!!
  }

  /**
   * The reply payload is a single GISPoint inside ApiResponse, not a list.
   */
  public override suspend fun move(request: MoveServiceRequestApiRequest): ApiResponse<GISPoint> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = io.ktor.http.HttpMethod.parse("POST")
      url {
        takeFrom("${_ktorfit.baseUrl}Services/AMS/ServiceRequest/Move")
      }
      if((request) == (null)) {
        body = io.ktor.http.content.NullBody
        bodyType = typeInfo<MoveServiceRequestApiRequest>()
      } else  {
    if((request) is OutgoingContent) {
      body = request
      bodyType = null
    } 
  else {
      body = request
      bodyType = typeInfo<MoveServiceRequestApiRequest>()
    }
    }
    }

    val typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<GISPoint>>())
    // As in the other methods, a null from the helper raises an exception here instead of being
    // returned.
    return _helper.suspendRequest<ApiResponse<GISPoint>>(typeData, _ext)!!
  }
}

/*
 * Implements WorkOrderApi by turning each suspend call into one HTTP request to a fixed path under
 * Services/AMS/WorkOrder. Each method passes a request-builder lambda and a reified response type
 * to the shared KtorfitConverterHelper, which runs the request on the injected HttpClient and
 * converts the reply. The three constructor values are read-only and shared by every call, so the
 * methods need no call order and keep no state between calls. Every method except fetchContracts
 * sends POST. Methods with a parameter put it in the body, while priorities, statuses and
 * fetchContracts send no body.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.CodeDesc
import com.welvavex.kmp.cityworks.api.models.CustFieldCategoryBase
import com.welvavex.kmp.cityworks.api.models.GISPoint
import com.welvavex.kmp.cityworks.api.models.WorkOrderBase
import com.welvavex.kmp.cityworks.api.models.workorder.AddCommentsApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.AddEntitiesApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.ByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.CommentsByWorkOrderIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.CommentsByWorkOrderIdsApiResponse
import com.welvavex.kmp.cityworks.api.models.workorder.CustomFieldCategoriesApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.CustomFieldsApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.CustomFieldsApiResponse
import com.welvavex.kmp.cityworks.api.models.workorder.InstructionsByWorkOrderIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.InstructionsByWorkOrderIdsApiResponse
import com.welvavex.kmp.cityworks.api.models.workorder.MoveWorkOrderApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.RemoveWorkOrderEntityPayload
import com.welvavex.kmp.cityworks.api.models.workorder.SearchApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.contract.ContractBase
import com.welvavex.kmp.cityworks.api.models.workorder.create.CreateWOFromInspection
import com.welvavex.kmp.cityworks.api.models.workorder.create.CreateWOFromServiceRequest
import com.welvavex.kmp.cityworks.api.models.workorder.create.CreateWOFromWorkOrder
import com.welvavex.kmp.cityworks.api.models.workorder.create.CreateWorkOrder
import com.welvavex.kmp.cityworks.api.models.workorder.create.UpdateWorkOrder
import com.welvavex.kmp.cityworks.api.models.workorder.create.WorkOrderCreateFromCaseApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.entities.UpdateWorkOrderEntity
import com.welvavex.kmp.cityworks.api.models.workorder.entities.WorkOrderEntities
import com.welvavex.kmp.cityworks.api.models.workorder.entities.WorkOrderEntity

import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.HttpClient
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * Every URL is built by plain string concatenation, so _baseUrl must end with a slash. A base
 * ending in api/ gives api/Services/AMS/WorkOrder/Create, but a base ending in api would give
 * apiServices/AMS/WorkOrder/Create. The HttpClient and helper are passed in rather than created
 * here, so client-wide behaviour comes from how the caller configured them.
 */
internal class _WorkOrderApiImpl(
    private val _baseUrl: String,
    private val _httpClient: HttpClient,
    private val _helper: KtorfitConverterHelper
) : WorkOrderApi {
  /**
   * This is the pattern for every method below. The lambda configures the request, and typeInfo
   * keeps the full generic type ApiResponse<String> at runtime so the helper can choose a
   * converter despite type erasure. The trailing !! turns a null result from suspendRequest into a
   * NullPointerException, so callers of the non-null return type never receive null.
   */
  public override suspend fun addComments(request: AddCommentsApiRequest):
      ApiResponse<String> = _helper.suspendRequest(_httpClient, {
    // HttpMethod.parse reads the verb from text on each call. A misspelt verb would produce a
    // custom method value rather than a compile error.
    method = HttpMethod.parse("POST")
    url {
      takeFrom(_baseUrl + "Services/AMS/WorkOrder/AddComments")
    }
    // setBody records the request object together with its static type. How the object becomes
    // bytes is decided by the content conversion installed on _httpClient.
    setBody(request)
  }, typeInfo<ApiResponse<String>>()
  )!!

  /**
   * Follows the addComments pattern; only the path and the decoded type
   * ApiResponse<List<WorkOrderEntity>> differ.
   */
  public override suspend fun addEntities(request: AddEntitiesApiRequest):
      ApiResponse<List<WorkOrderEntity>> = _helper.suspendRequest(_httpClient, {
    method = HttpMethod.parse("POST")
    url {
      takeFrom(_baseUrl + "Services/AMS/WorkOrder/AddEntities")
    }
    setBody(request)
  }, typeInfo<ApiResponse<List<WorkOrderEntity>>>()
  )!!

  /**
   * The reply is decoded as a list of strings, not as entity objects, so callers cannot read
   * entity fields from this result.
   */
  public override suspend fun removeEntities(request: RemoveWorkOrderEntityPayload):
      ApiResponse<List<String>> = _helper.suspendRequest(_httpClient, {
    method = HttpMethod.parse("POST")
    url {
      takeFrom(_baseUrl + "Services/AMS/WorkOrder/RemoveEntities")
    }
    setBody(request)
  }, typeInfo<ApiResponse<List<String>>>()
  )!!

  /**
   * Decodes the reply into full WorkOrderBase objects wrapped in ApiResponse.
   */
  public override suspend fun byIds(request: ByIdsApiRequest): ApiResponse<List<WorkOrderBase>> =
      _helper.suspendRequest(_httpClient, {
    method = HttpMethod.parse("POST")
    url {
      takeFrom(_baseUrl + "Services/AMS/WorkOrder/ByIds")
    }
    setBody(request)
  }, typeInfo<ApiResponse<List<WorkOrderBase>>>()
  )!!

  /**
   * The reply is decoded into its own response class rather than the generic ApiResponse wrapper,
   * so callers read that class's fields directly.
   */
  public override suspend fun commentsByWorkOrderIds(request: CommentsByWorkOrderIdsApiRequest):
      CommentsByWorkOrderIdsApiResponse = _helper.suspendRequest(_httpClient, {
    method = HttpMethod.parse("POST")
    url {
      takeFrom(_baseUrl + "Services/AMS/WorkOrder/CommentsByWorkOrderIds")
    }
    setBody(request)
  }, typeInfo<CommentsByWorkOrderIdsApiResponse>()
  )!!

  /**
   * This method and the four createFrom methods after it all decode into
   * ApiResponse<List<WorkOrderBase>>. Every creation path therefore returns the same shape, even
   * though each sends a different request type.
   */
  public override suspend fun create(request: CreateWorkOrder):
      ApiResponse<List<WorkOrderBase>> = _helper.suspendRequest(_httpClient, {
    method = HttpMethod.parse("POST")
    url {
      takeFrom(_baseUrl + "Services/AMS/WorkOrder/Create")
    }
    setBody(request)
  }, typeInfo<ApiResponse<List<WorkOrderBase>>>()
  )!!

  /**
   * Same pattern as create; only the path segment CreateFromCase and the request type differ.
   */
  public override suspend fun createFromCase(request: WorkOrderCreateFromCaseApiRequest):
      ApiResponse<List<WorkOrderBase>> = _helper.suspendRequest(_httpClient, {
    method = HttpMethod.parse("POST")
    url {
      takeFrom(_baseUrl + "Services/AMS/WorkOrder/CreateFromCase")
    }
    setBody(request)
  }, typeInfo<ApiResponse<List<WorkOrderBase>>>()
  )!!

  /**
   * Same pattern as create; only the path segment CreateFromInspection and the request type
   * differ.
   */
  public override suspend fun createFromInspection(request: CreateWOFromInspection):
      ApiResponse<List<WorkOrderBase>> = _helper.suspendRequest(_httpClient, {
    method = HttpMethod.parse("POST")
    url {
      takeFrom(_baseUrl + "Services/AMS/WorkOrder/CreateFromInspection")
    }
    setBody(request)
  }, typeInfo<ApiResponse<List<WorkOrderBase>>>()
  )!!

  /**
   * Same pattern as create; only the path segment CreateFromParent and the request type differ.
   */
  public override suspend fun createFromParent(request: CreateWOFromWorkOrder):
      ApiResponse<List<WorkOrderBase>> = _helper.suspendRequest(_httpClient, {
    method = HttpMethod.parse("POST")
    url {
      takeFrom(_baseUrl + "Services/AMS/WorkOrder/CreateFromParent")
    }
    setBody(request)
  }, typeInfo<ApiResponse<List<WorkOrderBase>>>()
  )!!

  /**
   * Same pattern as create; only the path segment CreateFromServiceRequest and the request type
   * differ.
   */
  public override suspend fun createFromServiceRequest(request: CreateWOFromServiceRequest):
      ApiResponse<List<WorkOrderBase>> = _helper.suspendRequest(_httpClient, {
    method = HttpMethod.parse("POST")
    url {
      takeFrom(_baseUrl + "Services/AMS/WorkOrder/CreateFromServiceRequest")
    }
    setBody(request)
  }, typeInfo<ApiResponse<List<WorkOrderBase>>>()
  )!!

  /**
   * Like commentsByWorkOrderIds, this decodes into a dedicated response class instead of
   * ApiResponse.
   */
  public override suspend fun customFields(request: CustomFieldsApiRequest):
      CustomFieldsApiResponse = _helper.suspendRequest(_httpClient, {
    method = HttpMethod.parse("POST")
    url {
      takeFrom(_baseUrl + "Services/AMS/WorkOrder/CustomFields")
    }
    setBody(request)
  }, typeInfo<CustomFieldsApiResponse>()
  )!!

  /**
   * Decodes a wrapped list of CustFieldCategoryBase.
   */
  public override suspend fun customFieldCategories(request: CustomFieldCategoriesApiRequest):
      ApiResponse<List<CustFieldCategoryBase>> = _helper.suspendRequest(_httpClient, {
    method = HttpMethod.parse("POST")
    url {
      takeFrom(_baseUrl + "Services/AMS/WorkOrder/CustomFieldCategories")
    }
    setBody(request)
  }, typeInfo<ApiResponse<List<CustFieldCategoryBase>>>()
  )!!

  /**
   * Sends a WorkOrderEntities request and decodes the same entity list type that addEntities
   * returns.
   */
  public override suspend fun entities(request: WorkOrderEntities): ApiResponse<List<WorkOrderEntity>> =
      _helper.suspendRequest(_httpClient, {
    method = HttpMethod.parse("POST")
    url {
      takeFrom(_baseUrl + "Services/AMS/WorkOrder/Entities")
    }
    setBody(request)
  }, typeInfo<ApiResponse<List<WorkOrderEntity>>>()
  )!!

  /**
   * Decodes into a dedicated response class instead of ApiResponse.
   */
  public override suspend fun instructionsByWorkOrderIds(request: InstructionsByWorkOrderIdsApiRequest):
      InstructionsByWorkOrderIdsApiResponse = _helper.suspendRequest(_httpClient, {
    method = HttpMethod.parse("POST")
    url {
      takeFrom(_baseUrl + "Services/AMS/WorkOrder/InstructionsByWorkOrderIds")
    }
    setBody(request)
  }, typeInfo<InstructionsByWorkOrderIdsApiResponse>()
  )!!

  /**
   * The decoded result is a single GISPoint inside ApiResponse, not a work order.
   */
  public override suspend fun move(request: MoveWorkOrderApiRequest): ApiResponse<GISPoint> =
      _helper.suspendRequest(_httpClient, {
    method = HttpMethod.parse("POST")
    url {
      takeFrom(_baseUrl + "Services/AMS/WorkOrder/Move")
    }
    setBody(request)
  }, typeInfo<ApiResponse<GISPoint>>()
  )!!

  /**
   * There is no parameter, so setBody is never called. The request is still a POST, sent without a
   * body.
   */
  public override suspend fun priorities(): ApiResponse<List<CodeDesc>> =
      _helper.suspendRequest(_httpClient, {
    method = HttpMethod.parse("POST")
    url {
      takeFrom(_baseUrl + "Services/AMS/WorkOrder/Priorities")
    }
  }, typeInfo<ApiResponse<List<CodeDesc>>>()
  )!!

  /**
   * Search results are decoded as plain strings, not WorkOrderBase objects.
   */
  public override suspend fun search(request: SearchApiRequest): ApiResponse<List<String>> =
      _helper.suspendRequest(_httpClient, {
    method = HttpMethod.parse("POST")
    url {
      takeFrom(_baseUrl + "Services/AMS/WorkOrder/Search")
    }
    setBody(request)
  }, typeInfo<ApiResponse<List<String>>>()
  )!!

  /**
   * Like priorities, this is a bodiless POST that decodes a wrapped list of CodeDesc.
   */
  public override suspend fun statuses(): ApiResponse<List<CodeDesc>> =
      _helper.suspendRequest(_httpClient, {
    method = HttpMethod.parse("POST")
    url {
      takeFrom(_baseUrl + "Services/AMS/WorkOrder/Statuses")
    }
  }, typeInfo<ApiResponse<List<CodeDesc>>>()
  )!!

  /**
   * Unlike the create methods, update decodes a single WorkOrderBase rather than a list.
   */
  public override suspend fun update(request: UpdateWorkOrder): ApiResponse<WorkOrderBase> =
      _helper.suspendRequest(_httpClient, {
    method = HttpMethod.parse("POST")
    url {
      takeFrom(_baseUrl + "Services/AMS/WorkOrder/Update")
    }
    setBody(request)
  }, typeInfo<ApiResponse<WorkOrderBase>>()
  )!!

  /**
   * Decodes a single WorkOrderEntity rather than the lists returned by addEntities and entities.
   */
  public override suspend fun updateEntity(request: UpdateWorkOrderEntity):
      ApiResponse<WorkOrderEntity> = _helper.suspendRequest(_httpClient, {
    method = HttpMethod.parse("POST")
    url {
      takeFrom(_baseUrl + "Services/AMS/WorkOrder/UpdateEntity")
    }
    setBody(request)
  }, typeInfo<ApiResponse<WorkOrderEntity>>()
  )!!

  /**
   * This is the only method here that uses GET. Its path segment contracts is lowercase, unlike
   * the other paths, and is sent exactly as written, so whether it matches depends on how the
   * server treats case.
   */
  public override suspend fun fetchContracts(): ApiResponse<List<ContractBase>> =
      _helper.suspendRequest(_httpClient, {
    method = HttpMethod.parse("GET")
    url {
      takeFrom(_baseUrl + "Services/AMS/WorkOrder/contracts")
    }
  }, typeInfo<ApiResponse<List<ContractBase>>>()
  )!!
}

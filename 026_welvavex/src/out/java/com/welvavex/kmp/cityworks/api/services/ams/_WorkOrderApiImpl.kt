/*
 * Implements WorkOrderApi by turning each call into one HTTP request to a work-order endpoint
 * under the Ktorfit base URL, then decoding the reply into the method's declared return type.
 * Every method follows the same path: it builds an HttpRequestBuilder lambda that sets the HTTP
 * method, the absolute URL and, when the method takes an argument, the body. It then describes the
 * expected response type as TypeData and passes both to one shared KtorfitConverterHelper, which
 * sends the request and runs Ktorfit's converters on the reply. The only state the methods share
 * is the injected Ktorfit instance and the helper built from it, so no call order is required.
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
import com.welvavex.kmp.cityworks.api.models.workorder.SearchApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.contract.ContractBase
import com.welvavex.kmp.cityworks.api.models.workorder.create.CreateWOFromInspection
import com.welvavex.kmp.cityworks.api.models.workorder.create.CreateWOFromServiceRequest
import com.welvavex.kmp.cityworks.api.models.workorder.create.CreateWOFromWorkOrder
import com.welvavex.kmp.cityworks.api.models.workorder.create.CreateWorkOrder
import com.welvavex.kmp.cityworks.api.models.workorder.create.UpdateWorkOrder
import com.welvavex.kmp.cityworks.api.models.workorder.entities.PostWorkOrderEntity
import com.welvavex.kmp.cityworks.api.models.workorder.entities.UpdateWorkOrderEntity
import com.welvavex.kmp.cityworks.api.models.workorder.entities.WorkOrderEntities
import com.welvavex.kmp.cityworks.api.models.workorder.entities.WorkOrderEntity

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * Wraps a Ktorfit instance whose baseUrl is read again on every call, so each request uses
 * whatever base URL that instance reports at that moment.
 */
public class _WorkOrderApiImpl(
  private val _ktorfit: Ktorfit,
) : WorkOrderApi {
  /**
   * Built once per instance and reused by every method; suspendRequest on this helper is where the
   * request is actually sent and the response converted.
   */
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  override suspend fun addComments(request: AddCommentsApiRequest): ApiResponse<String> {
    // The lambda does not run here; the helper applies it to the request builder when it sends the
    // request. Inside it, the method is set first, then the URL, then the body.
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        // The URL is plain string concatenation, so baseUrl must end with a slash: a base of
        // "api/" gives "api/Services/AMS/WorkOrder/AddComments", but a base of "api" gives
        // "apiServices/...". Passing takeFrom a full string replaces the URL's scheme, host and
        // path.
        takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/AddComments")
      }
      setBody(request)
    }
    // typeInfo is reified, so it records ApiResponse together with its String type argument; the
    // converter needs that argument to decode the generic payload, because it is erased at
    // runtime.
    val _typeData = TypeData.createTypeData(
      typeInfo = typeInfo<ApiResponse<String>>()
    )
    // The non-null assertion turns a null result from the helper into a NullPointerException, so
    // callers never receive null from this method.
    return _helper.suspendRequest<ApiResponse<String>>(_typeData, _ext)!!
  }

  /**
   * Same request shape as addComments, but the payload is decoded as a list of WorkOrderEntity,
   * the same type that entities returns.
   */
  override suspend fun addEntities(request: AddEntitiesApiRequest): ApiResponse<List<WorkOrderEntity>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/AddEntities")
      }
      setBody(request)
    }
    // The nested type argument List<WorkOrderEntity> is kept in the TypeData, so the converter can
    // build typed list elements.
    val _typeData = TypeData.createTypeData(
      typeInfo = typeInfo<ApiResponse<List<WorkOrderEntity>>>()
    )
    return _helper.suspendRequest<ApiResponse<List<WorkOrderEntity>>>(_typeData, _ext)!!
  }

  /**
   * Sends the ids request as the body and decodes the result as a list of WorkOrderBase. This is
   * the same response type that the create methods use.
   */
  override suspend fun byIds(request: ByIdsApiRequest): ApiResponse<List<WorkOrderBase>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/ByIds")
      }
      setBody(request)
    }
    val _typeData = TypeData.createTypeData(
      typeInfo = typeInfo<ApiResponse<List<WorkOrderBase>>>()
    )
    return _helper.suspendRequest<ApiResponse<List<WorkOrderBase>>>(_typeData, _ext)!!
  }

  /**
   * The reply is not wrapped in ApiResponse, so the TypeData below describes
   * CommentsByWorkOrderIdsApiResponse directly, and whatever wrapping that class has comes from
   * its own definition.
   */
  override suspend fun commentsByWorkOrderIds(request: CommentsByWorkOrderIdsApiRequest): CommentsByWorkOrderIdsApiResponse {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/CommentsByWorkOrderIds")
      }
      setBody(request)
    }
    val _typeData = TypeData.createTypeData(
      typeInfo = typeInfo<CommentsByWorkOrderIdsApiResponse>()
    )
    return _helper.suspendRequest<CommentsByWorkOrderIdsApiResponse>(_typeData, _ext)!!
  }

  /**
   * One CreateWorkOrder body is sent, but the payload is decoded as a list of WorkOrderBase, not
   * as a single record.
   */
  override suspend fun create(request: CreateWorkOrder): ApiResponse<List<WorkOrderBase>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/Create")
      }
      setBody(request)
    }
    val _typeData = TypeData.createTypeData(
      typeInfo = typeInfo<ApiResponse<List<WorkOrderBase>>>()
    )
    return _helper.suspendRequest<ApiResponse<List<WorkOrderBase>>>(_typeData, _ext)!!
  }

  /**
   * Differs from create only in its endpoint path and its body type; the response type is the same
   * list of WorkOrderBase.
   */
  override suspend fun createFromInspection(request: CreateWOFromInspection): ApiResponse<List<WorkOrderBase>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/CreateFromInspection")
      }
      setBody(request)
    }
    val _typeData = TypeData.createTypeData(
      typeInfo = typeInfo<ApiResponse<List<WorkOrderBase>>>()
    )
    return _helper.suspendRequest<ApiResponse<List<WorkOrderBase>>>(_typeData, _ext)!!
  }

  /**
   * Same pattern as createFromInspection: a CreateWOFromWorkOrder body goes to CreateFromParent,
   * and the reply is decoded as a list of WorkOrderBase.
   */
  override suspend fun createFromParent(request: CreateWOFromWorkOrder): ApiResponse<List<WorkOrderBase>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/CreateFromParent")
      }
      setBody(request)
    }
    val _typeData = TypeData.createTypeData(
      typeInfo = typeInfo<ApiResponse<List<WorkOrderBase>>>()
    )
    return _helper.suspendRequest<ApiResponse<List<WorkOrderBase>>>(_typeData, _ext)!!
  }

  /**
   * The third create variant; like the other two, it reuses create's response type, so one
   * decoding path fits all four create endpoints.
   */
  override suspend fun createFromServiceRequest(request: CreateWOFromServiceRequest): ApiResponse<List<WorkOrderBase>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/CreateFromServiceRequest")
      }
      setBody(request)
    }
    val _typeData = TypeData.createTypeData(
      typeInfo = typeInfo<ApiResponse<List<WorkOrderBase>>>()
    )
    return _helper.suspendRequest<ApiResponse<List<WorkOrderBase>>>(_typeData, _ext)!!
  }

  /**
   * Like commentsByWorkOrderIds, this returns its own response class rather than ApiResponse, so
   * the TypeData names that class alone.
   */
  override suspend fun customFields(request: CustomFieldsApiRequest): CustomFieldsApiResponse {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/CustomFields")
      }
      setBody(request)
    }
    val _typeData = TypeData.createTypeData(
      typeInfo = typeInfo<CustomFieldsApiResponse>()
    )
    return _helper.suspendRequest<CustomFieldsApiResponse>(_typeData, _ext)!!
  }

  /**
   * The payload is decoded as a list of CustFieldCategoryBase, which is a different model from the
   * CustomFieldsApiResponse that customFields returns.
   */
  override suspend fun customFieldCategories(request: CustomFieldCategoriesApiRequest): ApiResponse<List<CustFieldCategoryBase>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/CustomFieldCategories")
      }
      setBody(request)
    }
    val _typeData = TypeData.createTypeData(
      typeInfo = typeInfo<ApiResponse<List<CustFieldCategoryBase>>>()
    )
    return _helper.suspendRequest<ApiResponse<List<CustFieldCategoryBase>>>(_typeData, _ext)!!
  }

  /**
   * Takes a WorkOrderEntities body and returns the same response type as addEntities, so callers
   * can handle both replies the same way.
   */
  override suspend fun entities(request: WorkOrderEntities): ApiResponse<List<WorkOrderEntity>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/Entities")
      }
      setBody(request)
    }
    val _typeData = TypeData.createTypeData(
      typeInfo = typeInfo<ApiResponse<List<WorkOrderEntity>>>()
    )
    return _helper.suspendRequest<ApiResponse<List<WorkOrderEntity>>>(_typeData, _ext)!!
  }

  /**
   * The third method whose reply is decoded directly into a dedicated response class rather than
   * an ApiResponse wrapper.
   */
  override suspend fun instructionsByWorkOrderIds(request: InstructionsByWorkOrderIdsApiRequest): InstructionsByWorkOrderIdsApiResponse {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/InstructionsByWorkOrderIds")
      }
      setBody(request)
    }
    val _typeData = TypeData.createTypeData(
      typeInfo = typeInfo<InstructionsByWorkOrderIdsApiResponse>()
    )
    return _helper.suspendRequest<InstructionsByWorkOrderIdsApiResponse>(_typeData, _ext)!!
  }

  /**
   * The only method whose payload is a single GISPoint and not a list or a work-order model.
   */
  override suspend fun move(request: MoveWorkOrderApiRequest): ApiResponse<GISPoint> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/Move")
      }
      setBody(request)
    }
    val _typeData = TypeData.createTypeData(
      typeInfo = typeInfo<ApiResponse<GISPoint>>()
    )
    return _helper.suspendRequest<ApiResponse<GISPoint>>(_typeData, _ext)!!
  }

  /**
   * Takes no argument, so the builder calls setBody nowhere and the POST goes out without a
   * request body.
   */
  override suspend fun priorities(): ApiResponse<List<CodeDesc>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/Priorities")
      }
    }
    // Same TypeData as statuses; the two methods differ only in their endpoint path.
    val _typeData = TypeData.createTypeData(
      typeInfo = typeInfo<ApiResponse<List<CodeDesc>>>()
    )
    return _helper.suspendRequest<ApiResponse<List<CodeDesc>>>(_typeData, _ext)!!
  }

  /**
   * Sends a PostWorkOrderEntity body and decodes the payload as plain strings, not as entity
   * objects.
   */
  override suspend fun removeEntities(request: PostWorkOrderEntity): ApiResponse<List<String>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/RemoveEntities")
      }
      setBody(request)
    }
    val _typeData = TypeData.createTypeData(
      typeInfo = typeInfo<ApiResponse<List<String>>>()
    )
    return _helper.suspendRequest<ApiResponse<List<String>>>(_typeData, _ext)!!
  }

  /**
   * Like removeEntities, the payload is decoded as a list of strings rather than as WorkOrderBase
   * records; a caller that needs full records must follow up with byIds.
   */
  override suspend fun search(request: SearchApiRequest): ApiResponse<List<String>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/Search")
      }
      setBody(request)
    }
    val _typeData = TypeData.createTypeData(
      typeInfo = typeInfo<ApiResponse<List<String>>>()
    )
    return _helper.suspendRequest<ApiResponse<List<String>>>(_typeData, _ext)!!
  }

  /**
   * Bodiless POST, like priorities, returning a list of CodeDesc entries.
   */
  override suspend fun statuses(): ApiResponse<List<CodeDesc>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/Statuses")
      }
    }
    val _typeData = TypeData.createTypeData(
      typeInfo = typeInfo<ApiResponse<List<CodeDesc>>>()
    )
    return _helper.suspendRequest<ApiResponse<List<CodeDesc>>>(_typeData, _ext)!!
  }

  /**
   * Unlike create, the payload is a single WorkOrderBase rather than a list.
   */
  override suspend fun update(request: UpdateWorkOrder): ApiResponse<WorkOrderBase> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/Update")
      }
      setBody(request)
    }
    val _typeData = TypeData.createTypeData(
      typeInfo = typeInfo<ApiResponse<WorkOrderBase>>()
    )
    return _helper.suspendRequest<ApiResponse<WorkOrderBase>>(_typeData, _ext)!!
  }

  /**
   * Returns a single WorkOrderEntity, whereas addEntities and entities return lists of that type.
   */
  override suspend fun updateEntity(request: UpdateWorkOrderEntity): ApiResponse<WorkOrderEntity> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/UpdateEntity")
      }
      setBody(request)
    }
    val _typeData = TypeData.createTypeData(
      typeInfo = typeInfo<ApiResponse<WorkOrderEntity>>()
    )
    return _helper.suspendRequest<ApiResponse<WorkOrderEntity>>(_typeData, _ext)!!
  }

  /**
   * The only method that uses GET; like the other methods without an argument, it sends no body.
   */
  override suspend fun fetchContracts(): ApiResponse<List<ContractBase>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("GET")
      url {
        // The final segment is appended exactly as written, in lowercase, unlike the capitalized
        // names of every other endpoint in this class.
        takeFrom(_ktorfit.baseUrl + "Services/AMS/WorkOrder/contracts")
      }
    }
    val _typeData = TypeData.createTypeData(
      typeInfo = typeInfo<ApiResponse<List<ContractBase>>>()
    )
    return _helper.suspendRequest<ApiResponse<List<ContractBase>>>(_typeData, _ext)!!
  }
}

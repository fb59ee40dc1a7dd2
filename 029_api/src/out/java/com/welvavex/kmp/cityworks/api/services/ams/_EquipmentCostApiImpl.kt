/*
 * Sends equipment-cost calls to the service's AMS endpoints: each method adds, deletes or lists
 * equipment costs tied to inspections, work orders or requests. Every method takes the same path:
 * it builds a lambda that sets POST, joins the Ktorfit base URL with a fixed endpoint path and
 * puts the argument in the body, then pairs that lambda with a TypeData naming the expected reply
 * type. The shared converter helper runs the request and turns the reply into that type. The
 * methods keep no state of their own beyond the Ktorfit instance and the helper.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.costs.inspection.AddInspectionEquipmentCost
import com.welvavex.kmp.cityworks.api.models.costs.inspection.AddWorkOrderEquipmentCost
import com.welvavex.kmp.cityworks.api.models.costs.inspection.InspectionEquipmentCost
import com.welvavex.kmp.cityworks.api.models.costs.inspection.WorkOrderEquipmentCost
import com.welvavex.kmp.cityworks.api.models.costs.request.AddRequestEquipmentCost
import com.welvavex.kmp.cityworks.api.models.costs.request.RequestEquipmentCost
import com.welvavex.kmp.cityworks.api.models.equipmentcost.DeleteInspectionCostsApiRequest
import com.welvavex.kmp.cityworks.api.models.equipmentcost.DeleteInspectionCostsApiResponse
import com.welvavex.kmp.cityworks.api.models.equipmentcost.DeleteRequestCostsApiRequest
import com.welvavex.kmp.cityworks.api.models.equipmentcost.DeleteRequestCostsApiResponse
import com.welvavex.kmp.cityworks.api.models.equipmentcost.DeleteWorkOrderCostsApiRequest
import com.welvavex.kmp.cityworks.api.models.equipmentcost.DeleteWorkOrderCostsApiResponse
import com.welvavex.kmp.cityworks.api.models.equipmentcost.InspectionCostsByInspectionApiRequest
import com.welvavex.kmp.cityworks.api.models.equipmentcost.RequestCostsByRequestApiRequest
import com.welvavex.kmp.cityworks.api.models.equipmentcost.WorkOrderCostsByWorkOrderApiRequest

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * Implementation class for EquipmentCostApi
 */
class _EquipmentCostApiImpl(private val _ktorfit: Ktorfit) : EquipmentCostApi {
  /**
   * Built once from the injected Ktorfit instance and shared by every method, so all calls go
   * through the same converters and HTTP client setup.
   */
  private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

  /**
   * Returns the cost records as parsed from the reply to the add call, wrapped in ApiResponse.
   */
  override suspend fun addInspectionCosts(request: AddInspectionEquipmentCost):
      ApiResponse<List<InspectionEquipmentCost>> {
    // Runs against the HttpRequestBuilder when the helper issues the call; nothing is sent while
    // this lambda is only being built.
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      this.url {
        // Plain string joining adds no separator, so the base URL must end with a slash: a base of
        // "root/" gives "root/Services/AMS/EquipmentCost/AddInspectionCosts", while "root" would
        // run the two parts together.
        this.takeFrom(_ktorfit.baseUrl + "Services/AMS/EquipmentCost/AddInspectionCosts")
      }
      this.setBody(request)
    }

    // The reified typeInfo keeps the nested type arguments (ApiResponse of List of
    // InspectionEquipmentCost) that erasure would otherwise drop, so the converter can build the
    // inner list elements.
    val _typeData = TypeData.createTypeData(
      typeInfo = typeInfo<ApiResponse<List<InspectionEquipmentCost>>>(),
    )
    // The non-null assertion turns a null result from the helper into a NullPointerException
    // instead of returning null to the caller.
    return _helper.suspendRequest(_typeData, _ext)!!
  }

  /**
   * Follows the same steps as addInspectionCosts, but with work-order cost types and endpoint.
   */
  override suspend fun addWorkOrderCosts(request: AddWorkOrderEquipmentCost):
      ApiResponse<List<WorkOrderEquipmentCost>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      this.url {
        this.takeFrom(_ktorfit.baseUrl + "Services/AMS/EquipmentCost/AddWorkOrderCosts")
      }
      this.setBody(request)
    }

    val _typeData = TypeData.createTypeData(
      typeInfo = typeInfo<ApiResponse<List<WorkOrderEquipmentCost>>>(),
    )
    return _helper.suspendRequest(_typeData, _ext)!!
  }

  /**
   * Follows the same steps for request costs, returning the parsed RequestEquipmentCost list.
   */
  override suspend fun addRequestCosts(request: AddRequestEquipmentCost):
      ApiResponse<List<RequestEquipmentCost>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      this.url {
        this.takeFrom(_ktorfit.baseUrl + "Services/AMS/EquipmentCost/AddRequestCosts")
      }
      this.setBody(request)
    }

    val _typeData = TypeData.createTypeData(
      typeInfo = typeInfo<ApiResponse<List<RequestEquipmentCost>>>(),
    )
    return _helper.suspendRequest(_typeData, _ext)!!
  }

  /**
   * Unlike the add and lookup calls, the reply is decoded into its own response class rather than
   * an ApiResponse of a list.
   */
  override suspend fun deleteInspectionCosts(request: DeleteInspectionCostsApiRequest):
      DeleteInspectionCostsApiResponse {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      this.url {
        this.takeFrom(_ktorfit.baseUrl + "Services/AMS/EquipmentCost/DeleteInspectionCosts")
      }
      this.setBody(request)
    }

    val _typeData = TypeData.createTypeData(
      typeInfo = typeInfo<DeleteInspectionCostsApiResponse>(),
    )
    return _helper.suspendRequest(_typeData, _ext)!!
  }

  /**
   * Posts the delete criteria for work-order costs and decodes the dedicated response type.
   */
  override suspend fun deleteWorkOrderCosts(request: DeleteWorkOrderCostsApiRequest):
      DeleteWorkOrderCostsApiResponse {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      this.url {
        this.takeFrom(_ktorfit.baseUrl + "Services/AMS/EquipmentCost/DeleteWorkOrderCosts")
      }
      this.setBody(request)
    }

    val _typeData = TypeData.createTypeData(
      typeInfo = typeInfo<DeleteWorkOrderCostsApiResponse>(),
    )
    return _helper.suspendRequest(_typeData, _ext)!!
  }

  /**
   * Posts the delete criteria for request costs and decodes the dedicated response type.
   */
  override suspend fun deleteRequestCosts(request: DeleteRequestCostsApiRequest):
      DeleteRequestCostsApiResponse {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      this.url {
        this.takeFrom(_ktorfit.baseUrl + "Services/AMS/EquipmentCost/DeleteRequestCosts")
      }
      this.setBody(request)
    }

    val _typeData = TypeData.createTypeData(
      typeInfo = typeInfo<DeleteRequestCostsApiResponse>(),
    )
    return _helper.suspendRequest(_typeData, _ext)!!
  }

  /**
   * Although it only reads costs, this call also uses POST, so the lookup criteria travel in the
   * body rather than in the query string.
   */
  override suspend fun inspectionCostsByInspection(request: InspectionCostsByInspectionApiRequest):
      ApiResponse<List<InspectionEquipmentCost>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      this.url {
        // The path is split over two lines only for length; the joined string is the same as a
        // single literal.
        this.takeFrom(_ktorfit.baseUrl +
            "Services/AMS/EquipmentCost/InspectionCostsByInspection")
      }
      this.setBody(request)
    }

    val _typeData = TypeData.createTypeData(
      typeInfo = typeInfo<ApiResponse<List<InspectionEquipmentCost>>>(),
    )
    return _helper.suspendRequest(_typeData, _ext)!!
  }

  /**
   * Looks up work-order costs with POST and a body, decoding the same list type that
   * addWorkOrderCosts returns.
   */
  override suspend fun workOrderCostsByWorkOrder(request: WorkOrderCostsByWorkOrderApiRequest):
      ApiResponse<List<WorkOrderEquipmentCost>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      this.url {
        this.takeFrom(_ktorfit.baseUrl +
            "Services/AMS/EquipmentCost/WorkOrderCostsByWorkOrder")
      }
      this.setBody(request)
    }

    val _typeData = TypeData.createTypeData(
      typeInfo = typeInfo<ApiResponse<List<WorkOrderEquipmentCost>>>(),
    )
    return _helper.suspendRequest(_typeData, _ext)!!
  }

  /**
   * Looks up request costs the same way, decoding the same list type that addRequestCosts returns.
   */
  override suspend fun requestCostsByRequest(request: RequestCostsByRequestApiRequest):
      ApiResponse<List<RequestEquipmentCost>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      this.url {
        this.takeFrom(_ktorfit.baseUrl + "Services/AMS/EquipmentCost/RequestCostsByRequest")
      }
      this.setBody(request)
    }

    val _typeData = TypeData.createTypeData(
      typeInfo = typeInfo<ApiResponse<List<RequestEquipmentCost>>>(),
    )
    // Throws instead of returning null if the helper yields null, the same as every other method
    // here.
    return _helper.suspendRequest(_typeData, _ext)!!
  }
}

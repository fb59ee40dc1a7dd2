/*
 * Sends three work-order material-cost operations to the server as HTTP POST calls and returns
 * each decoded reply. Each method builds a request-builder lambda that sets the method, the
 * absolute URL and the body with its type. It then hands that lambda, the shared HttpClient and
 * the expected response type to the converter helper, which runs the request and converts the
 * reply. Base URL, client and helper are fixed at construction and shared by all calls, so the
 * class holds no mutable state.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.costs.inspection.AddWorkOrderMaterialCost
import com.welvavex.kmp.cityworks.api.models.costs.inspection.WorkOrderMaterialCost
import com.welvavex.kmp.cityworks.api.models.materialcost.DeleteWorkOrderCostsApiRequest
import com.welvavex.kmp.cityworks.api.models.materialcost.DeleteWorkOrderCostsApiResponse
import com.welvavex.kmp.cityworks.api.models.materialcost.WorkOrderCostsByWorkOrderApiRequest

import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.util.reflect.typeInfo

/**
 * Ktor-based implementation of [MaterialCostApi]; every call POSTs its request
 * as the body to a path below the base URL.
 */
public class _MaterialCostApiImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: KtorfitConverterHelper,
) : MaterialCostApi {
  /**
   * Adds material costs to a work order and returns the server's cost records wrapped in
   * ApiResponse.
   */
  override suspend fun addWorkOrderCosts(request: AddWorkOrderMaterialCost):
      ApiResponse<List<WorkOrderMaterialCost>> {
    // The lambda runs only when the helper builds the request, so it captures request and _baseUrl
    // instead of configuring anything now.
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.Companion.parse("POST")
      this.url {
        // Plain string concatenation, so _baseUrl must end with "/"; a base "X/" gives
        // "X/Services/...", while "X" would give "XServices/...".
        takeFrom(_baseUrl + "Services/AMS/MaterialCost/AddWorkOrderCosts")
      }
      val _body: Any = request
      if (_body == null) {
        this.body = NullBody
        this.bodyType = typeInfo<AddWorkOrderMaterialCost>()
      } else if (_body is OutgoingContent) {
        this.body = _body
        // OutgoingContent is already encoded content, so no type is given and it is sent as is.
        this.bodyType = null
      } else {
        this.body = _body
        // The type info tells the client's content serializer which type to encode the request
        // object as.
        this.bodyType = typeInfo<AddWorkOrderMaterialCost>()
      }
    }
    // The !! turns a null result from the helper into a NullPointerException instead of returning
    // null to the caller.
    return _helper.suspendRequest<ApiResponse<List<WorkOrderMaterialCost>>>(_httpClient, _ext,
        typeInfo<ApiResponse<List<WorkOrderMaterialCost>>>())!!
  }

  /**
   * Unlike the other two calls, the reply is decoded straight into
   * DeleteWorkOrderCostsApiResponse, not wrapped in ApiResponse.
   */
  override suspend fun deleteWorkOrderCosts(request: DeleteWorkOrderCostsApiRequest):
      DeleteWorkOrderCostsApiResponse {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.Companion.parse("POST")
      this.url {
        takeFrom(_baseUrl + "Services/AMS/MaterialCost/DeleteWorkOrderCosts")
      }
      val _body: Any = request
      if (_body == null) {
        this.body = NullBody
        this.bodyType = typeInfo<DeleteWorkOrderCostsApiRequest>()
      } else if (_body is OutgoingContent) {
        this.body = _body
        this.bodyType = null
      } else {
        this.body = _body
        this.bodyType = typeInfo<DeleteWorkOrderCostsApiRequest>()
      }
    }
    return _helper.suspendRequest<DeleteWorkOrderCostsApiResponse>(_httpClient, _ext,
        typeInfo<DeleteWorkOrderCostsApiResponse>())!!
  }

  /**
   * Fetches the cost records for the work orders selected by the request, using the same POST
   * pattern as addWorkOrderCosts.
   */
  override suspend fun workOrderCostsByWorkOrder(request: WorkOrderCostsByWorkOrderApiRequest):
      ApiResponse<List<WorkOrderMaterialCost>> {
    val _ext: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.Companion.parse("POST")
      this.url {
        takeFrom(_baseUrl + "Services/AMS/MaterialCost/WorkOrderCostsByWorkOrder")
      }
      val _body: Any = request
      if (_body == null) {
        this.body = NullBody
        this.bodyType = typeInfo<WorkOrderCostsByWorkOrderApiRequest>()
      } else if (_body is OutgoingContent) {
        this.body = _body
        this.bodyType = null
      } else {
        this.body = _body
        this.bodyType = typeInfo<WorkOrderCostsByWorkOrderApiRequest>()
      }
    }
    return _helper.suspendRequest<ApiResponse<List<WorkOrderMaterialCost>>>(_httpClient, _ext,
        typeInfo<ApiResponse<List<WorkOrderMaterialCost>>>())!!
  }
}

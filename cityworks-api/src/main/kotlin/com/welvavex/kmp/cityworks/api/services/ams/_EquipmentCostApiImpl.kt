/*
 * Turns each EquipmentCostApi call into one HTTP POST to a fixed endpoint under the base URL and
 * decodes the reply into the method's declared return type. Every method takes the same path: the
 * argument becomes the request body, a fixed path is appended to _baseUrl, and
 * _helper.suspendRequest runs the call on _httpClient and converts the response using the exact
 * generic type. The class holds no mutable state, so calls need no particular order. A null result
 * from the helper becomes a NullPointerException through the trailing !!.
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

import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.HttpClient
import io.ktor.client.request.setBody
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * The constructor values are only read. _baseUrl is joined to each path by plain concatenation, so
 * it must already end with a slash: a base of x/ gives
 * x/Services/AMS/EquipmentCost/AddInspectionCosts, while a base of x gives xServices/AMS/....
 */
internal class _EquipmentCostApiImpl(
    private val _baseUrl: String,
    private val _httpClient: HttpClient,
    private val _helper: KtorfitConverterHelper
) : EquipmentCostApi {
    /**
     * Adds equipment costs to an inspection and returns the resulting cost records inside
     * ApiResponse.
     */
    override suspend fun addInspectionCosts(request: AddInspectionEquipmentCost): ApiResponse<List<InspectionEquipmentCost>> {
        // The type argument and the typeInfo passed last must name the same type. typeInfo keeps
        // the List element type that erasure would drop, so the converter can decode each element
        // as InspectionEquipmentCost.
        return _helper.suspendRequest<ApiResponse<List<InspectionEquipmentCost>>>(_httpClient, {
            // Parsing "POST" yields the standard Post method. Every endpoint here, including the
            // lookups below, is called with POST and a body rather than GET with query parameters.
            this.method = io.ktor.http.HttpMethod.parse("POST")
            url {
                // takeFrom replaces the builder's whole URL with the parsed string, so the scheme,
                // host and path all come from _baseUrl plus this suffix.
                takeFrom("${_baseUrl}Services/AMS/EquipmentCost/AddInspectionCosts")
            }
            // The request object goes to Ktor unchanged. How it is encoded depends on the content
            // handling configured on _httpClient.
            setBody(request)
        }, typeInfo<ApiResponse<List<InspectionEquipmentCost>>>())!!
    }

    /**
     * Same steps as addInspectionCosts, for work order equipment costs.
     */
    override suspend fun addWorkOrderCosts(request: AddWorkOrderEquipmentCost): ApiResponse<List<WorkOrderEquipmentCost>> {
        return _helper.suspendRequest<ApiResponse<List<WorkOrderEquipmentCost>>>(_httpClient, {
            this.method = io.ktor.http.HttpMethod.parse("POST")
            url {
                takeFrom("${_baseUrl}Services/AMS/EquipmentCost/AddWorkOrderCosts")
            }
            setBody(request)
        }, typeInfo<ApiResponse<List<WorkOrderEquipmentCost>>>())!!
    }

    /**
     * Same steps again, for service request equipment costs.
     */
    override suspend fun addRequestCosts(request: AddRequestEquipmentCost): ApiResponse<List<RequestEquipmentCost>> {
        return _helper.suspendRequest<ApiResponse<List<RequestEquipmentCost>>>(_httpClient, {
            this.method = io.ktor.http.HttpMethod.parse("POST")
            url {
                takeFrom("${_baseUrl}Services/AMS/EquipmentCost/AddRequestCosts")
            }
            setBody(request)
        }, typeInfo<ApiResponse<List<RequestEquipmentCost>>>())!!
    }

    /**
     * Deletion decodes into its own response type rather than ApiResponse of a list, so the
     * typeInfo must match DeleteInspectionCostsApiResponse.
     */
    override suspend fun deleteInspectionCosts(request: DeleteInspectionCostsApiRequest): DeleteInspectionCostsApiResponse {
        return _helper.suspendRequest<DeleteInspectionCostsApiResponse>(_httpClient, {
            this.method = io.ktor.http.HttpMethod.parse("POST")
            url {
                takeFrom("${_baseUrl}Services/AMS/EquipmentCost/DeleteInspectionCosts")
            }
            setBody(request)
        }, typeInfo<DeleteInspectionCostsApiResponse>())!!
    }

    /**
     * Deletes work order costs and decodes DeleteWorkOrderCostsApiResponse.
     */
    override suspend fun deleteWorkOrderCosts(request: DeleteWorkOrderCostsApiRequest): DeleteWorkOrderCostsApiResponse {
        return _helper.suspendRequest<DeleteWorkOrderCostsApiResponse>(_httpClient, {
            this.method = io.ktor.http.HttpMethod.parse("POST")
            url {
                takeFrom("${_baseUrl}Services/AMS/EquipmentCost/DeleteWorkOrderCosts")
            }
            setBody(request)
        }, typeInfo<DeleteWorkOrderCostsApiResponse>())!!
    }

    /**
     * Deletes service request costs and decodes DeleteRequestCostsApiResponse.
     */
    override suspend fun deleteRequestCosts(request: DeleteRequestCostsApiRequest): DeleteRequestCostsApiResponse {
        return _helper.suspendRequest<DeleteRequestCostsApiResponse>(_httpClient, {
            this.method = io.ktor.http.HttpMethod.parse("POST")
            url {
                takeFrom("${_baseUrl}Services/AMS/EquipmentCost/DeleteRequestCosts")
            }
            setBody(request)
        }, typeInfo<DeleteRequestCostsApiResponse>())!!
    }

    /**
     * Reads inspection equipment costs selected by the request. Although it only reads, it still
     * posts the request as a body.
     */
    override suspend fun inspectionCostsByInspection(request: InspectionCostsByInspectionApiRequest): ApiResponse<List<InspectionEquipmentCost>> {
        return _helper.suspendRequest<ApiResponse<List<InspectionEquipmentCost>>>(_httpClient, {
            this.method = io.ktor.http.HttpMethod.parse("POST")
            url {
                takeFrom("${_baseUrl}Services/AMS/EquipmentCost/InspectionCostsByInspection")
            }
            setBody(request)
        }, typeInfo<ApiResponse<List<InspectionEquipmentCost>>>())!!
    }

    /**
     * Reads work order equipment costs, posting the selection criteria as the body.
     */
    override suspend fun workOrderCostsByWorkOrder(request: WorkOrderCostsByWorkOrderApiRequest): ApiResponse<List<WorkOrderEquipmentCost>> {
        return _helper.suspendRequest<ApiResponse<List<WorkOrderEquipmentCost>>>(_httpClient, {
            this.method = io.ktor.http.HttpMethod.parse("POST")
            url {
                takeFrom("${_baseUrl}Services/AMS/EquipmentCost/WorkOrderCostsByWorkOrder")
            }
            setBody(request)
        }, typeInfo<ApiResponse<List<WorkOrderEquipmentCost>>>())!!
    }

    /**
     * Reads service request equipment costs, posting the selection criteria as the body.
     */
    override suspend fun requestCostsByRequest(request: RequestCostsByRequestApiRequest): ApiResponse<List<RequestEquipmentCost>> {
        return _helper.suspendRequest<ApiResponse<List<RequestEquipmentCost>>>(_httpClient, {
            this.method = io.ktor.http.HttpMethod.parse("POST")
            url {
                takeFrom("${_baseUrl}Services/AMS/EquipmentCost/RequestCostsByRequest")
            }
            setBody(request)
        }, typeInfo<ApiResponse<List<RequestEquipmentCost>>>())!!
    }
}

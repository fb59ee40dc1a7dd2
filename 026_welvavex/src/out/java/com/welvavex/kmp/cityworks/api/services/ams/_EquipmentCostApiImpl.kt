/*
 * Implements EquipmentCostApi by sending each call as an HTTP POST to a fixed path under the
 * Ktorfit base URL, with the caller's request object as the body. Each method takes the same two
 * steps: a builder lambda sets the method, URL and body, then a TypeData built from the declared
 * return type tells the shared converter helper what to decode the reply into. The add and query
 * calls decode into an ApiResponse wrapping a list of cost records, while the delete calls decode
 * into their own response types.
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
 * Every request depends on the baseUrl and converters of the Ktorfit instance passed in here.
 */
class _EquipmentCostApiImpl(
    private val _ktorfit: Ktorfit,
) : EquipmentCostApi {
    /**
     * Built once per instance and reused by all nine methods to run the request and convert the
     * reply.
     */
    private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

    override suspend fun addInspectionCosts(`request`: AddInspectionEquipmentCost): ApiResponse<List<InspectionEquipmentCost>> {
        // The URL is plain string concatenation, so baseUrl must end in "/": a baseUrl of "x/"
        // gives "x/Services/AMS/EquipmentCost/AddInspectionCosts", while "x" gives
        // "xServices/AMS/...".
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse(method="POST")
            url{ takeFrom(_ktorfit.baseUrl + "Services/AMS/EquipmentCost/AddInspectionCosts")}
            setBody(`request`)
        }
        // The type argument must match the function's return type, because the helper uses it to
        // choose how to deserialize the reply.
        val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<InspectionEquipmentCost>>>())
        // The helper's result is nullable, so the !! turns a null result into a
        // NullPointerException instead of returning null.
        return _helper.suspendRequest(_typeData, _ext)!!
    }

    override suspend fun addWorkOrderCosts(`request`: AddWorkOrderEquipmentCost): ApiResponse<List<WorkOrderEquipmentCost>> {
        // Built the same way as in addInspectionCosts; only the endpoint path and the body type
        // differ.
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse(method="POST")
            url{ takeFrom(_ktorfit.baseUrl + "Services/AMS/EquipmentCost/AddWorkOrderCosts")}
            setBody(`request`)
        }
        val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<WorkOrderEquipmentCost>>>())
        return _helper.suspendRequest(_typeData, _ext)!!
    }

    override suspend fun addRequestCosts(`request`: AddRequestEquipmentCost): ApiResponse<List<RequestEquipmentCost>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse(method="POST")
            url{ takeFrom(_ktorfit.baseUrl + "Services/AMS/EquipmentCost/AddRequestCosts")}
            setBody(`request`)
        }
        // Decodes into request-level cost records, the same type that requestCostsByRequest
        // returns.
        val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<RequestEquipmentCost>>>())
        return _helper.suspendRequest(_typeData, _ext)!!
    }

    override suspend fun deleteInspectionCosts(`request`: DeleteInspectionCostsApiRequest): DeleteInspectionCostsApiResponse {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse(method="POST")
            url{ takeFrom(_ktorfit.baseUrl + "Services/AMS/EquipmentCost/DeleteInspectionCosts")}
            setBody(`request`)
        }
        // Unlike the add and query calls, the delete reply is decoded straight into its response
        // type, with no ApiResponse wrapper.
        val _typeData = TypeData.createTypeData(typeInfo = typeInfo<DeleteInspectionCostsApiResponse>())
        return _helper.suspendRequest(_typeData, _ext)!!
    }

    override suspend fun deleteWorkOrderCosts(`request`: DeleteWorkOrderCostsApiRequest): DeleteWorkOrderCostsApiResponse {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse(method="POST")
            url{ takeFrom(_ktorfit.baseUrl + "Services/AMS/EquipmentCost/DeleteWorkOrderCosts")}
            setBody(`request`)
        }
        // This type must stay in step with the function's declared return type, or the reply is
        // decoded as the wrong type.
        val _typeData = TypeData.createTypeData(typeInfo = typeInfo<DeleteWorkOrderCostsApiResponse>())
        return _helper.suspendRequest(_typeData, _ext)!!
    }

    override suspend fun deleteRequestCosts(`request`: DeleteRequestCostsApiRequest): DeleteRequestCostsApiResponse {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse(method="POST")
            url{ takeFrom(_ktorfit.baseUrl + "Services/AMS/EquipmentCost/DeleteRequestCosts")}
            setBody(`request`)
        }
        val _typeData = TypeData.createTypeData(typeInfo = typeInfo<DeleteRequestCostsApiResponse>())
        return _helper.suspendRequest(_typeData, _ext)!!
    }

    override suspend fun inspectionCostsByInspection(`request`: InspectionCostsByInspectionApiRequest): ApiResponse<List<InspectionEquipmentCost>> {
        // This call only reads costs, but it is still sent as POST, with the filter in the body
        // rather than in query parameters.
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse(method="POST")
            url{ takeFrom(_ktorfit.baseUrl + "Services/AMS/EquipmentCost/InspectionCostsByInspection")}
            setBody(`request`)
        }
        // Decodes into the same type as addInspectionCosts.
        val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<InspectionEquipmentCost>>>())
        return _helper.suspendRequest(_typeData, _ext)!!
    }

    override suspend fun workOrderCostsByWorkOrder(`request`: WorkOrderCostsByWorkOrderApiRequest): ApiResponse<List<WorkOrderEquipmentCost>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse(method="POST")
            url{ takeFrom(_ktorfit.baseUrl + "Services/AMS/EquipmentCost/WorkOrderCostsByWorkOrder")}
            setBody(`request`)
        }
        // Decodes into work order cost records, matching addWorkOrderCosts.
        val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<WorkOrderEquipmentCost>>>())
        return _helper.suspendRequest(_typeData, _ext)!!
    }

    override suspend fun requestCostsByRequest(`request`: RequestCostsByRequestApiRequest): ApiResponse<List<RequestEquipmentCost>> {
        // As in every method here, no try/catch is present, so an exception from the helper or the
        // HTTP client propagates out of this suspend call.
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse(method="POST")
            url{ takeFrom(_ktorfit.baseUrl + "Services/AMS/EquipmentCost/RequestCostsByRequest")}
            setBody(`request`)
        }
        val _typeData = TypeData.createTypeData(typeInfo = typeInfo<ApiResponse<List<RequestEquipmentCost>>>())
        return _helper.suspendRequest(_typeData, _ext)!!
    }
}

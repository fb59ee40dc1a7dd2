/*
 * Maps each LaborCostApi call onto one HTTP POST under the Services/AMS/LaborCost/ path, with the
 * caller's request object as the body. Every method follows the same path: a builder lambda sets
 * the method, URL and body, then the shared KtorfitConverterHelper runs it on the shared
 * HttpClient and decodes the reply into the declared return type. The three constructor values are
 * the only state, and they are never changed, so the calls need no particular order.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.costs.inspection.AddInspectionLaborCost
import com.welvavex.kmp.cityworks.api.models.costs.inspection.AddRequestLaborCost
import com.welvavex.kmp.cityworks.api.models.costs.inspection.AddWorkOrderLaborCost
import com.welvavex.kmp.cityworks.api.models.costs.inspection.CostCode
import com.welvavex.kmp.cityworks.api.models.costs.inspection.InspectionLaborCost
import com.welvavex.kmp.cityworks.api.models.costs.inspection.JobCode
import com.welvavex.kmp.cityworks.api.models.costs.inspection.RequestLaborCost
import com.welvavex.kmp.cityworks.api.models.costs.inspection.WorkOrderLaborCost
import com.welvavex.kmp.cityworks.api.models.laborcost.CostCodesApiRequest
import com.welvavex.kmp.cityworks.api.models.laborcost.DeleteInspectionCostsApiRequest
import com.welvavex.kmp.cityworks.api.models.laborcost.DeleteInspectionCostsApiResponse
import com.welvavex.kmp.cityworks.api.models.laborcost.DeleteRequestCostsApiRequest
import com.welvavex.kmp.cityworks.api.models.laborcost.DeleteRequestCostsApiResponse
import com.welvavex.kmp.cityworks.api.models.laborcost.DeleteWorkOrderCostsApiRequest
import com.welvavex.kmp.cityworks.api.models.laborcost.DeleteWorkOrderCostsApiResponse
import com.welvavex.kmp.cityworks.api.models.laborcost.InspectionCostsByInspectionApiRequest
import com.welvavex.kmp.cityworks.api.models.laborcost.JobCodesApiRequest
import com.welvavex.kmp.cityworks.api.models.laborcost.RequestCostsByRequestsApiRequest
import com.welvavex.kmp.cityworks.api.models.laborcost.WorkOrderCostsByWorkOrderApiRequest

import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * Ktorfit implementation for [LaborCostApi].
 *
 * Each function builds a POST request and delegates to
 * [KtorfitConverterHelper.suspendRequest].
 */
class _LaborCostApiImpl(
    private val _baseUrl: String,
    private val _httpClient: HttpClient,
    private val _helper: KtorfitConverterHelper
) : LaborCostApi {
    /**
     * Adds labor cost rows to inspections. The reply lists InspectionLaborCost entries, the same
     * element type that inspectionCostsByInspection returns.
     */
    override suspend fun addInspectionCosts(request: AddInspectionLaborCost): ApiResponse<List<InspectionLaborCost>> {
        // The builder only sets anything once it is applied to an HttpRequestBuilder, which the
        // helper does after it is handed _ext.
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url { takeFrom(_baseUrl + "Services/AMS/LaborCost/AddInspectionCosts") }
            setBody(request)
        }
        // typeInfo is reified, so it keeps the full generic type
        // ApiResponse<List<InspectionLaborCost>> that erasure would otherwise drop, and the
        // converter can then decode the list elements. If the helper yields null, the !! turns
        // that into a NullPointerException instead of returning null.
        return _helper.suspendRequest(_httpClient, _ext, typeInfo<ApiResponse<List<InspectionLaborCost>>>())!!
    }

    override suspend fun addRequestCosts(request: AddRequestLaborCost): ApiResponse<List<RequestLaborCost>> {
        // The URL is built by plain string concatenation, so _baseUrl must end with a slash. A
        // base of api/ gives api/Services/AMS/LaborCost/AddRequestCosts, while api gives
        // apiServices/AMS/LaborCost/AddRequestCosts.
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url { takeFrom(_baseUrl + "Services/AMS/LaborCost/AddRequestCosts") }
            setBody(request)
        }
        // Decodes to the same ApiResponse<List<RequestLaborCost>> shape as requestCostsByRequest,
        // so both calls can share handling code.
        return _helper.suspendRequest(_httpClient, _ext, typeInfo<ApiResponse<List<RequestLaborCost>>>())!!
    }

    override suspend fun addWorkOrderCosts(request: AddWorkOrderLaborCost): ApiResponse<List<WorkOrderLaborCost>> {
        // HttpMethod.parse("POST") resolves to the standard POST method. Every endpoint here uses
        // POST, the reads included, and carries its parameters in the body, not in the query
        // string.
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url { takeFrom(_baseUrl + "Services/AMS/LaborCost/AddWorkOrderCosts") }
            setBody(request)
        }
        return _helper.suspendRequest(_httpClient, _ext, typeInfo<ApiResponse<List<WorkOrderLaborCost>>>())!!
    }

    /**
     * Fetches CostCode entries. Like the other reads, it sends its request object as a POST body,
     * so any filter fields travel there.
     */
    override suspend fun costCodes(request: CostCodesApiRequest): ApiResponse<List<CostCode>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url { takeFrom(_baseUrl + "Services/AMS/LaborCost/CostCodes") }
            setBody(request)
        }
        return _helper.suspendRequest(_httpClient, _ext, typeInfo<ApiResponse<List<CostCode>>>())!!
    }

    /**
     * The delete calls return their own response classes, not ApiResponse<...>, so the type given
     * to typeInfo on the return line names that class directly.
     */
    override suspend fun deleteInspectionCosts(request: DeleteInspectionCostsApiRequest): DeleteInspectionCostsApiResponse {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url { takeFrom(_baseUrl + "Services/AMS/LaborCost/DeleteInspectionCosts") }
            setBody(request)
        }
        return _helper.suspendRequest(_httpClient, _ext, typeInfo<DeleteInspectionCostsApiResponse>())!!
    }

    override suspend fun deleteRequestCosts(request: DeleteRequestCostsApiRequest): DeleteRequestCostsApiResponse {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url { takeFrom(_baseUrl + "Services/AMS/LaborCost/DeleteRequestCosts") }
            setBody(request)
        }
        return _helper.suspendRequest(_httpClient, _ext, typeInfo<DeleteRequestCostsApiResponse>())!!
    }

    override suspend fun deleteWorkOrderCosts(request: DeleteWorkOrderCostsApiRequest): DeleteWorkOrderCostsApiResponse {
        // setBody hands the request object to the client as it is. How it is encoded, for example
        // as JSON, depends on the plugins installed in the HttpClient.
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url { takeFrom(_baseUrl + "Services/AMS/LaborCost/DeleteWorkOrderCosts") }
            setBody(request)
        }
        return _helper.suspendRequest(_httpClient, _ext, typeInfo<DeleteWorkOrderCostsApiResponse>())!!
    }

    /**
     * Looks up inspection labor costs. The segment InspectionCostsByInspection is fixed text, so
     * renaming the Kotlin method leaves the called path unchanged.
     */
    override suspend fun inspectionCostsByInspection(request: InspectionCostsByInspectionApiRequest): ApiResponse<List<InspectionLaborCost>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url { takeFrom(_baseUrl + "Services/AMS/LaborCost/InspectionCostsByInspection") }
            setBody(request)
        }
        return _helper.suspendRequest(_httpClient, _ext, typeInfo<ApiResponse<List<InspectionLaborCost>>>())!!
    }

    /**
     * Fetches JobCode entries through the same POST-with-body pattern as costCodes.
     */
    override suspend fun jobCodes(request: JobCodesApiRequest): ApiResponse<List<JobCode>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url { takeFrom(_baseUrl + "Services/AMS/LaborCost/JobCodes") }
            setBody(request)
        }
        return _helper.suspendRequest(_httpClient, _ext, typeInfo<ApiResponse<List<JobCode>>>())!!
    }

    override suspend fun requestCostsByRequest(request: RequestCostsByRequestsApiRequest): ApiResponse<List<RequestLaborCost>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url { takeFrom(_baseUrl + "Services/AMS/LaborCost/RequestCostsByRequest") }
            setBody(request)
        }
        return _helper.suspendRequest(_httpClient, _ext, typeInfo<ApiResponse<List<RequestLaborCost>>>())!!
    }

    /**
     * Reads work order labor costs and decodes the same element type that addWorkOrderCosts
     * returns.
     */
    override suspend fun workOrderCostsByWorkOrder(request: WorkOrderCostsByWorkOrderApiRequest): ApiResponse<List<WorkOrderLaborCost>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url { takeFrom(_baseUrl + "Services/AMS/LaborCost/WorkOrderCostsByWorkOrder") }
            setBody(request)
        }
        // No try or catch wraps any call here, so network or decoding exceptions from the client
        // or converter reach the caller unchanged.
        return _helper.suspendRequest(_httpClient, _ext, typeInfo<ApiResponse<List<WorkOrderLaborCost>>>())!!
    }
}

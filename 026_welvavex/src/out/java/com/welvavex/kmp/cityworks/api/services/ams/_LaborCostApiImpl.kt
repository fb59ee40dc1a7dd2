/*
 * Maps each labor cost operation (adding, listing and deleting costs for inspections, requests and
 * work orders, plus fetching cost codes and job codes) onto one HTTP POST under
 * Services/AMS/LaborCost. Every method builds a request-configuring lambda that sets the method,
 * appends a fixed path to the Ktorfit base URL and, when it takes an argument, attaches that as
 * the body. The lambda and the expected response type go to one shared converter helper, which
 * performs the suspending call and decodes the reply. The only state is that helper and its
 * Ktorfit instance, both fixed at construction.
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
import com.welvavex.kmp.cityworks.api.models.laborcost.RequestCostsByRequestsApiRequest
import com.welvavex.kmp.cityworks.api.models.laborcost.WorkOrderCostsByWorkOrderApiRequest

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * Implementation of [LaborCostApi].
 */
class _LaborCostApiImpl(
    private val _ktorfit: Ktorfit,
) : LaborCostApi {
    /**
     * One helper built from the same Ktorfit instance serves all eleven calls, so they share its
     * client and converters; it is created once per instance rather than per request.
     */
    private val _helper = KtorfitConverterHelper(_ktorfit)

    /**
     * Posts the new inspection costs and reads back a wrapped list of the inspection labor cost
     * records the server returns.
     */
    override suspend fun addInspectionCosts(request: AddInspectionLaborCost): ApiResponse<List<InspectionLaborCost>> {
        // The lambda only describes the request; nothing is sent until the helper applies it to a
        // builder inside suspendRequest.
        val `$_reqBuilder`: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse(method = "POST")
            url {
                // The path is joined by plain string concatenation with no separator, so the base
                // URL must end in a slash: a base of "x/" gives
                // "x/Services/AMS/LaborCost/AddInspectionCosts", while "x" would give
                // "xServices/...". takeFrom then replaces the builder's URL with the parsed
                // result.
                takeFrom(_ktorfit.baseUrl + "Services/AMS/LaborCost/AddInspectionCosts")
            }
            setBody(request)
        }
        // The type data tells the helper's converters what to decode the body into, with the
        // generic arguments kept at runtime through typeInfo. The non-null assertion turns a null
        // result from the helper into a NullPointerException instead of passing null to the
        // caller.
        return _helper.suspendRequest(
            TypeData.createTypeData(
                typeInfo = typeInfo<ApiResponse<List<InspectionLaborCost>>>(),
            ),
            `$_reqBuilder`,
        )!!
    }

    /**
     * Same flow as addInspectionCosts, but for service request costs, decoded as request labor
     * cost records.
     */
    override suspend fun addRequestCosts(request: AddRequestLaborCost): ApiResponse<List<RequestLaborCost>> {
        val `$_reqBuilder`: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse(method = "POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/LaborCost/AddRequestCosts")
            }
            setBody(request)
        }
        return _helper.suspendRequest(
            TypeData.createTypeData(
                typeInfo = typeInfo<ApiResponse<List<RequestLaborCost>>>(),
            ),
            `$_reqBuilder`,
        )!!
    }

    /**
     * Same flow for work order costs; the reply is decoded as work order labor cost records.
     */
    override suspend fun addWorkOrderCosts(request: AddWorkOrderLaborCost): ApiResponse<List<WorkOrderLaborCost>> {
        val `$_reqBuilder`: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse(method = "POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/LaborCost/AddWorkOrderCosts")
            }
            setBody(request)
        }
        return _helper.suspendRequest(
            TypeData.createTypeData(
                typeInfo = typeInfo<ApiResponse<List<WorkOrderLaborCost>>>(),
            ),
            `$_reqBuilder`,
        )!!
    }

    /**
     * Sends the filter in the request body and decodes the matching cost codes; lookups use POST
     * just like the write calls.
     */
    override suspend fun costCodes(request: CostCodesApiRequest): ApiResponse<List<CostCode>> {
        val `$_reqBuilder`: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse(method = "POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/LaborCost/CostCodes")
            }
            setBody(request)
        }
        return _helper.suspendRequest(
            TypeData.createTypeData(
                typeInfo = typeInfo<ApiResponse<List<CostCode>>>(),
            ),
            `$_reqBuilder`,
        )!!
    }

    /**
     * Unlike the add and lookup calls, the delete calls decode straight into their own response
     * type rather than an ApiResponse wrapper, so callers read the outcome from that type.
     */
    override suspend fun deleteInspectionCosts(request: DeleteInspectionCostsApiRequest): DeleteInspectionCostsApiResponse {
        val `$_reqBuilder`: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse(method = "POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/LaborCost/DeleteInspectionCosts")
            }
            setBody(request)
        }
        return _helper.suspendRequest(
            TypeData.createTypeData(
                typeInfo = typeInfo<DeleteInspectionCostsApiResponse>(),
            ),
            `$_reqBuilder`,
        )!!
    }

    override suspend fun deleteRequestCosts(request: DeleteRequestCostsApiRequest): DeleteRequestCostsApiResponse {
        val `$_reqBuilder`: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse(method = "POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/LaborCost/DeleteRequestCosts")
            }
            setBody(request)
        }
        return _helper.suspendRequest(
            TypeData.createTypeData(
                typeInfo = typeInfo<DeleteRequestCostsApiResponse>(),
            ),
            `$_reqBuilder`,
        )!!
    }

    override suspend fun deleteWorkOrderCosts(request: DeleteWorkOrderCostsApiRequest): DeleteWorkOrderCostsApiResponse {
        val `$_reqBuilder`: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse(method = "POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/LaborCost/DeleteWorkOrderCosts")
            }
            setBody(request)
        }
        return _helper.suspendRequest(
            TypeData.createTypeData(
                typeInfo = typeInfo<DeleteWorkOrderCostsApiResponse>(),
            ),
            `$_reqBuilder`,
        )!!
    }

    /**
     * Reads inspection costs for the inspections named in the request, decoded into the same
     * record type addInspectionCosts returns.
     */
    override suspend fun inspectionCostsByInspection(
        request: InspectionCostsByInspectionApiRequest,
    ): ApiResponse<List<InspectionLaborCost>> {
        val `$_reqBuilder`: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse(method = "POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/LaborCost/InspectionCostsByInspection")
            }
            setBody(request)
        }
        return _helper.suspendRequest(
            TypeData.createTypeData(
                typeInfo = typeInfo<ApiResponse<List<InspectionLaborCost>>>(),
            ),
            `$_reqBuilder`,
        )!!
    }

    /**
     * The only call with no argument: its builder sets no body, so the POST goes out empty.
     */
    override suspend fun jobCodes(): ApiResponse<List<JobCode>> {
        val `$_reqBuilder`: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse(method = "POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/LaborCost/JobCodes")
            }
        }
        return _helper.suspendRequest(
            TypeData.createTypeData(
                typeInfo = typeInfo<ApiResponse<List<JobCode>>>(),
            ),
            `$_reqBuilder`,
        )!!
    }

    /**
     * Reads request costs for the requests given in the body, using the record type
     * addRequestCosts returns.
     */
    override suspend fun requestCostsByRequest(
        request: RequestCostsByRequestsApiRequest,
    ): ApiResponse<List<RequestLaborCost>> {
        val `$_reqBuilder`: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse(method = "POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/LaborCost/RequestCostsByRequest")
            }
            setBody(request)
        }
        return _helper.suspendRequest(
            TypeData.createTypeData(
                typeInfo = typeInfo<ApiResponse<List<RequestLaborCost>>>(),
            ),
            `$_reqBuilder`,
        )!!
    }

    /**
     * Reads work order costs for the work orders in the body, decoded into the record type
     * addWorkOrderCosts returns.
     */
    override suspend fun workOrderCostsByWorkOrder(
        request: WorkOrderCostsByWorkOrderApiRequest,
    ): ApiResponse<List<WorkOrderLaborCost>> {
        val `$_reqBuilder`: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse(method = "POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/LaborCost/WorkOrderCostsByWorkOrder")
            }
            setBody(request)
        }
        return _helper.suspendRequest(
            TypeData.createTypeData(
                typeInfo = typeInfo<ApiResponse<List<WorkOrderLaborCost>>>(),
            ),
            `$_reqBuilder`,
        )!!
    }
}

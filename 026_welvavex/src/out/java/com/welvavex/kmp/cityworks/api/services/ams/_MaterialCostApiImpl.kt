/*
 * Sends three material-cost requests to the AMS MaterialCost service and returns their decoded
 * responses. Each method builds a request-configuring lambda that sets POST, appends a fixed path
 * to the Ktorfit base URL and attaches the request object as the body with a TypeInfo, so the
 * serializer knows its type. It then builds TypeData describing the expected response type and
 * passes both to the shared converter helper's suspendRequest. The helper is created in the
 * constructor from the same Ktorfit instance whose baseUrl the lambdas read. Every result is
 * force-unwrapped, so a null result from the helper ends in a NullPointerException.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.costs.inspection.AddWorkOrderMaterialCost
import com.welvavex.kmp.cityworks.api.models.costs.inspection.WorkOrderMaterialCost
import com.welvavex.kmp.cityworks.api.models.materialcost.DeleteWorkOrderCostsApiRequest
import com.welvavex.kmp.cityworks.api.models.materialcost.DeleteWorkOrderCostsApiResponse
import com.welvavex.kmp.cityworks.api.models.materialcost.WorkOrderCostsByWorkOrderApiRequest

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.converter.TypeData
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.utils.io.InternalAPI

import kotlin.reflect.typeOf

/**
 * The implementation of [MaterialCostApi]
 *
 * @property _ktorfit The [Ktorfit] instance used for the implementation of [MaterialCostApi]
 */
@OptIn(InternalAPI::class)
internal class _MaterialCostApiImpl : MaterialCostApi {
    /**
     * Read inside each request lambda, only for baseUrl, at the time the helper runs that lambda
     * against its builder.
     */
    private val _ktorfit: Ktorfit

    /**
     * Performs the HTTP call and converts the response body into the type given by the TypeData.
     */
    private val _helper: KtorfitConverterHelper

    public constructor(_ktorfit: Ktorfit) {
        this._ktorfit = _ktorfit
        // The helper wraps the same Ktorfit instance held in _ktorfit, so the client that sends
        // the request and the base URL used to address it come from one place.
        this._helper = KtorfitConverterHelper(_ktorfit)
    }

    /**
     * Posts the new material costs and expects the created costs back as a list inside an
     * ApiResponse wrapper.
     */
    override suspend fun addWorkOrderCosts(request: AddWorkOrderMaterialCost): ApiResponse<List<WorkOrderMaterialCost>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            url {
                // The path is joined to baseUrl by plain string concatenation, with no separator
                // added. A base URL ending in "/" yields
                // ".../Services/AMS/MaterialCost/AddWorkOrderCosts", while one without the slash
                // fuses the path onto its last segment.
                takeFrom(_ktorfit.baseUrl + "Services/AMS/MaterialCost/AddWorkOrderCosts")
            }
            val body: AddWorkOrderMaterialCost? = request
            if (body == null) {
                this.body = NullBody
                this.bodyType =
                    io.ktor.util.reflect.TypeInfo(
                        type =
                        com.welvavex.kmp.cityworks.api.models.costs.inspection.AddWorkOrderMaterialCost::class,
                        kotlinType =
                        try {
                            // typeOf is wrapped in try so that a failure to build the full Kotlin
                            // type still gives a TypeInfo carrying the class alone, with
                            // kotlinType set to null.
                            typeOf<com.welvavex.kmp.cityworks.api.models.costs.inspection.AddWorkOrderMaterialCost>()
                        } catch (e: Throwable) {
                            null
                        },
                    )
            } else {
                // A body that is already OutgoingContent is sent as it stands, with bodyType null,
                // so no serializer touches it.
                if (body is OutgoingContent) {
                    this.body = body
                    this.bodyType = null
                } else {
                    // Any other body is left to the client's content conversion, which uses the
                    // TypeInfo below to choose how to encode it.
                    this.body = body
                    this.bodyType =
                        io.ktor.util.reflect.TypeInfo(
                            type =
                            com.welvavex.kmp.cityworks.api.models.costs.inspection.AddWorkOrderMaterialCost::class,
                            kotlinType = try {
                                typeOf<com.welvavex.kmp.cityworks.api.models.costs.inspection.AddWorkOrderMaterialCost>()
                            } catch (e: Throwable) {
                                null
                            },
                        )
                }
            }
        }
        // The response TypeData carries the full generic type
        // ApiResponse<List<WorkOrderMaterialCost>>, not just the ApiResponse class, so the
        // converter can decode the list elements.
        val _typeData = TypeData.createTypeData(
            typeInfo = io.ktor.util.reflect.TypeInfo(
                type =
                com.welvavex.kmp.cityworks.api.ApiResponse::class,
                kotlinType =
                try {
                    typeOf<com.welvavex.kmp.cityworks.api.ApiResponse<List<com.welvavex.kmp.cityworks.api.models.costs.inspection.WorkOrderMaterialCost>>>()
                } catch (e: Throwable) {
                    null
                },
            ),
        )
        // suspendRequest applies _ext to its request builder and returns the converted value, and
        // the !! turns a null result into an exception instead of a null return.
        return this._helper.suspendRequest<ApiResponse<List<WorkOrderMaterialCost>>>(_typeData, _ext)!!
    }

    /**
     * Follows the same steps as addWorkOrderCosts, but decodes the response directly as
     * DeleteWorkOrderCostsApiResponse rather than as an ApiResponse wrapper.
     */
    override suspend fun deleteWorkOrderCosts(
        request: DeleteWorkOrderCostsApiRequest,
    ): DeleteWorkOrderCostsApiResponse {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            url {
                // The same concatenation rule applies: the base URL needs its trailing slash for
                // this path to land as a separate segment.
                takeFrom(_ktorfit.baseUrl + "Services/AMS/MaterialCost/DeleteWorkOrderCosts")
            }
            val body: DeleteWorkOrderCostsApiRequest? = request
            if (body == null) {
                this.body = NullBody
                this.bodyType =
                    io.ktor.util.reflect.TypeInfo(
                        type =
                        com.welvavex.kmp.cityworks.api.models.materialcost.DeleteWorkOrderCostsApiRequest::class,
                        kotlinType =
                        try {
                            typeOf<com.welvavex.kmp.cityworks.api.models.materialcost.DeleteWorkOrderCostsApiRequest>()
                        } catch (e: Throwable) {
                            null
                        },
                    )
            } else {
                // An OutgoingContent body goes out unchanged. Any other
                // DeleteWorkOrderCostsApiRequest is serialized using the TypeInfo set in the else
                // branch.
                if (body is OutgoingContent) {
                    this.body = body
                    this.bodyType = null
                } else {
                    this.body = body
                    this.bodyType =
                        io.ktor.util.reflect.TypeInfo(
                            type =
                            com.welvavex.kmp.cityworks.api.models.materialcost.DeleteWorkOrderCostsApiRequest::class,
                            kotlinType = try {
                                typeOf<com.welvavex.kmp.cityworks.api.models.materialcost.DeleteWorkOrderCostsApiRequest>()
                            } catch (e: Throwable) {
                                null
                            },
                        )
                }
            }
        }
        val _typeData = TypeData.createTypeData(
            typeInfo = io.ktor.util.reflect.TypeInfo(
                type =
                com.welvavex.kmp.cityworks.api.models.materialcost.DeleteWorkOrderCostsApiResponse::class,
                kotlinType =
                try {
                    // Here the response is not generic, so this typeOf has no type arguments to
                    // preserve. The try still falls back to a class-only TypeInfo.
                    typeOf<com.welvavex.kmp.cityworks.api.models.materialcost.DeleteWorkOrderCostsApiResponse>()
                } catch (e: Throwable) {
                    null
                },
            ),
        )
        // A null from the helper throws here at the !! instead of reaching the caller.
        return this._helper.suspendRequest<DeleteWorkOrderCostsApiResponse>(_typeData, _ext)!!
    }

    /**
     * Queries the existing costs of the work orders described by the request and returns them in
     * the same ApiResponse<List<WorkOrderMaterialCost>> shape that addWorkOrderCosts uses.
     */
    override suspend fun workOrderCostsByWorkOrder(
        request: WorkOrderCostsByWorkOrderApiRequest,
    ): ApiResponse<List<WorkOrderMaterialCost>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/MaterialCost/WorkOrderCostsByWorkOrder")
            }
            val body: WorkOrderCostsByWorkOrderApiRequest? = request
            if (body == null) {
                this.body = NullBody
                this.bodyType =
                    io.ktor.util.reflect.TypeInfo(
                        type =
                        com.welvavex.kmp.cityworks.api.models.materialcost.WorkOrderCostsByWorkOrderApiRequest::class,
                        kotlinType =
                        try {
                            typeOf<com.welvavex.kmp.cityworks.api.models.materialcost.WorkOrderCostsByWorkOrderApiRequest>()
                        } catch (e: Throwable) {
                            null
                        },
                    )
            } else {
                // As in the other two methods, only OutgoingContent bypasses serialization. Any
                // other request object is encoded using its TypeInfo.
                if (body is OutgoingContent) {
                    this.body = body
                    this.bodyType = null
                } else {
                    this.body = body
                    this.bodyType =
                        io.ktor.util.reflect.TypeInfo(
                            type =
                            com.welvavex.kmp.cityworks.api.models.materialcost.WorkOrderCostsByWorkOrderApiRequest::class,
                            kotlinType = try {
                                typeOf<com.welvavex.kmp.cityworks.api.models.materialcost.WorkOrderCostsByWorkOrderApiRequest>()
                            } catch (e: Throwable) {
                                null
                            },
                        )
                }
            }
        }
        val _typeData = TypeData.createTypeData(
            typeInfo = io.ktor.util.reflect.TypeInfo(
                type =
                com.welvavex.kmp.cityworks.api.ApiResponse::class,
                kotlinType =
                try {
                    // This response type matches addWorkOrderCosts exactly, so both methods decode
                    // through the same generic type description.
                    typeOf<com.welvavex.kmp.cityworks.api.ApiResponse<List<com.welvavex.kmp.cityworks.api.models.costs.inspection.WorkOrderMaterialCost>>>()
                } catch (e: Throwable) {
                    null
                },
            ),
        )
        // The caller gets the decoded wrapper, and a null conversion result surfaces as a
        // NullPointerException from the !!.
        return this._helper.suspendRequest<ApiResponse<List<WorkOrderMaterialCost>>>(_typeData, _ext)!!
    }
}

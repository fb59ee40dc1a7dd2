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
import com.welvavex.kmp.cityworks.api.models.workorder.create.WorkOrderCreateFromCaseApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.entities.PostWorkOrderEntity
import com.welvavex.kmp.cityworks.api.models.workorder.entities.UpdateWorkOrderEntity
import com.welvavex.kmp.cityworks.api.models.workorder.entities.WorkOrderEntities
import com.welvavex.kmp.cityworks.api.models.workorder.entities.WorkOrderEntity

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom

/**
 * An api containing endpoints for Work Order.
 *
 */
internal class _WorkOrderApiImpl(
    private val _ktorfit: Ktorfit,
) : WorkOrderApi {
    /**
     * Every request in this class goes through this one helper, built once from the injected
     * Ktorfit instance. All endpoints therefore share its HTTP client, base URL and response
     * converters.
     */
    private val _helper: KtorfitConverterHelper = de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper(_ktorfit)

    /**
     * Adds additional comments to a Work Order.
     *
     * @param [request] A request for [addComments]
     * @return An [ApiResponse] where
     * [T] is [String]
     */
    override suspend fun addComments(request: AddCommentsApiRequest): ApiResponse<String> {
        // Request setup is handed to the helper as a lambda, which applies it to the request
        // builder it creates. Every endpoint here follows the same pattern: POST, a fixed path,
        // and the request object as the body.
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                // The path is joined to the base URL with plain string concatenation and no
                // separator, so the base URL must end with a slash. A base ending in "/api/" gives
                // ".../api/Services/AMS/WorkOrder/AddComments", while a base ending in "/api"
                // would produce ".../apiServices/...".
                takeFrom(_ktorfit.baseUrl+"Services/AMS/WorkOrder/AddComments")
            }
            setBody(request)
        }

        // TypeInfo carries both the erased class and the full generic type. The converter needs
        // the full type to decode the String inside ApiResponse, and passing only
        // ApiResponse::class would lose the type argument.
        val _typeData =
            de.jensklingenberg.ktorfit.converter.TypeData.createTypeData(typeInfo =
                    io.ktor.util.reflect.TypeInfo(ApiResponse::class, kotlin.reflect.typeOf<ApiResponse<String>>()))
        // This cast is unchecked because generic arguments are erased at runtime. If the typeOf
        // above and the declared return type ever drift apart, nothing fails here; a
        // ClassCastException appears later, wherever the payload is first read.
        return _helper.suspendRequest(_typeData, _ext) as ApiResponse<String>
    }

    /**
     * Adds entities to a Work Order.
     *
     * @param [request] A request for [addEntities]
     * @return An [ApiResponse] where
     * [T] is [List]<[WorkOrderEntity]>
     */
    override suspend fun addEntities(request: AddEntitiesApiRequest): ApiResponse<List<WorkOrderEntity>> {
        // This endpoint has the same request shape as addComments. Only the path and the expected
        // response type differ.
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl+"Services/AMS/WorkOrder/AddEntities")
            }
            setBody(request)
        }

        // WorkOrderEntity must appear inside the typeOf argument, otherwise the list elements
        // cannot be decoded into that model.
        val _typeData =
            de.jensklingenberg.ktorfit.converter.TypeData.createTypeData(typeInfo =
                    io.ktor.util.reflect.TypeInfo(ApiResponse::class,
                    kotlin.reflect.typeOf<ApiResponse<List<WorkOrderEntity>>>()))
        return _helper.suspendRequest(_typeData, _ext) as ApiResponse<List<WorkOrderEntity>>
    }

    /**
     * Get multiple work order records by their IDs.
     *
     * @param [request] A request for [byIds]
     * @return An [ApiResponse] where
     * [T] is [List]<[WorkOrderBase]>
     */
    override suspend fun byIds(request: ByIdsApiRequest): ApiResponse<List<WorkOrderBase>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                // The result is a list, so IDs the server does not find can only show up as a
                // shorter list, never as a null entry in this signature.
                takeFrom(_ktorfit.baseUrl+"Services/AMS/WorkOrder/ByIds")
            }
            setBody(request)
        }

        val _typeData =
            de.jensklingenberg.ktorfit.converter.TypeData.createTypeData(typeInfo =
                    io.ktor.util.reflect.TypeInfo(ApiResponse::class,
                    kotlin.reflect.typeOf<ApiResponse<List<WorkOrderBase>>>()))
        return _helper.suspendRequest(_typeData, _ext) as ApiResponse<List<WorkOrderBase>>
    }

    /**
     * Get comments from one or more work orders by their IDs.
     *
     * @param [request] A request for [commentsByWorkOrderIds]
     * @return A [CommentsByWorkOrderIdsApiResponse]
     */
    override suspend
            /**
             * Unlike most endpoints in this class, the result is not wrapped in ApiResponse; the
             * response model is decoded directly.
             */
            fun commentsByWorkOrderIds(request: CommentsByWorkOrderIdsApiRequest): CommentsByWorkOrderIdsApiResponse {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl+"Services/AMS/WorkOrder/CommentsByWorkOrderIds")
            }
            setBody(request)
        }

        // The TypeInfo class must be the response model itself, not ApiResponse, to match the
        // unwrapped return type. Copying the ApiResponse form from a neighbouring method would
        // decode into the wrong shape.
        val _typeData =
            de.jensklingenberg.ktorfit.converter.TypeData.createTypeData(typeInfo =
                    io.ktor.util.reflect.TypeInfo(CommentsByWorkOrderIdsApiResponse::class,
                    kotlin.reflect.typeOf<CommentsByWorkOrderIdsApiResponse>()))
        return _helper.suspendRequest(_typeData, _ext) as CommentsByWorkOrderIdsApiResponse
    }

    /**
     * Creates a Work Order with the given parameters.
     *
     * @param [request] A request for [create]
     * @return An [ApiResponse] where
     * [T] is [List]<[WorkOrderBase]>
     */
    override suspend fun create(request: CreateWorkOrder): ApiResponse<List<WorkOrderBase>> {
        // There are five create endpoints: Create, CreateFromCase, CreateFromInspection,
        // CreateFromParent and CreateFromServiceRequest. They share this exact shape and differ
        // only in the request model and the path. Each declares a list of WorkOrderBase as its
        // result.
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl+"Services/AMS/WorkOrder/Create")
            }
            setBody(request)
        }

        val _typeData =
            de.jensklingenberg.ktorfit.converter.TypeData.createTypeData(typeInfo =
                    io.ktor.util.reflect.TypeInfo(ApiResponse::class,
                    kotlin.reflect.typeOf<ApiResponse<List<WorkOrderBase>>>()))
        return _helper.suspendRequest(_typeData, _ext) as ApiResponse<List<WorkOrderBase>>
    }

    /**
     * Creates a Work Order from an existing case.
     *
     * @param [request] A request for [createFromCase]
     * @return An [ApiResponse] where
     * [T] is [List]<[WorkOrderBase]>
     */
    override suspend
            fun createFromCase(request: WorkOrderCreateFromCaseApiRequest): ApiResponse<List<WorkOrderBase>> {
        // The request model decides which source record the work order is created from; the path
        // alone does not carry the source ID.
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl+"Services/AMS/WorkOrder/CreateFromCase")
            }
            setBody(request)
        }

        val _typeData =
            de.jensklingenberg.ktorfit.converter.TypeData.createTypeData(typeInfo =
                    io.ktor.util.reflect.TypeInfo(ApiResponse::class,
                    kotlin.reflect.typeOf<ApiResponse<List<WorkOrderBase>>>()))
        return _helper.suspendRequest(_typeData, _ext) as ApiResponse<List<WorkOrderBase>>
    }

    /**
     * Creates a Work Order from an existing Inspection.
     *
     * @param [request] A request for [createFromInspection]
     * @return An [ApiResponse] where
     * [T] is [List]<[WorkOrderBase]>
     */
    override suspend
            fun createFromInspection(request: CreateWOFromInspection): ApiResponse<List<WorkOrderBase>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl+"Services/AMS/WorkOrder/CreateFromInspection")
            }
            setBody(request)
        }

        val _typeData =
            de.jensklingenberg.ktorfit.converter.TypeData.createTypeData(typeInfo =
                    io.ktor.util.reflect.TypeInfo(ApiResponse::class,
                    kotlin.reflect.typeOf<ApiResponse<List<WorkOrderBase>>>()))
        return _helper.suspendRequest(_typeData, _ext) as ApiResponse<List<WorkOrderBase>>
    }

    /**
     * Creates a Work Order from an existing parent Work Order.
     *
     * @param [request] A request for [createFromParent]
     * @return An [ApiResponse] where
     * [T] is [List]<[WorkOrderBase]>
     */
    override suspend
            fun createFromParent(request: CreateWOFromWorkOrder): ApiResponse<List<WorkOrderBase>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl+"Services/AMS/WorkOrder/CreateFromParent")
            }
            setBody(request)
        }

        val _typeData =
            de.jensklingenberg.ktorfit.converter.TypeData.createTypeData(typeInfo =
                    io.ktor.util.reflect.TypeInfo(ApiResponse::class,
                    kotlin.reflect.typeOf<ApiResponse<List<WorkOrderBase>>>()))
        return _helper.suspendRequest(_typeData, _ext) as ApiResponse<List<WorkOrderBase>>
    }

    /**
     * Creates a Work Order from an existing Service Request.
     *
     * @param [request] A request for [createFromServiceRequest]
     * @return An [ApiResponse] where
     * [T] is [List]<[WorkOrderBase]>
     */
    override suspend
            fun createFromServiceRequest(request: CreateWOFromServiceRequest): ApiResponse<List<WorkOrderBase>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl+"Services/AMS/WorkOrder/CreateFromServiceRequest")
            }
            setBody(request)
        }

        val _typeData =
            de.jensklingenberg.ktorfit.converter.TypeData.createTypeData(typeInfo =
                    io.ktor.util.reflect.TypeInfo(ApiResponse::class,
                    kotlin.reflect.typeOf<ApiResponse<List<WorkOrderBase>>>()))
        return _helper.suspendRequest(_typeData, _ext) as ApiResponse<List<WorkOrderBase>>
    }

    /**
     * Gets the Custom Fields for a Work Order.
     *
     * @param [request] A request for [customFields]
     * @return A [CustomFieldsApiResponse]
     */
    override suspend fun customFields(request: CustomFieldsApiRequest): CustomFieldsApiResponse {
        // This response is also unwrapped, like commentsByWorkOrderIds, so the typeOf below must
        // name CustomFieldsApiResponse directly.
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl+"Services/AMS/WorkOrder/CustomFields")
            }
            setBody(request)
        }

        val _typeData =
            de.jensklingenberg.ktorfit.converter.TypeData.createTypeData(typeInfo =
                    io.ktor.util.reflect.TypeInfo(CustomFieldsApiResponse::class,
                    kotlin.reflect.typeOf<CustomFieldsApiResponse>()))
        return _helper.suspendRequest(_typeData, _ext) as CustomFieldsApiResponse
    }

    /**
     * Gets the Custom Field categories for Work Orders.
     *
     * @param [request] A request for [customFieldCategories]
     * @return An [ApiResponse] where
     * [T] is [List]<[CustFieldCategoryBase]>
     */
    override suspend
            fun customFieldCategories(request: CustomFieldCategoriesApiRequest):
            ApiResponse<List<CustFieldCategoryBase>> {
        // Categories come back inside ApiResponse, while customFields above returns its own
        // unwrapped model. The two must not be swapped when editing.
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl+"Services/AMS/WorkOrder/CustomFieldCategories")
            }
            setBody(request)
        }

        val _typeData =
            de.jensklingenberg.ktorfit.converter.TypeData.createTypeData(typeInfo =
                    io.ktor.util.reflect.TypeInfo(ApiResponse::class,
                    kotlin.reflect.typeOf<ApiResponse<List<CustFieldCategoryBase>>>()))
        return _helper.suspendRequest(_typeData, _ext) as ApiResponse<List<CustFieldCategoryBase>>
    }

    /**
     * Get Work Order Entity records.
     *
     * @param [request] A request for [entities]
     * @return An [ApiResponse] where
     * [T] is [List]<[WorkOrderEntity]>
     */
    override suspend fun entities(request: WorkOrderEntities): ApiResponse<List<WorkOrderEntity>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl+"Services/AMS/WorkOrder/Entities")
            }
            setBody(request)
        }

        val _typeData =
            de.jensklingenberg.ktorfit.converter.TypeData.createTypeData(typeInfo =
                    io.ktor.util.reflect.TypeInfo(ApiResponse::class,
                    kotlin.reflect.typeOf<ApiResponse<List<WorkOrderEntity>>>()))
        return _helper.suspendRequest(_typeData, _ext) as ApiResponse<List<WorkOrderEntity>>
    }

    /**
     * Get instructions from one or more work orders by their IDs.
     *
     * @param [request] A request for [instructionsByWorkOrderIds]
     * @return An [InstructionsByWorkOrderIdsApiResponse]
     */
    override suspend
            fun instructionsByWorkOrderIds(request: InstructionsByWorkOrderIdsApiRequest):
            InstructionsByWorkOrderIdsApiResponse {
        // This response is unwrapped as well, so there are three such endpoints in this class:
        // comments, custom fields and instructions.
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl+"Services/AMS/WorkOrder/InstructionsByWorkOrderIds")
            }
            setBody(request)
        }

        val _typeData =
            de.jensklingenberg.ktorfit.converter.TypeData.createTypeData(typeInfo =
                    io.ktor.util.reflect.TypeInfo(InstructionsByWorkOrderIdsApiResponse::class,
                    kotlin.reflect.typeOf<InstructionsByWorkOrderIdsApiResponse>()))
        return _helper.suspendRequest(_typeData, _ext) as InstructionsByWorkOrderIdsApiResponse
    }

    /**
     * Changes the location of a Work Order.
     *
     * @param [request] A request for [move]
     * @return An [ApiResponse] where
     * [T] is [GISPoint]
     */
    override suspend fun move(request: MoveWorkOrderApiRequest): ApiResponse<GISPoint> {
        // The result is a single GISPoint rather than the work order, so callers that need the
        // updated record must fetch it separately.
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl+"Services/AMS/WorkOrder/Move")
            }
            setBody(request)
        }

        val _typeData =
            de.jensklingenberg.ktorfit.converter.TypeData.createTypeData(typeInfo =
                    io.ktor.util.reflect.TypeInfo(ApiResponse::class, kotlin.reflect.typeOf<ApiResponse<GISPoint>>()))
        return _helper.suspendRequest(_typeData, _ext) as ApiResponse<GISPoint>
    }

    /**
     * Gets the Priority codes for Work Orders.
     *
     * @return An [ApiResponse] where
     * [T] is [List]<[CodeDesc]>
     */
    override suspend fun priorities(): ApiResponse<List<CodeDesc>> {
        // This endpoint has no setBody call, so the POST is sent with an empty body. The method
        // takes no parameters, and the lookup needs none.
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl+"Services/AMS/WorkOrder/Priorities")
            }
        }

        val _typeData =
            de.jensklingenberg.ktorfit.converter.TypeData.createTypeData(typeInfo =
                    io.ktor.util.reflect.TypeInfo(ApiResponse::class,
                    kotlin.reflect.typeOf<ApiResponse<List<CodeDesc>>>()))
        return _helper.suspendRequest(_typeData, _ext) as ApiResponse<List<CodeDesc>>
    }

    /**
     * Removes entities from a Work Order.
     *
     * @param [request] A request for [removeEntities]
     * @return An [ApiResponse] where
     * [T] is [List]<[String]>
     */
    override suspend fun removeEntities(request: PostWorkOrderEntity): ApiResponse<List<String>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                // The request type is PostWorkOrderEntity, not AddEntitiesApiRequest. The result
                // is a list of strings, not entity records.
                takeFrom(_ktorfit.baseUrl+"Services/AMS/WorkOrder/RemoveEntities")
            }
            setBody(request)
        }

        val _typeData =
            de.jensklingenberg.ktorfit.converter.TypeData.createTypeData(typeInfo =
                    io.ktor.util.reflect.TypeInfo(ApiResponse::class,
                    kotlin.reflect.typeOf<ApiResponse<List<String>>>()))
        return _helper.suspendRequest(_typeData, _ext) as ApiResponse<List<String>>
    }

    /**
     * Search for Work Orders ids based on criteria.
     *
     * @param [request] A request for [search]
     * @return An [ApiResponse] where
     * [T] is [List]<[String]>
     */
    override suspend fun search(request: SearchApiRequest): ApiResponse<List<String>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                // Only ID strings come back here. byIds is the endpoint in this class that returns
                // full WorkOrderBase records.
                takeFrom(_ktorfit.baseUrl+"Services/AMS/WorkOrder/Search")
            }
            setBody(request)
        }

        val _typeData =
            de.jensklingenberg.ktorfit.converter.TypeData.createTypeData(typeInfo =
                    io.ktor.util.reflect.TypeInfo(ApiResponse::class,
                    kotlin.reflect.typeOf<ApiResponse<List<String>>>()))
        return _helper.suspendRequest(_typeData, _ext) as ApiResponse<List<String>>
    }

    /**
     * Gets the statuses used for Work Orders.
     *
     * @return An [ApiResponse] where
     * [T] is [List]<[CodeDesc]>
     */
    override suspend fun statuses(): ApiResponse<List<CodeDesc>> {
        // Like priorities, this POST is sent without a body.
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl+"Services/AMS/WorkOrder/Statuses")
            }
        }

        val _typeData =
            de.jensklingenberg.ktorfit.converter.TypeData.createTypeData(typeInfo =
                    io.ktor.util.reflect.TypeInfo(ApiResponse::class,
                    kotlin.reflect.typeOf<ApiResponse<List<CodeDesc>>>()))
        return _helper.suspendRequest(_typeData, _ext) as ApiResponse<List<CodeDesc>>
    }

    /**
     * Modifies an existing Work Order with the given parameters.
     *
     * @param [request] A request for [update]
     * @return An [ApiResponse] where
     * [T] is [WorkOrderBase]
     */
    override suspend fun update(request: UpdateWorkOrder): ApiResponse<WorkOrderBase> {
        // Update returns one WorkOrderBase, while the create endpoints return a list. The typeOf
        // below must stay singular to match.
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl+"Services/AMS/WorkOrder/Update")
            }
            setBody(request)
        }

        val _typeData =
            de.jensklingenberg.ktorfit.converter.TypeData.createTypeData(typeInfo =
                    io.ktor.util.reflect.TypeInfo(ApiResponse::class, kotlin.reflect.typeOf<ApiResponse<WorkOrderBase>>()))
        return _helper.suspendRequest(_typeData, _ext) as ApiResponse<WorkOrderBase>
    }

    /**
     * Modifies an existing Work Order Entity record with the given parameters.
     *
     * @param [request] A request for [updateEntity]
     * @return An [ApiResponse] where
     * [T] is [WorkOrderEntity]
     */
    override suspend fun updateEntity(request: UpdateWorkOrderEntity): ApiResponse<WorkOrderEntity> {
        // The result is the single updated WorkOrderEntity, unlike addEntities, which returns a
        // list.
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl+"Services/AMS/WorkOrder/UpdateEntity")
            }
            setBody(request)
        }

        val _typeData =
            de.jensklingenberg.ktorfit.converter.TypeData.createTypeData(typeInfo =
                    io.ktor.util.reflect.TypeInfo(ApiResponse::class,
                    kotlin.reflect.typeOf<ApiResponse<WorkOrderEntity>>()))
        return _helper.suspendRequest(_typeData, _ext) as ApiResponse<WorkOrderEntity>
    }

    /**
     * Gets the Contracts for Work Orders.
     *
     * @return An [ApiResponse] where
     * [T] is [List]<[ContractBase]>
     */
    override suspend fun fetchContracts(): ApiResponse<List<ContractBase>> {
        // This is the only GET in this class. It carries no body and no query parameters.
        val _ext: HttpRequestBuilder.() -> Unit = {
            method = HttpMethod.parse("GET")
            url {
                // The last path segment is lowercase, unlike every other route here. URL paths may
                // be matched case-sensitively, so the casing should not be changed to match the
                // others.
                takeFrom(_ktorfit.baseUrl+"Services/AMS/WorkOrder/contracts")
            }
        }

        val _typeData =
            de.jensklingenberg.ktorfit.converter.TypeData.createTypeData(typeInfo =
                    io.ktor.util.reflect.TypeInfo(ApiResponse::class,
                    kotlin.reflect.typeOf<ApiResponse<List<ContractBase>>>()))
        return _helper.suspendRequest(_typeData, _ext) as ApiResponse<List<ContractBase>>
    }
}

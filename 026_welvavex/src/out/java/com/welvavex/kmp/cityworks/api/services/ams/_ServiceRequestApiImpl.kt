/*
 * Implements ServiceRequestApi by turning each call into one POST request to a fixed path under
 * Services/AMS/ServiceRequest, relative to the Ktorfit instance's base URL. Every method follows
 * the same steps. A builder lambda sets the method, the URL and, except in statuses, the request
 * object as body. A TypeData records the full generic return type. The shared converter helper
 * then runs the request and turns the response into that type. The class keeps no per-call state,
 * so its methods do not depend on one another or on call order.
 */
package com.welvavex.kmp.cityworks.api.services.ams

import com.welvavex.cityworks.api.models.servicerequest.CustomFieldCategoriesApiRequest
import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.CodeDesc
import com.welvavex.kmp.cityworks.api.models.CustFieldCategoryBase
import com.welvavex.kmp.cityworks.api.models.GISPoint
import com.welvavex.kmp.cityworks.api.models.ProblemNode
import com.welvavex.kmp.cityworks.api.models.RequestBase
import com.welvavex.kmp.cityworks.api.models.servicerequest.AddEntitiesApiRequest
import com.welvavex.kmp.cityworks.api.models.servicerequest.AddServiceRequestComments
import com.welvavex.kmp.cityworks.api.models.servicerequest.ByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.servicerequest.CommentsByRequestIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.servicerequest.CommentsByRequestIdsApiResponse
import com.welvavex.kmp.cityworks.api.models.servicerequest.CustomFieldsApiRequest
import com.welvavex.kmp.cityworks.api.models.servicerequest.CustomFieldsApiResponse
import com.welvavex.kmp.cityworks.api.models.servicerequest.MoveServiceRequestApiRequest
import com.welvavex.kmp.cityworks.api.models.servicerequest.SearchApiRequest
import com.welvavex.kmp.cityworks.api.models.servicerequest.create.CreateServiceRequest
import com.welvavex.kmp.cityworks.api.models.servicerequest.create.ProblemNodesApiRequest
import com.welvavex.kmp.cityworks.api.models.servicerequest.create.UpdateServiceRequest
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
 * The injected Ktorfit supplies the base URL read on every call and the converters used for
 * decoding; the class holds only it and the helper built from it.
 */
class _ServiceRequestApiImpl(private val _ktorfit: Ktorfit) : ServiceRequestApi {
    /**
     * Built once from _ktorfit so every method shares the same conversion setup; suspendRequest on
     * it runs the HTTP call and applies the converter chosen for the given TypeData.
     */
    private val _helper: KtorfitConverterHelper = KtorfitConverterHelper(_ktorfit)

    /**
     * Posts the comment payload and decodes the reply as an ApiResponse wrapping a String.
     */
    override suspend fun addComments(request: AddServiceRequestComments): ApiResponse<String> {
        // The lambda does not run here; the helper applies it to its own request builder when it
        // runs the request, so baseUrl is read at that moment.
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            url {
                // This is plain string concatenation, so baseUrl must end with a slash. A base of
                // "api/" yields "api/Services/AMS/ServiceRequest/AddComments", while "api" would
                // yield "apiServices/AMS/ServiceRequest/AddComments".
                takeFrom(_ktorfit.baseUrl + "Services/AMS/ServiceRequest/AddComments")
            }
            setBody(request)
        }
        // typeInfo is reified, so the String argument inside ApiResponse is kept and the converter
        // can decode the nested type instead of a raw ApiResponse.
        val _typeData: TypeData = TypeData.Companion.createTypeData(
            typeInfo = typeInfo<ApiResponse<String>>())
        // suspendRequest returns a nullable value; the !! turns a null result into a
        // NullPointerException rather than passing null through this non-null signature.
        return _helper.suspendRequest(_typeData, _ext)!!
    }

    /**
     * The declared result keeps List<WorkOrderEntity>, so each list element in the response is
     * decoded as a WorkOrderEntity.
     */
    override suspend fun addEntities(request: AddEntitiesApiRequest):
            ApiResponse<List<WorkOrderEntity>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/ServiceRequest/AddEntities")
            }
            setBody(request)
        }
        val _typeData: TypeData = TypeData.Companion.createTypeData(
            typeInfo = typeInfo<ApiResponse<List<WorkOrderEntity>>>())
        return _helper.suspendRequest(_typeData, _ext)!!
    }

    /**
     * Decodes the reply as an ApiResponse holding a list of RequestBase items, in the order the
     * response lists them.
     */
    override suspend fun byIds(request: ByIdsApiRequest): ApiResponse<List<RequestBase>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/ServiceRequest/ByIds")
            }
            setBody(request)
        }
        val _typeData: TypeData = TypeData.Companion.createTypeData(
            typeInfo = typeInfo<ApiResponse<List<RequestBase>>>())
        return _helper.suspendRequest(_typeData, _ext)!!
    }

    override suspend fun commentsByRequestIds(request: CommentsByRequestIdsApiRequest):
            CommentsByRequestIdsApiResponse {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl +
                        "Services/AMS/ServiceRequest/CommentsByRequestIds")
            }
            setBody(request)
        }
        val _typeData: TypeData = TypeData.Companion.createTypeData(
            typeInfo = typeInfo<CommentsByRequestIdsApiResponse>())
        return _helper.suspendRequest(_typeData, _ext)!!
    }

    /**
     * Takes the same CreateServiceRequest as create but posts to CreateFromEntities and expects a
     * list of RequestBase rather than a single one.
     */
    override suspend fun createFromEntities(request: CreateServiceRequest):
            ApiResponse<List<RequestBase>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl +
                        "Services/AMS/ServiceRequest/CreateFromEntities")
            }
            setBody(request)
        }
        val _typeData: TypeData = TypeData.Companion.createTypeData(
            typeInfo = typeInfo<ApiResponse<List<RequestBase>>>())
        return _helper.suspendRequest(_typeData, _ext)!!
    }

    /**
     * Shares its body type with createFromEntities; only the path and the single RequestBase
     * result differ.
     */
    override suspend fun create(request: CreateServiceRequest): ApiResponse<RequestBase> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/ServiceRequest/Create")
            }
            setBody(request)
        }
        val _typeData: TypeData = TypeData.Companion.createTypeData(
            typeInfo = typeInfo<ApiResponse<RequestBase>>())
        return _helper.suspendRequest(_typeData, _ext)!!
    }

    /**
     * Decodes the reply as an ApiResponse wrapping a list of CustFieldCategoryBase.
     */
    override suspend fun customFieldCategories(request: CustomFieldCategoriesApiRequest):
            ApiResponse<List<CustFieldCategoryBase>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl +
                        "Services/AMS/ServiceRequest/CustomFieldCategories")
            }
            setBody(request)
        }
        val _typeData: TypeData = TypeData.Companion.createTypeData(
            typeInfo = typeInfo<ApiResponse<List<CustFieldCategoryBase>>>())
        return _helper.suspendRequest(_typeData, _ext)!!
    }

    /**
     * Like commentsByRequestIds, this returns its own response type rather than an ApiResponse
     * wrapper.
     */
    override suspend fun customFields(request: CustomFieldsApiRequest):
            CustomFieldsApiResponse {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/ServiceRequest/CustomFields")
            }
            setBody(request)
        }
        val _typeData: TypeData = TypeData.Companion.createTypeData(
            typeInfo = typeInfo<CustomFieldsApiResponse>())
        return _helper.suspendRequest(_typeData, _ext)!!
    }

    /**
     * The result is a list of Int values inside ApiResponse, not full request objects as in byIds.
     */
    override suspend fun search(request: SearchApiRequest): ApiResponse<List<Int>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/ServiceRequest/Search")
            }
            setBody(request)
        }
        val _typeData: TypeData = TypeData.Companion.createTypeData(
            typeInfo = typeInfo<ApiResponse<List<Int>>>())
        return _helper.suspendRequest(_typeData, _ext)!!
    }

    /**
     * Takes no argument, and the builder below never calls setBody, so this POST is sent with no
     * body.
     */
    override suspend fun statuses(): ApiResponse<List<CodeDesc>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            url {
                // The same trailing-slash rule on baseUrl applies here as for every other path in
                // this class.
                takeFrom(_ktorfit.baseUrl + "Services/AMS/ServiceRequest/Statuses")
            }
        }
        val _typeData: TypeData = TypeData.Companion.createTypeData(
            typeInfo = typeInfo<ApiResponse<List<CodeDesc>>>())
        return _helper.suspendRequest(_typeData, _ext)!!
    }

    /**
     * Posts an UpdateServiceRequest and decodes a single RequestBase, like create.
     */
    override suspend fun update(request: UpdateServiceRequest): ApiResponse<RequestBase> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/ServiceRequest/Update")
            }
            setBody(request)
        }
        val _typeData: TypeData = TypeData.Companion.createTypeData(
            typeInfo = typeInfo<ApiResponse<RequestBase>>())
        return _helper.suspendRequest(_typeData, _ext)!!
    }

    /**
     * Decodes the reply as an ApiResponse wrapping a list of ProblemNode.
     */
    override suspend fun problemNodes(request: ProblemNodesApiRequest):
            ApiResponse<List<ProblemNode>> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/ServiceRequest/ProblemNodes")
            }
            setBody(request)
        }
        val _typeData: TypeData = TypeData.Companion.createTypeData(
            typeInfo = typeInfo<ApiResponse<List<ProblemNode>>>())
        return _helper.suspendRequest(_typeData, _ext)!!
    }

    /**
     * Posts the move payload and decodes the reply as a GISPoint inside ApiResponse.
     */
    override suspend fun move(request: MoveServiceRequestApiRequest): ApiResponse<GISPoint> {
        val _ext: HttpRequestBuilder.() -> Unit = {
            this.method = HttpMethod.parse("POST")
            url {
                takeFrom(_ktorfit.baseUrl + "Services/AMS/ServiceRequest/Move")
            }
            setBody(request)
        }
        val _typeData: TypeData = TypeData.Companion.createTypeData(
            typeInfo = typeInfo<ApiResponse<GISPoint>>())
        // As in every method here, a null from the helper raises a NullPointerException instead of
        // being returned.
        return _helper.suspendRequest(_typeData, _ext)!!
    }
}

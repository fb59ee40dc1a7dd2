/*
 * Declares a Ktorfit client for the ServiceRequest service, where each suspend method POSTs its
 * @Body object to a path under Services/AMS/ServiceRequest and suspends until the reply is
 * decoded. Most replies come wrapped in ApiResponse, but commentsByRequestIds and customFields
 * decode straight into their own response types. The methods share no state and can be called in
 * any order, and Ktorfit supplies the host and the implementation.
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

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

interface ServiceRequestApi {

    @POST("Services/AMS/ServiceRequest/AddComments")
    suspend fun addComments(@Body request: AddServiceRequestComments): ApiResponse<String>

    @POST("Services/AMS/ServiceRequest/AddEntities")
    suspend fun addEntities(@Body request: AddEntitiesApiRequest): ApiResponse<List<WorkOrderEntity>>

    @POST("Services/AMS/ServiceRequest/ByIds")
    suspend fun byIds(@Body request: ByIdsApiRequest): ApiResponse<List<RequestBase>>

    @POST("Services/AMS/ServiceRequest/CommentsByRequestIds")
    suspend fun commentsByRequestIds(@Body request: CommentsByRequestIdsApiRequest): CommentsByRequestIdsApiResponse

    /**
     * Takes the same CreateServiceRequest body as create below, but expects a list of RequestBase
     * back where create expects a single one.
     */
    @POST("Services/AMS/ServiceRequest/CreateFromEntities")
    suspend fun createFromEntities(@Body request: CreateServiceRequest): ApiResponse<List<RequestBase>>

    @POST("Services/AMS/ServiceRequest/Create")
    suspend fun create(@Body request: CreateServiceRequest): ApiResponse<RequestBase>

    @POST("Services/AMS/ServiceRequest/CustomFieldCategories")
    suspend fun customFieldCategories(@Body request: CustomFieldCategoriesApiRequest): ApiResponse<List<CustFieldCategoryBase>>

    @POST("Services/AMS/ServiceRequest/CustomFields")
    suspend fun customFields(@Body request: CustomFieldsApiRequest): CustomFieldsApiResponse

    @POST("Services/AMS/ServiceRequest/Search")
    suspend fun search(@Body request: SearchApiRequest): ApiResponse<List<@JvmSuppressWildcards Int>>

    @POST("Services/AMS/ServiceRequest/Statuses")
    suspend fun statuses(): ApiResponse<List<CodeDesc>>

    /**
     * Like create, this expects a single RequestBase back in the ApiResponse.
     */
    @POST("Services/AMS/ServiceRequest/Update")
    suspend fun update(@Body request: UpdateServiceRequest): ApiResponse<RequestBase>

    @POST("Services/AMS/ServiceRequest/ProblemNodes")
    suspend fun problemNodes(@Body request: ProblemNodesApiRequest): ApiResponse<List<ProblemNode>>

    /**
     * The GISPoint inside ApiResponse is nullable, so callers must handle a reply that carries no
     * point.
     */
    @POST("Services/AMS/ServiceRequest/Move")
    suspend fun move(@Body request: MoveServiceRequestApiRequest): ApiResponse<GISPoint?>

    companion object {
        // The endpoint paths above are written out in full rather than built from this value, so
        // changing it moves no request.
        const val BASE_URL = "Services/AMS/ServiceRequest"
    }
}

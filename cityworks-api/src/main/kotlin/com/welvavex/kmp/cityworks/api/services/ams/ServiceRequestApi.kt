/*
 * Declares the Ktorfit client for service request endpoints under one path prefix. Ktorfit
 * generates the implementation: each suspend method posts its @Body argument and decodes the reply
 * into the declared type. Most calls return an ApiResponse wrapper. commentsByRequestIds and
 * customFields instead decode straight into their own response types. Creation, update, search,
 * status lookup, entity attachment, comments, custom fields, problem nodes and relocation each map
 * to one endpoint.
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
import com.welvavex.kmp.cityworks.api.models.servicerequest.RemoveServiceRequestEntityPayload
import com.welvavex.kmp.cityworks.api.models.servicerequest.SearchApiRequest
import com.welvavex.kmp.cityworks.api.models.servicerequest.create.CreateServiceRequest
import com.welvavex.kmp.cityworks.api.models.servicerequest.create.ProblemNodesApiRequest
import com.welvavex.kmp.cityworks.api.models.servicerequest.create.UpdateServiceRequest
import com.welvavex.kmp.cityworks.api.models.workorder.entities.WorkOrderEntity

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

interface ServiceRequestApi {

    /**
     * The only result is an ApiResponse carrying a String, not the stored comment records.
     */
    @POST(BASE_URL + "/AddComments")
    suspend fun addComments(@Body request: AddServiceRequestComments): ApiResponse<String>

    @POST(BASE_URL + "/AddEntities")
    suspend fun addEntities(@Body request: AddEntitiesApiRequest): ApiResponse<List<WorkOrderEntity>>

    /**
     * Returns a list of String values rather than the remaining entities.
     */
    @POST(BASE_URL + "/RemoveEntities")
    suspend fun removeEntities(@Body request: RemoveServiceRequestEntityPayload): ApiResponse<List<String>>

    @POST(BASE_URL + "/ByIds")
    suspend fun byIds(@Body request: ByIdsApiRequest): ApiResponse<List<RequestBase>>

    /**
     * Returns CommentsByRequestIdsApiResponse directly, not inside ApiResponse, so any envelope
     * fields must be read from that type. customFields follows the same pattern.
     */
    @POST(BASE_URL + "/CommentsByRequestIds")
    suspend fun commentsByRequestIds(@Body request: CommentsByRequestIdsApiRequest): CommentsByRequestIdsApiResponse

    /**
     * Sends the same CreateServiceRequest body type as create but decodes a list of RequestBase,
     * whereas create yields a single RequestBase.
     */
    @POST(BASE_URL + "/CreateFromEntities")
    suspend fun createFromEntities(@Body request: CreateServiceRequest): ApiResponse<List<RequestBase>>

    @POST(BASE_URL + "/Create")
    suspend fun create(@Body request: CreateServiceRequest): ApiResponse<RequestBase>

    @POST(BASE_URL + "/CustomFieldCategories")
    suspend fun customFieldCategories(
        @Body request: CustomFieldCategoriesApiRequest
    ): ApiResponse<List<CustFieldCategoryBase>>

    @POST(BASE_URL + "/CustomFields")
    suspend fun customFields(@Body request: CustomFieldsApiRequest): CustomFieldsApiResponse

    /**
     * Returns bare Int values rather than RequestBase records.
     */
    @POST(BASE_URL + "/Search")
    suspend fun search(@Body request: SearchApiRequest): ApiResponse<List<Int>>

    @POST(BASE_URL + "/Statuses")
    suspend fun statuses(): ApiResponse<List<CodeDesc>>

    @POST(BASE_URL + "/Update")
    suspend fun update(@Body request: UpdateServiceRequest): ApiResponse<RequestBase>

    /**
     * Returns a list of ProblemNode values for the criteria in ProblemNodesApiRequest.
     */
    @POST(BASE_URL + "/ProblemNodes")
    suspend fun problemNodes(@Body request: ProblemNodesApiRequest): ApiResponse<List<ProblemNode>>

    /**
     * Returns a GISPoint rather than the updated request.
     */
    @POST(BASE_URL + "/Move")
    suspend fun move(@Body request: MoveServiceRequestApiRequest): ApiResponse<GISPoint>

    companion object {
        // This prefix has no leading slash, so paths resolve relative to the Ktorfit base URL. All
        // endpoints above are built from it at compile time.
        const val BASE_URL = "Services/AMS/ServiceRequest"
    }
}

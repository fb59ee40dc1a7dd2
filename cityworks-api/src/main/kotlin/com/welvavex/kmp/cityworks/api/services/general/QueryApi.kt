package com.welvavex.kmp.cityworks.api.services.general

import com.welvavex.kmp.cityworks.api.ApiResponse
import com.welvavex.kmp.cityworks.api.models.query.ByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.query.CaseQueryApiRequest
import com.welvavex.kmp.cityworks.api.models.query.CaseQueryResult
import com.welvavex.kmp.cityworks.api.models.query.CaseTaskQueryApiRequest
import com.welvavex.kmp.cityworks.api.models.query.CaseUserQueryByIdApiRequest
import com.welvavex.kmp.cityworks.api.models.query.CaseUserQueryResult
import com.welvavex.kmp.cityworks.api.models.query.CaseViolationQueryApiRequest
import com.welvavex.kmp.cityworks.api.models.query.InspectionQueryApiRequest
import com.welvavex.kmp.cityworks.api.models.query.InspectionQueryResult
import com.welvavex.kmp.cityworks.api.models.query.InspectionUserQueryByIdRequest
import com.welvavex.kmp.cityworks.api.models.query.InspectionUserQueryResult
import com.welvavex.kmp.cityworks.api.models.query.QueryResult
import com.welvavex.kmp.cityworks.api.models.query.SavedQueriesApiRequest
import com.welvavex.kmp.cityworks.api.models.query.SavedQuery
import com.welvavex.kmp.cityworks.api.models.query.ServiceRequestQueryApiRequest
import com.welvavex.kmp.cityworks.api.models.query.ServiceRequestQueryResult
import com.welvavex.kmp.cityworks.api.models.query.ServiceRequestUserQueryByIdRequest
import com.welvavex.kmp.cityworks.api.models.query.ServiceRequestUserQueryResult
import com.welvavex.kmp.cityworks.api.models.query.WorkOrderQueryApiRequest
import com.welvavex.kmp.cityworks.api.models.query.WorkOrderQueryResult
import com.welvavex.kmp.cityworks.api.models.query.WorkOrderUserQueryResult
import com.welvavex.kmp.cityworks.api.models.query.WorkorderUserQueryByIdRequest
import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.POST

/**
 * API interface for general service Query methods.
 */
interface QueryApi {
    /**
     * Retrieve the query list for this user.
     *
     * @return The API response containing a list of query strings, or an error if the request failed.
     */
    @POST("${BASE_URL}/QueryTypes")
    suspend fun queryTypes(): ApiResponse<List<String>>

    // region Query

    /**
     * Run a case query.
     *
     * @param request The case query request object containing the query parameters.
     * @return The API response containing the query result, or an error if the request failed.
     */
    @POST("${BASE_URL}/Query")
    suspend fun query(@Body request: CaseQueryApiRequest): ApiResponse<QueryResult<CaseQueryResult>>

    /**
     * Run a case query.
     *
     * @param request The case task query request object containing the query parameters.
     * @return The API response containing the query result, or an error if the request failed.
     */
    @POST("${BASE_URL}/Query")
    suspend fun query(@Body request: CaseTaskQueryApiRequest): ApiResponse<QueryResult<CaseQueryResult>>

    /**
     * Run a case query.
     *
     * @param request The case violation query request object containing the query parameters.
     * @return The API response containing the query result, or an error if the request failed.
     */
    @POST("${BASE_URL}/Query")
    suspend fun query(@Body request: CaseViolationQueryApiRequest): ApiResponse<QueryResult<CaseQueryResult>>

    /**
     * Run an inspection query.
     *
     * @param request The inspection query request object containing the query parameters.
     * @return The API response containing the query result, or an error if the request failed.
     */
    @POST("${BASE_URL}/Query")
    suspend fun query(@Body request: InspectionQueryApiRequest): ApiResponse<QueryResult<InspectionQueryResult>>

    /**
     * Run a work order query.
     *
     * @param request The work order query request object containing the query parameters.
     * @return The API response containing the query result, or an error if the request failed.
     */
    @POST("${BASE_URL}/Query")
    suspend fun query(@Body request: WorkOrderQueryApiRequest): ApiResponse<QueryResult<WorkOrderQueryResult>>

    /**
     * Run a service request query.
     *
     * @param request The service request query request object containing the query parameters.
     * @return The API response containing the query result, or an error if the request failed.
     */
    @POST("${BASE_URL}/Query")
    suspend fun query(@Body request: ServiceRequestQueryApiRequest): ApiResponse<QueryResult<ServiceRequestQueryResult>>

    // endregion

    // region Query Run by id

    /**
     * Run a case query by ID.
     *
     * @param request The case user query by ID request object containing the query ID and parameters.
     * @return The API response containing the query result, or an error if the request failed.
     */
    @POST("${BASE_URL}/RunById")
    suspend fun queryRunById(@Body request: CaseUserQueryByIdApiRequest): ApiResponse<QueryResult<CaseUserQueryResult>>

    /**
     * Run an inspection query by ID.
     *
     * @param request The inspection user query by ID request object containing the query ID and parameters.
     * @return The API response containing the query result, or an error if the request failed.
     */
    @POST("${BASE_URL}/RunById")
    suspend fun queryRunById(@Body request: InspectionUserQueryByIdRequest): ApiResponse<QueryResult<InspectionUserQueryResult>>

    /**
     * Run a work order query by ID.
     *
     * @param request The workorder user query by ID request object containing the query ID and parameters.
     * @return The API response containing the query result, or an error if the request failed.
     */
    @POST("${BASE_URL}/RunById")
    suspend fun queryRunById(@Body request: WorkorderUserQueryByIdRequest): ApiResponse<QueryResult<WorkOrderUserQueryResult>>

    /**
     * Run a service request query by ID.
     *
     * @param request The service request user query by ID request object containing the query ID and parameters.
     * @return The API response containing the query result, or an error if the request failed.
     */
    @POST("${BASE_URL}/RunById")
    suspend fun queryRunById(@Body request: ServiceRequestUserQueryByIdRequest): ApiResponse<QueryResult<ServiceRequestUserQueryResult>>

    // endregion

    /**
     * Retrieve the saved query list for this user.
     *
     * @param request The request object containing the query type.
     * @return The API response containing a list of saved queries, or an error if the request failed.
     */
    @POST("${BASE_URL}/SavedQueries")
    suspend fun savedQueries(@Body request: SavedQueriesApiRequest): ApiResponse<List<SavedQuery>>

    /**
     * Retrieve the query list for this list of query ids.
     *
     * @param request The request object containing the query ids.
     * @return The API response containing a list of saved queries, or an error if the request failed.
     */
    @POST("${BASE_URL}/ByIds")
    suspend fun byIds(@Body request: ByIdsApiRequest): ApiResponse<List<SavedQuery>>

    /**
     * This prefix is read inside every endpoint annotation, so it must remain a compile-time
     * const. It covers thirteen methods on five paths: QueryTypes, Query, RunById, SavedQueries
     * and ByIds. The six query overloads all post to the same Query path, and the four
     * queryRunById overloads all post to RunById. For those calls, the URL is identical and only
     * the serialized request body differs. The result type each call is parsed into is fixed on
     * the client by which request class is passed. All three case request types share
     * CaseQueryResult. Inspection, work order and service request each map to their own result
     * type. A new request type for either path needs its own overload and matching result type.
     * Renaming this prefix or either shared path changes every overload together.
     */
    companion object {
        const val BASE_URL = "Services/General/Query"
    }
}

package com.welvavex.kmp.cityworks.api.models.query

import kotlinx.serialization.Serializable

/**
 *         * @param queryId  The query identifier used to access a specific configured query.
 *         * @param responseFields Indicates which fields are requested in the response. This should be a JSON string formatted as a projection (similar to SQL Server):
 *         * `{"FieldName1":true, "FieldName2":true}`. '*' can be used as the fieldName for all. To show only the query name, use
 *         * <code>responseFields={"*":true}</code>.
 *         * @param sortDescending Indicates whether the sorting direction will be reversed from the query default (ascending).
 *         * @param sortField Requested field on which results are to be sorted.
 *         * @param page  Requested page of results.
 *         * @param pageSize  Maximum number of results to be returned per page.
 *
 */
@Serializable
data class InspectionUserQueryByIdRequest(
    val queryId: Int? = null,
    val responseFields: String? = null,
    val sortDescending: Boolean? = null,
    val sortField: String? = null,
    val page: Int? = null,
    val pageSize: Int? = null
)

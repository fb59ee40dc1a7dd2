package com.welvavex.kmp.cityworks.api.models.query

import kotlinx.serialization.Serializable

/**
 * Serializable parameters for an inspection query request. Every field is nullable and defaults to
 * null, so callers set only the filter, sort and paging options they need.
 */
@Serializable
data class InspectionQueryApiRequest(
    /**
     * The filter statement.
     */
    var queryValue: String? = null,

    /**
     * The variables used for executing the query.
     */
    var variables: String? = null,

    /**
     * Orders the list by the provided field property name.
     */
    var sortField: String? = null,

    /**
     * The direction to sort on the provided sort field.
     */
    var sortDescending: Boolean? = null,

    /**
     * The page to display.
     */
    var page: Int? = null,

    /**
     * The number of records to display.
     */
    var pageSize: Int? = null,

    /**
     * The fields to include in the response data.
     */
    var responseFields: String? = null,
)

package com.welvavex.kmp.cityworks.api.models.query

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so an empty request can be built and decoded keys may be missing;
 * responseFields starts empty, never null, and stays mutable.
 */
@Serializable
data class CaseViolationQueryApiRequest(
    /**
     * The query to run.
     */
    var queryValue: String? = null,

    /**
     * Value set for parameterized query data.
     */
    var variables: String? = null,

    /**
     * Field by which to sort the returned data.
     */
    var sortField: String? = null,

    /**
     * The specified sort field should be sorted in descending order.
     */
    var sortDescending: Boolean? = null,

    /**
     * The specified starting page.
     */
    var page: Int? = null,

    /**
     * The maximum results page size.
     */
    var pageSize: Int? = null,

    /**
     * The fields to be returned in the response.
     */
    val responseFields: HashMap<String, Boolean> = hashMapOf()
)

/*
 * Carries a work order query's text, variables, sorting, paging and response-field settings, all
 * nullable and defaulting to null, in a form kotlinx.serialization can encode and decode.
 */
package com.welvavex.kmp.cityworks.api.models.query

import kotlinx.serialization.Serializable

@Serializable
data class WorkOrderQueryApiRequest(
    var queryValue: String? = null,
    var variables: String? = null,
    var sortField: String? = null,
    var sortDescending: Boolean? = null,
    var page: Int? = null,
    var pageSize: Int? = null,
    var responseFields: String? = null
)

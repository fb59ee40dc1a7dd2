package com.welvavex.kmp.cityworks.api.models.query

import kotlinx.serialization.Serializable

/**
 * Data class representing the request body for querying case tasks by objects
 * @property queryValue The query value of an intersecting object types
 * @property variables Query variables
 * @property sortField Sort field
 * @property sortDescending Controls the order of sorting
 * @property page The page number to return
 * @property pageSize The number of results to return per page
 * @property responseFields Specifies the fields that are returned
 */
@Serializable
data class CaseTaskQueryApiRequest(
    var queryValue: String? = null,
    var variables: String? = null,
    var sortField: String? = null,
    var sortDescending: Boolean? = null,
    var page: Int? = null,
    var pageSize: Int? = null,
    val responseFields: HashMap<String, Boolean> = HashMap()
)

/*
 * Serializable request holding optional flags and query-type filters, each defaulting to null.
 */
package com.welvavex.kmp.cityworks.api.models.query

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * includeQuery and createdOnly lack SerialName, so they keep their camelCase property names as
 * keys.
 */
@Serializable
data class SavedQueriesApiRequest(
    var includeQuery: Boolean? = null,
    var createdOnly: Boolean? = null,
    @SerialName("GisHasWorkManagementFilter")
    var gisHasWorkManagementFilter: Boolean? = null,
    @SerialName("QueryTypes")
    val queryTypes: List<String>? = null,
    @SerialName("VisibleToMobile")
    val visibleToMobile: Boolean? = null,
)

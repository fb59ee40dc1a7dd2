package com.welvavex.kmp.cityworks.api.models.query

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A saved query (QueryApi.savedQueries, byIds).
 */
@Serializable
data class SavedQuery(
    @SerialName("QueryId")
    var queryId: Int? = null,
    @SerialName("QueryName")
    var queryName: String? = null,
    @SerialName("QueryType")
    var queryType: String? = null,
    @SerialName("Description")
    var description: String? = null,
    @SerialName("CreatedBySid")
    var createdBySid: Int? = null,
    @SerialName("VisibleToMobile")
    var visibleToMobile: Boolean? = null,
    @SerialName("Query")
    var query: String? = null,
)

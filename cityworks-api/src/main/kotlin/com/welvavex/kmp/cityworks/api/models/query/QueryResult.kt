package com.welvavex.kmp.cityworks.api.models.query

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Generic query result container.
 */
@Serializable
data class QueryResult<T>(
    @SerialName("HasMore") val hasMore: Boolean? = null,
    @SerialName("Page") val page: Int? = null,
    @SerialName("Results") val results: List<T>? = null,
    @SerialName("TotalRecordCount") val totalRecordCount: Long? = null,
)

/*
 * Holds optional flags for requesting saved queries, serialized with kotlinx.serialization.
 */
package com.welvavex.kmp.cityworks.api.models.query

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only visibleToMobile gets a custom serial name; the other fields serialize under their property
 * names.
 */
@Serializable
data class SavedQueriesApiRequest(
    var includeQuery: Boolean? = null,
    var createdOnly: Boolean? = null,

    @SerialName("VisibleToMobile")
    val visibleToMobile: Boolean? = null,
) {
}

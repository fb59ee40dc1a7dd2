/*
 * Serializable request holding optional query ids and an include-query flag; both fields default
 * to null.
 */
package com.welvavex.kmp.cityworks.api.models.query

import kotlinx.serialization.Serializable

@Serializable
data class ByIdsApiRequest(
    var includeQuery: Boolean? = null,
    var queryIds: List<Int>? = null
)

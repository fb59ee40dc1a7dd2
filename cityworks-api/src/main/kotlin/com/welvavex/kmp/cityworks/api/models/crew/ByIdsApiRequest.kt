/*
 * Serializable request holding an optional list of crew ids, null unless given.
 */
package com.welvavex.kmp.cityworks.api.models.crew

import kotlinx.serialization.Serializable

@Serializable
data class ByIdsApiRequest(
    val crewIds: List<Int>? = null,
)

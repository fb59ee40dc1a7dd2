package com.welvavex.kmp.cityworks.api.models.crew

import kotlinx.serialization.Serializable

/**
 * Request body for material lookups.
 * @property crewIds list of crew Ids
 */
@Serializable
data class MaterialApiRequest(
    val crewIds: List<Int>? = null
)

/*
 * Serializable request body that holds an optional list of crew ids, which is null unless set.
 */
package com.welvavex.kmp.cityworks.api.models.crew

import kotlinx.serialization.Serializable

@Serializable
data class MaterialApiRequest(
    val crewIds: List<Int>? = null
)

/*
 * Serializable request that carries an optional list of crew IDs, null by default.
 */
package com.welvavex.kmp.cityworks.api.models.crew

import kotlinx.serialization.Serializable

@Serializable
data class EquipmentApiRequest(
    val crewIds: List<Int>? = null
)

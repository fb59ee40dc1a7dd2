/*
 * Serializable request holding a nullable, reassignable list of integer equipmentSids, null by
 * default.
 */
package com.welvavex.kmp.cityworks.api.models.equipment

import kotlinx.serialization.Serializable

@Serializable
data class ByIdsApiRequest(
    var equipmentSids: List<Int>? = null
)

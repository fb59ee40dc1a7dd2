/*
 * Serializable request that holds one inspection id, a list of ids, or both, each null by default.
 */
package com.welvavex.kmp.cityworks.api.models.inspection

import kotlinx.serialization.Serializable

@Serializable
data class QuestionsApiRequest(
    var inspectionId: Int? = null,
    var inspectionIds: List<Int>? = null,
)

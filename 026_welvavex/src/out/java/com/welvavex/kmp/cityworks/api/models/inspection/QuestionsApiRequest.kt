/*
 * Serializable request holding one inspection id or a list of ids, both optional.
 */
package com.welvavex.kmp.cityworks.api.models.inspection

import kotlinx.serialization.Serializable

@Serializable
data class QuestionsApiRequest(
    var inspectionId: Int? = null,
    var inspectionIds: List<Int>? = null
)

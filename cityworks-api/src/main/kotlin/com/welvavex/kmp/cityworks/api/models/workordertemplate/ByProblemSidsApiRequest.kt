package com.welvavex.kmp.cityworks.api.models.workordertemplate

import kotlinx.serialization.Serializable

/**
 * Asks for the work order templates of the given problem codes.
 */
@Serializable
data class ByProblemSidsApiRequest(
    var problemSids: List<Int>? = null,
)

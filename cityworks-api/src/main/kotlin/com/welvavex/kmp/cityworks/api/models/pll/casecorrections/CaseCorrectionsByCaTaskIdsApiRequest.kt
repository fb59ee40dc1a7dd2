package com.welvavex.kmp.cityworks.api.models.pll.casecorrections

import kotlinx.serialization.Serializable

/**
 * Can be constructed with no arguments, since caTaskIds defaults to null.
 */
@Serializable
data class CaseCorrectionsByCaTaskIdsApiRequest(
    /**
     * A list of case task IDs to look up corrections for.
     */
    var caTaskIds: List<Long>? = null
)

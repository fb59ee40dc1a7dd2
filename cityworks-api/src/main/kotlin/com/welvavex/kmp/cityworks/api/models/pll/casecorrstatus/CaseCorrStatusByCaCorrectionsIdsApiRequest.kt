package com.welvavex.kmp.cityworks.api.models.pll.casecorrstatus

import kotlinx.serialization.Serializable

/**
 * Asks for the statuses of the given case corrections.
 */
@Serializable
data class CaseCorrStatusByCaCorrectionsIdsApiRequest(
    var caCorrectionsIds: List<Long>? = null,
)

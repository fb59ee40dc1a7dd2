package com.welvavex.kmp.cityworks.api.models.pll.casetaskresults

import kotlinx.serialization.Serializable

/**
 * Asks for the results of the given case tasks.
 */
@Serializable
data class CaseTaskResultsByCaTaskIdsApiRequest(
    var caTaskIds: List<Long>? = null,
)

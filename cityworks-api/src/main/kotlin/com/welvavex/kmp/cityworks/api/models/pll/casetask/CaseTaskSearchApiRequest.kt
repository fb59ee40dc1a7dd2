package com.welvavex.kmp.cityworks.api.models.pll.casetask

import kotlinx.serialization.Serializable

/**
 * Every filter is optional and defaults to null, so this can be built with no arguments.
 */
@Serializable
data class CaseTaskSearchApiRequest (
    // User the CaseTask records are assigned to
    var responsibleUserId: Int? = null,

    // Filter on CaseTask availability
    var taskAvailable: Boolean? = null,

    // Filter on CaseTask completion
    var taskComplete: Boolean? = null,

    // CaseTask type to filter on
    var taskType: String? = null,
)

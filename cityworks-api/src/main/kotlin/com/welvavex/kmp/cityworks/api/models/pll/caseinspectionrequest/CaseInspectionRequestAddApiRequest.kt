package com.welvavex.kmp.cityworks.api.models.pll.caseinspectionrequest

import kotlinx.serialization.Serializable

/**
 * Adds an inspection request to a case task.
 */
@Serializable
data class CaseInspectionRequestAddApiRequest(
    var caTaskId: Long? = null,
    var requestDate: String? = null,
    var comments: String? = null,
)

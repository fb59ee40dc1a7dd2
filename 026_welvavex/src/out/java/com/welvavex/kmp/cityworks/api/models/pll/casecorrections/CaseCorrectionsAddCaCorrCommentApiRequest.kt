package com.welvavex.kmp.cityworks.api.models.pll.casecorrections

import kotlinx.serialization.Serializable

/**
 * Only the two IDs are required; commentText defaults to null when omitted.
 */
@Serializable
data class CaseCorrectionsAddCaCorrCommentApiRequest(
    var caObjectId: Long,
    // The ID of the CACorrections record to add the comment to.
    var caCorrectionsId: Long,
    // The comment text to add to the CACorrections record.
    var commentText: String? = null
)

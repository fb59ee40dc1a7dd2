/*
 * Carries two required Long ids plus optional comment text and parent comment id, serializable
 * through kotlinx.serialization.
 */
package com.welvavex.kmp.cityworks.api.models.pll.casecorrections

import kotlinx.serialization.Serializable

/**
 * Both ids have no defaults, so decoding fails when either is missing; the nullable fields default
 * to null.
 */
@Serializable
data class CaseCorrectionsAddCaCorrCommentApiRequest(
    var caObjectId: Long,
    var caCorrectionsId: Long,

    var commentText: String? = null,
    var parentCommentId: Long? = null,
)

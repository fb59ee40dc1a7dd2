package com.welvavex.kmp.cityworks.api.models.pll.casetaskcomments

import kotlinx.serialization.Serializable

/**
 * Wrapper for array of case task IDs
 */
@Serializable
data class CaseTaskCommentsByCaTaskIdsApiRequest(
    var caTaskIds: List<Long>,
)

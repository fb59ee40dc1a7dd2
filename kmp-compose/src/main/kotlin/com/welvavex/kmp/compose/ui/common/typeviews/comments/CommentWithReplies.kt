/*
 * Holds one comment's attribute map together with a list of attribute maps for its replies.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.comments

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

data class CommentWithReplies(
    val comment: Map<String, AttributeUiState>,
    val replies: List<Map<String, AttributeUiState>>,
)

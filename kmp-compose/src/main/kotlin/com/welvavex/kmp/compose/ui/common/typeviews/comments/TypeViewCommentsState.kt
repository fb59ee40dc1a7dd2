/*
 * Holds the comments view's editor state as an immutable value, which callers change through copy.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.comments

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

/**
 * The defaults describe a hidden editor with no attributes and index -1.
 */
data class TypeViewCommentsState(
    val columnName: String = "",
    val editorAttributes: Map<String, AttributeUiState>? = null,
    val editorEditingEnabled: Boolean = true,
    val editorIndex: Int = -1,
    val editorVisible: Boolean = false,
    val parentCommentAuthorName: String? = null
)

/*
 * UI events for adding, cancelling or saving a comment, with privacy and initialId.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

sealed class CommentsEvents {
    data object AddComment : CommentsEvents()

    data object CancelAddComment : CommentsEvents()

    data class SaveComment(
        val isPrivate: Boolean,
        val commentText: String,
        val initialId: Long,
    ) : CommentsEvents()
}

/*
 * Events for a comments field: starting or cancelling an add, or saving text with its public flag.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

sealed class FieldTypeCommentsEvents {
    data class SaveComment(val isPublic: Boolean, val commentText: String) :
        FieldTypeCommentsEvents()

    data object AddComment : FieldTypeCommentsEvents()
    data object CancelAddComment : FieldTypeCommentsEvents()
}

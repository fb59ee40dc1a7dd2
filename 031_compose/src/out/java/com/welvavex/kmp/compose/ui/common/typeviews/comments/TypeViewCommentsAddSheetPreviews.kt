/*
 * Renders TypeViewCommentsAddSheet.Content in seven fixed setups for previewing. Each preview
 * keeps its own comment text and public flag in remembered state and passes the setters back as
 * the change callbacks, so typing and toggling update what is shown. The setups differ in starting
 * text, starting public flag, whether the toggle is shown and editable, and reply mode.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.comments

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/**
 * Every function here takes no parameters and owns its state, so any one of them can be rendered
 * on its own.
 */
object TypeViewCommentsAddSheetPreviews {

    @Composable
    fun Empty() {
        // remember keeps the text across recompositions; without it each recomposition would reset
        // the field to "" and typed text would be lost.
        var comment by remember { mutableStateOf("") }
        var isPublic by remember { mutableStateOf(false) }
        // No showPublicPrivateToggle or canEditPublicPrivate is passed, so this preview shows
        // Content's defaults for them.
        TypeViewCommentsAddSheet.Content(
            comment = comment,
            isPublic = isPublic,
            onCommentChange = { comment = it },
            onIsPublicChange = { isPublic = it }
        )
    }

    @Composable
    fun WithComment() {
        // A non-empty starting value shows the sheet with a filled field instead of a blank one.
        var comment by remember { mutableStateOf("This is a sample comment about the work order status.") }
        var isPublic by remember { mutableStateOf(false) }
        TypeViewCommentsAddSheet.Content(
            comment = comment,
            isPublic = isPublic,
            onCommentChange = { comment = it },
            onIsPublicChange = { isPublic = it }
        )
    }

    @Composable
    fun ToggleVisible() {
        var comment by remember { mutableStateOf("") }
        var isPublic by remember { mutableStateOf(false) }
        // Both toggle flags set to true, so the toggle is shown and can be changed.
        TypeViewCommentsAddSheet.Content(
            comment = comment,
            isPublic = isPublic,
            showPublicPrivateToggle = true,
            canEditPublicPrivate = true,
            onCommentChange = { comment = it },
            onIsPublicChange = { isPublic = it }
        )
    }

    @Composable
    fun ToggleDisabled() {
        var comment by remember { mutableStateOf("") }
        var isPublic by remember { mutableStateOf(false) }
        // Differs from ToggleVisible only in canEditPublicPrivate, so the pair compares the enabled
        // and disabled toggle.
        TypeViewCommentsAddSheet.Content(
            comment = comment,
            isPublic = isPublic,
            showPublicPrivateToggle = true,
            canEditPublicPrivate = false,
            onCommentChange = { comment = it },
            onIsPublicChange = { isPublic = it }
        )
    }

    @Composable
    fun PublicSelected() {
        var comment by remember { mutableStateOf("This comment will be visible to the public.") }
        // This is the only preview whose flag starts true, so the toggle first appears in its
        // public state.
        var isPublic by remember { mutableStateOf(true) }
        TypeViewCommentsAddSheet.Content(
            comment = comment,
            isPublic = isPublic,
            showPublicPrivateToggle = true,
            canEditPublicPrivate = true,
            onCommentChange = { comment = it },
            onIsPublicChange = { isPublic = it }
        )
    }

    @Composable
    fun Reply() {
        var comment by remember { mutableStateOf("") }
        var isPublic by remember { mutableStateOf(false) }
        // Only isReply is set here, so the toggle flags keep Content's defaults as in Empty.
        TypeViewCommentsAddSheet.Content(
            comment = comment,
            isPublic = isPublic,
            isReply = true,
            onCommentChange = { comment = it },
            onIsPublicChange = { isPublic = it }
        )
    }

    @Composable
    fun ReplyWithToggle() {
        var comment by remember { mutableStateOf("") }
        var isPublic by remember { mutableStateOf(false) }
        // Combines reply mode with a shown, editable toggle to cover both at once.
        TypeViewCommentsAddSheet.Content(
            comment = comment,
            isPublic = isPublic,
            showPublicPrivateToggle = true,
            canEditPublicPrivate = true,
            isReply = true,
            onCommentChange = { comment = it },
            onIsPublicChange = { isPublic = it },
        )
    }
}

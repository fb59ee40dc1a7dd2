/*
 * Renders the comment input bar in desktop previews, each variant placed inside
 * DesktopPreviewLayout with empty callbacks so nothing is sent or cancelled. The top-level lambda
 * values forward to TypeViewCommentsAddSheetPreviews, while the @Preview functions build
 * TypeViewCommentsInputBar directly. Across these functions only replyTarget and showAdminToggle
 * change.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.comments

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.welvavex.kmp.compose.ui.desktoppreviews.DesktopPreviewLayout

/** TypeViewCommentsAddSheet previews for compose/desktop */

val emptyPreview: @Composable () -> Unit = {
    TypeViewCommentsAddSheetPreviews.Empty()
}

/**
 * Like emptyPreview, each of these values holds a composable lambda that only calls the matching
 * TypeViewCommentsAddSheetPreviews function, so the preview can be stored and invoked later from
 * composable code.
 */
val withCommentPreview: @Composable () -> Unit = {
    TypeViewCommentsAddSheetPreviews.WithComment()
}

val toggleVisiblePreview: @Composable () -> Unit = {
    TypeViewCommentsAddSheetPreviews.ToggleVisible()
}

val toggleDisabledPreview: @Composable () -> Unit = {
    TypeViewCommentsAddSheetPreviews.ToggleDisabled()
}

val publicSelectedPreview: @Composable () -> Unit = {
    TypeViewCommentsAddSheetPreviews.PublicSelected()
}

val replyPreview: @Composable () -> Unit = {
    TypeViewCommentsAddSheetPreviews.Reply()
}

val replyWithTogglePreview: @Composable () -> Unit = {
    TypeViewCommentsAddSheetPreviews.ReplyWithToggle()
}

@Composable
@Preview
fun TypeViewCommentsAddSheetPreviewEmpty() {
    DesktopPreviewLayout {
        // A null replyTarget shows the bar without a reply target, and the empty onSend and
        // onCancelReply lambdas mean pressing send or cancel has no effect.
        TypeViewCommentsInputBar(
            replyTarget = null,
            onCancelReply = {},
            onSend = {},
        )
    }
}

@Composable
@Preview
fun TypeViewCommentsAddSheetPreviewWithComment() {
    DesktopPreviewLayout {
        TypeViewCommentsInputBar(
            replyTarget = null,
            onCancelReply = {},
            onSend = {},
        )
    }
}

@Composable
@Preview
fun TypeViewCommentsAddSheetPreviewToggleVisible() {
    DesktopPreviewLayout {
        // Setting showAdminToggle to true is the only change from the plain variants, which leave
        // it at the composable's default value.
        TypeViewCommentsInputBar(
            replyTarget = null,
            onCancelReply = {},
            onSend = {},
            showAdminToggle = true,
        )
    }
}

@Composable
@Preview
fun TypeViewCommentsAddSheetPreviewToggleDisabled() {
    DesktopPreviewLayout {
        TypeViewCommentsInputBar(
            replyTarget = null,
            onCancelReply = {},
            onSend = {},
            showAdminToggle = true,
        )
    }
}

@Composable
@Preview
fun TypeViewCommentsAddSheetPreviewPublicSelected() {
    DesktopPreviewLayout {
        TypeViewCommentsInputBar(
            replyTarget = null,
            onCancelReply = {},
            onSend = {},
            showAdminToggle = true,
        )
    }
}

@Composable
@Preview
fun TypeViewCommentsAddSheetPreviewReply() {
    DesktopPreviewLayout {
        // first() throws NoSuchElementException when previewCommentsState.rootComments is empty,
        // so this preview needs at least one root comment in the shared preview state.
        TypeViewCommentsInputBar(
            replyTarget = previewCommentsState.rootComments.first(),
            onCancelReply = {},
            onSend = {},
        )
    }
}

@Composable
@Preview
fun TypeViewCommentsAddSheetPreviewReplyWithToggle() {
    DesktopPreviewLayout {
        TypeViewCommentsInputBar(
            replyTarget = previewCommentsState.rootComments.first(),
            onCancelReply = {},
            onSend = {},
            showAdminToggle = true,
        )
    }
}

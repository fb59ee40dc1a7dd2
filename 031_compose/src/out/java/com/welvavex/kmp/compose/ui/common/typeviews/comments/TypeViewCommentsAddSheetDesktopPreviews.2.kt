package com.welvavex.kmp.compose.ui.common.typeviews.comments

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.welvavex.kmp.compose.ui.desktoppreviews.DesktopPreviewLayout

@Composable
@Preview
fun TypeViewCommentsAddSheetPreviewEmpty() {
    DesktopPreviewLayout {
        // With a null reply target there is no reply to cancel, and the empty callbacks mean
        // nothing is sent from the preview.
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

package com.welvavex.kmp.compose.ui.common.typeviews.comments

import androidx.compose.runtime.Composable

/** TypeViewCommentsAddSheet previews for compose/desktop */

val emptyPreview: @Composable () -> Unit = {
    TypeViewCommentsAddSheetPreviews.Empty()
}

/**
 * Each value only forwards to TypeViewCommentsAddSheetPreviews and takes no parameters, so the
 * preview content is changed there. These lambdas hold no state of their own.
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

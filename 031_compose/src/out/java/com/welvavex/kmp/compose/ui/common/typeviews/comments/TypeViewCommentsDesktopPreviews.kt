package com.welvavex.kmp.compose.ui.common.typeviews.comments

import androidx.compose.runtime.Composable

/** TypeViewComments previews for compose/desktop */

val noCommentsPreview: @Composable () -> Unit = {
    TypeViewCommentsPreviews.NoComments()
}

/**
 * Like the others here, this lambda only forwards to TypeViewCommentsPreviews with no arguments,
 * so renaming a preview there means updating the matching value here.
 */
val singleCommentPreview: @Composable () -> Unit = {
    TypeViewCommentsPreviews.SingleComment()
}

val multipleCommentsPreview: @Composable () -> Unit = {
    TypeViewCommentsPreviews.MultipleComments()
}

val repliesEnabledPreview: @Composable () -> Unit = {
    TypeViewCommentsPreviews.RepliesEnabled()
}

val repliesEnabledHasRepliesPreview: @Composable () -> Unit = {
    TypeViewCommentsPreviews.RepliesEnabledHasReplies()
}

val publicPrivateEnabledPreview: @Composable () -> Unit = {
    TypeViewCommentsPreviews.PublicPrivateEnabled()
}

val repliesAndPublicPrivateEnabledPreview: @Composable () -> Unit = {
    TypeViewCommentsPreviews.RepliesAndPublicPrivateEnabled()
}

val repliesAndPublicPrivateEnabledHasRepliesPreview: @Composable () -> Unit = {
    TypeViewCommentsPreviews.RepliesAndPublicPrivateEnabledHasReplies()
}

/**
 * Any expansion or badge state comes from the shared preview. Nothing in this file sets it.
 */
val manyRepliesExpandablePreview: @Composable () -> Unit = {
    TypeViewCommentsPreviews.ManyRepliesExpandable()
}

val manyRepliesWithBadgesPreview: @Composable () -> Unit = {
    TypeViewCommentsPreviews.ManyRepliesWithBadges()
}

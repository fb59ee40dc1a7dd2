/*
 * Renders the comments list in desktop previews, with one @Preview for each pairing of a data set
 * and a set of feature flags, each wrapped in DesktopPreviewLayout through its content parameter.
 * The top-level lambda values only forward to TypeViewCommentsPreviews. The @Preview functions
 * call TypeViewCommentsView directly with fixed English labels and lists from DesktopPreviewData.
 * Every callback is an empty lambda, so saving, replying or clicking feedback changes nothing, and
 * the view shows only what the supplied lists hold.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.comments

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.welvavex.kmp.compose.ui.desktoppreviews.DesktopPreviewLayout

/** TypeViewComments previews for compose/desktop */

val noCommentsPreview: @Composable () -> Unit = {
    TypeViewCommentsPreviews.NoComments()
}

/**
 * Each value wraps a TypeViewCommentsPreviews call in a composable lambda, so the preview can be
 * stored and invoked from other composable code rather than run here.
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

val manyRepliesExpandablePreview: @Composable () -> Unit = {
    TypeViewCommentsPreviews.ManyRepliesExpandable()
}

val manyRepliesWithBadgesPreview: @Composable () -> Unit = {
    TypeViewCommentsPreviews.ManyRepliesWithBadges()
}

@Preview
@Composable
fun TypeViewCommentsPreviewNoComments() {
    // An empty list drives the view's no-comments state, and the feedback lambdas accept three
    // arguments and ignore all of them.
    DesktopPreviewLayout(
        content = {
            TypeViewCommentsView(
                title = "Comments",
                addNewCommentBtnText = "Add Comment",
                comments = emptyList(),
                onSaveComment = {},
                onCommentFeedbackClick = { _, _, _ -> },
                onReplyFeedbackClick = { _, _, _ -> }
            )
        }
    )
}

@Preview
@Composable
fun TypeViewCommentsPreviewSingleComment() {
    // take(1) yields at most the first comment and returns an empty list when
    // DesktopPreviewData.comments is empty, so this preview does not throw on an empty data set.
    DesktopPreviewLayout(
        content = {
            TypeViewCommentsView(
                title = "Comments",
                addNewCommentBtnText = "Add Comment",
                comments = DesktopPreviewData.comments.take(1),
                onSaveComment = {},
                onCommentFeedbackClick = { _, _, _ -> },
                onReplyFeedbackClick = { _, _, _ -> }
            )
        }
    )
}

@Preview
@Composable
fun TypeViewCommentsPreviewMultipleComments() {
    DesktopPreviewLayout(
        content = {
            TypeViewCommentsView(
                title = "Comments",
                addNewCommentBtnText = "Add Comment",
                comments = DesktopPreviewData.comments,
                onSaveComment = {},
                onCommentFeedbackClick = { _, _, _ -> },
                onReplyFeedbackClick = { _, _, _ -> }
            )
        }
    )
}

@Preview
@Composable
fun TypeViewCommentsPreviewRepliesEnabled() {
    // Turning on enableReplies is paired with a two-argument onReplySave handler, and the list is
    // the same one the multiple-comments preview uses, so the flag is the only difference between
    // the two.
    DesktopPreviewLayout(
        content = {
            TypeViewCommentsView(
                title = "Comments",
                addNewCommentBtnText = "Add Comment",
                comments = DesktopPreviewData.comments,
                enableReplies = true,
                onSaveComment = {},
                onReplySave = { _, _ -> },
                onCommentFeedbackClick = { _, _, _ -> },
                onReplyFeedbackClick = { _, _, _ -> }
            )
        }
    )
}

@Preview
@Composable
fun TypeViewCommentsPreviewRepliesEnabledHasReplies() {
    // Uses the same flags as the previous preview but passes commentsWithReplies, so the data
    // passed in is the only difference between the two.
    DesktopPreviewLayout(
        content = {
            TypeViewCommentsView(
                title = "Comments",
                addNewCommentBtnText = "Add Comment",
                comments = DesktopPreviewData.commentsWithReplies,
                enableReplies = true,
                onSaveComment = {},
                onReplySave = { _, _ -> },
                onCommentFeedbackClick = { _, _, _ -> },
                onReplyFeedbackClick = { _, _, _ -> }
            )
        }
    )
}

@Preview
@Composable
fun TypeViewCommentsPreviewPublicPrivateEnabled() {
    // enablePublicPrivate is passed together with the publicLabel and privateLabel strings the
    // view receives for it, while enableReplies and onReplySave stay at the view's defaults.
    DesktopPreviewLayout(
        content = {
            TypeViewCommentsView(
                title = "Comments",
                addNewCommentBtnText = "Add Comment",
                comments = DesktopPreviewData.commentsWithPublicPrivate,
                enablePublicPrivate = true,
                publicLabel = "Public",
                privateLabel = "Private",
                onSaveComment = {},
                onCommentFeedbackClick = { _, _, _ -> },
                onReplyFeedbackClick = { _, _, _ -> }
            )
        }
    )
}

@Preview
@Composable
fun TypeViewCommentsPreviewRepliesAndPublicPrivateEnabled() {
    // Turns on both flags with the plain comments list, so only the data separates this preview
    // from the next one.
    DesktopPreviewLayout(
        content = {
            TypeViewCommentsView(
                title = "Comments",
                addNewCommentBtnText = "Add Comment",
                comments = DesktopPreviewData.comments,
                enableReplies = true,
                enablePublicPrivate = true,
                publicLabel = "Public",
                privateLabel = "Private",
                onSaveComment = {},
                onReplySave = { _, _ -> },
                onCommentFeedbackClick = { _, _, _ -> },
                onReplyFeedbackClick = { _, _, _ -> }
            )
        }
    )
}

@Preview
@Composable
fun TypeViewCommentsPreviewRepliesAndPublicPrivateEnabledHasReplies() {
    // Combines both feature flags and both labels from the earlier previews with
    // commentsWithRepliesAndPublicPrivate.
    DesktopPreviewLayout(
        content = {
            TypeViewCommentsView(
                title = "Comments",
                addNewCommentBtnText = "Add Comment",
                comments = DesktopPreviewData.commentsWithRepliesAndPublicPrivate,
                enableReplies = true,
                enablePublicPrivate = true,
                publicLabel = "Public",
                privateLabel = "Private",
                onSaveComment = {},
                onReplySave = { _, _ -> },
                onCommentFeedbackClick = { _, _, _ -> },
                onReplyFeedbackClick = { _, _, _ -> }
            )
        }
    )
}

/**
 * Preview showing a comment with many replies to demonstrate expandable behavior.
 */
@Preview
@Composable
fun TypeViewCommentsPreviewManyRepliesExpandable() {
    // replyDatePrefix is set only in this preview and the next one. onCommentFeedbackClick and
    // onReplyFeedbackClick are left out here, which compiles only because TypeViewCommentsView
    // gives those parameters default values.
    DesktopPreviewLayout(
        content = {
            TypeViewCommentsView(
                // String input parameters
                title = "Comments",
                addNewCommentBtnText = "Add Comment",
                replyDatePrefix = "Replied",

                // Data
                comments = DesktopPreviewData.commentsWithManyReplies,

                // Feature Flags
                enableReplies = true,

                // Callbacks - Required
                onSaveComment = { },
                onReplySave = { _, _ -> }
            )
        }
    )
}

/**
 * Preview showing comments with badges and many replies.
 */
@Preview
@Composable
fun TypeViewCommentsPreviewManyRepliesWithBadges() {
    // Combines the reply and public/private flags and labels with
    // commentsWithManyRepliesAndBadges, and again relies on the view's defaults for the two
    // feedback callbacks.
    DesktopPreviewLayout(
        content = {
            TypeViewCommentsView(
                // String input parameters
                title = "Comments",
                addNewCommentBtnText = "Add Comment",
                publicLabel = "Public",
                privateLabel = "Private",
                replyDatePrefix = "Replied",

                // Data with badges
                comments = DesktopPreviewData.commentsWithManyRepliesAndBadges,

                // Feature Flags
                enableReplies = true,
                enablePublicPrivate = true,

                // Callbacks - Required
                onSaveComment = { },
                onReplySave = { _, _ -> }
            )
        }
    )
}

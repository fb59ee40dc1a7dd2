/*
 * Holds six fixed composable bodies, each rendering TypeViewAttachmentsSheetContent with one of
 * the preview items notSyncedItem, syncedItem or itemWithSecondaryDescription. Each item appears
 * twice, once with the second argument false and once with true. Both callbacks are empty lambdas,
 * so no interaction in these bodies changes anything.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.attachment

import androidx.compose.runtime.Composable

// Cached composable bodies for the attachment sheet previews.
@PublishedApi
internal object `ComposableSingletons$TypeViewAttachmentsSheetPreviewsKt` {
    /**
     * Object vals are initialized once, so every use of this body shares one lambda instance.
     */
    internal val `lambda$492528025`: @Composable
            () -> Unit =
        @Composable {
            // Arguments go by position: the preview item, a Boolean flag, then two callbacks that
            // do nothing.
            TypeViewAttachmentsSheetContent(
                TypeViewAttachmentsSheetPreviews.notSyncedItem,
                false,
                {},
                {},
            )
        }

    /**
     * Same item as above with the flag set to true.
     */
    internal val `lambda$1885222909`: @Composable
            () -> Unit =
        @Composable {
            TypeViewAttachmentsSheetContent(
                TypeViewAttachmentsSheetPreviews.notSyncedItem,
                true,
                {},
                {},
            )
        }

    /**
     * Switches to syncedItem; paired with the next body's true flag.
     */
    internal val `lambda$1847947942`: @Composable
            () -> Unit =
        @Composable {
            TypeViewAttachmentsSheetContent(
                TypeViewAttachmentsSheetPreviews.syncedItem,
                false,
                {},
                {},
            )
        }

    internal val `lambda$1829095596`: @Composable
            () -> Unit =
        @Composable {
            TypeViewAttachmentsSheetContent(
                TypeViewAttachmentsSheetPreviews.syncedItem,
                true,
                {},
                {},
            )
        }

    /**
     * Last pair uses itemWithSecondaryDescription, again false then true.
     */
    internal val `lambda$-2047875078`: @Composable
            () -> Unit =
        @Composable {
            TypeViewAttachmentsSheetContent(
                TypeViewAttachmentsSheetPreviews.itemWithSecondaryDescription,
                false,
                {},
                {},
            )
        }

    internal val `lambda$-2078259368`: @Composable
            () -> Unit =
        @Composable {
            TypeViewAttachmentsSheetContent(
                TypeViewAttachmentsSheetPreviews.itemWithSecondaryDescription,
                true,
                {},
                {},
            )
        }
}

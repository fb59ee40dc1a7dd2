/*
 * Defines six composables with no parameters that each call DesktopPreviewLayout, passing a
 * content lambda that emits nothing; they share no state and can be called in any order within a
 * composition.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.attachment

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.desktoppreviews.DesktopPreviewLayout

@Composable
fun TypeViewAttachmentsSheetPreviewSyncedDialog() {
    // Only content is passed, by name, so any other DesktopPreviewLayout parameters take their
    // default values.
    DesktopPreviewLayout(
        content = {}
    )
}

@Composable
fun TypeViewAttachmentsSheetPreviewSyncedBottomSheet() {
    DesktopPreviewLayout(
        content = {}
    )
}

@Composable
fun TypeViewAttachmentsSheetPreviewWithSecondaryDescriptionDialog() {
    DesktopPreviewLayout(
        content = {}
    )
}

@Composable
fun TypeViewAttachmentsSheetPreviewWithSecondaryDescriptionBottomSheet() {
    DesktopPreviewLayout(
        content = {}
    )
}

@Composable
fun TypeViewAttachmentsSheetPreviewNotSyncedDialog() {
    DesktopPreviewLayout(
        content = {}
    )
}

@Composable
fun TypeViewAttachmentsSheetPreviewNotSyncedBottomSheet() {
    DesktopPreviewLayout(
        content = {}
    )
}

/*
 * Exposes each attachment sheet preview variant as its own top-level desktop preview by wrapping
 * the matching TypeViewAttachmentsSheetPreviews function in DesktopPreviewLayout. The six wrappers
 * pair WithSecondaryDescription, Synced and NotSynced with a dialog or a bottom sheet variant. All
 * content comes from the wrapped functions.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.attachment

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.desktoppreviews.DesktopPreviewLayout

@Previews
@Composable
internal fun TypeViewAttachmentsSheetPreviewWithSecondaryDescriptionDialog() {
    // Each wrapper only adds this layout call, so a new variant here needs a matching function in
    // TypeViewAttachmentsSheetPreviews.
    DesktopPreviewLayout {
        TypeViewAttachmentsSheetPreviews.WithSecondaryDescriptionDialog()
    }
}

@Previews
@Composable
internal fun TypeViewAttachmentsSheetPreviewWithSecondaryDescriptionBottomSheet() {
    DesktopPreviewLayout {
        TypeViewAttachmentsSheetPreviews.WithSecondaryDescriptionBottomSheet()
    }
}

@Previews
@Composable
internal fun TypeViewAttachmentsSheetPreviewSyncedBottomSheet() {
    DesktopPreviewLayout {
        TypeViewAttachmentsSheetPreviews.SyncedBottomSheet()
    }
}

@Previews
@Composable
internal fun TypeViewAttachmentsSheetPreviewSyncedDialog() {
    DesktopPreviewLayout {
        TypeViewAttachmentsSheetPreviews.SyncedDialog()
    }
}

@Previews
@Composable
internal fun TypeViewAttachmentsSheetPreviewNotSyncedBottomSheet() {
    DesktopPreviewLayout {
        TypeViewAttachmentsSheetPreviews.NotSyncedBottomSheet()
    }
}

@Previews
@Composable
internal fun TypeViewAttachmentsSheetPreviewNotSyncedDialog() {
    DesktopPreviewLayout {
        TypeViewAttachmentsSheetPreviews.NotSyncedDialog()
    }
}

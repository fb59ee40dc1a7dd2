/*
 * Six top-level composable lambdas each call one TypeViewAttachmentsSheetPreviews function.
 * Together they cover three item states (not synced, synced, with a secondary description), and
 * each state is shown both as a bottom sheet and as a dialog.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.attachment

import androidx.compose.runtime.Composable

/**
 * Within each state the bottom-sheet lambda comes first and the dialog lambda second.
 */
internal val lambda1254219272: @Composable () -> Unit = @Composable {
      TypeViewAttachmentsSheetPreviews.NotSyncedBottomSheet()
    }

internal val lambda754729334: @Composable () -> Unit = @Composable {
      TypeViewAttachmentsSheetPreviews.NotSyncedDialog()
    }

internal val lambda1884812517: @Composable () -> Unit = @Composable {
      TypeViewAttachmentsSheetPreviews.SyncedBottomSheet()
    }

internal val lambda1773991043: @Composable () -> Unit = @Composable {
      TypeViewAttachmentsSheetPreviews.SyncedDialog()
    }

internal val lambda482188857: @Composable () -> Unit = @Composable {
      TypeViewAttachmentsSheetPreviews.WithSecondaryDescriptionBottomSheet()
    }

internal val lambda1008345687: @Composable () -> Unit = @Composable {
      TypeViewAttachmentsSheetPreviews.WithSecondaryDescriptionDialog()
    }

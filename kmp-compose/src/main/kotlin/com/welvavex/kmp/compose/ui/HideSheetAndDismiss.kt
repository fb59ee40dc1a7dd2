package com.welvavex.kmp.compose.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

import com.welvavex.kmp.compose.ui.content.BottomSheetDelegate

/**
 * Hides the bottom sheet, then tells the delegate and invokes the dismiss callback.
 *
 * @param modalState the state of the sheet to hide.
 * @param delegate the bottom sheet delegate.
 * @param onDismiss will be invoked when the sheet is dismissed.
 */
@OptIn(ExperimentalMaterial3Api::class)
suspend fun hideSheetAndDismiss(
    modalState: SheetState,
    delegate: BottomSheetDelegate,
    onDismiss: () -> Unit
) {
    // hide() suspends until the sheet is hidden, so the delegate and callback run only afterwards;
    // cancellation during hide skips both.
    modalState.hide()
    delegate.hideSheet()
    onDismiss()
}

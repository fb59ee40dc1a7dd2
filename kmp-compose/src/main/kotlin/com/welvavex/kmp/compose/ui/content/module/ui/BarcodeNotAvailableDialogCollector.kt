/*
 * Writes the given flag into the mutable state for the barcode-not-available dialog.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.MutableState

internal suspend fun barcodeNotAvailableDialogCollector(showBarcodeNotAvailableDialog: MutableState<Boolean>, shouldShow: Boolean) {
    showBarcodeNotAvailableDialog.value = shouldShow
}

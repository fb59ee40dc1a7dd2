package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.MutableState

/**
 * Updates the barcode not-available dialog visibility.
 */
internal fun MutableState<Boolean>.updateShowBarcodeNotAvailableDialog(value: Boolean) {
    // Compose readers of this state recompose; true shows the dialog, false hides it.
    this.value = value
}

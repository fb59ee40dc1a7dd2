package com.welvavex.kmp.compose

import androidx.compose.runtime.Composable

/**
 * Desktop version: both members do nothing, so onBarcodeScanned is never invoked.
 */
class BarcodeScanner {

    @Composable
    fun ScannerResult(onBarcodeScanned: (barcode: String?) -> Unit) {
        // Not supported on desktop
    }

    fun openBarcodeScanner() {
        // Not supported on desktop
    }
}

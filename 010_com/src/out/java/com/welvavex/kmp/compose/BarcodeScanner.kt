package com.welvavex.kmp.compose

import androidx.compose.runtime.Composable

/**
 * Desktop version: both members do nothing, so onBarcodeScanned is never invoked.
 */
actual class BarcodeScanner {

    @Composable
    actual fun ScannerResult(onBarcodeScanned: (barcode: String?) -> Unit) {
        // Not supported on desktop
    }

    actual fun openBarcodeScanner() {
        // Not supported on desktop
    }
}

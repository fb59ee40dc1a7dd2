/*
 * Gives this target a barcode scanner whose open call and result composable both do nothing.
 */
package com.welvavex.kmp.compose

import androidx.compose.runtime.Composable

actual class BarcodeScanner {
    actual fun openBarcodeScanner() {
    }

    @Composable
    actual fun ScannerResult(onBarcodeScanned: (String?) -> Unit) {
    }
}

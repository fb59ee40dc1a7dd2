package com.welvavex.kmp.compose

import androidx.compose.runtime.Composable

/**
 * On Desktop both members do nothing, so onBarcodeScanned is never called.
 */
actual class BarcodeScanner actual constructor() {
  actual fun openBarcodeScanner() {
    // Not applicable for the Desktop platform
  }

  @Composable
  actual fun ScannerResult(onBarcodeScanned: (String) -> Unit) {
    // Not applicable for the Desktop platform
  }
}

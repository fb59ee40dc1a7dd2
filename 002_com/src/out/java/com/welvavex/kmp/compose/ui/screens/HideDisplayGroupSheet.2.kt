/*
 * Hides the display group sheet by passing false to the given update callback.
 */
package com.welvavex.kmp.compose.ui.screens

private suspend fun hideDisplayGroupSheet(
    updateDisplayGroupSheet: (Boolean) -> Unit
) {
    updateDisplayGroupSheet(false)
}

/*
 * Runs the given suspending dismiss callback and returns when it finishes.
 */
package com.welvavex.kmp.compose.ui.screens

private class MapScreenModalSheetDismiss2(
    val dismissSheet: suspend () -> Unit
) {
    suspend operator fun invoke() {
        dismissSheet()
    }
}

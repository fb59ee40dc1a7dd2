/*
 * Suspends until the supplied sheet-dismiss action has finished, and does nothing else.
 */
package com.welvavex.kmp.compose.ui.screens

private suspend fun dismissSheetOnly(dismissSheet: suspend () -> Unit) {
    dismissSheet()
}

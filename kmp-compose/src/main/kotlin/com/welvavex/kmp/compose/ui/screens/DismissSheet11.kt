/*
 * Suspends until the caller's dismissal lambda finishes, then returns.
 */
package com.welvavex.kmp.compose.ui.screens

private suspend fun dismissSheet(dismissSheet: suspend () -> Unit) {
    dismissSheet()
}

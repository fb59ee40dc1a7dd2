/*
 * Suspends on the given dismissal lambda and returns when it ends.
 */
package com.welvavex.kmp.compose.ui.screens

private suspend fun dismissSheet(dismissSheet: suspend () -> Unit) {
    dismissSheet()
}

/*
 * Awaits one call of the passed dismissal lambda, adding nothing else.
 */
package com.welvavex.kmp.compose.ui.screens

private suspend fun dismissSheet(dismissSheet: suspend () -> Unit) {
    dismissSheet()
}

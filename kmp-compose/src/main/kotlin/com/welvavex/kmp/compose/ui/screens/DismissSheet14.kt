/*
 * Calls the supplied suspend lambda once and returns after it completes.
 */
package com.welvavex.kmp.compose.ui.screens

private suspend fun dismissSheet(dismissSheet: suspend () -> Unit) {
    dismissSheet()
}

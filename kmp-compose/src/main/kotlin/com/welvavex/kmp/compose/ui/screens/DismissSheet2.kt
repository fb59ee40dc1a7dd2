/*
 * Runs the caller-provided suspend dismissal action once and awaits it.
 */
package com.welvavex.kmp.compose.ui.screens

private suspend fun dismissSheet(dismissSheet: suspend () -> Unit) {
    dismissSheet()
}

/*
 * Suspends until the supplied sheet-dismiss action has finished, and adds no further step.
 */
package com.welvavex.kmp.compose.ui.screens

private suspend fun dismissSheetOnlyNested(dismissSheet: suspend () -> Unit) {
    dismissSheet()
}

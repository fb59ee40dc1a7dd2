/*
 * Suspends until the dismiss action finishes, exactly as dismissSheet does.
 */
package com.welvavex.kmp.compose.ui.screens

internal suspend fun dismissSheetFromAction(dismissSheet: suspend () -> Unit) {
    dismissSheet.invoke()
}

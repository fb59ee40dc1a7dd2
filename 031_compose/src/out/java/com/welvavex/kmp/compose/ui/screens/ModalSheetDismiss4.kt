/*
 * Suspends until the given dismissSheet action completes and adds nothing else.
 */
package com.welvavex.kmp.compose.ui.screens

suspend fun ModalSheetDismiss4(dismissSheet: suspend () -> Unit) {
    dismissSheet()
}

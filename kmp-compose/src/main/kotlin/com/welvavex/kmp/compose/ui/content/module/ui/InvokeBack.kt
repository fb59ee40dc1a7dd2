/*
 * Invokes the back callback once and suspends nothing itself.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

internal suspend fun invokeBack(
    onBack: () -> Unit
) {
    onBack()
}

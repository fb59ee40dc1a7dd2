/*
 * Requests a new point by passing the fixed tag "message" to the callback.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

internal suspend fun addPointMessage(
    onAddPoint: (String) -> Unit
) {
    onAddPoint("message")
}

/*
 * Holds one app's name as an immutable value for settings.
 */
package com.welvavex.kmp.compose.ui.content.settings

data class App(
    val appName: String,
)

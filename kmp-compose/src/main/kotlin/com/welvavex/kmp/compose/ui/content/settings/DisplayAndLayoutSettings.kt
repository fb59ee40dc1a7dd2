/*
 * Immutable value holding one display flag: whether split view is shown.
 */
package com.welvavex.kmp.compose.ui.content.settings

data class DisplayAndLayoutSettings(
    val showSplitView: Boolean
)

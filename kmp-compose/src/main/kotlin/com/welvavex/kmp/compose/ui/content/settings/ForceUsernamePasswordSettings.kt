/*
 * Immutable value holding one flag, isForceEnabled, compared by content.
 */
package com.welvavex.kmp.compose.ui.content.settings

data class ForceUsernamePasswordSettings(
    val isForceEnabled: Boolean
)

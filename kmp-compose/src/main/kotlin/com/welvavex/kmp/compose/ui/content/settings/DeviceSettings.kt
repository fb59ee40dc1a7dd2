/*
 * Holds one device preference, with no default, so callers must supply it.
 */
package com.welvavex.kmp.compose.ui.content.settings

data class DeviceSettings(val useOnScreenKeyboard: Boolean)

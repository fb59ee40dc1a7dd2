/*
 * Sealed set of three theme choices: Light, System and Dark.
 */
package com.welvavex.kmp.compose.ui.content.settings

sealed class Theme {
    data object Light: Theme()
    data object System: Theme()
    data object Dark: Theme()
}

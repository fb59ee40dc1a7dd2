/*
 * Shows the settings screen in the desktop preview by calling SettingsScreen.Content with a window
 * size class from calculateWindowSizeClass; being private, it is reachable only from preview
 * tooling.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.screens

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.screens.SettingsScreen
import com.welvavex.kmp.compose.ui.utils.calculateWindowSizeClass

@Suppress("ktlint:standard:function-naming", "ktlint:standard:backing-property-naming")
@Composable
@Preview
private fun SettingsScreenPreview() {
    SettingsScreen.Content(windowSize = calculateWindowSizeClass())
}

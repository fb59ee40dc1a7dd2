/*
 * Shows SettingsScreen.Content in the desktop IDE preview, passing it whatever size class
 * calculateWindowSizeClass returns during this composition.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.screens

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.screens.SettingsScreen
import com.welvavex.kmp.compose.ui.utils.calculateWindowSizeClass

@Preview
@Composable
private fun SettingsScreenPreview() {
    SettingsScreen.Content(calculateWindowSizeClass())
}

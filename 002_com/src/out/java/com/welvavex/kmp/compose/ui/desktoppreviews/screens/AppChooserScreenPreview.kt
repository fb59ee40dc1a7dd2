/*
 * Renders AppChooserScreen's Content for desktop preview, calling it with no arguments or sample
 * data.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.screens

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.screens.AppChooserScreen

@Composable
@Preview
private fun AppChooserScreenPreview() {
    AppChooserScreen.Content()
}

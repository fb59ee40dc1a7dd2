/*
 * Shows AppChooserFromListScreen's Content in the desktop preview pane, called with no arguments
 * or sample data.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.screens

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.screens.AppChooserFromListScreen

@Composable
@Preview
private fun AppChooserFromListScreenPreview() {
    AppChooserFromListScreen.Content()
}

/*
 * Shows the app chooser from list screen as a desktop preview by calling its content composable
 * with no arguments.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.screens

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.screens.AppChooserFromListScreen

@Preview
@Composable
private fun AppChooserFromListScreenPreview() {
    AppChooserFromListScreen.Content()
}

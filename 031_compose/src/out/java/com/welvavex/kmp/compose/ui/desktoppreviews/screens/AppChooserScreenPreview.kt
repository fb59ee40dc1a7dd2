/*
 * Previews the app chooser screen on desktop by rendering its content composable with no
 * arguments.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.screens

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.screens.AppChooserScreen

@Preview
@Composable
private fun AppChooserScreenPreview() {
    AppChooserScreen.Content()
}

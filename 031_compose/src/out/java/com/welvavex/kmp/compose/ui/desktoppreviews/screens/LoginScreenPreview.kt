/*
 * Shows LoginScreen.Content, called with no arguments, in the Compose desktop IDE preview pane.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.screens

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.screens.LoginScreen

@Preview
@Composable
private fun LoginScreenPreview() {
    LoginScreen.Content()
}

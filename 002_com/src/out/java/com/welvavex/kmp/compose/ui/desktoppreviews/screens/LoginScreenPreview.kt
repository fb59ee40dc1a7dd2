/*
 * Shows the login screen's Content composable, called with no arguments, in the desktop Compose
 * tooling preview.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.screens

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.screens.LoginScreen

@Composable
@Preview
private fun LoginScreenPreview() {
    LoginScreen.Content()
}

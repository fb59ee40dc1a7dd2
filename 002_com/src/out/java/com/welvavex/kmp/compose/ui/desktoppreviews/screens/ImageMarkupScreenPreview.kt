/*
 * Shows ImageMarkupScreen.Content() in the desktop tooling preview, called with no arguments or
 * state.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.screens

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.screens.ImageMarkupScreen

@Preview
@Composable
private fun ImageMarkupScreenPreview() {
    ImageMarkupScreen.Content()
}

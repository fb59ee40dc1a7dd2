/*
 * Shows ImageMarkupScreen.Content() in the desktop preview pane, called with no arguments and no
 * surrounding setup.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.screens

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.screens.ImageMarkupScreen

@Composable
@Preview
private fun ImageMarkupScreenPreview() {

    ImageMarkupScreen.Content()

}

/*
 * Desktop preview entry that renders the image markup screen's Content in the IDE preview pane.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.screens

import androidx.compose.runtime.Composable
import androidx.compose.desktop.ui.tooling.preview.Preview
import com.welvavex.kmp.compose.ui.screens.ImageMarkupScreen

@Composable
@Preview
private fun ImageMarkupScreenPreview() {
    ImageMarkupScreen.Content()
}

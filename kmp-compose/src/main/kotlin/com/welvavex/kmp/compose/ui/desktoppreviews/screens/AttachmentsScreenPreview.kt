/*
 * Shows the attachments screen in the desktop preview by calling its Content function with no
 * arguments.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.screens

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.screens.AttachmentsScreen

@Preview
@Composable
private fun AttachmentsScreenPreview() {
    AttachmentsScreen.Content()
}

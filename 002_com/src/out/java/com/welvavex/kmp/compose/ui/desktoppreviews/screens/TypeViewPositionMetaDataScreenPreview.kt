/*
 * Shows the position metadata type view screen in the desktop preview pane by calling its Content
 * function.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.screens

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.screens.TypeViewPositionMetaDataScreen

@Composable
@Preview
private fun TypeViewPositionMetaDataScreenPreview() {
    TypeViewPositionMetaDataScreen.Content()
}

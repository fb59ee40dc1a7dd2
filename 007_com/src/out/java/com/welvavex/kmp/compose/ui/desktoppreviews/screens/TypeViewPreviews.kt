/*
 * Declares two private desktop previews, each showing DesktopPreviewLayout with empty content.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.screens

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.desktoppreviews.DesktopPreviewLayout

@Composable
private fun TypeViewJsonPreview() {
    DesktopPreviewLayout {}
}

@Composable
private fun ChildAttributeEditorPreview() {
    DesktopPreviewLayout {}
}

/*
 * Shows TypeViewCountTotalScreen.Content in the Compose desktop IDE preview pane; being private,
 * only the tooling invokes it.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.screens

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.screens.TypeViewCountTotalScreen

@Preview
@Composable
private fun TypeViewCountTotalScreenPreview() {
    TypeViewCountTotalScreen.Content()
}

/*
 * Shows the date type-view screen's Content composable, called with no arguments, in the desktop
 * Compose tooling preview.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.screens

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.screens.TypeViewDateScreen

@Composable
@Preview
private fun TypeViewDateScreenPreview() {
    TypeViewDateScreen.Content()
}

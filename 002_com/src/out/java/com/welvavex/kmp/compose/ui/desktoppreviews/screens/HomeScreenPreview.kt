/*
 * Shows HomeScreen.Content() in the desktop tooling preview, called with no arguments or state.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.screens

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.screens.HomeScreen

@Preview
@Composable
private fun HomeScreenPreview() {
    HomeScreen.Content()
}

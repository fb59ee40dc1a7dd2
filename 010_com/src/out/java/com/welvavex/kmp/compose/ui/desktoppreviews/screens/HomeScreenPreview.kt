/*
 * Desktop preview entry that renders the home screen's Content, drawn over a background, in the
 * IDE preview pane.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.screens

import androidx.compose.runtime.Composable
import androidx.compose.desktop.ui.tooling.preview.Preview
import com.welvavex.kmp.compose.ui.screens.HomeScreen

@Composable
@Preview(showBackground = true)
private fun HomeScreenPreview() {
    HomeScreen.Content()
}

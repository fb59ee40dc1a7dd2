/*
 * Renders BottomNavigationBarScreen's Content in the desktop preview tool, calling it directly
 * with no arguments or sample data.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.screens

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.screens.BottomNavigationBarScreen

@Composable
@Preview
private fun BottomNavigationBarScreenPreview() {
    BottomNavigationBarScreen.Content()
}

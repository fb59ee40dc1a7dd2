/*
 * Previews the bottom navigation bar screen on desktop by calling its argument-free content
 * composable directly, without the desktop preview layout wrapper.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.screens

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.screens.BottomNavigationBarScreen

@Preview
@Composable
private fun BottomNavigationBarScreenPreview() {
    BottomNavigationBarScreen.Content()
}

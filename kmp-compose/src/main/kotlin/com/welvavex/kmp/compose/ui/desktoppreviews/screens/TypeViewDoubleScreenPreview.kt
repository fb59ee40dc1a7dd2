/*
 * Renders TypeViewDoubleScreen's Content in the desktop preview pane, with no arguments or extra
 * state.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.screens

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.screens.TypeViewDoubleScreen

@Preview
@Composable
private fun TypeViewDoubleScreenPreview() {
    TypeViewDoubleScreen.Content()
}

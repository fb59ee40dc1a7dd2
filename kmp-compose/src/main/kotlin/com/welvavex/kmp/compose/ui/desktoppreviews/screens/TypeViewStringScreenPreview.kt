/*
 * Declares a desktop Compose preview that renders TypeViewStringScreen's content with no
 * arguments.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.screens

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.screens.TypeViewStringScreen

@Preview
@Composable
private fun TypeViewStringScreenPreview() {
    TypeViewStringScreen.Content()
}

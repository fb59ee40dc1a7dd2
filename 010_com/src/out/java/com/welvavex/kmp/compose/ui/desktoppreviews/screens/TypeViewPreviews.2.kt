package com.welvavex.kmp.compose.ui.desktoppreviews.screens

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.theme.ModusTheme

@Preview
@Composable
private fun TypeViewJsonPreview() {
    ModusTheme(false) {

    }
}

@Preview
@Composable
private fun ChildAttributeEditorPreview() {
    ModusTheme(false) {

    }
}

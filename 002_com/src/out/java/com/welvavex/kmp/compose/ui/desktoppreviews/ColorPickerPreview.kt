/*
 * Renders a desktop preview of ColorPicker, shown open with red as its starting colour and wrapped
 * in ModusTheme.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.components.ColorPicker

/**
 * This ColorPickerPreview file shows {@link [ColorPicker]} previews
 * inside ModusTheme.
 * */
@Preview
@Composable
private fun ColorPickerPreview() {
    ModusTheme(false) {
        // Because the trailing lambda is empty, anything the picker reports back is dropped, so
        // the preview stays static.
        ColorPicker(
            visible = true,
            initialColor = Color.Red,
            modifier = Modifier.fillMaxSize()
        ) {}
    }
}

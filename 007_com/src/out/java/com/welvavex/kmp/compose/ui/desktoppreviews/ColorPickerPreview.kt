package com.welvavex.kmp.compose.ui.desktoppreviews

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.welvavex.kmp.compose.ui.components.ColorPicker

/**
 * This is the desktop preview of the color picker, how desktop preview works is explained at:
 * https://www.jetbrains.com/help/idea/compose-multiplatform-previews.html
 * Essentially JetBrains Compose Multiplatform plugin allows you to create previews directly into
 * Android Studio, and this will only show there.
 */
@Preview
@Composable
private fun ColorPickerPreview() {
    // Hosting the picker in DesktopPreviewLayout applies ModusTheme, light by default, as the
    // components expect.
    DesktopPreviewLayout {
        // No color is preselected and onColorSelected ignores every pick, so this preview only
        // shows the four listed options.
        ColorPicker(
            modifier = Modifier,
            preSelectedPickerColor = null,
            pickerContentDescription = "Desktop preview of the color picker",
            colorList = listOf(
                Color.Red,
                Color.Blue,
                Color.Green,
                // This represents the option to apply "No assigned color" back into the pickers
                Color.Unspecified
            ),
            onColorSelected = {},
        )
    }
}

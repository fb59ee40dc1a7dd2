/*
 * Callback that stores the picked color in the shared markup color state and then hides the color
 * picker by setting its flag to false.
 */
package com.welvavex.kmp.compose.ui.content.imagemarkup

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

private class ImageMarkupColorSelected(
    private val markupColor: MutableState<Color>,
    private val showColorPicker: MutableState<Boolean>,
) : (Color) -> Unit {
    override fun invoke(color: Color) {
        markupColor.value = color
        showColorPicker.value = false
    }
}

package com.welvavex.kmp.compose.ui.content.imagemarkup

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

/**
 * Stores the picked markup color and closes the color picker.
 */
internal class MarkupColorSelected(
    private val markupColor: MutableState<Color>,
    private val showColorPicker: MutableState<Boolean>,
) : (Color) -> Unit {

    /**
     * Picking a color always closes the picker, so callers need not hide it separately.
     */
    override fun invoke(color: Color) {
        markupColor.value = color
        showColorPicker.value = false
    }
}

/*
 * Builds the callback that stores a picked colour as the markup colour and then hides the colour
 * picker.
 */
package com.welvavex.kmp.compose.ui.content.imagemarkup

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

internal fun colorPickedHandler(
    markupColor: MutableState<Color>,
    showColorPicker: MutableState<Boolean>
): (Color) -> Unit {
    return { color ->
        markupColor.value = color
        showColorPicker.value = false
    }
}

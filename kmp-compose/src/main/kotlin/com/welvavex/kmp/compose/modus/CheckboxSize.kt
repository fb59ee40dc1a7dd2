package com.welvavex.kmp.compose.modus

import androidx.compose.ui.unit.Dp

/**
 * Size of a Modus checkbox: [size] is the box's side; the checkbox label takes the larger text
 * style with [LARGE].
 */
enum class CheckboxSize(val size: Dp) {
    DEFAULT(ButtonDimensions.radioButtonDefaultSize),
    LARGE(ButtonDimensions.radioButtonLargeSize)
}

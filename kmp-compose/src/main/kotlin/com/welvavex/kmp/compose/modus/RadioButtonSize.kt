package com.welvavex.kmp.compose.modus

import androidx.compose.ui.unit.Dp

/**
 * Enum class representing the size of a radio button.
 *
 * @param size The [Dp] size of the radio button.
 */
enum class RadioButtonSize(val size: Dp) {
    /**
     * Both sizes come from ButtonDimensions, so change the values there.
     */
    DEFAULT(ButtonDimensions.radioButtonDefaultSize),
    LARGE(ButtonDimensions.radioButtonLargeSize)
}

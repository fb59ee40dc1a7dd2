package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.modus.ModusRadioButton
import com.welvavex.kmp.compose.modus.RadioButtonSize

// Radio button row content for the modus buttons screen; every button toggles the show-image state.
@Composable
private fun RowScope.RadioButtonRowContent(
    enabled: MutableState<Boolean>,
    darkThemeEnabled: MutableState<Boolean>,
    showImage: MutableState<Boolean>
) {
    // Each button passes a fixed checked value, so clicking never changes its own selection; the
    // callback only flips showImage, whatever value it is handed. The remember has no keys, so the
    // lambda keeps writing to the showImage instance seen on first composition.
    ModusRadioButton(
        size = RadioButtonSize.DEFAULT,
        enabled = enabled.value,
        darkTheme = darkThemeEnabled.value,
        label = "Default",
        checked = false,
        onCheckedChange = remember { { showImage.value = !showImage.value } }
    )

    // A null label with checked set to true gives the unlabelled, selected case for the DEFAULT
    // size.
    ModusRadioButton(
        size = RadioButtonSize.DEFAULT,
        enabled = enabled.value,
        darkTheme = darkThemeEnabled.value,
        label = null,
        checked = true,
        onCheckedChange = remember { { showImage.value = !showImage.value } }
    )

    ModusRadioButton(
        size = RadioButtonSize.DEFAULT,
        enabled = enabled.value,
        darkTheme = darkThemeEnabled.value,
        label = "Radio Button",
        checked = false,
        onCheckedChange = remember { { showImage.value = !showImage.value } }
    )

    ModusRadioButton(
        size = RadioButtonSize.DEFAULT,
        enabled = enabled.value,
        darkTheme = darkThemeEnabled.value,
        label = "Radio Button",
        checked = true,
        onCheckedChange = remember { { showImage.value = !showImage.value } }
    )

    // The LARGE buttons repeat the four label and checked combinations of the DEFAULT buttons
    // above, in the same order.
    ModusRadioButton(
        size = RadioButtonSize.LARGE,
        enabled = enabled.value,
        darkTheme = darkThemeEnabled.value,
        label = null,
        checked = false,
        onCheckedChange = remember { { showImage.value = !showImage.value } }
    )

    ModusRadioButton(
        size = RadioButtonSize.LARGE,
        enabled = enabled.value,
        darkTheme = darkThemeEnabled.value,
        label = null,
        checked = true,
        onCheckedChange = remember { { showImage.value = !showImage.value } }
    )

    ModusRadioButton(
        size = RadioButtonSize.LARGE,
        enabled = enabled.value,
        darkTheme = darkThemeEnabled.value,
        label = "Radio Button",
        checked = false,
        onCheckedChange = remember { { showImage.value = !showImage.value } }
    )

    ModusRadioButton(
        size = RadioButtonSize.LARGE,
        enabled = enabled.value,
        darkTheme = darkThemeEnabled.value,
        label = "Radio Button",
        checked = true,
        onCheckedChange = remember { { showImage.value = !showImage.value } }
    )
}

/**
 * newValue is ignored; the result depends only on the current value, so two calls restore the
 * original state. The seven functions below behave the same way.
 */
private fun onShowImageChanged1(showImage: MutableState<Boolean>, newValue: Boolean) {
    showImage.value = !showImage.value
}

private fun onShowImageChanged2(showImage: MutableState<Boolean>, newValue: Boolean) {
    showImage.value = !showImage.value
}

private fun onShowImageChanged3(showImage: MutableState<Boolean>, newValue: Boolean) {
    showImage.value = !showImage.value
}

private fun onShowImageChanged4(showImage: MutableState<Boolean>, newValue: Boolean) {
    showImage.value = !showImage.value
}

private fun onShowImageChanged5(showImage: MutableState<Boolean>, newValue: Boolean) {
    showImage.value = !showImage.value
}

private fun onShowImageChanged6(showImage: MutableState<Boolean>, newValue: Boolean) {
    showImage.value = !showImage.value
}

private fun onShowImageChanged7(showImage: MutableState<Boolean>, newValue: Boolean) {
    showImage.value = !showImage.value
}

private fun onShowImageChanged8(showImage: MutableState<Boolean>, newValue: Boolean) {
    showImage.value = !showImage.value
}

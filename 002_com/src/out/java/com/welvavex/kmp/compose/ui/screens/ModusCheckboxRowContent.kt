/*
 * Renders a showcase of checkbox variants into a Compose row. The first eight are a grid of two
 * sizes, with or without a label, and with or without the error flag. The grid ends with one
 * tri-state checkbox. The three MutableState values come from the caller and are shared with it.
 * Reading enabled and darkThemeEnabled inside the composable means a change to either recomposes
 * every checkbox here.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.state.ToggleableState
import com.welvavex.kmp.compose.modus.CheckboxSize
import com.welvavex.kmp.compose.modus.ModusCheckbox
import com.welvavex.kmp.compose.modus.ModusTriStateCheckbox

/**
 * Holds the caller's state objects themselves, so writes to showImage here are seen by whatever
 * else reads that state, and the caller's changes to the other two are seen here.
 */
internal class ModusCheckboxRowContent(
    private val enabled: MutableState<Boolean>,
    private val darkThemeEnabled: MutableState<Boolean>,
    private val showImage: MutableState<Boolean>,
) {
    // Every checkbox in this row toggles the showImage state when changed.
    @Composable
    operator fun RowScope.invoke() {
        // The first four use DEFAULT size. They step through label null, then "Checkbox", and
        // hasError false, then true, in that order.
        ModusCheckbox(
            onCheckedChange = { showImage.value = !showImage.value },
            size = CheckboxSize.DEFAULT,
            enabled = enabled.value,
            darkTheme = darkThemeEnabled.value,
            label = null,
            hasError = false,
        )
        ModusCheckbox(
            onCheckedChange = { showImage.value = !showImage.value },
            size = CheckboxSize.DEFAULT,
            enabled = enabled.value,
            darkTheme = darkThemeEnabled.value,
            label = null,
            hasError = true,
        )
        ModusCheckbox(
            onCheckedChange = { showImage.value = !showImage.value },
            size = CheckboxSize.DEFAULT,
            enabled = enabled.value,
            darkTheme = darkThemeEnabled.value,
            label = "Checkbox",
            hasError = false,
        )
        ModusCheckbox(
            onCheckedChange = { showImage.value = !showImage.value },
            size = CheckboxSize.DEFAULT,
            enabled = enabled.value,
            darkTheme = darkThemeEnabled.value,
            label = "Checkbox",
            hasError = true,
        )
        // The same four label and error combinations repeat at LARGE size, so each combination
        // appears once per size.
        ModusCheckbox(
            onCheckedChange = { showImage.value = !showImage.value },
            size = CheckboxSize.LARGE,
            enabled = enabled.value,
            darkTheme = darkThemeEnabled.value,
            label = null,
            hasError = false,
        )
        ModusCheckbox(
            onCheckedChange = { showImage.value = !showImage.value },
            size = CheckboxSize.LARGE,
            enabled = enabled.value,
            darkTheme = darkThemeEnabled.value,
            label = null,
            hasError = true,
        )
        ModusCheckbox(
            onCheckedChange = { showImage.value = !showImage.value },
            size = CheckboxSize.LARGE,
            enabled = enabled.value,
            darkTheme = darkThemeEnabled.value,
            label = "Checkbox",
            hasError = false,
        )
        ModusCheckbox(
            onCheckedChange = { showImage.value = !showImage.value },
            size = CheckboxSize.LARGE,
            enabled = enabled.value,
            darkTheme = darkThemeEnabled.value,
            label = "Checkbox",
            hasError = true,
        )
        // The state is fixed at Indeterminate on every recomposition, so a click flips showImage
        // but this checkbox keeps showing the indeterminate mark.
        ModusTriStateCheckbox(
            state = ToggleableState.Indeterminate,
            onClick = { showImage.value = !showImage.value },
            size = CheckboxSize.LARGE,
            enabled = enabled.value,
            darkTheme = darkThemeEnabled.value,
            label = "Tristate - Intermediate",
        )
    }
}

package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.state.ToggleableState
import com.welvavex.kmp.compose.modus.CheckboxSize
import com.welvavex.kmp.compose.modus.ModusCheckbox
import com.welvavex.kmp.compose.modus.ModusTriStateCheckbox

// Draws a row of checkbox variants, each wired to a shared show-image state.
@Composable
private fun RowScope.CheckboxRow(
    enabled: MutableState<Boolean>,
    darkThemeEnabled: MutableState<Boolean>,
    showImage: MutableState<Boolean>,
) {
    // The eight checkboxes cover every combination of size (DEFAULT, LARGE), label (none,
    // "Checkbox") and indeterminate (false, true): 2 × 2 × 2 = 8. All of them write the same
    // showImage, so whichever one changed last sets its value.
    ModusCheckbox(
        size = CheckboxSize.DEFAULT,
        enabled = enabled.value,
        isDarkThemeEnabled = darkThemeEnabled.value,
        label = null,
        indeterminate = false,
        onCheckedChange = { showImage.value = it },
    )
    ModusCheckbox(
        size = CheckboxSize.DEFAULT,
        enabled = enabled.value,
        isDarkThemeEnabled = darkThemeEnabled.value,
        label = null,
        indeterminate = true,
        onCheckedChange = { showImage.value = it },
    )
    ModusCheckbox(
        size = CheckboxSize.DEFAULT,
        enabled = enabled.value,
        isDarkThemeEnabled = darkThemeEnabled.value,
        label = "Checkbox",
        indeterminate = false,
        onCheckedChange = { showImage.value = it },
    )
    ModusCheckbox(
        size = CheckboxSize.DEFAULT,
        enabled = enabled.value,
        isDarkThemeEnabled = darkThemeEnabled.value,
        label = "Checkbox",
        indeterminate = true,
        onCheckedChange = { showImage.value = it },
    )
    // These repeat the four label/indeterminate combinations above at LARGE size.
    ModusCheckbox(
        size = CheckboxSize.LARGE,
        enabled = enabled.value,
        isDarkThemeEnabled = darkThemeEnabled.value,
        label = null,
        indeterminate = false,
        onCheckedChange = { showImage.value = it },
    )
    ModusCheckbox(
        size = CheckboxSize.LARGE,
        enabled = enabled.value,
        isDarkThemeEnabled = darkThemeEnabled.value,
        label = null,
        indeterminate = true,
        onCheckedChange = { showImage.value = it },
    )
    ModusCheckbox(
        size = CheckboxSize.LARGE,
        enabled = enabled.value,
        isDarkThemeEnabled = darkThemeEnabled.value,
        label = "Checkbox",
        indeterminate = false,
        onCheckedChange = { showImage.value = it },
    )
    ModusCheckbox(
        size = CheckboxSize.LARGE,
        enabled = enabled.value,
        isDarkThemeEnabled = darkThemeEnabled.value,
        label = "Checkbox",
        indeterminate = true,
        onCheckedChange = { showImage.value = it },
    )

    // The state argument is the constant Indeterminate, so clicks never change what this checkbox
    // is given. onClick flips showImage instead of setting it from a reported value.
    ModusTriStateCheckbox(
        size = CheckboxSize.LARGE,
        enabled = enabled.value,
        isDarkThemeEnabled = darkThemeEnabled.value,
        label = "Tristate - Intermediate",
        state = ToggleableState.Indeterminate,
        onClick = {
            showImage.value = !showImage.value
        },
    )
}

/*
 * Draws a Modus-themed tri-state checkbox row with an optional label to its right. The row and the
 * checkbox both call the same onClick. Colors and text style come from ModusTheme and the chosen
 * size, and a disabled row fades its tints and label to 0.4 alpha.
 */
package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TriStateCheckbox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.darkModusColorPalette

@Composable
fun ModusTriStateCheckbox(
    modifier: Modifier = Modifier,
    size: CheckboxSize = CheckboxSize.DEFAULT,
    enabled: Boolean = true,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
    text: String?,
    state: ToggleableState,
    onClick: () -> Unit,
    testTag: String? = "TriStateCheckbox",
) {
    val disabledAlpha = 0.4f
    // The disabled colors below only take effect when enabled is false, so in practice they always
    // get 0.4.
    val dynamicAlpha = if (enabled) 1f else disabledAlpha

    // Only DEFAULT uses body1; every other CheckboxSize gets h5.
    val textStyle = if (size == CheckboxSize.DEFAULT) ModusTheme.typography.body1 else ModusTheme.typography.h5
    val checkedTintColor: Color = ModusTheme.colors.primary
    val uncheckedTintColor = ModusTheme.colors.modusUnselectedTint
    val checkboxColors = CheckboxDefaults.colors(
        checkedColor = checkedTintColor,
        uncheckedColor = uncheckedTintColor,
        checkmarkColor = Color.White,
        disabledCheckedColor = checkedTintColor.copy(alpha = dynamicAlpha),
        disabledUncheckedColor = uncheckedTintColor.copy(alpha = dynamicAlpha),
    )
    val textColor = if (enabled) ModusTheme.colors.onSurface else ModusTheme.colors.onSurface.copy(alpha = dynamicAlpha)

    // The whole row is the tap target, and clickable(enabled) makes a disabled row ignore taps.
    // heightIn keeps the row at least as tall as a standard button.
    Row(
        modifier = kmpTestTag(modifier.clickable(enabled = enabled, onClick = onClick)
            .heightIn(min = ButtonDefaults.MinHeight)
            .padding(5.dp), testTag),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Spacer(Modifier.size(8.dp))
        // The checkbox consumes its own taps, so it is given the same onClick to toggle exactly
        // like the row.
        TriStateCheckbox(
            state = state,
            onClick = onClick,
            modifier = Modifier.size(size.size),
            enabled = enabled,
            colors = checkboxColors
        )
        Spacer(Modifier.size(16.dp))
        // A null or empty label draws no Text, but the 16dp spacer before it still stays.
        text?.also {
            if (it.isNotEmpty())
                Text(text = it, color = textColor, style = textStyle)
        }
    }
}

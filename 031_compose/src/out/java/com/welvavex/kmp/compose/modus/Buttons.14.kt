/*
 * Draws a tri-state checkbox and an optional label in one clickable row, taking colours and text
 * style from ModusTheme and the given size. Both the row and the checkbox call the same onClick,
 * and nothing here changes the state, so the caller must pass in the next ToggleableState.
 * Disabling fades the tints and the label to 40% alpha.
 */
package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TriStateCheckbox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.darkModusColorPalette

// Tri-state checkbox with an optional label inside a row, choosing text style and
// colours from the theme and the checkbox size.
@Composable
fun ModusTriStateCheckbox(
    modifier: Modifier = Modifier,
    size: CheckboxSize = CheckboxSize.DEFAULT,
    enabled: Boolean = true,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
    text: String?,
    state: ToggleableState,
    onClick: () -> Unit,
    testTag: String? = "TriStateCheckbox"
) {
    // This only shows when disabled, through the disabled tints and the label colour; enabled, it
    // is 1.
    val alpha = if (enabled) 1f else 0.40f
    // DEFAULT gets body1, and every other size gets h5.
    val textStyle: TextStyle = when (size) {
        CheckboxSize.DEFAULT -> ModusTheme.typography.body1
        else -> ModusTheme.typography.h5
    }
    val checkedTintColor = ModusTheme.colors.primary
    val uncheckedTintColor = ModusTheme.colors.modusUnselectedTint
    // In positional order these are the checked, unchecked and checkmark colours, then the
    // disabled checked and unchecked colours, which reuse the two tints faded by alpha.
    val color = CheckboxDefaults.colors(
        checkedTintColor,
        uncheckedTintColor,
        Color.White,
        checkedTintColor.copy(alpha = alpha),
        uncheckedTintColor.copy(alpha = alpha)
    )
    val textColor = if (enabled) ModusTheme.colors.onSurface else ModusTheme.colors.onSurface.copy(alpha = alpha)
    // A tap anywhere in the row, label included, calls onClick, and the minimum height keeps the
    // row at button height.
    Row(
        modifier = modifier.clickable(
            enabled = enabled,
            onClick = onClick
        )
            .heightIn(min = ButtonDefaults.MinHeight)
            .padding(5.dp).kmpTestTag(testTag),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Spacer(Modifier.size(8.dp))

        TriStateCheckbox(
            state = state,
            onClick = onClick,
            modifier = Modifier.size(size.size),
            enabled = enabled,
            colors = color
        )

        Spacer(Modifier.size(16.dp))

        // Null or empty text draws no label, but the 16dp spacer before it stays.
        if (!text.isNullOrEmpty()) {
            Text(
                text = text,
                color = textColor,
                style = textStyle
            )
        }
    }
}

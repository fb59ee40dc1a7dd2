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
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.darkModusColorPalette

// Tri-state checkbox with an optional text label, laid out inside a row.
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
    // Faded to 0.4 when disabled. This covers the disabled tints and the label colour.
    val alpha = if (enabled) 1f else 0.4f
    // Every size other than DEFAULT uses the larger h5 style.
    val textStyle = when (size) {
        CheckboxSize.DEFAULT -> ModusTheme.typography.body1
        else -> ModusTheme.typography.h5
    }
    val checkedTintColor = ModusTheme.colors.primary
    val uncheckedTintColor = ModusTheme.colors.modusUnselectedTint
    // Positional order matters here: checked, unchecked, checkmark, then disabled checked and
    // disabled unchecked. The disabled pair reuses the tints faded by alpha.
    val checkboxColors =
        CheckboxDefaults.colors(
            checkedTintColor,
            uncheckedTintColor,
            Color.White,
            checkedTintColor.copy(alpha = alpha),
            uncheckedTintColor.copy(alpha = alpha)
        )
    val textColor = if (enabled) {
        ModusTheme.colors.onSurface
    } else {
        ModusTheme.colors.onSurface.copy(alpha = alpha)
    }

    // The whole row is clickable with the same onClick as the box, so tapping the label or padding
    // toggles too. Its height never drops below the button minimum.
    Row(
        modifier = modifier
            .clickable(enabled = enabled, onClick = onClick)
            .heightIn(ButtonDefaults.MinHeight)
            .padding(5.dp)
            .kmpTestTag(testTag),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Spacer(Modifier.size(8.dp))
        TriStateCheckbox(
            state = state,
            onClick = onClick,
            modifier = Modifier.size(size.size),
            enabled = enabled,
            colors = checkboxColors
        )
        Spacer(Modifier.size(16.dp))
        // A null or empty text draws no label, but the 16dp spacer before it still takes up room.
        if (!text.isNullOrEmpty())
            Text(
                text = text,
                color = textColor,
                style = textStyle
            )
    }
}

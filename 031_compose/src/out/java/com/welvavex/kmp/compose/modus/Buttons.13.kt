/*
 * Draws a themed checkbox with an optional text label in one row; tapping either the row or the
 * box sends the negated checked value to onCheckedChange. The caller owns the checked state and
 * must pass the new value back for the box to change. Colors, text style and the 0.4 disabled
 * alpha come from ModusTheme.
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
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxColors
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.darkModusColorPalette

@Composable
fun ModusCheckbox(
    modifier: Modifier = Modifier,
    size: CheckboxSize = CheckboxSize.DEFAULT,
    enabled: Boolean = true,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
    text: String?,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    testTag: String = "",
    checkboxTestTag: String? = null
) {
    val alphaLevel = when (enabled) {
        true -> 1f
        false -> 0.4f
    }

    // Only CheckboxSize.DEFAULT uses the body style; every other size uses body1.
    val textStyle: TextStyle =
        if (size == CheckboxSize.DEFAULT) ModusTheme.typography.body else ModusTheme.typography.body1

    val checkedColor = ModusTheme.colors.primary
    val uncheckedTintColor = ModusTheme.colors.modusUnselectedTint
    // The positional arguments give the checked, unchecked, checkmark, disabled-checked and
    // disabled-unchecked colors, so the mark is white and a disabled box uses the same colors at
    // alphaLevel, for example primary at 0.4 alpha.
    val checkboxColors: CheckboxColors =
        CheckboxDefaults.colors(
            checkedColor,
            uncheckedTintColor,
            Color.White,
            checkedColor.copy(alpha = alphaLevel),
            uncheckedTintColor.copy(alpha = alphaLevel)
        )

    val textColor = when (enabled) {
        true -> ModusTheme.colors.onSurface
        false -> ModusTheme.colors.onSurface.copy(alpha = alphaLevel)
    }

    // The whole row is clickable, so tapping the label also toggles, and clicks are turned off
    // when disabled; heightIn keeps the row at least the standard button minimum height.
    Row(
        modifier = modifier
            .clickable(
                enabled = enabled,
                onClick = { onCheckedChange(!checked) },
                onClickLabel = null,
                role = null,
            )
            .heightIn(min = ButtonDefaults.MinHeight)
            .padding(5.dp)
            .kmpTestTag(testTag),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Spacer(Modifier.size(8.dp))

        // Uses the same callback as the row, so both paths send !checked; a null checkboxTestTag
        // falls back to the tag "checkbox".
        Checkbox(
            checked = checked,
            onCheckedChange = { onCheckedChange(!checked) },
            modifier = Modifier
                .size(size.size)
                .kmpTestTag(checkboxTestTag ?: "checkbox"),
            enabled = enabled,
            colors = checkboxColors
        )

        Spacer(Modifier.size(16.dp))

        // Null or empty text draws no label, but the 16 dp spacer still stays.
        if (!text.isNullOrEmpty()) {
            Text(
                text = text,
                color = textColor,
                style = textStyle,
            )
        }
    }
}

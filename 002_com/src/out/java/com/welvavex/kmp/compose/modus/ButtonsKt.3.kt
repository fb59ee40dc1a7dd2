/*
 * Draws a themed checkbox with an optional label in one row. Opacity, label style and checkbox
 * colours are worked out from `enabled`, `size` and the theme first. The composable keeps no state
 * of its own. Taps on the row and on the box both call `onCheckedChange` with the opposite of the
 * `checked` passed in, so the caller must store that value and pass it back.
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
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.darkModusColorPalette

// Checkbox with an optional text label, laid out in a clickable row that toggles the checked state.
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
)
{
    // Disabled content is drawn at reduced opacity
    val alpha = if (enabled) 1.0f else 0.4f

    // `DEFAULT` uses the `body` style, and every other `CheckboxSize` falls back to `body1`.
    val style = when (size)
    {
        CheckboxSize.DEFAULT -> ModusTheme.typography.body
        else                 -> ModusTheme.typography.body1
    }

    val checkedTintColor = ModusTheme.colors.primary
    val uncheckedTintColor = ModusTheme.colors.modusUnselectedTint

    // The disabled colours are the same tints faded by `alpha`, which is 0.4 whenever those
    // colours are shown.
    val checkboxColors: CheckboxColors = CheckboxDefaults.colors(
        checkedColor = checkedTintColor,
        uncheckedColor = uncheckedTintColor,
        checkmarkColor = Color.White,
        disabledCheckedColor = checkedTintColor.copy(alpha = alpha),
        disabledUncheckedColor = uncheckedTintColor.copy(alpha = alpha)
    )

    // An enabled label uses `onSurface` as is, and a disabled one uses it at 40% opacity.
    val textColor = when
    {
        enabled -> ModusTheme.colors.onSurface
        else    -> ModusTheme.colors.onSurface.copy(alpha = alpha)
    }

    // A tap anywhere in the row toggles the box, unless `enabled` is false. The row is at least
    // the button minimum height tall.
    Row(modifier
            .clickable(enabled = enabled,
                       onClickLabel = null,
                       role = null,
                       onClick = { onCheckedChange(!checked) })
            .heightIn(min = ButtonDefaults.MinHeight)
            .padding(5.dp)
            .kmpTestTag(testTag),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically)
    {
        Spacer(Modifier.size(8.dp))
        // The box ignores the value its callback receives and negates `checked`, just as the row
        // does.
        Checkbox(
            checked = checked,
            onCheckedChange = { onCheckedChange(!checked) },
            modifier = Modifier.size(size.size)
                               .kmpTestTag("checkbox"),
            enabled = enabled,
            colors = checkboxColors
        )

        Spacer(Modifier.size(16.dp))
        // A null or empty `text` draws no label, but the 16 dp spacer above still leaves a gap.
        text?.let()
        {
            if (it.isNotEmpty()) Text(
                text = it,
                color = textColor,
                style = style
            )
        }
    }
}

package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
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

// Checkbox with an optional text label; the whole row toggles the checked state.
@Composable
fun ModusCheckbox(
    modifier: Modifier = Modifier,
    size: CheckboxSize = CheckboxSize.DEFAULT,
    enabled: Boolean = true,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
    text: String?,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    testTag: String? = "",
) {
    val alpha = if (enabled) 1f else 0.4f
    // Only DEFAULT uses body; every other size uses body1.
    val textStyle = if (size == CheckboxSize.DEFAULT) ModusTheme.typography.body else ModusTheme.typography.body1
    val checkedTintColor = ModusTheme.colors.primary
    val uncheckedTintColor = ModusTheme.colors.modusUnselectedTint
    // Alpha is 0.4 only when disabled, so disabled boxes keep their enabled hue at 40% opacity.
    val checkboxColors = CheckboxDefaults.colors(
        checkedColor = checkedTintColor,
        uncheckedColor = uncheckedTintColor,
        checkmarkColor = Color.White,
        disabledCheckedColor = checkedTintColor.copy(alpha = alpha),
        disabledUncheckedColor = uncheckedTintColor.copy(alpha = alpha),
    )
    val textColor = if (enabled) ModusTheme.colors.onSurface else ModusTheme.colors.onSurface.copy(alpha = alpha)
    // Clickable comes before padding, so the 5dp padding is still inside the touch area.
    Row(
        modifier = modifier
            .clickable(enabled = enabled) { onCheckedChange(!checked) }
            .heightIn(min = ButtonDefaults.MinHeight)
            .padding(5.dp)
            .kmpTestTag(testTag),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Spacer(Modifier.size(8.dp))
        // Both the box and the row report !checked and ignore the box's own value, so tapping
        // either one toggles the same way.
        Checkbox(
            checked = checked,
            onCheckedChange = { onCheckedChange(!checked) },
            modifier = Modifier.size(size.size).kmpTestTag("checkbox"),
            enabled = enabled,
            colors = checkboxColors,
        )
        Spacer(Modifier.size(16.dp))
        // Null or empty text shows no label, but the 16dp spacer after the box stays.
        if (!text.isNullOrEmpty()) {
            Text(
                text = text,
                color = textColor,
                style = textStyle,
            )
        }
    }
}

/*
 * Draws themed Compose radio buttons: a bare icon, and a labelled row that wraps it. The row
 * overload puts the bare overload inside a clickable Row and passes on the same size, enabled
 * state, selection and onClick, so a tap on the row or on the icon calls the same callback. Both
 * overloads take their colours from ModusTheme and dim content by 0.4 when disabled.
 */
package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.darkModusColorPalette

@Composable
fun ModusRadioButton(
    modifier: Modifier = Modifier,
    size: RadioButtonSize = RadioButtonSize.DEFAULT,
    enabled: Boolean = true,
    selected: Boolean,
    onClick: () -> Unit
) {
    // The disabled colours are used only when enabled is false, so they always get 0.4 alpha, for
    // example primary at 40% opacity.
    val alpha = if (enabled) 1f else 0.4f
    val radioButtonColors = RadioButtonDefaults.colors(
        selectedColor = ModusTheme.colors.primary,
        unselectedColor = ModusTheme.colors.modusUnselectedTint,
        disabledSelectedColor = ModusTheme.colors.primary.copy(alpha = alpha),
        disabledUnselectedColor = ModusTheme.colors.modusUnselectedTint.copy(alpha = alpha)
    )
    // The enum's size is added after the caller's modifier, so the icon always gets the chosen
    // dimensions.
    RadioButton(
        selected = selected,
        onClick = onClick,
        modifier = modifier.size(size.size),
        enabled = enabled,
        colors = radioButtonColors
    )
}

/**
 * When showRadioIcon is false, the icon is omitted. A null or empty text shows no label, and
 * maxLines defaults to unlimited, with overflow cut off by an ellipsis.
 */
@Composable
fun ModusRadioButton(
    modifier: Modifier = Modifier,
    size: RadioButtonSize = RadioButtonSize.DEFAULT,
    enabled: Boolean = true,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
    showRadioIcon: Boolean = true,
    text: String?,
    maxLines: Int = Int.MAX_VALUE,
    selected: Boolean,
    onClick: () -> Unit
) {
    val alpha = if (enabled) 1f else 0.4f
    // The DEFAULT size uses body, and every other size uses body1.
    val textStyle = if (size == RadioButtonSize.DEFAULT) {
        ModusTheme.typography.body
    } else {
        ModusTheme.typography.body1
    }
    val textColor = if (enabled) {
        ModusTheme.colors.onSurface
    } else {
        ModusTheme.colors.onSurface.copy(alpha = alpha)
    }

    // clickable comes before background and padding, so the click area covers the whole padded
    // row. heightIn keeps the row at least ButtonDefaults.MinHeight tall.
    Row(
        modifier = modifier
            .clickable(
                enabled = enabled,
                onClick = onClick
            )
            .heightIn(min = ButtonDefaults.MinHeight)
            // Without the icon, a selected row is shown by its background
            .background(
                color = if (showRadioIcon) {
                    Color.Transparent
                } else {
                    if (selected) {
                        ModusTheme.colors.surfaceVariant
                    } else {
                        Color.Transparent
                    }
                }
            )
            .padding(5.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Spacer(modifier = Modifier.size(8.dp))
        if (showRadioIcon) {
            // The test tag lets UI tests find the inner icon apart from the row.
            ModusRadioButton(
                modifier = Modifier.kmpTestTag("radioButton"),
                size = size,
                enabled = enabled,
                selected = selected,
                onClick = onClick
            )
        }
        // Both spacers remain when the icon is hidden, so the text then starts 24dp inside the
        // padding.
        Spacer(modifier = Modifier.size(16.dp))
        // isNullOrEmpty also smart-casts text to a non-null String for Text.
        if (!text.isNullOrEmpty()) {
            Text(
                text = text,
                maxLines = maxLines,
                overflow = TextOverflow.Ellipsis,
                color = textColor,
                style = textStyle
            )
        }
    }
}

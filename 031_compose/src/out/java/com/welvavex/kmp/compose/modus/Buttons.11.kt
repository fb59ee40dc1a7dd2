/*
 * Draws Modus-themed radio buttons in two forms: a bare icon that wraps the Material 3 radio
 * button with theme tint colors and a fixed size, and a labeled row. The row form makes the whole
 * row clickable and can show the bare icon and a text label. It passes the same size, enabled,
 * selected and onClick values to the icon, so a tap on the icon or on the row runs the same
 * callback. A disabled state is shown by applying 0.4 alpha to colors.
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
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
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
    val alpha = if (enabled) 1f else 0.4f
    val selectedTintColor = ModusTheme.colors.primary
    val unselectedTintColor = ModusTheme.colors.modusUnselectedTint
    // The arguments are positional: selected color, unselected color, then the disabled selected
    // and disabled unselected colors. Only the disabled pair carries the 0.4 alpha.
    val radioButtonColors = RadioButtonDefaults.colors(
        selectedTintColor,
        unselectedTintColor,
        selectedTintColor.copy(alpha = alpha),
        unselectedTintColor.copy(alpha = alpha)
    )
    androidx.compose.material3.RadioButton(
        selected = selected,
        onClick = onClick,
        modifier = modifier.size(size.size),
        enabled = enabled,
        colors = radioButtonColors,
    )
}

@Composable
fun ModusRadioButton(
    modifier: Modifier = Modifier,
    size: RadioButtonSize = RadioButtonSize.DEFAULT,
    enabled: Boolean = true,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
    showRadioIcon: Boolean = true, // whether to show the radio icon
    text: String?,
    maxLines: Int = Int.MAX_VALUE, // limits the label's lines
    selected: Boolean,
    onClick: () -> Unit,
    radioButtonTestTag: String? = null
) {
    val alpha = if (enabled) 1f else 0.4f

    // Only DEFAULT uses the body style. Every other size falls back to body1.
    val style: TextStyle = if (size == RadioButtonSize.DEFAULT) {
        ModusTheme.typography.body
    } else {
        ModusTheme.typography.body1
    }
    val textColor: Color = if (enabled) {
        ModusTheme.colors.onSurface
    } else {
        ModusTheme.colors.onSurface.copy(alpha = alpha)
    }

    // The clickable modifier comes before the background and padding, so the ripple and hit area
    // cover the whole padded row. The background also fills the 5dp padding.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = modifier
            .clickable(
                enabled = enabled,
                onClick = onClick
            )
            .heightIn(min = ButtonDefaults.MinHeight)
            .background(if(!showRadioIcon && selected) ModusTheme.colors.surfaceVariant else Color.Transparent)
            .padding(5.dp)
    ) {
        Spacer(Modifier.size(8.dp))
        if(showRadioIcon) {
            ModusRadioButton(
                modifier = Modifier.kmpTestTag(radioButtonTestTag ?: "radioButton"),
                size = size,
                enabled = enabled,
                selected = selected,
                onClick = onClick,
            )
        }
        // This spacer stays even when the icon is hidden, so the label keeps a 24dp lead.
        Spacer(Modifier.size(16.dp))
        // A null or empty label draws no Text, leaving only the spacers and the icon.
        if (!text.isNullOrEmpty()) {
            Text(
                text = text,
                style = style,
                color = textColor,
                maxLines = maxLines,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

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
    // Disabled drawing fades to 40% opacity. When enabled, alpha is 1, so the disabled slots equal
    // the tints.
    val alpha = if (enabled) 1f else 0.40f
    val selectedTintColor = ModusTheme.colors.primary
    val unselectedTintColor = ModusTheme.colors.modusUnselectedTint

    // Disabled colors are the tint colors faded by the same alpha
    val radioButtonColors = RadioButtonDefaults.colors(
        selectedTintColor,
        unselectedTintColor,
        selectedTintColor.copy(alpha = alpha),
        unselectedTintColor.copy(alpha = alpha)
    )

    RadioButton(
        selected = selected,
        onClick = onClick,
        modifier = modifier.size(size.size),
        enabled = enabled,
        colors = radioButtonColors
    )
}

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
    val alpha = if (enabled) 1f else 0.40f
    // Only DEFAULT uses body; every other size uses body1.
    val style = if (size == RadioButtonSize.DEFAULT) {
        ModusTheme.typography.body
    } else {
        ModusTheme.typography.body1
    }
    val textcolor = if (enabled) {
        ModusTheme.colors.onSurface
    } else {
        ModusTheme.colors.onSurface.copy(alpha = alpha)
    }

    // The whole row is clickable, so tapping the text also calls onClick. The minimum height keeps
    // a button-sized touch target even with a single short line.
    val mainModifier = modifier.clickable(
        enabled = enabled,
        onClick = onClick
    ).heightIn(min = ButtonDefaults.MinHeight)

    // Without the radio icon, a selected item is shown by its background
    val bgColor =
        if (showRadioIcon || !selected) {
            Color.Transparent
        } else {
            ModusTheme.colors.surfaceVariant
        }
    Row(
        mainModifier.background(bgColor).padding(5.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Spacer(Modifier.size(8.dp))
        if (showRadioIcon) {
            // The inner radio button gets the same onClick and enabled flag, so a tap on the icon
            // acts like a tap on the row.
            ModusRadioButton(
                modifier = Modifier.kmpTestTag("radioButton"),
                size = size,
                enabled = enabled,
                selected = selected,
                onClick = onClick
            )
        }
        // Both spacers stay when the icon is hidden, so the text keeps a 24dp indent.
        Spacer(Modifier.size(16.dp))
        if (text.isNullOrEmpty().not()) {
            // The non-null check above ensures text is non-null here, so the assertion cannot
            // throw.
            Text(
                text = text!!,
                color = textcolor,
                overflow = TextOverflow.Ellipsis,
                maxLines = maxLines,
                style = style
            )
        }
    }
}

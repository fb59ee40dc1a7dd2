package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme

/**
 * Creates a multi-line (max 2) radio button, with line 1 optionally bolded.
 *
 * @param modifier Apply [Modifier] to this button.
 * @param enabled Whether or not the button is enabled.
 * @param line1 Text for line 1 of the button.
 * @param line2 Text for line 2 of the button.
 * @param boldLine1 Whether or not to bold line 1.
 * @param maxLines Maximum visible lines per line 1 and line 2.
 * @param selected Whether the radio button is selected or not.
 * @param onClick Click action.
 */
@Composable
fun ModusMultiLineRadioButton(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    line1: String?,
    line2: String?,
    boldLine1: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    selected: Boolean,
    onClick: () -> Unit
) {
    val contentAlpha = if (enabled) {
        1.0f
    } else {
        0.4f
    }

    val style = ModusTheme.typography.body

    // When disabled, alpha is set to 0.4 rather than multiplied, replacing whatever alpha
    // onSurface already has.
    val contentColor = if (enabled) {
        ModusTheme.colors.onSurface
    } else {
        ModusTheme.colors.onSurface.copy(alpha = contentAlpha)
    }

    val verticalAlignment = Alignment.CenterVertically
    // Modifier order matters: the click target and the selected highlight both cover the full row,
    // including the 5.dp padding added below, because that padding comes after them in the chain.
    val buttonModifier = modifier
        .clickable(
            enabled = enabled,
            onClick = onClick
        )
        .heightIn(min = ButtonDefaults.MinHeight)
        .background(if (selected) ModusTheme.colors.surfaceVariant else Color.Transparent)

    Row(
        modifier = buttonModifier.padding(5.dp),
        verticalAlignment = verticalAlignment,
        horizontalArrangement = Arrangement.Start
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = modifier.padding(start = 20.dp)
        ) {
            // A null or empty line is left out entirely rather than drawn blank. If both are left
            // out, the row's height comes only from the ButtonDefaults.MinHeight minimum.
            if (!line1.isNullOrEmpty()) {
                // maxLines limits each line on its own, so two lines can show up to 2 × maxLines
                // rows. With the default Int.MAX_VALUE, nothing is ever ellipsized.
                Text(
                    text = line1,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = maxLines,
                    style = style,
                    color = contentColor,
                    fontWeight = if (boldLine1) {
                        FontWeight.Bold
                    } else {
                        FontWeight.Normal
                    }
                )
            }
            if (!line2.isNullOrEmpty()) {
                Text(
                    text = line2,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = maxLines,
                    style = style,
                    color = contentColor
                )
            }
        }
    }
}

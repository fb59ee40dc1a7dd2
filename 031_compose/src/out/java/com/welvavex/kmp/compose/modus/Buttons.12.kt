/*
 * Draws a selectable row of up to two text lines. Tapping it calls onClick, a selected row gets a
 * surfaceVariant background, and a disabled row dims its text.
 */
package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
    // The alpha is used only to dim the text color. The background and click handling do not use
    // it.
    val alpha = if (enabled) 1.0f else 0.4f
    val textStyle = ModusTheme.typography.body

    // When disabled, the text is onSurface at 40% opacity.
    val textColor = if (enabled) {
        ModusTheme.colors.onSurface
    } else ModusTheme.colors.onSurface.copy(alpha = alpha)

    // Clickable comes first, so the tap area covers the whole row, including the tinted padding.
    // When enabled is false, taps are ignored.
    val _modifier = modifier
        .clickable(enabled = enabled, onClick = onClick)
        .heightIn(min = ButtonDefaults.MinHeight)

    val backgroundColor = if(selected) ModusTheme.colors.surfaceVariant
        else Color.Transparent

    // The background is applied before the padding, so the 5dp padding area is tinted too.
    Row(
        modifier = _modifier.background(backgroundColor).padding(5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {

        Column(
            modifier = Modifier.padding(start = 20.dp),
            horizontalAlignment = Alignment.Start,
        ) {

            // A null or empty line is skipped entirely. If both lines are empty, only an empty row
            // of minimum height remains.
            if (!line1.isNullOrEmpty()) {
                Text(
                    text = line1,
                    color = textColor,
                    fontWeight = if (boldLine1) FontWeight.Bold else FontWeight.Normal,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = maxLines,
                    style = textStyle
                )
            }


            if (!line2.isNullOrEmpty()) {
                Text(
                    text = line2,
                    color = textColor,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = maxLines,
                    style = textStyle
                )
            }
        }
    }
}

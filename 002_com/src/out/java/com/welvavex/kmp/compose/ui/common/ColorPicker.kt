/*
 * Renders a rounded card of circular color buttons, each filled with an option's primary color and
 * outlined with its secondary color, and reports the tapped option's primary color through a
 * callback. A private helper scales a color's RGB channels.
 */
package com.welvavex.kmp.compose.ui.common

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlin.math.min

/**
 * With the default empty list the card renders with no buttons.
 */
@Composable
fun ColorPicker(
    colorOptions: List<ColorOption> = listOf(),
    onPick: (Color) -> Unit,
    modifier: Modifier = Modifier.Companion
) {
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(16.dp)
    ) {
        // Buttons wrap after eight per row, so ten options give a row of eight and a row of two.
        FlowRow(maxItemsInEachRow = 8) {
            colorOptions.forEach { it ->
                ColorButton(colorOption = it, onClick = onPick)
            }
        }
    }
}

@Composable
fun test(): String {
    return text(SharedRes.strings.add)
}

@Composable
fun ColorButton(colorOption: ColorOption, onClick: (Color) -> Unit) {
    // The 5dp padding is applied inside the 50dp bounds, so each drawn circle is 40dp across.
    Button(
        onClick = { onClick(colorOption.primaryColor) },
        modifier = Modifier.Companion.width(50.dp).height(50.dp).padding(5.dp),
        shape = CircleShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = colorOption.primaryColor
        ),
        border = BorderStroke(1.dp, colorOption.secondaryColor),
    ) {
    }
}

// Scales the RGB channels by the factor, clamped to the channel maximum; alpha is kept.
private fun adjustColor(color: Color, factor: Float): Color {
    // A factor of 2 turns a red of 0.6 into 1.2, which is clamped to 1.
    return Color(
        red = min(color.red * factor, 1f),
        green = min(color.green * factor, 1f),
        blue = min(color.blue * factor, 1f),
        alpha = color.alpha
    )
}

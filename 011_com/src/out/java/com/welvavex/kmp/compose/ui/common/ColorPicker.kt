/*
 * Lays out color options as circular swatch buttons in a wrapping card and passes the tapped
 * option's primary color to the caller. ColorPicker turns each option into a ColorButton, which
 * fills with primaryColor and outlines with secondaryColor; a private helper scales RGB channels.
 */
package com.welvavex.kmp.compose.ui.common

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlin.math.min

@Composable
fun ColorPicker(
    colorOptions: List<ColorOption>? = emptyList(),
    onPick: (Color) -> Unit,
    modifier: Modifier = Modifier,
) {
    Card(modifier = modifier, shape = RoundedCornerShape(16.dp)) {
        // Wraps after eight swatches, so ten options give rows of eight and two; a null list
        // leaves the card empty.
        FlowRow(maxItemsInEachRow = 8) {
            colorOptions?.forEach { colorOption ->
                ColorButton(
                    colorOption = colorOption,
                    onClick = onPick,
                )

            }
        }
    }
}

@Composable
fun test(): String = text(SharedRes.strings.add)

@Composable
fun ColorButton(
    colorOption: ColorOption,
    onClick: (Color) -> Unit,
) {
    Button(
        onClick = remember(colorOption, onClick) {
            { onClick(colorOption.primaryColor) }
        },
        shape = CircleShape,
        colors = ButtonDefaults.buttonColors(containerColor = colorOption.primaryColor),
        border = BorderStroke(width = 1.dp, color = colorOption.secondaryColor),
        modifier = Modifier
            .width(50.dp)
            .height(50.dp)
            .padding(5.dp),
    ) { }
}


// Scales the RGB components, clamped to the valid 0..1 range
private fun adjustColor(color: Color, factor: Float): Color {
    val r = color.red * factor
    val g = color.green * factor
    val b = color.blue * factor

    // For example red 0.6 with factor 2 gives 1.2, clamped to 1; alpha passes through unscaled.
    return Color(
        red = min(r, 1f),
        green = min(g, 1f),
        blue = min(b, 1f),
        alpha = color.alpha
    )
}

/*
 * Shows a fixed palette as round swatch buttons and reports the picked color through a callback.
 * The companion of the ColorPicker class holds the palette. A caller gets it from getColorOptions
 * and passes it to the ColorPicker composable, which lays the swatches out in a card and draws
 * each one through ColorButton. A click sends the option's primary color to onPick. The darker
 * secondary color only draws the swatch border.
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

class ColorPicker {

    companion object {

        /**
         * The palette is built once, when the companion is first used, and its order is the order
         * the swatches appear in. Its 24 entries fill three rows of eight.
         */
        private val ColorOptions = listOf(
            ColorOption(0xFF000000),
            ColorOption(0xFFFFFFFF),
            ColorOption(0xFFE9DBC1),
            ColorOption(0xFFE2AD59),
            ColorOption(0xFFB37963),
            ColorOption(0xFF6C3B0A),
            ColorOption(0xFF82305A),
            ColorOption(0xFFF4C0CD),
            ColorOption(0xFFE6007E),
            ColorOption(0xFFFF0000),
            ColorOption(0xFFD4041D),
            ColorOption(0xFFFF7F00),
            ColorOption(0xFFFFBB00),
            ColorOption(0xFFF8DF5F),
            ColorOption(0xFF9CCD09),
            ColorOption(0xFF6B9C09),
            ColorOption(0xFF0A8451),
            ColorOption(0xFF33CCFF),
            ColorOption(0xFF3388A6),
            ColorOption(0xFF336699),
            ColorOption(0xFF663399),
            ColorOption(0xFFB3B3B3),
            ColorOption(0xFF808080),
            ColorOption(0xFF4D4D4D))

        /**
         * Every call returns the same list instance.
         */
        fun getColorOptions(): List<ColorOption> {
            return ColorOptions
        }
    }
}

@Composable
fun test(): String {
    return text(resource = SharedRes.strings.add)
}

/**
 * With the default empty list, the card shows no swatches, so callers pass a palette such as the
 * one from getColorOptions.
 */
@Composable
fun ColorPicker(
    colorOptions: List<ColorOption> = emptyList(),
    onPick: (Color) -> Unit,
    modifier: Modifier = Modifier) {
    Card(modifier = modifier, shape = RoundedCornerShape(16.dp),) {
        // With eight swatches per row, the 24-entry palette wraps into three rows.
        FlowRow(maxItemsInEachRow = 8) {
            for (colorOption in colorOptions) {
                ColorButton(colorOption, onPick)
            }
        }
    }
}

/**
 * Sizing the button to 50dp and then padding it by 5dp leaves a 40dp circle, with 10dp of space
 * between neighbouring swatches.
 */
@Composable
fun ColorButton(colorOption: ColorOption, onClick: (Color) -> Unit) {
    val secondaryColor = colorOption.secondaryColor
    Button(
        onClick = {
            onClick(colorOption.primaryColor)
        },
        modifier = Modifier
            .width(50.dp)
            .height(50.dp)
            .padding(5.dp),
        shape = CircleShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = colorOption.primaryColor
        ),
        border = BorderStroke(1.dp, secondaryColor)
    ) {

    }
}

// Scales the RGB channels by factor, keeping alpha
internal fun adjustColor(color: Color, factor: Float): Color {
    // Compose channels are floats from 0 to 1. With a factor of 0.8, white's channels of 1.0
    // become 0.8. Black's channels of 0 stay 0, so black's border matches its fill.
    val r = color.red * factor
    val g = color.green * factor
    val b = color.blue * factor
    return Color(
        red = if (r > 255f) 255f else r,
        green = if (g > 255f) 255f else g,
        blue = if (b > 255f) 255f else b,
        alpha = color.alpha
    )
}

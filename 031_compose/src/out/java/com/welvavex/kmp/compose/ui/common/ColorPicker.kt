/*
 * Shows a rounded card of circular color buttons, one per ColorOption, and hands the tapped
 * option's primary color to the caller. ColorPicker only lays the options out and passes its
 * onPick callback down unchanged. ColorButton draws each option filled with its primary color and
 * outlined in its secondary color.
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
    colorOptions: List<ColorOption> = emptyList(),
    onPick: (Color) -> Unit,
    modifier: Modifier = Modifier
) {
    Card(modifier = modifier, shape = RoundedCornerShape(16.dp)) {
        // Options wrap after eight per row, so 20 options give rows of 8, 8 and 4.
        FlowRow(maxItemsInEachRow = 8) {
            // With the default empty list the card is shown with no buttons.
            colorOptions.forEach { colorOption ->
                ColorButton(colorOption, onPick)
            }
        }
    }
}

@Composable
fun test():String{
    return text(SharedRes.strings.add)
}
@Composable
fun ColorButton(
    colorOption: ColorOption,
    onClick: (Color) -> Unit
) {
    // Padding comes after the 50dp size, so each circle is drawn 40dp wide inside a 50dp slot. The
    // click lambda is remembered, keyed on colorOption and onClick, so it is rebuilt only when one
    // of them changes. It reports primaryColor, never secondaryColor, and the button has no
    // content.
    Button(
        modifier = Modifier
            .width(50.dp)
            .height(50.dp)
            .padding(5.dp),
        shape = CircleShape,
        border = BorderStroke(1.dp, colorOption.secondaryColor),
        colors = ButtonDefaults.buttonColors(
            containerColor = colorOption.primaryColor,
        ),
        onClick = remember(colorOption, onClick) { { onClick(colorOption.primaryColor) } },
    ) {

    }
}

// Scales the RGB channels by factor, capped at the channel maximum; alpha is kept.
private fun adjustColor(color: Color, factor: Float) = Color(
    red = min(color.red * factor, 1F),
    green = min(color.green * factor, 1F),
    blue = min(color.blue * factor, 1F),
    alpha = color.alpha
)

/*
 * Draws a pill-shaped outlined button with a transparent background, a 1.dp border, a tinted icon
 * before the label, and clicks passed to onClick. Nullable modifier, shape and font weight let
 * callers opt out of the defaults.
 */
package com.welvavex.kmp.compose.ui.common

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Passing null for modifier gives a bare Modifier with no padding, while omitting it gives 2.dp
 * padding. A null shape falls back to RoundedCornerShape(50), the same as the default.
 */
@Composable
fun LeadingIconOutlineButton(
    modifier: Modifier? = Modifier.padding(2.dp),
    buttonText: String,
    buttonTextColor: Color = Color.White,
    buttonFontWeight: FontWeight? = FontWeight.Normal,
    leadingIcon: ImageVector,
    leadingIconTint: Color = Color.White,
    shape: RoundedCornerShape? = RoundedCornerShape(50),
    borderStrokeColor: Color = Color.White,
    onClick: () -> Unit
) {
    val border = BorderStroke(1.dp, borderStrokeColor)
    // contentColor stays White, but the icon and text set their own tint and color, so those
    // parameters decide their colours.
    val buttonColor = ButtonDefaults.outlinedButtonColors(
        backgroundColor = Color.Transparent, contentColor = Color.White
    )

    // button with leading icon
    OutlinedButton(
        modifier = modifier ?: Modifier, onClick = onClick, shape = shape
            ?: RoundedCornerShape(50), border = border, colors = buttonColor
    ) {

        //align icon at start
        Icon(
            modifier = Modifier.padding(horizontal = 8.dp),
            imageVector = leadingIcon,
            contentDescription = "",
            tint = leadingIconTint
        )
        // A null buttonFontWeight leaves the weight to the inherited text style.
        Text(
            text = buttonText, color = buttonTextColor, fontSize = 14.sp,
            fontWeight = buttonFontWeight
        )
    }
}

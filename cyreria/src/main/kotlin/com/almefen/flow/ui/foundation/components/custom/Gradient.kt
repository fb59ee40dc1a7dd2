/*
 * Builds the brand gradient from the two extended theme colours and applies it to a button
 * background, to text and to a switch track. Each component picks the gradient or a flat colour by
 * its state. The private SolidColor helper gives those flat colours the same Brush type the
 * gradient has. Nothing here keeps state: the switch reports the flipped value and draws whatever
 * checked it is passed next.
 */
package com.almefen.flow.ui.foundation.components.custom

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.almefen.flow.ui.foundation.theme.AppTheme

/** The brand gradient, from the primary to the secondary variant. */
@Composable
fun brandGradient(): Brush = Brush.horizontalGradient(
    listOf(AppTheme.extendedColorScheme.primaryVariant, AppTheme.extendedColorScheme.secondaryVariant),
)

/**
 * The modifier order matters: clip comes before background and clickable so the fill and the
 * ripple stay inside shape, and padding comes last so the padded area is also clickable.
 */
@Composable
fun GradientButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: Shape = RoundedCornerShape(10.dp),
    contentPadding: PaddingValues = PaddingValues(horizontal = 16.dp, vertical = 10.dp),
    content: @Composable RowScope.() -> Unit,
) {
    // When disabled, the gradient gives way to a flat grey at 40% alpha, and the clickable below
    // ignores taps.
    val background = if (enabled) brandGradient() else SolidColor(Color.Gray.copy(alpha = 0.4f))
    Row(
        modifier = modifier
            .clip(shape)
            .background(background, shape)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(contentPadding),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

@Composable
fun GradientText(text: String, style: TextStyle = AppTheme.typography.bodyMedium, modifier: Modifier = Modifier) {
    // A brush in the TextStyle takes the place of a solid text colour, so the gradient runs across
    // the whole text.
    Text(text = text, modifier = modifier, style = style.copy(brush = brandGradient()))
}

/** A switch whose track shows the brand gradient while on. */
@Composable
fun GradientSwitch(checked: Boolean, onCheckedChange: (Boolean) -> Unit, modifier: Modifier = Modifier) {
    // The track shows the gradient only while checked; otherwise it shows the outlineVariant
    // colour.
    val track = if (checked) brandGradient() else SolidColor(AppTheme.colorScheme.outlineVariant)
    Box(
        modifier = modifier
            .size(width = 40.dp, height = 24.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(track)
            .clickable(role = Role.Switch) { onCheckedChange(!checked) }
            .padding(3.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The track is 40 by 24 dp with 3 dp padding, which leaves 34 by 18 dp inside. An 18 dp
        // thumb fits that height exactly, and an offset of 16 dp, which is 34 minus 18, sets it
        // flush against the right end.
        Box(
            Modifier.offset(x = if (checked) 16.dp else 0.dp).size(18.dp).clip(CircleShape).background(Color.White),
        )
    }
}

/**
 * Wraps the library's SolidColor as a Brush; the fully qualified call reaches the library class
 * and not this function of the same name.
 */
private fun SolidColor(color: Color): Brush = androidx.compose.ui.graphics.SolidColor(color)

/*
 * Two private composables render Modus button content. One puts caller content in a vertically
 * centred row with a text style chosen by size. The other wraps the same kind of content in a
 * pill-shaped Material 3 ElevatedButton with fixed colours, no resting elevation, an alpha, and a
 * height set by size. Both pass the tint colour and text style to a caller lambda, which draws the
 * label itself.
 */
package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme

// Lays out the button content in a row, picking the text style from the button size.
@Composable
private fun RowScope.ModusButtonContent(
    size: ButtonSize,
    content: @Composable (
        color: Color,
        style: TextStyle,
    ) -> Unit,
    tintColor: Color,
) {
    // This when has no else branch, so every ButtonSize value needs a case here; SMALL and DEFAULT
    // share button1.
    val textStyle = when (size) {
        ButtonSize.X_SMALL -> ModusTheme.typography.button3
        ButtonSize.SMALL -> ModusTheme.typography.button1
        ButtonSize.DEFAULT -> ModusTheme.typography.button1
        ButtonSize.LARGE -> ModusTheme.typography.h3
        ButtonSize.X_LARGE -> ModusTheme.typography.h2
    }

    Row(verticalAlignment = Alignment.CenterVertically) {
        // Row does not apply the colour or style itself, so content must use both arguments when
        // drawing.
        content(tintColor, textStyle)
    }
}

@Composable
private fun ModusFloatingActionButtonContent(
    modifier: Modifier,
    size: ButtonSize,
    alpha: Float,
    backgroundColor: Color,
    tintColor: Color,
    onClick: () -> Unit,
    enabled: Boolean,
    interactionSource: MutableInteractionSource,
    content: @Composable (
        color: Color,
        style: TextStyle,
    ) -> Unit,
) {
    // The minimum width equals the size's height, so a button with a very short label is still at
    // least as wide as it is tall.
    val modifiedModifier = modifier
        .height(size.height)
        .alpha(alpha)
        .defaultMinSize(size.height, ButtonDimensions.buttonDefaultHeight)

    val pillShape = ModusTheme.shapes.pillButton
    // Disabled colors match the enabled ones; the alpha modifier conveys the state instead.
    val colors = ButtonDefaults.buttonColors(
        containerColor = backgroundColor,
        contentColor = tintColor,
        disabledContainerColor = backgroundColor,
        disabledContentColor = tintColor,
    )

    // Only the resting elevation is overridden; other interaction states keep the ButtonDefaults
    // values.
    val elevation = ButtonDefaults.buttonElevation(
        defaultElevation = 0.dp,
    )

    androidx.compose.material3.ElevatedButton(
        onClick = onClick,
        modifier = modifiedModifier,
        enabled = enabled,
        shape = pillShape,
        colors = colors,
        elevation = elevation,
        interactionSource = interactionSource,
        content = {
            val textStyle = when (size) {
                // This mapping differs from ModusButtonContent: X_SMALL, SMALL and X_LARGE all
                // fall to h5 here, so X_LARGE gets h5 rather than h2.
                ButtonSize.DEFAULT -> ModusTheme.typography.button1
                ButtonSize.LARGE -> ModusTheme.typography.h3
                else -> ModusTheme.typography.h5
            }

            Row(verticalAlignment = Alignment.CenterVertically) {
                content(
                    tintColor,
                    textStyle,
                )
            }
        },
    )
}

/**
 * Reading value during composition subscribes the caller to later changes of this State.
 */
private val State<Boolean>.isPressed: Boolean get() = value

/*
 * Draws a circular floating action button that shows a single icon and takes its colours from the
 * theme. The style picks a tint and two background colours. A remembered interaction source
 * reports presses, and each press swaps in the pressed background. When disabled, the button is
 * faded but still receives touches; it just doesn't call the callback.
 */
package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.darkModusColorPalette
import dev.icerock.moko.resources.ImageResource

// Floating action icon button; its colours come from the style and the pressed state.
@Composable
fun ModusFloatingActionIconButton(
    icon: ImageVector? = null,
    modifier: Modifier = Modifier,
    iconImageResource: ImageResource? = null,
    size: ButtonSize = ButtonSize.DEFAULT,
    style: FloatingActionButtonStyle = FloatingActionButtonStyle.PRIMARY,
    enabled: Boolean = true,
    darkTheme: Boolean = (ModusTheme.colors == darkModusColorPalette),
    contentDescription: String? = null,
    onClick: () -> Unit
) {
    // Remembered so the same source survives recomposition; it is passed to FloatingActionButton
    // so presses on it drive isPressed.
    val interactionSource = remember { MutableInteractionSource() }
    // Reading this state makes a press or release recompose the button and pick the other
    // background.
    val isPressed by interactionSource.collectIsPressedAsState()
    // Enabled gives 1f and disabled gives 0.4f, applied below through the alpha modifier.
    val alpha: Float = 1f.takeIf { enabled } ?: 0.4f
    // The same tint serves as the button's content colour and as the icon's tint.
    val tintColor = when (style) {
        FloatingActionButtonStyle.PRIMARY -> ModusTheme.colors.onPrimary
        FloatingActionButtonStyle.SECONDARY -> ModusTheme.colors.onSecondary
        FloatingActionButtonStyle.TERTIARY -> ModusTheme.colors.onSurfaceVariant
        FloatingActionButtonStyle.QUATERNARY -> ModusTheme.colors.primaryVariant
    }
    val normalBackgroundColor = when (style) {
        FloatingActionButtonStyle.PRIMARY -> ModusTheme.colors.primary
        FloatingActionButtonStyle.SECONDARY -> ModusTheme.colors.secondary
        FloatingActionButtonStyle.TERTIARY -> ModusTheme.colors.surfaceContainerLowest
        FloatingActionButtonStyle.QUATERNARY -> ModusTheme.colors.surfaceVariant
    }
    // TERTIARY and QUATERNARY both press to surfaceVariant, so QUATERNARY shows no colour change
    // when pressed.
    val pressedBackgroundColor = when (style) {
        FloatingActionButtonStyle.PRIMARY -> ModusTheme.colors.primaryVariant
        FloatingActionButtonStyle.SECONDARY -> ModusTheme.colors.secondaryVariant
        FloatingActionButtonStyle.TERTIARY -> ModusTheme.colors.surfaceVariant
        FloatingActionButtonStyle.QUATERNARY -> ModusTheme.colors.surfaceVariant
    }
    val backgroundColor = if (isPressed) pressedBackgroundColor else normalBackgroundColor
    // The interaction source still emits when disabled, so the pressed colour appears even though
    // onClick is skipped.
    FloatingActionButton(
        interactionSource = interactionSource,
        modifier = modifier
            .size(size.height)
            .alpha(alpha)
            .padding(0.dp)
            .defaultMinSize(size.height, ButtonDimensions.buttonDefaultHeight),
        shape = CircleShape,
        containerColor = backgroundColor.copy(alpha = 0.99f),
        contentColor = tintColor,
        content = {
            if (icon != null || iconImageResource != null) {
                // Drawn only when an ImageVector or an ImageResource is given; with neither, the
                // button is an empty circle.
                ModusIcon(
                    size = size.iconSize,
                    icon = icon,
                    iconImageResource = iconImageResource,
                    tint = tintColor,
                    contentDescription = contentDescription
                )
            }
        },
        onClick = {
            if (enabled) onClick()
        }
    )
}

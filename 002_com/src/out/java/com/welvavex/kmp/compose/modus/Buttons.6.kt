/*
 * Draws a circular Material 3 floating action button whose container colour comes from one of four
 * style palettes and changes to a pressed variant while held. One remembered interaction source is
 * shared by the button and the press-state reader, so the colour follows this button's own
 * touches.
 */
package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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

// Floating action icon button: picks colours from the style, follows the press
// state, sizes the button and draws its icon.

@Composable
fun ModusFloatingActionIconButton(
    icon: ImageVector? = null,
    modifier: Modifier = Modifier,
    iconImageResource: ImageResource? = null,
    size: ButtonSize = ButtonSize.DEFAULT,
    style: FloatingActionButtonStyle = FloatingActionButtonStyle.PRIMARY,
    enabled: Boolean = true,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
    contentDescription: String? = null,
    onClick: () -> Unit,
) {
    // Remembered so it survives recomposition; passing it to FloatingActionButton below is what
    // feeds press events into isPressed.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()

    // Disabling only fades the button: enabled = false gives 0.4, and the click is dropped inside
    // onClick rather than by disabling the button itself.
    val alpha = if (enabled) 1f else 0.4f

    // Foreground (icon) tint color
    val tintColor = when (style) {
        FloatingActionButtonStyle.PRIMARY -> ModusTheme.colors.onPrimary
        FloatingActionButtonStyle.SECONDARY -> ModusTheme.colors.onSecondary
        FloatingActionButtonStyle.TERTIARY -> ModusTheme.colors.onSurfaceVariant
        FloatingActionButtonStyle.QUATERNARY -> ModusTheme.colors.primaryVariant
    }

    // Style-based background colors, normal and pressed
    val normalBackgroundColor = when (style) {
        FloatingActionButtonStyle.PRIMARY -> ModusTheme.colors.primary
        FloatingActionButtonStyle.SECONDARY -> ModusTheme.colors.secondary
        FloatingActionButtonStyle.TERTIARY -> ModusTheme.colors.surfaceContainerLowest
        FloatingActionButtonStyle.QUATERNARY -> ModusTheme.colors.surfaceVariant
    }

    // TERTIARY and QUATERNARY both press to surfaceVariant, so a QUATERNARY button, already
    // surfaceVariant at rest, shows no colour change when pressed.
    val pressedBackgroundColor = when (style) {
        FloatingActionButtonStyle.PRIMARY -> ModusTheme.colors.primaryVariant
        FloatingActionButtonStyle.SECONDARY -> ModusTheme.colors.secondaryVariant
        FloatingActionButtonStyle.TERTIARY -> ModusTheme.colors.surfaceVariant
        FloatingActionButtonStyle.QUATERNARY -> ModusTheme.colors.surfaceVariant
    }

    val backgroundColor = if (isPressed) pressedBackgroundColor else normalBackgroundColor

    // The button is sized to size.height in both directions, which with CircleShape gives a circle
    // of that diameter.
    FloatingActionButton(
        onClick = { if (enabled) onClick() },
        modifier = modifier
            .size(size.height)
            .alpha(alpha)
            .padding(0.dp)
            .defaultMinSize(size.height, ButtonDimensions.buttonDefaultHeight),
        shape = CircleShape,
        containerColor = backgroundColor.copy(alpha = 0.99f),
        contentColor = tintColor,
        interactionSource = interactionSource,
    ) {
        // Both icon sources are forwarded, and ImageIcon decides which one is drawn.
        ImageIcon(
            icon,
            iconImageResource,
            size.iconSize,
            tintColor,
            contentDescription
        )
    }
}

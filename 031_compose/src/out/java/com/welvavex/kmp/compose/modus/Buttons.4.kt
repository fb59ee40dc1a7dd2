package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.darkModusColorPalette

/**
 * Internal Modus Floating Action Button composable
 *
 * Picks its tint and background colours by style and press state and draws
 * a pill-shaped Material3 surface around its content.
 *
 * @param modifier Modifier to be applied to the button
 * @param size The size of the FAB
 * @param style The style of the FAB (PRIMARY, SECONDARY, TERTIARY, QUATERNARY)
 * @param enabled Whether the button is enabled
 * @param darkTheme Whether the dark Modus colour palette is active
 * @param onClick Click handler
 * @param content The icon or content to display inside the FAB, given its tint colour and text style
 */
@Composable
internal fun ModusFloatingActionButton(
    modifier: Modifier,
    size: ButtonSize = ButtonSize.DEFAULT,
    style: FloatingActionButtonStyle = FloatingActionButtonStyle.PRIMARY,
    enabled: Boolean = true,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
    onClick: () -> Unit,
    content: @Composable (tintColor: Color, textStyle: TextStyle) -> Unit
) {
    // Remembered so press state survives recomposition. The same source is handed to the content,
    // so presses there drive isPressed here.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()

    // Alpha applied when the button is disabled
    val disabledOpacity = if (enabled) 1.0f else 0.4f

    // Determine tint color based on style
    val tintColor = when (style) {
        // There is no else branch, so a new style fails to compile until each of the three colour
        // mappings covers it.
        FloatingActionButtonStyle.PRIMARY -> ModusTheme.colors.onPrimary
        FloatingActionButtonStyle.SECONDARY -> ModusTheme.colors.onSecondary
        FloatingActionButtonStyle.TERTIARY -> ModusTheme.colors.onSurfaceVariant
        FloatingActionButtonStyle.QUATERNARY -> ModusTheme.colors.primaryVariant
    }

    // Get the appropriate color based on style and state.
    val normalBackgroundColor = when (style) {
        FloatingActionButtonStyle.PRIMARY -> ModusTheme.colors.primary
        FloatingActionButtonStyle.SECONDARY -> ModusTheme.colors.secondary
        FloatingActionButtonStyle.TERTIARY -> ModusTheme.colors.surfaceContainerLowest
        FloatingActionButtonStyle.QUATERNARY -> ModusTheme.colors.surfaceVariant
    }

    val pressedBackgroundColor = when (style) {
        FloatingActionButtonStyle.PRIMARY -> ModusTheme.colors.primaryVariant
        FloatingActionButtonStyle.SECONDARY -> ModusTheme.colors.secondaryVariant
        FloatingActionButtonStyle.TERTIARY -> ModusTheme.colors.surfaceVariant
        FloatingActionButtonStyle.QUATERNARY -> ModusTheme.colors.onSurfaceVariant
    }

    // Only the background reacts to presses; the tint stays fixed for the style.
    val backgroundColor = if (isPressed) {
        pressedBackgroundColor
    } else {
        normalBackgroundColor
    }

    // Surface clips its content to this shape and draws its shadow along it.
    val pillShape = ModusTheme.shapes.pillButton

    // The Surface only wraps its content. The caller's modifier goes to the inner content instead,
    // so sizing and padding apply inside the shadowed pill.
    Surface(
        modifier = Modifier.wrapContentSize(),
        shape = pillShape,
        shadowElevation = ButtonDimensions.floatingActionButtonElevation,
        content = {
            ModusFloatingActionButtonContent(
                modifier = modifier,
                size = size,
                disabledOpacity = disabledOpacity,
                backgroundColor = backgroundColor,
                tintColor = tintColor,
                onClick = onClick,
                enabled = enabled,
                interactionSource = interactionSource,
                content = content
            )
        }
    )
}

package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.darkModusColorPalette

/**
 * Modus Floating Action Button component
 *
 * @param modifier Modifier for customizing layout
 * @param size Button size variant
 * @param style Button style variant
 * @param enabled Whether the button is enabled
 * @param darkTheme Whether to use dark theme
 * @param onClick Click handler
 * @param content Composable content for the button (typically an icon)
 */
@Composable
private fun ModusFloatingActionButton(
    modifier: Modifier,
    size: ButtonSize = ButtonSize.DEFAULT,
    style: FloatingActionButtonStyle = FloatingActionButtonStyle.PRIMARY,
    enabled: Boolean = true,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
    onClick: () -> Unit,
    content: @Composable (Color, TextStyle) -> Unit
) {
    // Remembered so the same source survives recomposition; passing it to clickable below is what
    // makes isPressed change.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()

    // Create style configuration
    // Disabled opacity, so we don't have to change the colors and adapt the dark mode manually!
    val alpha = if (enabled) 1f else 0.4f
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

    val pressedBackgroundColor = when (style) {
        FloatingActionButtonStyle.PRIMARY -> ModusTheme.colors.primaryVariant
        FloatingActionButtonStyle.SECONDARY -> ModusTheme.colors.secondaryVariant
        FloatingActionButtonStyle.TERTIARY -> ModusTheme.colors.surfaceVariant
        FloatingActionButtonStyle.QUATERNARY -> ModusTheme.colors.onSurfaceVariant
    }

    // isPressed is read as state, so a press or release recomposes and swaps the fill.
    val backgroundColor = if (isPressed) pressedBackgroundColor else normalBackgroundColor
    val pillButton = ModusTheme.shapes.pillButton

    // The Surface supplies the pill-shaped shadow at zero tonal elevation; the visible fill is
    // drawn by the Box.
    Surface(
        shape = pillButton,
        tonalElevation = 0.dp,
        shadowElevation = ButtonDimensions.floatingActionButtonElevation,
        border = null,
        modifier = Modifier.wrapContentSize()
    ) {
        // The caller's modifier goes on this Box, not the Surface. requiredSizeIn keeps at least
        // minButtonSize even when the parent offers less. alpha comes before background, so fill
        // and content fade together; indication is null, so the colour swap is the only press
        // feedback.
        Box(
            modifier = modifier
                .requiredSizeIn(
                    minWidth = ButtonDimensions.minButtonSize,
                    minHeight = ButtonDimensions.minButtonSize
                )
                .alpha(alpha)
                .background(backgroundColor, pillButton)
                .clipToBounds()
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    enabled = enabled,
                    onClick = onClick
                ),
            contentAlignment = Alignment.Center
        ) {
            // Content gets the style's tint and the ambient text style, so icons and labels match
            // the fill without reading the theme themselves.
            content(tintColor, LocalTextStyle.current)
        }
    }
}

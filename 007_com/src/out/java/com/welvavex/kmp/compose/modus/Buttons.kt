package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Color.Companion.Transparent
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.darkModusColorPalette

// The ModusButton body picks colours, shape and border from the button type and style, then draws the Button.
@Composable
private fun ModusButton(
    modifier: Modifier,
    size: ButtonSize = ButtonSize.DEFAULT,
    type: ButtonType = ButtonType.STANDARD,
    style: ButtonStyle = ButtonStyle.PRIMARY,
    enabled: Boolean = true,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
    onClick: () -> Unit,
    content: @Composable (Color, TextStyle) -> Unit,
) {
    // Passed to Button below so that isPressed follows real presses; a separate source would leave
    // every pressed colour unused.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    val reducedOpacity = 0.4f
    val alpha = if (enabled) 1f else reducedOpacity

    val shape = when (type) {
        ButtonType.STANDARD -> ModusTheme.shapes.standardButton
        ButtonType.PILL -> ModusTheme.shapes.pillButton
        ButtonType.ROUNDED -> ModusTheme.shapes.roundedButton
    }

    val tintColor = when (style) {
        ButtonStyle.PRIMARY -> ModusTheme.colors.onPrimary
        ButtonStyle.SECONDARY -> ModusTheme.colors.onSecondary
        ButtonStyle.TERTIARY -> ModusTheme.colors.onTertiary
        ButtonStyle.PRIMARY_VARIANT -> ModusTheme.colors.primaryVariant
        ButtonStyle.OUTLINE_PRIMARY -> {
            // The pressed background is primaryContainer, so in the light theme the tint moves to
            // primaryVariant while pressed.
            if (isPressed && !darkTheme) ModusTheme.colors.primaryVariant
            else ModusTheme.colors.primary
        }

        ButtonStyle.OUTLINE_SECONDARY -> {
            if (darkTheme) {
                // The dark theme swaps the tint to background while pressed, against the
                // secondaryContainer fill.
                if (isPressed) ModusTheme.colors.background
                else ModusTheme.colors.onSecondary
            } else {
                ModusTheme.colors.secondary
            }
        }

        ButtonStyle.OUTLINE_TERTIARY -> {
            if (darkTheme) {
                if (isPressed) ModusTheme.colors.background
                else ModusTheme.colors.onSecondary
            } else {
                ModusTheme.colors.onTertiary
            }
        }

        ButtonStyle.TEXT_ONLY -> {
            if (darkTheme) ModusTheme.colors.primary
            else ModusTheme.colors.primaryVariant
        }

        ButtonStyle.ICON_ONLY -> ModusTheme.colors.onTertiary
        ButtonStyle.ERROR -> ModusTheme.colors.onError
        ButtonStyle.ERROR_SOLID -> ModusTheme.colors.error
    }

    val normalBackgroundColor = when (style) {
        ButtonStyle.PRIMARY -> ModusTheme.colors.primary
        ButtonStyle.SECONDARY -> ModusTheme.colors.secondary
        ButtonStyle.TERTIARY -> ModusTheme.colors.tertiary
        ButtonStyle.PRIMARY_VARIANT -> ModusTheme.colors.surfaceVariant
        ButtonStyle.OUTLINE_PRIMARY -> Transparent
        ButtonStyle.OUTLINE_SECONDARY -> Transparent
        ButtonStyle.OUTLINE_TERTIARY -> Transparent
        ButtonStyle.TEXT_ONLY -> Transparent
        ButtonStyle.ICON_ONLY -> Transparent
        ButtonStyle.ERROR -> ModusTheme.colors.error
        ButtonStyle.ERROR_SOLID -> ModusTheme.colors.onError
    }

    val pressedBackgroundColor = when (style) {
        ButtonStyle.PRIMARY -> ModusTheme.colors.primaryVariant
        ButtonStyle.SECONDARY -> ModusTheme.colors.secondaryVariant
        ButtonStyle.TERTIARY -> ModusTheme.colors.tertiaryVariant
        ButtonStyle.PRIMARY_VARIANT -> ModusTheme.colors.surfaceVariant
        ButtonStyle.OUTLINE_PRIMARY -> ModusTheme.colors.primaryContainer
        ButtonStyle.OUTLINE_SECONDARY -> ModusTheme.colors.secondaryContainer
        ButtonStyle.OUTLINE_TERTIARY -> ModusTheme.colors.secondaryContainer
        ButtonStyle.TEXT_ONLY -> ModusTheme.colors.primaryContainer
        ButtonStyle.ICON_ONLY -> ModusTheme.colors.tertiaryContainer
        ButtonStyle.ERROR -> ModusTheme.colors.errorContainer
        ButtonStyle.ERROR_SOLID -> ModusTheme.colors.errorContainer
    }

    // Background and tint switch together on press, so every style needs a pressed entry in both
    // tables.
    val backgroundColor = if (isPressed) pressedBackgroundColor else normalBackgroundColor

    val (borderWidth, borderColor) =
        if (isPressed && style.showOutlinePressed) {
            ButtonDimensions.buttonBorderSize to tintColor
        } else if (style.showOutline) {
            ButtonDimensions.buttonBorderSize to (
                    if (enabled) {
                        tintColor
                    } else {
                        // Matches the 0.4 dimming that alpha applies to the rest of a disabled
                        // button, because the border is drawn outside that layer.
                        tintColor.copy(alpha = reducedOpacity)
                    }
                    )
        } else {
            // Styles without an outline still get a border modifier, with zero width.
            0.dp to Transparent
        }

    Button(
        modifier = modifier
            .height(size.height)
            .border(borderWidth, borderColor, shape)
            .alpha(alpha)
            .defaultMinSize(
                minWidth = ButtonDefaults.MinWidth,
                minHeight = ButtonDimensions.buttonXSmallHeight
            ),
        enabled = enabled,
        shape = shape,
        colors = ButtonDefaults.buttonColors(
            containerColor = backgroundColor,
            contentColor = tintColor,
            disabledContainerColor = backgroundColor,
            disabledContentColor = tintColor
        ),
        interactionSource = interactionSource,
        contentPadding = PaddingValues(horizontal = ButtonDimensions.buttonContentHorizontalPadding, vertical = 0.dp),
        onClick = onClick
    ) {
        // The resolved tint goes to the content, so text and icons match the border colour.
        buttonContent(size, content, tintColor, this)
    }
}

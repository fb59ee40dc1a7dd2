/*
 * Draws a themed Material 3 button. Its colours, border, shape, height and text style are worked
 * out from the chosen size, type and style and from whether the button is pressed right now. One
 * remembered interaction source is passed to the Button, so the pressed flag read here follows
 * real touches, and each press recomposes with new tint, background and border. The content lambda
 * gets the chosen tint and text style, so the caller's text and icons match the button.
 */
package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.darkModusColorPalette

/**
 * darkTheme defaults to true only when the current ModusTheme.colors equals darkModusColorPalette.
 * A different dark palette counts as light unless the caller passes the flag.
 */
@Composable
private fun ModusButton(
    modifier: Modifier = Modifier,
    size: ButtonSize = ButtonSize.DEFAULT,
    type: ButtonType = ButtonType.STANDARD,
    style: ButtonStyle = ButtonStyle.PRIMARY,
    enabled: Boolean = true,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
    onClick: () -> Unit,
    content: @Composable (color: Color, style: TextStyle) -> Unit
) {
    // Remembered so the same source lives across recompositions. Button sends its press
    // interactions into it, and a fresh source each time would lose the pressed state.
    val interactionSource = remember { MutableInteractionSource() }
    // Read through .value in the colour choices below, so pressing and releasing recompose the
    // button with new colours.
    val isPressed = interactionSource.collectIsPressedAsState()

    // Disabled buttons are drawn faded
    val alpha = if (enabled) {
        1.0f
    } else {
        // 0.4 is used twice: for the whole button through Modifier.alpha, and as the border
        // colour's alpha for outline styles when disabled.
        0.4f
    }

    val shape = when (type) {
        ButtonType.STANDARD -> ModusTheme.shapes.standardButton
        ButtonType.PILL -> ModusTheme.shapes.pillButton
    }

    // The tint is both the content colour and the border colour. Outline primary turns to
    // primaryVariant on press only in light theme. The secondary and tertiary outlines turn to
    // background on press only in dark theme.
    val tintColor = when (style) {
        ButtonStyle.PRIMARY -> ModusTheme.colors.onPrimary
        ButtonStyle.SECONDARY -> ModusTheme.colors.onSecondary
        ButtonStyle.TERTIARY -> ModusTheme.colors.onTertiary
        ButtonStyle.PRIMARY_VARIANT -> ModusTheme.colors.primaryVariant
        ButtonStyle.OUTLINE_PRIMARY -> if (isPressed.value && !darkTheme) {
            ModusTheme.colors.primaryVariant
        } else {
            ModusTheme.colors.primary
        }

        ButtonStyle.OUTLINE_SECONDARY -> if (darkTheme) {
            if (isPressed.value) ModusTheme.colors.background else ModusTheme.colors.onSecondary
        } else {
            ModusTheme.colors.secondary
        }

        ButtonStyle.OUTLINE_TERTIARY -> if (darkTheme) {
            if (isPressed.value) ModusTheme.colors.background else ModusTheme.colors.onSecondary
        } else {
            ModusTheme.colors.onTertiary
        }

        ButtonStyle.TEXT_ONLY -> if (!darkTheme) {
            ModusTheme.colors.primaryVariant
        } else {
            ModusTheme.colors.primary
        }

        ButtonStyle.ICON_ONLY -> ModusTheme.colors.onTertiary
        ButtonStyle.ERROR -> ModusTheme.colors.onError
        ButtonStyle.ERROR_SOLID -> ModusTheme.colors.error
    }

    // Outline, text-only and icon-only styles have no fill until pressed.
    val normalBackgroundColor = when (style) {
        ButtonStyle.PRIMARY -> ModusTheme.colors.primary
        ButtonStyle.SECONDARY -> ModusTheme.colors.secondary
        ButtonStyle.TERTIARY -> ModusTheme.colors.tertiary
        ButtonStyle.PRIMARY_VARIANT -> ModusTheme.colors.surfaceVariant
        ButtonStyle.OUTLINE_PRIMARY -> Color.Transparent
        ButtonStyle.OUTLINE_SECONDARY -> Color.Transparent
        ButtonStyle.OUTLINE_TERTIARY -> Color.Transparent
        ButtonStyle.TEXT_ONLY -> Color.Transparent
        ButtonStyle.ICON_ONLY -> Color.Transparent
        ButtonStyle.ERROR -> ModusTheme.colors.error
        ButtonStyle.ERROR_SOLID -> ModusTheme.colors.onError
    }

    // PRIMARY_VARIANT uses surfaceVariant both here and above, so pressing does not change its
    // background. The other styles switch to a variant or container colour.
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

    val backgroundColor = if (isPressed.value) pressedBackgroundColor else normalBackgroundColor

    // The first matching branch wins. A pressed style with showOutlinePressed gets a full-tint
    // border even if showOutline is false. Otherwise showOutline gives a border faded when
    // disabled. Any other case gets a zero-width transparent border.
    val (borderWidth, borderColor) = when {
        isPressed.value && style.showOutlinePressed -> ButtonDimensions.buttonBorderSize to tintColor
        style.showOutline -> ButtonDimensions.buttonBorderSize to if (enabled) tintColor else tintColor.copy(
            alpha = alpha
        )

        else -> 0.dp to Color.Transparent
    }

    // Vertical padding is zero, so the height from size.height is not reduced by padding.
    val padding: PaddingValues =
        PaddingValues(
            horizontal = ButtonDimensions.buttonContentHorizontalPadding,
            vertical = 0.dp
        )
 
    // The disabled colours equal the enabled ones, so Material does not put in its own disabled
    // colours. The faded look comes only from the alpha modifier.
    Button(
        onClick = onClick,
        modifier = modifier
            .height(size.height)
            .border(width = borderWidth, color = borderColor, shape = shape)
            .alpha(alpha = alpha)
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
        contentPadding = padding,
        interactionSource = interactionSource
    ) {
        // SMALL and DEFAULT share button1, while LARGE and X_LARGE use the heading styles h3 and
        // h2.
        val buttonTextStyle = when (size) {
            ButtonSize.X_SMALL -> ModusTheme.typography.button3
            ButtonSize.SMALL -> ModusTheme.typography.button1
            ButtonSize.DEFAULT -> ModusTheme.typography.button1
            ButtonSize.LARGE -> ModusTheme.typography.h3
            ButtonSize.X_LARGE -> ModusTheme.typography.h2
        }
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The Row lays content out from the start and centres it vertically, so an icon and a
            // label line up side by side.
            content(tintColor, buttonTextStyle)
        }
    }
}

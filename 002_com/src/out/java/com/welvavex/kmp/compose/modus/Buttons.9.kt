/*
 * Draws a fixed-size Material 3 button with an icon stacked above a text label, with colors picked
 * from ModusTheme by style, press state and, for OUTLINE only, the dark theme. A shared
 * MutableInteractionSource is passed to Button, and the press state read from it drives both the
 * tint and background choices. A disabled button keeps its enabled colors and is dimmed with a 0.4
 * alpha instead. An optional border is drawn only for styles whose showOutline flag is set.
 */
package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.darkModusColorPalette

@Composable
fun ModusStackedButton(
    text: String,
    icon: ImageVector,
    style: StackedButtonStyle = StackedButtonStyle.PRIMARY,
    enabled: Boolean = true,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
    onClick: () -> Unit,
) {
    /**
     *  This interactionSource remember callback ensures there is a stable instance across re-compositions
     */
    val interactionSource = remember { MutableInteractionSource() }
    // Read by the tint choice (OUTLINE in dark theme) and the background choice, so pressing or
    // releasing recomposes both colors.
    val isPressed by interactionSource.collectIsPressedAsState()
    val disabledAlpha = 0.4f
    // Used both for the whole-button alpha modifier and for the disabled border color, so the two
    // dim by the same 0.4 factor.
    val alpha = if (enabled) 1f else disabledAlpha

    /**
     * Handles background and tint color
     */
    val tintColor: Color = when (style) {
        StackedButtonStyle.PRIMARY -> ModusTheme.colors.onPrimary
        StackedButtonStyle.SECONDARY -> ModusTheme.colors.onSecondary
        StackedButtonStyle.TEXT_ONLY -> ModusTheme.colors.primary
        // For OUTLINE in dark theme, a pressed button tints with background and an idle one with
        // onSecondary. In light theme the tint is secondary whether or not the button is pressed.
        StackedButtonStyle.OUTLINE -> {
            // Handles background and tint style color for light and dark theme
            if (darkTheme) {
                if (isPressed) ModusTheme.colors.background
                else ModusTheme.colors.onSecondary
            } else {
                ModusTheme.colors.secondary
            }
        }

        StackedButtonStyle.ERROR -> ModusTheme.colors.onError
    }

    /**
     * Normal background vs Pressed background color
     */
    val normalBackgroundColor: Color = when (style) {
        StackedButtonStyle.PRIMARY -> ModusTheme.colors.primary
        StackedButtonStyle.SECONDARY -> ModusTheme.colors.secondary
        StackedButtonStyle.TEXT_ONLY -> Color.Transparent
        StackedButtonStyle.OUTLINE -> Color.Transparent
        StackedButtonStyle.ERROR -> ModusTheme.colors.error
    }

    val pressedBackgroundColor: Color = when (style) {
        StackedButtonStyle.PRIMARY -> ModusTheme.colors.primaryVariant
        StackedButtonStyle.SECONDARY -> ModusTheme.colors.secondaryVariant
        StackedButtonStyle.TEXT_ONLY -> ModusTheme.colors.primaryContainer
        StackedButtonStyle.OUTLINE -> ModusTheme.colors.secondaryContainer
        StackedButtonStyle.ERROR -> ModusTheme.colors.errorContainer
    }

    // For example, a pressed PRIMARY button gets primaryVariant and a released one gets primary;
    // TEXT_ONLY and OUTLINE stay transparent until pressed.
    val backgroundColor = if (isPressed) pressedBackgroundColor else normalBackgroundColor

    /**
     * Handles button border appearance and size
     */
    var buttonBorderWidth: Dp = 0.dp
    var buttonBorderColor: Color = Color.Transparent

    // Without showOutline, or when disabled on a style whose showOutlineDisabled is false, the
    // width stays 0.dp and the color transparent, so no border shows.
    if (style.showOutline) {
        if (enabled || style.showOutlineDisabled) {
            // Set the normal state border appearance
            buttonBorderWidth = ButtonDimensions.buttonBorderSize

            // Handles disabled outline visual
            buttonBorderColor = if (enabled) {
                tintColor
            } else {
                tintColor.copy(alpha = disabledAlpha)
            }
        }
    }

    /**
     * Output Button Shape for button
     */
    val buttonShape = ModusTheme.shapes.standardButton

    // Vertical padding is zero so the icon, spacer and label fit inside the fixed
    // stackedButtonHeight.
    val contentPadding = PaddingValues(
        horizontal = ButtonDimensions.buttonContentHorizontalPadding, vertical = 0.dp
    )

    /**
     * Child icon and text content
     */
    Button(onClick = onClick, modifier = Modifier
        .width(ButtonDimensions.stackedButtonWidth)
        .height(ButtonDimensions.stackedButtonHeight)
        .border(
            width = buttonBorderWidth,
            color = buttonBorderColor,
            shape = buttonShape,
        )
        .alpha(alpha)
        .defaultMinSize(
            minWidth = ButtonDefaults.MinWidth,
            minHeight = ButtonDimensions.buttonXSmallHeight
        ), enabled = enabled, shape = buttonShape, colors = ButtonDefaults.buttonColors(
        containerColor = backgroundColor,
        contentColor = tintColor,
        disabledContainerColor = backgroundColor,
        disabledContentColor = tintColor
    ), contentPadding = contentPadding, interactionSource = interactionSource) {
        // The disabled container and content colors passed above equal the enabled ones, so
        // Material's default disabled colors never apply. The disabled look comes only from the
        // alpha modifier and the dimmed border.
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
            ) {
            // Tinted with the same tintColor that Button passes to the label as its content color,
            // so the icon and text always change color together.
            Icon(
                imageVector = icon,
                contentDescription = "Icon",
                modifier = Modifier
                    .size(ButtonDimensions.stackedButtonIconSize),
                tint = tintColor
            )
            // Fixed gap between the icon and the label, sized by stackedButtonElementsPadding.
            Spacer(modifier = Modifier.height(ButtonDimensions.stackedButtonElementsPadding))

            // Only the typography comes from button1. The text color still comes from the Button's
            // contentColor, which is tintColor.
            ProvideTextStyle(value = ModusTheme.typography.button1) {
                Text(text = text)
            }
        }
    }
}

package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.darkModusColorPalette
import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.compose.painterResource

/**
 * Internal composable for displaying an image icon with optional content description.
 * Supports both [ImageVector] and image resources.
 *
 * @param icon Optional icon as [ImageVector]
 * @param imageResource Optional image resource
 * @param iconSize Size of the icon
 * @param tintColor Tint color for the icon
 * @param contentDescription Optional content description for accessibility
 * @param contentModifier Optional modifier for the icon content
 */
@Composable
internal fun ImageIcon(
    icon: ImageVector?,
    imageResource: ImageResource?,
    iconSize: Dp,
    tintColor: Color,
    contentDescription: String?,
    contentModifier: Modifier = Modifier
) {
    // The vector icon takes precedence; the image resource is drawn only when icon is null, and
    // nothing is drawn when both are null.
    icon?.let {
        Icon(
            imageVector = it,
            contentDescription = contentDescription,
            modifier = contentModifier.size(iconSize),
            tint = tintColor
        )
    } ?: imageResource?.let {
        Icon(
            painter = painterResource(it),
            contentDescription = contentDescription,
            modifier = contentModifier.size(size = iconSize),
            tint = tintColor
        )
    }
}

/**
 * A Modus stacked button with icon and text displayed vertically.
 *
 * Provides a button optimized for stacked icon/text presentation.
 * Automatically sizes itself based on [ButtonDimensions] and supports
 * all [StackedButtonStyle] variants.
 *
 * @param text The text to display
 * @param icon The icon to display above the text
 * @param style The style variant (default: PRIMARY)
 * @param enabled Whether the button is enabled (default: true)
 * @param darkTheme Whether to use dark theme (default: auto-detect)
 * @param onClick Callback when the button is clicked
 */
@Composable
fun ModusStackedButton(
    text: String,
    icon: ImageVector,
    style: StackedButtonStyle = StackedButtonStyle.PRIMARY,
    enabled: Boolean = true,
    darkTheme: Boolean = (ModusTheme.colors == darkModusColorPalette),
    onClick: () -> Unit
) {
    //region Interactions
    val interactionSource = remember { MutableInteractionSource() }
    // This source is also passed to Button below, so the pressed colors follow real presses; with
    // a separate source this state would never become true.
    val isPressed: State<Boolean> = interactionSource.collectIsPressedAsState()
    //endregion Interactions

    //region Colors Styling
    val alpha = if (enabled) 1.0f else 0.4f

    // Calculate style specific Colors
    val tintColor = when (style) {
        StackedButtonStyle.PRIMARY -> ModusTheme.colors.onPrimary
        StackedButtonStyle.SECONDARY -> ModusTheme.colors.onSecondary
        StackedButtonStyle.TEXT_ONLY -> ModusTheme.colors.primary
        // In dark theme the outline tint switches to the background color while pressed, keeping
        // it readable on the secondaryContainer fill used then; light theme keeps the secondary
        // color in both states.
        StackedButtonStyle.OUTLINE -> {
            if (darkTheme) {
                if (isPressed.value) {
                    ModusTheme.colors.background
                } else {
                    ModusTheme.colors.onSecondary
                }
            } else {
                ModusTheme.colors.secondary
            }
        }

        StackedButtonStyle.ERROR -> ModusTheme.colors.onError
    }

    // Filled styles darken to their variant while pressed; text-only and outline styles stay
    // transparent until pressed.
    val backgroundColor = when (style) {
        StackedButtonStyle.PRIMARY -> {
            if (isPressed.value) {
                ModusTheme.colors.primaryVariant
            } else {
                ModusTheme.colors.primary
            }
        }

        StackedButtonStyle.SECONDARY -> {
            if (isPressed.value) {
                ModusTheme.colors.secondaryVariant
            } else {
                ModusTheme.colors.secondary
            }
        }

        StackedButtonStyle.TEXT_ONLY -> {
            if (isPressed.value) {
                ModusTheme.colors.primaryContainer
            } else {
                Color.Transparent
            }
        }

        StackedButtonStyle.OUTLINE -> {
            if (isPressed.value) {
                ModusTheme.colors.secondaryContainer
            } else {
                Color.Transparent
            }
        }

        StackedButtonStyle.ERROR -> {
            if (isPressed.value) {
                ModusTheme.colors.errorContainer
            } else {
                ModusTheme.colors.error
            }
        }
    }

    var borderWidth = 0.dp
    var borderColor = Color.Transparent
    // A border is drawn only for styles with showOutline, and when disabled only if
    // showOutlineDisabled also holds.
    if (style.showOutline && (enabled || style.showOutlineDisabled)) {
        borderWidth = ButtonDimensions.buttonBorderSize
        // The border modifier comes before alpha in the chain, so it is not dimmed by it; a
        // disabled border gets its own alpha here. The copy replaces the tint's alpha with 0.4
        // rather than multiplying it.
        borderColor = if (enabled) {
            tintColor
        } else {
            tintColor.copy(alpha = alpha)
        }
    }
    //endregion Colors Styling

    //region Button implementation
    val shape = ModusTheme.shapes.standardButton
    // Disabled colors repeat the enabled ones so Material's disabled palette never applies; the
    // disabled look comes only from the 0.4 alpha modifier. Button's own border and elevation are
    // off because the outline is drawn by the modifier.
    Button(
        onClick = onClick,
        modifier = Modifier
            .width(ButtonDimensions.stackedButtonWidth)
            .height(ButtonDimensions.stackedButtonHeight)
            .border(borderWidth, borderColor, shape)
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
        elevation = null,
        border = null,
        contentPadding = PaddingValues(
            horizontal = ButtonDimensions.buttonContentHorizontalPadding,
            vertical = 0.dp
        ),
        interactionSource = interactionSource
    ) {
        // Icon and text share tintColor, so both follow the pressed and theme rules above.
        StackedIcon(
            icon = icon,
            text = text,
            tintColor = tintColor
        )
    }
    //endregion Button implementation
}

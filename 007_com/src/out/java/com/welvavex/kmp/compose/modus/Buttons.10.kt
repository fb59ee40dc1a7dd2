package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.darkModusColorPalette
import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.compose.painterResource

// Draws the vector icon when given, otherwise the image resource; draws nothing if both are null.
@Composable
fun ImageIcon(
    icon: ImageVector?,
    imageResource: ImageResource?,
    iconSize: Dp,
    tintColor: Color,
    contentDescription: String?,
    contentModifier: Modifier = Modifier
) {
    icon?.let {
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            modifier = contentModifier.size(iconSize),
            tint = tintColor
        )
    } ?: imageResource?.let {
        Icon(
            painter = painterResource(imageResource),
            contentDescription = contentDescription,
            modifier = contentModifier.size(iconSize),
            tint = tintColor
        )
    }
}

/**
 * A stacked button shows an [ImageVector] icon together with its text.
 *
 * Example usage:
 * ```
 * ModusStackedButton(
 *     text = "Stacked - Primary",
 *     icon = Icons.Filled.Settings,
 *     style = StackedButtonStyle.PRIMARY,
 *     onClick = onClick,
 *     enabled = true
 * )
 * ```
 *
 * @param text The text displayed on the button below the icon.
 * @param icon The [ImageVector] to be displayed on the button.
 * @param style One of the values of [StackedButtonStyle].
 * @param enabled When false, makes the button greyed out and unclickable.
 * @param darkTheme Is the current theme dark (for [StackedButtonStyle.OUTLINE] styling)
 * @param onClick Called when this element is clicked / tapped.
 */
@Composable
fun ModusStackedButton(
    text: String,
    icon: ImageVector,
    style: StackedButtonStyle = StackedButtonStyle.PRIMARY,
    enabled: Boolean = true,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
    onClick: () -> Unit
) {
    // Remembered so the same source survives recomposition; the Button reports presses into it,
    // and the pressed state read from it drives the colours below.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed = interactionSource.collectIsPressedAsState()
    // Disabled buttons are dimmed only by this alpha, applied to the whole button through the
    // modifier chain.
    val alpha = if (enabled) 1f else 0.4f

    // This colour also tints the text and the outline border.
    val tintColor = when (style) {
        StackedButtonStyle.PRIMARY -> ModusTheme.colors.onPrimary
        StackedButtonStyle.SECONDARY -> ModusTheme.colors.onSecondary
        StackedButtonStyle.TEXT_ONLY -> ModusTheme.colors.primary
        // Only the outline style depends on theme and press: dark theme switches between
        // background (pressed) and onSecondary, light theme always uses secondary.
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

    val normalBackgroundColor = when (style) {
        StackedButtonStyle.PRIMARY -> ModusTheme.colors.primary
        StackedButtonStyle.SECONDARY -> ModusTheme.colors.secondary
        StackedButtonStyle.TEXT_ONLY -> Color.Transparent
        StackedButtonStyle.OUTLINE -> Color.Transparent
        StackedButtonStyle.ERROR -> ModusTheme.colors.error
    }

    val pressedBackgroundColor = when (style) {
        StackedButtonStyle.PRIMARY -> ModusTheme.colors.primaryVariant
        StackedButtonStyle.SECONDARY -> ModusTheme.colors.secondaryVariant
        StackedButtonStyle.TEXT_ONLY -> ModusTheme.colors.primaryContainer
        StackedButtonStyle.OUTLINE -> ModusTheme.colors.secondaryContainer
        StackedButtonStyle.ERROR -> ModusTheme.colors.errorContainer
    }

    // Only the press state picks between the two fills; enabled does not change them.
    val backgroundColor = if (isPressed.value) {
        pressedBackgroundColor
    } else {
        normalBackgroundColor
    }

    // The border is only drawn for styles with showOutline; when disabled, it also needs
    // showOutlineDisabled. Otherwise a zero width draws nothing.
    val borderWidth: Dp =
        if (style.showOutline && (enabled || style.showOutlineDisabled)) {
            ButtonDimensions.buttonBorderSize
        } else {
            0.dp
        }

    // A disabled outline is tinted to 0.4 and then dimmed again by the 0.4 modifier alpha, so it
    // shows at about 0.16 opacity.
    val borderColor =
        if (style.showOutline && (enabled || style.showOutlineDisabled)) {
            if (enabled) {
                tintColor
            } else {
                tintColor.copy(alpha = alpha)
            }
        } else {
            Color.Transparent
        }

    // The same shape is used for the border and the button so the outline follows its corners.
    val shape = ModusTheme.shapes.standardButton

    // The disabled container and content colours equal the enabled ones, so Material's own
    // disabled colours never apply and the alpha above is the only disabled cue.
    Button(
        onClick = onClick,
        modifier = Modifier.width(ButtonDimensions.stackedButtonWidth)
            .height(ButtonDimensions.stackedButtonHeight)
            .border(width = borderWidth, color = borderColor, shape = shape)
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
        contentPadding = PaddingValues(
            horizontal = ButtonDimensions.buttonContentHorizontalPadding,
            vertical = 0.dp
        ),
        interactionSource = interactionSource,
        content = {
            Column {
                Row {
                    // The image resource is always null here, so the vector icon is always drawn.
                    // The label doubles as its content description and test tag.
                    ImageIcon(
                        icon = icon,
                        imageResource = null,
                        contentDescription = text,
                        contentModifier = Modifier.align(alignment = Alignment.CenterVertically)
                            .testTag(text),
                        tintColor = tintColor,
                        iconSize = ButtonDimensions.stackButtonIconSize
                    )
                }
                // Padding of 1.dp on an empty spacer gives it a 2.dp by 2.dp size, the gap between
                // icon and label.
                Spacer(Modifier.padding(1.dp))
                Row {
                    // The label stays on one line at 10sp with a matching line height and is
                    // ellipsized if it exceeds the fixed button width.
                    Text(
                        text = text,
                        modifier = Modifier.align(
                            alignment = Alignment.CenterVertically
                        ).padding(horizontal = 1.dp),
                        overflow = TextOverflow.Ellipsis,
                        textAlign = TextAlign.Center,
                        style = ModusTheme.typography.button.copy(
                            fontWeight = FontWeight.Normal,
                            fontSize = 10.sp,
                            lineHeight = 10.sp,
                            color = tintColor
                        ),
                        maxLines = 1
                    )
                }
            }
        }
    )
}

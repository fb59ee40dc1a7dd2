/*
 * Builds a Material 3 button whose shape, colours, border and text style all come from a size,
 * type and style choice plus the current theme. One remembered interaction source is handed to the
 * button, and its pressed state feeds back into the colour and border choices on each
 * recomposition. The chosen tint and text style are then passed to the caller's content lambda, so
 * icons and labels inside match the button.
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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.darkModusColorPalette

// Picks the shape, the icon and text colours, the background colours and the border for the
// given button size, type and style, then draws the Material button with them.
@Composable
private fun ModusButton(
    modifier: Modifier,
    size: ButtonSize = ButtonSize.DEFAULT,
    type: ButtonType = ButtonType.STANDARD,
    style: ButtonStyle = ButtonStyle.PRIMARY,
    enabled: Boolean = true,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
    onClick: () -> Unit,
    content: @Composable (tintColor: Color, textStyle: TextStyle) -> Unit,
) {
    // Remembered so the same source lives across recompositions. It is passed to Button below, so
    // the pressed state read here is that button's own press.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressedState = interactionSource.collectIsPressedAsState()
    // Disabled buttons are faded to 40% by the alpha modifier rather than by Material's disabled
    // colours.
    val disabledAlpha = if (enabled) 1f else 0.4f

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
        // Outline primary changes tint on press only in light theme, because in dark theme both
        // branches give primary.
        ButtonStyle.OUTLINE_PRIMARY -> if (isPressedState.value) {
            if (darkTheme) ModusTheme.colors.primary else ModusTheme.colors.primaryVariant
        } else {
            ModusTheme.colors.primary
        }
        // For outline secondary, and likewise outline tertiary, the tint reacts to pressing only
        // in dark theme. The two dark branches are identical, so these styles differ only in their
        // light-theme tint.
        ButtonStyle.OUTLINE_SECONDARY -> if (darkTheme) {
            if (isPressedState.value) ModusTheme.colors.background else ModusTheme.colors.onSecondary
        } else {
            ModusTheme.colors.secondary
        }
        ButtonStyle.OUTLINE_TERTIARY -> if (darkTheme) {
            if (isPressedState.value) ModusTheme.colors.background else ModusTheme.colors.onSecondary
        } else {
            ModusTheme.colors.onTertiary
        }
        ButtonStyle.TEXT_ONLY -> if (darkTheme) ModusTheme.colors.primary else ModusTheme.colors.primaryVariant
        ButtonStyle.ICON_ONLY -> ModusTheme.colors.onTertiary
        ButtonStyle.ERROR -> ModusTheme.colors.onError
        ButtonStyle.ERROR_SOLID -> ModusTheme.colors.error
    }

    // Every outline, text-only and icon-only style rests on a transparent background, so only its
    // tint and border show until pressed.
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

    // Primary variant uses surfaceVariant both here and above, so pressing leaves its background
    // unchanged. Error solid inverts error and onError against the error style, yet both use
    // errorContainer when pressed.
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

    val backgroundColor = if (isPressedState.value) pressedBackgroundColor else normalBackgroundColor
    val borderWidth: Dp
    val borderColor: Color
    // The pressed check comes first, so a style with showOutlinePressed but not showOutline gets a
    // border only while pressed. For example, a style with both flags false and pressed falls
    // through to a 0.dp transparent border.
    if (isPressedState.value && style.showOutlinePressed) {
        borderWidth = ButtonDimensions.buttonBorderSize
        borderColor = tintColor
    } else if (style.showOutline) {
        borderWidth = ButtonDimensions.buttonBorderSize
        // copy replaces the colour's alpha with 0.4 rather than multiplying it.
        borderColor = if (enabled) tintColor else tintColor.copy(alpha = disabledAlpha)
    } else {
        borderWidth = 0.dp
        borderColor = Color.Transparent
    }
    // Vertical padding is zero so the fixed height from the size alone sets the button's height.
    val contentPadding = PaddingValues(
        horizontal = ButtonDimensions.buttonContentHorizontalPadding,
        vertical = 0.dp,
    )

    // The disabled container and content colours equal the enabled ones, so the only visual change
    // when disabled is the alpha fade. The same shape clips the button and draws the border, so
    // the outline follows the pill or rounded corners.
    Button(
        onClick = onClick,
        modifier = modifier
            .height(size.height)
            .border(borderWidth, borderColor, shape)
            .alpha(disabledAlpha)
            .defaultMinSize(
                minWidth = ButtonDefaults.MinWidth,
                minHeight = ButtonDimensions.buttonXSmallHeight,
            ),
        enabled = enabled,
        shape = shape,
        colors = ButtonDefaults.buttonColors(
            containerColor = backgroundColor,
            contentColor = tintColor,
            disabledContainerColor = backgroundColor,
            disabledContentColor = tintColor,
        ),
        contentPadding = contentPadding,
        interactionSource = interactionSource,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
        ) {
            // Apply text style based on button size
            val textStyle = when (size) {
                // The five sizes map to three text styles: the two largest share regular and the
                // two smallest share caption.
                ButtonSize.X_LARGE, ButtonSize.LARGE -> textStyleButtonRegular
                ButtonSize.DEFAULT -> textStyleButtonRegularSmall
                ButtonSize.SMALL, ButtonSize.X_SMALL -> textStyleButtonCaption
            }
            
            // The content gets the final tint, which already reflects style, theme and pressed
            // state, so it must use that colour to match the border.
            content(tintColor, textStyle)
        }
    }
}

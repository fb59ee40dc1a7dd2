package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.darkModusColorPalette

/**
 * Modus Floating Action Button - Allows to draw a standard FAB with a text label and optional
 * icons on either side of it.
 *
 * @param [text] Text label for the button.
 * @param [modifier] Modifier to be applied to the layout that represents the button.
 * @param [leftIcon] Optional icon drawn before the text.
 * @param [rightIcon] Optional icon drawn after the text.
 * @param [size] see [ButtonSize]
 * @param [style] see [FloatingActionButtonStyle]
 * @param [enabled] Controls the enabled state of the button. When `false`, clicks will not
 * be handled and the visual states will be indicated that the button is disabled.
 * @param [darkTheme] Controls the button visual style. Defaults to whether the current
 * [ModusTheme] colors are the dark palette.
 * @param [leftImageContentDescription] Content description of the left icon.
 * @param [rightImageContentDescription] Content description of the right icon.
 * @param [onClick] Called when the button is clicked.
 */
@Composable
fun ModusFloatingActionButton(
    text: String,
    modifier: Modifier = Modifier,
    leftIcon: ImageVector? = null,
    rightIcon: ImageVector? = null,
    size: ButtonSize = ButtonSize.DEFAULT,
    style: FloatingActionButtonStyle = FloatingActionButtonStyle.PRIMARY,
    enabled: Boolean = true,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
    leftImageContentDescription: String? = null,
    rightImageContentDescription: String? = null,
    onClick: () -> Unit,
) {
    // Layout, colors and click handling come from the overload; this lambda only lays out the
    // icons and label.
    ModusFloatingActionButton(
        modifier = modifier,
        size = size,
        style = style,
        enabled = enabled,
        darkTheme = darkTheme,
        onClick = onClick
    ) { contentColor, textStyle ->

        if (leftIcon != null) {
            // Icons take the button size's icon size and the content color supplied by the
            // overload, so they match the label.
            ImageIcon(
                leftIcon,
                null,
                size.iconSize,
                contentColor,
                leftImageContentDescription,
            )
            // Spacers are added only next to an icon that is present, so a text-only button has no
            // extra gap around its label.
            Spacer(Modifier.width(ButtonDimensions.buttonElementsPadding))
        }

        // The overload supplies the text style; providing it here lets Text pick it up without
        // passing a style directly.
        ProvideTextStyle(value = textStyle) {
            // The label is kept to one line and ellipsized, so long text is cut off instead of
            // wrapping and growing the button's height.
            Text(
                text = text,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }

        if (rightIcon != null) {
            Spacer(Modifier.width(ButtonDimensions.buttonElementsPadding))

            ImageIcon(
                rightIcon,
                null,
                size.iconSize,
                contentColor,
                rightImageContentDescription,
            )
        }
    }
}

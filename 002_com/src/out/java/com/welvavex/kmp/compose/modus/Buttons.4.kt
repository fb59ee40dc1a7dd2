package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.darkModusColorPalette
import dev.icerock.moko.resources.ImageResource

/**
 * Modus Floating Action Button with vector icons and text.
 *
 * @param text The button label
 * @param modifier Modifier for the button
 * @param leftIcon Optional icon to display on the left side
 * @param rightIcon Optional icon to display on the right side
 * @param size Button size
 * @param style Button style
 * @param enabled Whether the button is enabled
 * @param darkTheme Whether to use dark theme
 * @param leftImageContentDescription Accessibility content description for left icon
 * @param rightImageContentDescription Accessibility content description for right icon
 * @param onClick Called when button is clicked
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
) = ModusFloatingActionButton(
    modifier = modifier,
    size = size,
    style = style,
    enabled = enabled,
    darkTheme = darkTheme,
    onClick = onClick,
) { tintColor, textStyle ->
    // Left icon
    if (leftIcon != null) {
        // The icon takes the tint and the size's icon dimension from the shared button, so it
        // follows the enabled state and style in step with the text.
        ImageIcon(
            imageVector = leftIcon,
            iconSize = size.iconSize,
            tint = tintColor,
            contentDescription = leftImageContentDescription,
        )
        // The spacer sits inside the null check, so a button without a left icon gets no leading
        // gap and the text stays centred.
        Spacer(modifier = Modifier.width(ButtonDimensions.buttonElementsPadding))
    }
    // Text
    ProvideTextStyle(textStyle) {
        // Text has no explicit style, so it takes textStyle from ProvideTextStyle; passing a style
        // here would override the button's styling.
        Text(text)
    }
    // Right icon
    if (rightIcon != null) {
        // The spacer comes before the right icon, mirroring the left side, so the padding always
        // falls between the text and an icon, never at the outer edge.
        Spacer(modifier = Modifier.width(ButtonDimensions.buttonElementsPadding))
        ImageIcon(
            imageVector = rightIcon,
            iconSize = size.iconSize,
            tint = tintColor,
            contentDescription = rightImageContentDescription,
        )
    }
}

/**
 * Modus Floating Action Button with image resources and text.
 *
 * @param text The button label
 * @param modifier Modifier for the button
 * @param leftImageResource Optional image resource to display on the left side
 * @param rightImageResource Optional image resource to display on the right side
 * @param size Button size
 * @param style Button style
 * @param enabled Whether the button is enabled
 * @param darkTheme Whether to use the dark theme palette for this button
 * @param leftImageContentDescription Accessibility content description for left image
 * @param rightImageContentDescription Accessibility content description for right image
 * @param onClick Called when button is clicked
 */
@Composable
fun ModusFloatingActionButton(
    text: String,
    modifier: Modifier = Modifier,
    leftImageResource: ImageResource? = null,
    rightImageResource: ImageResource? = null,
    size: ButtonSize = ButtonSize.DEFAULT,
    style: FloatingActionButtonStyle = FloatingActionButtonStyle.PRIMARY,
    enabled: Boolean = true,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
    leftImageContentDescription: String? = null,
    rightImageContentDescription: String? = null,
    onClick: () -> Unit,
) = ModusFloatingActionButton(
    modifier = modifier,
    size = size,
    style = style,
    enabled = enabled,
    darkTheme = darkTheme,
    onClick = onClick,
) { tintColor, textStyle ->
    // Left icon
    if (leftImageResource != null) {
        ImageIcon(
            imageResource = leftImageResource,
            iconSize = size.iconSize,
            tint = tintColor,
            contentDescription = leftImageContentDescription,
        )
        // Keep this layout in step with the ImageVector overload so both icon types render with
        // the same spacing.
        Spacer(modifier = Modifier.width(ButtonDimensions.buttonElementsPadding))
    }
    // Text
    ProvideTextStyle(textStyle) {
        Text(text)
    }
    // Right icon
    if (rightImageResource != null) {
        // As on the left, the gap is added only when a right image is present.
        Spacer(modifier = Modifier.width(ButtonDimensions.buttonElementsPadding))
        ImageIcon(
            imageResource = rightImageResource,
            iconSize = size.iconSize,
            tint = tintColor,
            contentDescription = rightImageContentDescription,
        )
    }
}

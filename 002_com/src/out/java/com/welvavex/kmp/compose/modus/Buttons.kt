package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.welvavex.kmp.compose.theme.DarkModusColorPalette
import com.welvavex.kmp.compose.theme.ModusTheme
import dev.icerock.moko.resources.ImageResource

/**
 * A composable function that renders a Modus-themed button with optional left and right icons.
 *
 * @param text The text displayed on the button.
 * @param modifier The modifier to be applied to the button.
 * @param leftIcon The icon to be displayed on the left side of the text.
 * @param rightIcon The icon to be displayed on the right side of the text.
 * @param size The size of the button.
 * @param type The type of the button.
 * @param style The style of the button.
 * @param enabled Whether the button is enabled.
 * @param darkTheme A flag indicating whether the dark theme is enabled.
 * @param textContextDescription The content description of the button text.
 * @param onClick A callback function triggered when the button is clicked.
 */
@Composable
fun ModusButton(
    text: String,
    modifier: Modifier = Modifier,
    leftIcon: ImageVector? = null,
    rightIcon: ImageVector? = null,
    size: ButtonSize = ButtonSize.DEFAULT,
    type: ButtonType = ButtonType.STANDARD,
    style: ButtonStyle = ButtonStyle.PRIMARY,
    enabled: Boolean = true,
    darkTheme: Boolean = ModusTheme.colors == DarkModusColorPalette,
    textContextDescription: String = text,
    onClick: () -> Unit,
) {
    // The overload behind this call supplies the tint and text style for the current size, type,
    // style, enabled and theme, so the icons and text here match the button.
    ModusButton(
        modifier = modifier,
        size = size,
        type = type,
        style = style,
        enabled = enabled,
        darkTheme = darkTheme,
        onClick = onClick
    ) { tintColor, textStyle ->
        leftIcon?.let {
            // The null description keeps screen readers from announcing the icon; the button's
            // spoken label comes only from the text below.
            Icon(
                imageVector = it,
                modifier = Modifier.size(size.iconSize),
                tint = tintColor,
                contentDescription = null
            )
            // Spacing is added only when the icon exists, so a button without a left icon has no
            // leading gap.
            Spacer(Modifier.width(ButtonDimensions.buttonElementsPadding))
        }

        // With empty text no Text node is emitted, so an icon-only button gets no blank label.
        if (text.isNotEmpty()) {
            ProvideTextStyle(value = textStyle) {
                // Screen readers announce textContextDescription, which defaults to the visible
                // text.
                Text(
                    text = text,
                    modifier = Modifier.semantics { contentDescription = textContextDescription }
                )
            }
        }

        rightIcon?.let {
            // With empty text and both icons, the two spacers add up to twice
            // buttonElementsPadding between them.
            Spacer(Modifier.width(ButtonDimensions.buttonElementsPadding))
            Icon(
                imageVector = it,
                modifier = Modifier.size(size.iconSize),
                tint = tintColor,
                contentDescription = null
            )
        }
    }
}

/**
 * Variant of [ModusButton] without side icons, text only.
 */
@Composable
fun ModusButtonTextOnly(
    text: String,
    modifier: Modifier = Modifier,
    size: ButtonSize = ButtonSize.DEFAULT,
    type: ButtonType = ButtonType.STANDARD,
    style: ButtonStyle = ButtonStyle.PRIMARY,
    enabled: Boolean = true,
    darkTheme: Boolean = ModusTheme.colors == DarkModusColorPalette,
    textContextDescription: String = text,
    onClick: () -> Unit,
) {
    // The explicit type picks the ImageResource overload of ModusButton.
    ModusButton(
        text = text,
        modifier = modifier,
        leftIcon = null as ImageResource?,
        size = size,
        type = type,
        style = style,
        enabled = enabled,
        darkTheme = darkTheme,
        textContextDescription = textContextDescription,
        onClick = onClick
    )
}

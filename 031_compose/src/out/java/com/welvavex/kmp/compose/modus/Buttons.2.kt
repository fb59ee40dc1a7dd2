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
import androidx.compose.ui.text.style.TextOverflow
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.darkModusColorPalette
import dev.icerock.moko.resources.ImageResource

/**
 * A text button with left and right icons and text content description
 *
 * @param text the text of the button. Required
 * @param modifier the [Modifier] to be applied to this button
 * @param leftIcon the left side icon. Can be null
 * @param rightIcon the right side icon. Can be null
 * @param size one of the [ButtonSize]
 * @param type one of the [ButtonType]
 * @param style one of the [ButtonStyle]
 * @param enabled is the button enabled. Default is true
 * @param darkTheme is the button has dark theme. Default is true if [ModusTheme.colors] equals to [darkModusColorPalette]
 * @param textContextDescription content description the text of the button. Default is the text content of the button [text],
 * @param onClick the callback to be invoked when button is triggered
 */
@Composable
fun ModusButton(
    text: String,
    modifier: Modifier = Modifier,
    leftIcon: ImageVector? = null,
    rightIcon: ImageVector? = null,
    size: ButtonSize? = ButtonSize.DEFAULT,
    type: ButtonType? = ButtonType.STANDARD,
    style: ButtonStyle? = ButtonStyle.PRIMARY,
    enabled: Boolean = true,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
    textContextDescription: String? = text,
    onClick: () -> Unit,
) {
    ModusButton(
        modifier = modifier,
        size = size,
        type = type,
        style = style,
        enabled = enabled,
        darkTheme = darkTheme,
        onClick = onClick
    ) { iconColor, textStyle ->
        leftIcon?.let { imageVector ->
            Icon(
                imageVector = imageVector,
                contentDescription = null,
                modifier = Modifier.size(size!!.iconSize),
                tint = iconColor
            )
            // The gap is added only after a left icon, so text without one starts flush.
            Spacer(Modifier.width(ButtonDimensions.buttonElementsPadding))
        }

        // Empty text adds no Text node, which allows an icon-only button. With both icons and
        // empty text, the two spacers sit next to each other between the icons.
        if (text.isNotEmpty()) {
            // The style handed in by the lambda is applied to the Text through ProvideTextStyle.
            ProvideTextStyle(textStyle) {
                // Icons pass a null contentDescription, so this text carries the button's whole
                // accessible label. A null textContextDescription falls back to the text.
                Text(
                    text = text,
                    modifier = Modifier.semantics { contentDescription = textContextDescription ?: text },
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }

        rightIcon?.let { imageVector ->
            Spacer(Modifier.width(ButtonDimensions.buttonElementsPadding))
            // size must be non-null whenever an icon is given, because size!! throws on null.
            Icon(
                imageVector = imageVector,
                contentDescription = null,
                modifier = Modifier.size(size!!.iconSize),
                tint = iconColor
            )
        }
    }
}

/**
 * A text only button
 *
 * @param text the text of the button. Required
 * @param modifier the [Modifier] to be applied to this button
 * @param size one of the [ButtonSize]
 * @param type one of the [ButtonType]
 * @param style one of the [ButtonStyle]
 * @param enabled is the button enabled. Default is true
 * @param darkTheme is the button has dark theme. Default is true if [ModusTheme.colors] equals to [darkModusColorPalette]
 * @param textContextDescription content description the text of the button. Default is the text content of the button [text],
 * @param onClick the callback to be invoked when button is triggered
 */
@Composable
fun ModusButtonTextOnly(
    text: String,
    modifier: Modifier = Modifier,
    size: ButtonSize? = ButtonSize.DEFAULT,
    type: ButtonType? = ButtonType.STANDARD,
    style: ButtonStyle? = ButtonStyle.PRIMARY,
    enabled: Boolean = true,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
    textContextDescription: String? = text,
    onClick: () -> Unit,
) {
    // A bare null would fit the leftIcon parameter of more than one ModusButton overload, so the
    // cast is needed for the call to compile. No icons are passed, so this button shows only text.
    ModusButton(
        text = text,
        modifier = modifier,
        // picks the ImageResource overload
        leftIcon = null as ImageResource?,
        size = size,
        type = type,
        style = style,
        enabled = enabled,
        darkTheme = darkTheme,
        onClick = onClick,
        textContextDescription = textContextDescription
    )
}

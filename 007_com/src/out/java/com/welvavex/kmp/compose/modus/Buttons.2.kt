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
 * Lays out an optional left icon, the text and an optional right icon in that order. The darkTheme
 * default holds only when the current palette equals darkModusColorPalette. An empty text is
 * skipped entirely, leaving an icon-only button.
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
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
    textContextDescription: String = text,
    onClick: () -> Unit
) {
    // Delegates to the content-slot overload, which supplies the tint and text style for this
    // size, type, style and enabled state.
    ModusButton(
        modifier = modifier,
        size = size,
        type = type,
        style = style,
        enabled = enabled,
        darkTheme = darkTheme,
        onClick = onClick,
        content = { tintColor, textStyle ->
            if (leftIcon != null) {
                // Icons get no content description, so the spoken label comes from the text alone.
                Icon(
                    imageVector = leftIcon,
                    contentDescription = null,
                    modifier = Modifier
                        .size(size.iconSize),
                    tint = tintColor
                )
                // The gap is added only alongside an icon, so a button without icons has no stray
                // padding.
                Spacer(Modifier.width(ButtonDimensions.buttonElementsPadding))
            }
            if (text.isNotEmpty()) {
                ProvideTextStyle(
                    textStyle,
                ) {
                    // Long text is cut to one line with an ellipsis instead of wrapping.
                    Text(
                        text = text,
                        modifier = Modifier.semantics {
                            // Replaces the spoken label, which defaults to the visible text.
                            this.contentDescription = textContextDescription
                        },
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
            if (rightIcon != null) {
                Spacer(Modifier.width(ButtonDimensions.buttonElementsPadding))
                Icon(
                    imageVector = rightIcon,
                    contentDescription = null,
                    modifier = Modifier
                        .size(size.iconSize),
                    tint = tintColor
                )
            }
        }
    )
}

@Composable
fun ModusButtonTextOnly(
    text: String,
    modifier: Modifier = Modifier,
    size: ButtonSize = ButtonSize.DEFAULT,
    type: ButtonType = ButtonType.STANDARD,
    style: ButtonStyle = ButtonStyle.PRIMARY,
    enabled: Boolean = true,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
    textContextDescription: String = text,
    onClick: () -> Unit
) {
    // The typed null selects the ImageResource overload of ModusButton.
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

package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.darkModusColorPalette

/**
 * Floating action button with a single-line text label and optional icons on either side of it.
 *
 * @param text           Defines the string to be used for the label of the button
 * @param modifier       Allows to decorate or add behaviors to the composable
 * @param leftIcon       Defines the icon to be shown at left side of the string label
 * @param rightIcon      Defines the icon to be shown at right side of the string label
 * @param size           Defines a [ButtonSize] for the button
 * @param style          Defines a [FloatingActionButtonStyle] for the button
 * @param enabled        Controls the enabled state of this button
 * @param darkTheme      Flag that indicates if needs to render in dark mode or not
 * @param leftImageContentDescription  Content description of the left icon
 * @param rightImageContentDescription Content description of the right icon
 * @param onClick        Callback to respond to user interaction click events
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
) =
    ModusFloatingActionButton(
        modifier = modifier,
        size = size,
        style = style,
        enabled = enabled,
        darkTheme = darkTheme,
        onClick = onClick,
        content = { textTint, textStyle ->
            leftIcon?.let {
                // The icon takes the same tint as the label, so both follow the style and enabled
                // state together.
                ImageIcon(
                    it,
                    null,
                    size.iconSize,
                    textTint,
                    leftImageContentDescription
                )
                // The spacer sits inside the let, so the gap between icon and label appears only
                // when a left icon is given.
                Spacer(Modifier.width(ButtonDimensions.buttonElementsPadding))
            }
            ProvideTextStyle(textStyle) {
                // softWrap off and maxLines 1 keep the label on a single line, so a long text is
                // cut with an ellipsis instead of making the button taller.
                Text(
                    text = text,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1
                )
            }
            rightIcon?.let {
                // The spacer comes before the right icon and only with it, so a label without a
                // right icon ends flush.
                Spacer(Modifier.width(ButtonDimensions.buttonElementsPadding))
                // Sized by the same ButtonSize as the left icon, so both icons match.
                ImageIcon(
                    it,
                    null,
                    size.iconSize,
                    textTint,
                    rightImageContentDescription
                )
            }
        }
    )

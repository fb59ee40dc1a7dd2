/*
 * Draws a floating action button with a one-line text label and optional left and right images. It
 * passes the layout, click, enabled state and theme to another ModusFloatingActionButton overload.
 * That overload hands this content lambda a tint color and text style, so the images and label
 * take its colors.
 */
package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.darkModusColorPalette
import dev.icerock.moko.resources.ImageResource

/**
 * Unless darkTheme is passed, it is true only when the current ModusTheme colors equal
 * darkModusColorPalette.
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
    onClick: () -> Unit
) {
    ModusFloatingActionButton(
        modifier = modifier,
        size = size,
        style = style,
        enabled = enabled,
        darkTheme = darkTheme,
        onClick = onClick,
    ) { tintColor, textStyle ->
        // Draw left image, text and right image.
        if (leftImageResource != null) {
            // The icon is drawn at the size's iconSize and tinted like the label.
            ImageIcon(
                null,
                leftImageResource,
                size.iconSize,
                tintColor,
                leftImageContentDescription
            )
            // The gap is added only with an image, so an image-less side has no padding.
            Spacer(Modifier.width(ButtonDimensions.buttonElementsPadding))
        }
        ProvideTextStyle(textStyle) {
            // Long labels are cut to one ellipsized line instead of wrapping and growing the
            // button.
            Text(text = text, overflow = TextOverflow.Ellipsis, maxLines = 1)
        }
        if (rightImageResource != null) {
            // The spacer comes before the right image, mirroring the left side's image-then-gap
            // order.
            Spacer(Modifier.width(ButtonDimensions.buttonElementsPadding))
            ImageIcon(
                null,
                rightImageResource,
                size.iconSize,
                tintColor,
                rightImageContentDescription
            )
        }
    }
}

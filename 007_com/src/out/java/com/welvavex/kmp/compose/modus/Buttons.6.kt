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

// Floating action button with a single-line text label and optional icons on
// either side; the drawing itself is done by the content-based overload.
@Composable
public fun ModusFloatingActionButton(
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
        onClick = onClick
    ) { tintColor, textStyle ->
        leftImageResource?.let { img ->
            ImageIcon(
                modifier = null,
                imageResource = img,
                size = size.iconSize,
                tint = tintColor,
                contentDescription = leftImageContentDescription
            )
            // The spacer sits inside the let, so the gap only appears when a left icon is present;
            // a label alone has no leading padding.
            Spacer(modifier = Modifier.width(ButtonDimensions.buttonElementsPadding))
        }
        // Text takes the button's text style from this provider rather than through its own style
        // argument.
        ProvideTextStyle(textStyle) {
            // A single line with an ellipsis means a long label is cut short instead of wrapping.
            Text(
                text = text,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        // The spacer comes before the icon here, keeping the padding between the label and the
        // icon.
        rightImageResource?.let { img ->
            Spacer(modifier = Modifier.width(ButtonDimensions.buttonElementsPadding))
            ImageIcon(
                modifier = null,
                imageResource = img,
                size = size.iconSize,
                tint = tintColor,
                contentDescription = rightImageContentDescription
            )
        }
    }
}

/*
 * Builds a labelled button by delegating to a content-slot `ModusButton` overload and filling that
 * slot with an optional left icon, the text and an optional right icon. The slot receives
 * `tintColor` and `textStyle` from the overload, so both icons share one tint and the label gets
 * the matching text style. The icon sizes follow the chosen `ButtonSize`.
 */
package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.darkModusColorPalette
import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.compose.painterResource

// Button with a text label and optional icons on its left and right side.
@Composable
public fun ModusButton(
    text: String,
    modifier: Modifier = Modifier,
    leftImageResource: ImageResource? = null,
    rightImageResource: ImageResource? = null,
    size: ButtonSize = ButtonSize.DEFAULT,
    type: ButtonType = ButtonType.STANDARD,
    style: ButtonStyle = ButtonStyle.PRIMARY,
    enabled: Boolean = true,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
    textContextDescription: String? = text,
    onClick: () -> Unit,
) {
    // Unless passed in, `darkTheme` is true only when `ModusTheme.colors` equals
    // `darkModusColorPalette`.
    ModusButton(
        modifier = modifier,
        size = size,
        type = type,
        style = style,
        enabled = enabled,
        darkTheme = darkTheme,
        onClick = onClick,
    ) { tintColor: Color, textStyle: TextStyle ->
        if (leftImageResource != null) {
            // A null `contentDescription` makes the icon decorative, so screen readers rely on the
            // label's semantics.
            Icon(
                painter = painterResource(leftImageResource),
                contentDescription = null,
                modifier = Modifier.size(size.iconSize),
                tint = tintColor,
            )
            // The gap is skipped for an empty label, so a left-icon-only button has no stray
            // padding after the icon.
            if (text.isNotEmpty()) {
                Spacer(modifier = Modifier.width(ButtonDimensions.buttonElementsPadding))
            }
        }
        // `ProvideTextStyle` applies the slot's `textStyle` to `Text` without passing it as an
        // argument.
        ProvideTextStyle(value = textStyle) {
            Text(
                text = text,
                modifier = Modifier.semantics {
                    // This defaults to `text`; passing null leaves the semantics unchanged, so the
                    // visible text is announced.
                    if (textContextDescription != null) {
                        contentDescription = textContextDescription
                    }
                },
            )
        }
        if (rightImageResource != null) {
            // This gap is added whenever a right icon exists, whether or not the label is empty.
            Spacer(modifier = Modifier.width(ButtonDimensions.buttonElementsPadding))
            Icon(
                painter = painterResource(rightImageResource),
                contentDescription = null,
                modifier = Modifier.size(size.iconSize),
                tint = tintColor,
            )
        }
    }
}

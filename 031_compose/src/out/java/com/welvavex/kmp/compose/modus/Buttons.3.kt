package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.darkModusColorPalette
import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.compose.painterResource

/**
 * Button.
 *
 * @param modifier - the modifier to apply to this layout node.
 * @param size - [ButtonSize]. How much space button takes. Default value is [ButtonSize.DEFAULT].
 * @param type - [ButtonType]. Type of the button. Default value is [ButtonType.STANDARD].
 * @param style - [ButtonStyle]. Style of the button. Default value is [ButtonStyle.PRIMARY].
 * @param enabled - [Boolean]. Controls the enabled state of the button. Default is `true`.
 * @param darkTheme - [Boolean]. Controls if dark theme should be used.
 * @param leftImageResource - [ImageResource]. Resource of the icon, which might be placed on the left of the button text. Default is `null`.
 * @param rightImageResource - [ImageResource]. Resource of the icon, which might be placed on the right of the button text. Default is `null`.
 * @param text - [String]. Text to be placed on the button.
 * @param textContextDescription - [String?]. Optional context description for the text placed on the button.
 * @param onClick - How to handle click.
 *
 */
@Composable
fun ModusButton(
    text: String,
    modifier: Modifier = Modifier,
    leftImageResource: ImageResource? = null,
    rightImageResource: ImageResource? = null,
    size: ButtonSize? = ButtonSize.DEFAULT,
    type: ButtonType? = ButtonType.STANDARD,
    style: ButtonStyle? = ButtonStyle.PRIMARY,
    enabled: Boolean = true,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
    textContextDescription: String? = text,
    onClick: () -> Unit,
) = ModusButton(
    modifier = modifier,
    size = size,
    type = type,
    style = style,
    enabled = enabled,
    darkTheme = darkTheme,
    onClick = onClick,
) { tintColor, textStyle ->
    leftImageResource?.let { imageResource ->
        Icon(
            painter = imageResource.painterResource(),
            modifier = Modifier.size(
                size!!.iconSize
            ),
            tint = tintColor,
            contentDescription = null,
        )
        // The gap after the left icon is added only when there is text, so an icon-only button has
        // no trailing space after its icon.
        if (text.isNotEmpty()) {
            Spacer(modifier = Modifier.width(ButtonDimensions.buttonElementsPadding))
        }
    }
    ProvideTextStyle(textStyle) {
        // Kept to one line with an ellipsis, so long labels are cut short instead of making the
        // button taller.
        Text(
            text = text,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            modifier = Modifier.semantics {
                // Defaults to the button text. Passing null leaves the text's own semantics in
                // place. Icons pass a null description, so this is the only label the button
                // announces.
                textContextDescription?.let { contentDescription = it }
            },
        )
    }
    // The spacer sits before the right icon and does not depend on `text`.
    rightImageResource?.let { imageResource ->
        Spacer(modifier = Modifier.width(ButtonDimensions.buttonElementsPadding))
        // `size!!` throws if `size` is null while an image resource is given. This holds for both
        // the left and the right icon.
        Icon(
            painter = imageResource.painterResource(),
            modifier = Modifier.size(
                size!!.iconSize
            ),
            tint = tintColor,
            contentDescription = null,
        )
    }
}

/*
 * Renders an outlined action button whose layout depends on the ActionButtonType. SMALL_EXPANDED
 * gives a pill-shaped row of optional left icon, label and right icon inside the button. Every
 * other type gives a circular icon-only button with the label placed underneath it. One remembered
 * interaction source feeds both the button and the pressed-state read, so a press swaps the
 * background colour and removes the dark-theme border in the same recomposition. Colours, shapes
 * and typography come from ModusTheme, and sizes come from the type and ButtonDimensions.
 */
package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.modus.ActionButtonType.DEFAULT
import com.welvavex.kmp.compose.modus.ActionButtonType.LARGE
import com.welvavex.kmp.compose.modus.ActionButtonType.SMALL
import com.welvavex.kmp.compose.modus.ActionButtonType.SMALL_EXPANDED
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.darkModusColorPalette
import dev.icerock.moko.resources.ImageResource

// Draws an outlined action button with optional leading and trailing icons and a text label.
@Composable
fun ModusActionButton(
    modifier: Modifier = Modifier,
    type: ActionButtonType = DEFAULT,
    leftIcon: ImageVector? = null,
    rightIcon: ImageVector? = null,
    leftImageResource: ImageResource? = null,
    rightImageResource: ImageResource? = null,
    text: String? = null,
    enabled: Boolean = true,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
    onClick: () -> Unit
) {
    // Remembered so the same source survives recomposition; it is passed to OutlinedButton below,
    // which is what lets isPressed follow real presses.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // A disabled button is drawn at 40% opacity and an enabled one is fully opaque.
    val opacity: Float = if (enabled) 1f else 0.4f
    // This when is an expression with no else branch, so it must cover every ActionButtonType
    // value; SMALL and SMALL_EXPANDED share button3.
    val textStyle = when (type) {
        SMALL, SMALL_EXPANDED -> ModusTheme.typography.button3
        DEFAULT -> ModusTheme.typography.actionButton1
        LARGE -> ModusTheme.typography.actionButton2
    }
    val backgroundColor = if (isPressed) {
        ModusTheme.colors.modusActionButtonPressedBackground
    } else {
        ModusTheme.colors.modusActionButtonBackground
    }
    // The border shows only in dark theme while the button is not pressed; a pressed dark button
    // or any light-theme button gets a 0 dp transparent stroke.
    val (borderSize, borderColor) = if (!isPressed && darkTheme) {
        ButtonDimensions.actionButtonBorderSize to ModusTheme.colors.modusActionButtonTint
    } else 0.dp to Color.Transparent

    // Pill branch: type.buttonSize fixes only the height, the width follows the content, and the
    // alpha is applied to the button itself.
    if (type == SMALL_EXPANDED) {
        OutlinedButton(
            onClick = onClick,
            modifier = modifier.height(type.buttonSize).alpha(opacity),
            enabled = enabled,
            shape = ModusTheme.shapes.pillButton,
            colors = ButtonDefaults.outlinedButtonColors(containerColor = backgroundColor),
            border = BorderStroke(borderSize, borderColor),
            contentPadding = PaddingValues(horizontal = ButtonDimensions.actionButtonContentHorizontalPadding, vertical = 0.dp),
            interactionSource = interactionSource,
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Either the vector or the image resource is enough to draw the left icon; both
                // are passed to ImageIcon with the type's icon size and the action tint.
                if (leftIcon != null || leftImageResource != null) {
                    ImageIcon(
                        leftIcon,
                        leftImageResource,
                        type.iconSize,
                        ModusTheme.colors.modusActionButtonTint,
                        null
                    )
                }
                // isNullOrEmpty skips both null and an empty string. The spacer comes before the
                // label even when there is no left icon, and the label keeps 4 dp of end padding.
                if (!text.isNullOrEmpty()) {
                    Spacer(Modifier.width(ButtonDimensions.actionButtonElementsPadding))
                    Text(
                        text = text,
                        modifier = Modifier.padding(start = 0.dp, top = 0.dp, end = 4.dp, bottom = 0.dp),
                        color = ModusTheme.colors.modusActionButtonTint,
                        maxLines = 1,
                        style = textStyle
                    )
                }
                // Same rule as the left icon: either a vector or an image resource draws the
                // trailing icon.
                if (rightIcon != null || rightImageResource != null) {
                    ImageIcon(
                        rightIcon,
                        rightImageResource,
                        type.iconSize,
                        ModusTheme.colors.modusActionButtonTint,
                        null
                    )
                }
            }
        }
    } else {
        // Circular branch: the alpha is applied to the Column, so a disabled button's label below
        // it dims together with the button.
        Column(
            modifier = Modifier.alpha(opacity),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // size() sets equal width and height, which together with CircleShape and zero content
            // padding gives a round button holding only the icon.
            OutlinedButton(
                onClick = onClick,
                modifier = modifier.size(type.buttonSize),
                enabled = enabled,
                shape = CircleShape,
                colors = ButtonDefaults.outlinedButtonColors(containerColor = backgroundColor),
                border = BorderStroke(borderSize, borderColor),
                contentPadding = PaddingValues(0.dp),
                interactionSource = interactionSource,
            ) {
                (leftIcon ?: rightIcon)?.let {
                    // Only ImageVector icons are drawn in this branch, with leftIcon taking
                    // precedence over rightIcon; the image resource parameters are not read here.
                    Icon(
                        imageVector = it,
                        contentDescription = null,
                        modifier = Modifier.size(type.iconSize),
                        tint = ModusTheme.colors.modusActionButtonTint
                    )
                }
            }
            // The label sits below the circle, separated by buttonElementsPadding, and is limited
            // to one line.
            if (!text.isNullOrEmpty()) {
                Spacer(Modifier.height(ButtonDimensions.buttonElementsPadding))
                Text(
                    text = text,
                    color = ModusTheme.colors.modusActionButtonTint,
                    maxLines = 1,
                    style = textStyle
                )
            }
        }
    }
}

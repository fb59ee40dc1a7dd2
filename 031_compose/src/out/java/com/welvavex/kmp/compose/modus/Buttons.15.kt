package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ButtonDefaults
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
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.darkModusColorPalette
import dev.icerock.moko.resources.ImageResource

/**
 * An outlined action button with optional icons and an optional text. The composable
 * uses a different background when pressed.
 *
 * @param modifier The [Modifier] to be applied to this button.
 * @param type The [ActionButtonType] determining the button type to render.
 * @param leftIcon The optional leading [ImageVector] of the button content.
 * @param rightIcon The optional trailing [ImageVector] of the button content.
 * @param leftImageResource The optional leading [ImageResource] rendered before the button text/label when [type] is SMALL_EXPANDED.
 * @param rightImageResource The optional trailing [ImageResource] rendered after the button text/label when [type] is SMALL_EXPANDED.
 * @param text The optional button text/label; shown below the button unless [type] is SMALL_EXPANDED.
 * @param enabled controls the enabled state of the button. When `false`, it also has a reduced opacity.
 * @param darkTheme The optional darkTheme accept the UI theme. The theme palette is determined based on current palette if not set.
 * @param onClick The callback invoked when the user clicks on the button.
 */
@Composable
fun ModusActionButton(
    modifier: Modifier = Modifier,
    type: ActionButtonType = ActionButtonType.DEFAULT,
    leftIcon: ImageVector? = null,
    rightIcon: ImageVector? = null,
    leftImageResource: ImageResource? = null,
    rightImageResource: ImageResource? = null,
    text: String?,
    enabled: Boolean = true,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
    onClick: () -> Unit,
) {
    // Remembered so the same source survives recomposition. Passing it to OutlinedButton lets the
    // pressed state below follow touches on that button.
    val interactionSource = remember { MutableInteractionSource() }
    // Changes to the pressed state recompose this function, which swaps the background and removes
    // the dark-theme border while the button is held.
    val isPressed by interactionSource.collectIsPressedAsState()
    // When disabled, the opacity is 0.4, so a fully opaque tint is drawn at 40%.
    val alpha: Float = if (enabled) 1f else 0.4f
    val textStyle =
        when (type) {
            ActionButtonType.DEFAULT -> ModusTheme.typography.actionButton1
            ActionButtonType.LARGE -> ModusTheme.typography.actionButton2
            // The three smaller types share one text style. Only DEFAULT and LARGE have their own.
            ActionButtonType.SMALL, ActionButtonType.X_SMALL_ICON, ActionButtonType.SMALL_EXPANDED -> ModusTheme.typography.button3
        }

    val backgroundColor: Color =
        if (isPressed) {
            ModusTheme.colors.modusActionButtonPressedBackground
        } else {
            ModusTheme.colors.modusActionButtonBackground
        }

    val borderSize: Dp
    val borderColor: Color

    if (
        !isPressed && darkTheme) {
        // add a border only when not pressed in dark theme
        borderSize = ButtonDimensions.actionButtonBorderSize
        borderColor = ModusTheme.colors.modusActionButtonTint
    } else {
        // no border when pressed or in light theme
        borderSize = 0.dp
        borderColor = Color.Transparent
    }

    // SMALL_EXPANDED draws a pill of fixed height with the label inside, using the image
    // resources. Every other type draws a circle of fixed size, with any text placed under it.
    if (type == ActionButtonType.SMALL_EXPANDED) {
        OutlinedButton(
            onClick = onClick,
            modifier = modifier.height(type.buttonSize).alpha(alpha),
            enabled = enabled,
            shape = ModusTheme.shapes.pillButton,
            colors =
                ButtonDefaults.outlinedButtonColors(
                    containerColor = backgroundColor
                ),
            border =
                BorderStroke(
                    width = borderSize,
                    color = borderColor
                ),
            contentPadding =
                PaddingValues(
                    horizontal = ButtonDimensions.actionButtonContentHorizontalPadding,
                    vertical = 0.dp
                ),
            interactionSource = interactionSource,
        ) {
            modusActionButtonContent(
                leftIcon = leftIcon,
                leftImageResource = leftImageResource,
                type = type,
                text = text,
                textStyle = textStyle,
                rightIcon = rightIcon,
                rightImageResource = rightImageResource
            )
        }
    } else {
        // The caller's modifier is applied to the button, not to this column. The column only
        // stacks the button and its label. When disabled, the alpha here dims both of them
        // together.
        Column(modifier = Modifier.alpha(alpha), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            // set the button
            OutlinedButton(
                onClick = onClick,
                modifier = modifier.size(type.buttonSize),
                enabled = enabled,
                shape = CircleShape,
                colors =
                    ButtonDefaults.outlinedButtonColors(
                        containerColor = backgroundColor
                    ),
                border =
                    BorderStroke(
                        width = borderSize,
                        color = borderColor
                    ),
                contentPadding = PaddingValues(0.dp),
                interactionSource = interactionSource,
            ) { modusActionButtonOutlinedContent(leftIcon, rightIcon, type, this) }
            // set text below the button itself
            if (!text.isNullOrEmpty()) {
                // The gap is added only when there is a label, so a button without text has no
                // trailing space.
                Spacer(modifier = Modifier.height(ButtonDimensions.buttonElementsPadding))
                // The label is limited to one line so that a long text does not change the height
                // under the button.
                Text(
                    text = text,
                    style = textStyle,
                    color = ModusTheme.colors.modusActionButtonTint,
                    maxLines = 1
                )
            }
        }
    }
}

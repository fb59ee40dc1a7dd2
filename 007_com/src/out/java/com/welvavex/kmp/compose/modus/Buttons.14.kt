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
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.darkModusColorPalette
import dev.icerock.moko.resources.ImageResource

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
    // One interaction source is shared with the button, so its press events drive isPressed and,
    // through it, the background and border.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()

    // This is applied only to the circular layout's column. The pill branch never reads it.
    val alpha = if (enabled) 1f else 0.4f

    val textStyle = when (type) {
        ActionButtonType.DEFAULT -> ModusTheme.typography.actionButton1
        ActionButtonType.LARGE -> ModusTheme.typography.actionButton2
        ActionButtonType.SMALL_EXPANDED -> ModusTheme.typography.button3
        // SMALL and SMALL_EXPANDED share the same text style.
        ActionButtonType.SMALL -> ModusTheme.typography.button3
    }

    val backgroundColor = if (isPressed) {
        ModusTheme.colors.modusActionButtonPressedBackground
    } else {
        ModusTheme.colors.modusActionButtonBackground
    }

    // Border styling (dark theme only)
    val showBorder = !isPressed && darkTheme
    // Width 0 and a transparent color hide the border while pressed or outside the dark theme,
    // without swapping in another BorderStroke.
    val borderWidth = if (showBorder) ButtonDimensions.actionButtonBorderSize else 0.dp
    val borderColor = if (showBorder) ModusTheme.colors.modusActionButtonTint else Color.Transparent

    // SMALL_EXPANDED draws a pill with the label inside it. Every other type draws a circle with
    // the label below it.
    if (type == ActionButtonType.SMALL_EXPANDED) {
        OutlinedButton(
            onClick = onClick,
            modifier = modifier.height(type.buttonSize),
            enabled = enabled,
            shape = ModusTheme.shapes.pillButton,
            colors = ButtonDefaults.outlinedButtonColors(
                containerColor = backgroundColor,
            ),
            border = BorderStroke(
                width = borderWidth,
                color = borderColor,
            ),
            contentPadding = PaddingValues(
                horizontal = ButtonDimensions.actionButtonContentHorizontalPadding,
                vertical = 0.dp,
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
                rightImageResource = rightImageResource,
            )
        }
    } else {
        // A fresh Modifier is used here, so the caller's modifier sizes only the button and not
        // the label column.
        Column(
            modifier = Modifier.alpha(alpha),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            OutlinedButton(
                onClick = onClick,
                modifier = modifier.size(type.buttonSize),
                enabled = enabled,
                shape = CircleShape,
                colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = backgroundColor,
                ),
                border = BorderStroke(
                    width = borderWidth,
                    color = borderColor,
                ),
                contentPadding = PaddingValues(0.dp),
                interactionSource = interactionSource,
            ) {
                // The circle gets only the vector icons. Image resources and text are not passed
                // here.
                modusActionButtonCircleContent(leftIcon, rightIcon, type)
            }

            // A null or empty text adds no spacer and no label. The check also smart-casts text to
            // String for Text.
            if (!text.isNullOrEmpty()) {
                Spacer(Modifier.height(ButtonDimensions.buttonElementsPadding))
                Text(
                    text = text,
                    style = textStyle,
                    color = ModusTheme.colors.modusActionButtonTint,
                    maxLines = 1,
                )
            }
        }
    }
}

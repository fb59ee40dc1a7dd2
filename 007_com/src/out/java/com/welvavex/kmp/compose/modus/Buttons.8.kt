package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.darkModusColorPalette
import dev.icerock.moko.resources.ImageResource

/**
 * Modus Icon Button Floating Action
 */
@Composable
fun ModusFloatingActionIconButton(
    icon: ImageVector? = null,
    modifier: Modifier = Modifier,
    iconImageResource: ImageResource? = null,
    size: ButtonSize = ButtonSize.DEFAULT,
    style: FloatingActionButtonStyle = FloatingActionButtonStyle.PRIMARY,
    enabled: Boolean = true,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
    contentDescription: String? = null,
    onClick: () -> Unit
) {
    // The FAB shares this remembered source, so isPressed follows the FAB's own presses. remember
    // keeps the same source across recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()

    // When disabled, the whole button, icon included, is drawn at 40% opacity through
    // Modifier.alpha. Enabled stays fully opaque.
    val disableMultiplier = 0.4f
    val enabledAlpha = 1.0f
    val alpha = if (enabled) {
        enabledAlpha
    } else {
        disableMultiplier
    }

    // Tint Color
    val tintColor = when (style) {
        FloatingActionButtonStyle.PRIMARY -> ModusTheme.colors.onPrimary

        FloatingActionButtonStyle.SECONDARY -> ModusTheme.colors.onSecondary

        FloatingActionButtonStyle.TERTIARY -> ModusTheme.colors.onSurfaceVariant

        FloatingActionButtonStyle.QUATERNARY -> ModusTheme.colors.primaryVariant
    }

    // Background Color - Normal
    val backgroundColorMain =
        when (style) {
            FloatingActionButtonStyle.PRIMARY -> ModusTheme.colors.primary

            FloatingActionButtonStyle.SECONDARY -> ModusTheme.colors.secondary

            FloatingActionButtonStyle.TERTIARY -> ModusTheme.colors.surfaceContainerLowest

            FloatingActionButtonStyle.QUATERNARY -> ModusTheme.colors.surfaceVariant
        }

    // Background Color - Pressed
    val backgroundColorPressed =
        when (style) {
            FloatingActionButtonStyle.PRIMARY -> ModusTheme.colors.primaryVariant

            FloatingActionButtonStyle.SECONDARY -> ModusTheme.colors.secondaryVariant

            FloatingActionButtonStyle.TERTIARY -> ModusTheme.colors.surfaceVariant

            FloatingActionButtonStyle.QUATERNARY -> ModusTheme.colors.surfaceVariant
        }

    // The background swaps to the pressed color only while a press is active and returns to the
    // main color on release.
    val backgroundColorBasedOnState = if (isPressed) {
        backgroundColorPressed
    } else {
        backgroundColorMain
    }

    // size(size.height) forces a square of the button height, so CircleShape renders a true
    // circle.
    val buttonModifier = modifier
        .size(size.height)
        .alpha(alpha)
        .padding(0.dp)

    val shape = CircleShape
    // containerColor gets alpha 0.99f from copy(), which replaces any alpha the palette color
    // carries. The button's own alpha is applied on top of that.
    FloatingActionButton(
        onClick = onClick,
        modifier = buttonModifier.defaultMinSize(
            minWidth = size.height,
            minHeight = ButtonDimensions.buttonDefaultHeight
        ),
        shape = shape,
        containerColor = backgroundColorBasedOnState.copy(0.99f),
        contentColor = tintColor,
        interactionSource = interactionSource
    ) {
        // An ImageVector icon takes precedence over iconImageResource. If both are null, the FAB
        // renders with no content.
        if (icon != null) {
            Icon(
                modifier = Modifier
                    .size(size = size.iconSize),
                imageVector = icon,
                contentDescription = contentDescription,
                tint = tintColor
            )
        } else {
            iconImageResource?.let { iconImageResource ->

                val imagePainter = iconImageResource.toPainterResource()
                Icon(
                    modifier = Modifier
                        .size(size = size.iconSize),
                    painter = imagePainter,
                    contentDescription = contentDescription,
                    tint = tintColor
                )
            }
        }
    }
}

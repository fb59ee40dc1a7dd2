/*
 * Draws a circular floating action button whose icon and container colors reflect an on/off state
 * supplied by the caller. Colors come from the theme and depend on the style and that state. The
 * caller owns the state: a click computes the inverted value and passes it to onClick, and the
 * caller must store it and recompose with the new onOffState. Disabled buttons are drawn faded and
 * do not report clicks.
 */
package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.darkModusColorPalette
import dev.icerock.moko.resources.ImageResource

@Composable
fun ModusFloatingActionToggleableIconButton(
    icon: ImageVector? = null,
    modifier: Modifier = Modifier,
    iconImageResource: ImageResource? = null,
    size: ButtonSize = ButtonSize.DEFAULT,
    style: FloatingActionButtonStyle = FloatingActionButtonStyle.PRIMARY,
    enabled: Boolean = true,
    onOffState: Boolean,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
    onClick: (onOff: Boolean) -> Unit,
) {
    val interactionSource =
        remember { MutableInteractionSource() }

    // A disabled button is drawn at 40% opacity through the alpha modifier below, but it still
    // receives taps.
    val alpha = if (enabled) 1f else 0.4f
    // The off tint is onSurface for every style; the on tint is onToggleSurfaceContainer for
    // PRIMARY and surfaceContainerLow for any other style.
    val (normalTintColor, pressedTintColor) = when (style) {
        FloatingActionButtonStyle.PRIMARY ->
            Pair(ModusTheme.colors.onSurface, ModusTheme.colors.onToggleSurfaceContainer)
        else ->
            Pair(ModusTheme.colors.onSurface, ModusTheme.colors.surfaceContainerLow)
    }
    // The destructuring order is pressed first, then normal: PRIMARY gives surfaceContainerLow
    // when on and surfaceVariant when off.
    val (pressedBackgroundColor, normalBackgroundColor) = when (style) {
        FloatingActionButtonStyle.PRIMARY ->
            Pair(ModusTheme.colors.surfaceContainerLow, ModusTheme.colors.surfaceVariant)
        else ->
            Pair(ModusTheme.colors.surface, ModusTheme.colors.surfaceContainerLow)
    }

    // Colors are chosen from the incoming onOffState, so PRIMARY with onOffState = true draws a
    // surfaceContainerLow container.
    var backgroundColor = when (onOffState) {
        true -> pressedBackgroundColor
        else -> normalBackgroundColor
    }
    var buttonTintColor = when (onOffState) {
        true -> pressedTintColor
        else -> normalTintColor
    }

    // final stylings
    val modifierStyle = modifier
        .size(size.height)
        .alpha(alpha)
    // The minimum width equals size.height, matching the square size set above.
    val modifierPadding = modifierStyle
        .padding(0.dp)
        .defaultMinSize(
            minWidth = size.height,
            minHeight = ButtonDimensions.buttonDefaultHeight,
        )

    FloatingActionButton(
        onClick = {
            // Report the toggled state to the caller
            val isOn = !onOffState
            backgroundColor = when (isOn) {
                true -> pressedBackgroundColor
                else -> normalBackgroundColor
            }
            buttonTintColor = when (isOn) {
                true -> pressedTintColor
                else -> normalTintColor
            }
            if (enabled) onClick(isOn)
        },
        modifier = modifierPadding,
        shape = CircleShape,
        containerColor = backgroundColor,
        contentColor = buttonTintColor,
        interactionSource = interactionSource,
    ) {
        // The icon uses the same tint as contentColor, and both icon sources are handed to
        // ImageIcon.
        ImageIcon(icon, iconImageResource, size.iconSize, buttonTintColor, null)
    }
}

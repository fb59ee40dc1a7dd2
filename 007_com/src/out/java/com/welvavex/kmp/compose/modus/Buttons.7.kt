package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.darkModusColorPalette
import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.compose.painterResource

/**
 * A **Modus** composable function that represents a floating action button that carries an on/off state.
 *
 * @param icon Vector icon shown inside the button.
 *
 * @param iconImageResource Image resource icon shown inside the button.
 *
 * @param size Changes the size of the icon button. Options here are the ButtonSize enum
 *
 * @param style The button style.
 *
 * @param enabled Flag to indicate if the button should be enabled
 *
 * @param onOffState Flag to indicate if the button should be in it's on or off state.
 *
 * @param darkTheme Flag to indicate whether to use dark mode. By default it is true if the set theme was defined as dark.
 *
 * @param onClick Provides the toggled on/off state as the argument when the button is clicked.
 */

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
    onClick: (Boolean) -> Unit
) {
    // Remembered so the same interaction source, and its pressed and hover state, survives
    // recomposition.
    val mutableInteractionSource = remember { MutableInteractionSource() }
    // Applied through the alpha modifier, so a disabled button draws container and icon together
    // at 40% opacity.
    val contentAlpha = if (enabled) 1f else 0.4f

    // Each pair is (off, on). PRIMARY_VARIANT has its own palette; every other style shares the
    // second one.
    val contentColors: Pair<Color, Color> = when (style) {
        FloatingActionButtonStyle.PRIMARY_VARIANT -> Pair(ModusTheme.colors.onSurface, ModusTheme.colors.onToggleSurfaceContainer)
        else-> Pair(ModusTheme.colors.onSurface, ModusTheme.colors.surfaceContainerLow)
    }
    // Color.value holds the packed color bits, so converting to Long and back with
    // Color(toULong()) gives the same color.
    val offContentColor = contentColors.first.value.toLong()
    val onContentColor = contentColors.second.value.toLong()

    val backgroundColors: Pair<Color, Color> = when (style) {
        FloatingActionButtonStyle.PRIMARY_VARIANT -> Pair(ModusTheme.colors.surfaceContainerLow, ModusTheme.colors.surfaceVariant)
        else-> Pair(ModusTheme.colors.surface, ModusTheme.colors.surfaceContainerLow)
    }
    val offBackgroundColor = backgroundColors.first.value.toLong()
    val onBackgroundColor = backgroundColors.second.value.toLong()

    var stateBackgroundColor = if (onOffState) offBackgroundColor else onBackgroundColor
    var stateContentColor = if (onOffState) onContentColor else offContentColor

    // The shown colors come from onOffState alone. onClick passes the inverted state, and the
    // caller must pass it back as onOffState for the button to change.
    FloatingActionButton(
        onClick = {
            stateBackgroundColor = if (onOffState) onBackgroundColor else offBackgroundColor
            stateContentColor = if (onOffState) offContentColor else onContentColor
            onClick(onOffState.not())
        },
        modifier = modifier.size(size.height).alpha(contentAlpha).padding(0.dp).defaultMinSize(minWidth = size.height, minHeight = ButtonDimensions.buttonDefaultHeight),
        shape = CircleShape,
        containerColor = Color(stateBackgroundColor.toULong()),
        contentColor = Color(stateContentColor.toULong()),
        interactionSource = mutableInteractionSource,
    ) {
        val tint = Color(stateContentColor.toULong())
        // A vector icon wins over an image resource. If both are null the button has no content.
        if (icon != null) {
            Icon(imageVector = icon, contentDescription = null, tint = tint)
        } else if (iconImageResource != null) {
            Icon(painter = painterResource(iconImageResource), contentDescription = null, tint = tint)
        }
    }
}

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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.darkModusColorPalette
import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.compose.painterResource

/**
 * Renders a Modus floating action button icon with color changes on toggle
 *
 * @param icon The icon to display as ImageVector
 * @param modifier The modifier for the button
 * @param iconImageResource The icon to display as drawable resource
 * @param size The size of the button
 * @param style defines the style of the button
 * @param enabled If button should be enabled (will be greyed out if not enabled)
 * @param onOffState If state is on enabling the active state of the button
 * @param darkTheme Whether the dark color palette is in use; defaults to the current theme
 * @param onClick Action when button is clicked, receives the new on/off state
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

    // This is remembered so the press interaction state survives recomposition.
    val interactionSource = remember { MutableInteractionSource() }

    // When disabled, the whole button, icon included, is drawn at 40% opacity through the alpha
    // modifier.
    val opacity: Float = if (enabled) 1f else 0.4f

    // Define base and toggled state colors for fab
    val (normalTintColor, pressedTintColor) =
        when (style) {
            // Both styles share onSurface as the off tint. Only the on tint differs.
            FloatingActionButtonStyle.SECONDARY -> Pair(
                ModusTheme.colors.onSurface,
                ModusTheme.colors.onToggleSurfaceContainer
            )

            else -> Pair(
                ModusTheme.colors.onSurface,
                ModusTheme.colors.surfaceContainerLow
            )
        }

    // The pair order is pressed first, then normal, which is the reverse of the tint pair above.
    // Swapping it would invert the on and off looks.
    val (pressedBackgroundColor, normalBackgroundColor) =
        when (style) {
            FloatingActionButtonStyle.SECONDARY -> Pair(
                ModusTheme.colors.surfaceContainerLow,
                ModusTheme.colors.surfaceVariant
            )

            else -> {
                Pair(
                    ModusTheme.colors.surface,
                    ModusTheme.colors.surfaceContainerLow
                )
            }
        }

    var backgroundColor = if (onOffState) pressedBackgroundColor else normalBackgroundColor
    var buttonTintColor = if (onOffState) pressedTintColor else normalTintColor

    // size.height sets both width and height, so the button is always square before CircleShape
    // clips it.
    val contraintModifier =
        modifier
            .size(size.height)
            .alpha(opacity)

    // The colors shown come from onOffState on each composition. The callback passes the inverted
    // state, and the caller must hand it back as onOffState for the button to flip.
    FloatingActionButton(
        onClick = {
            if (!enabled) return@FloatingActionButton
            backgroundColor =
                if (!onOffState) pressedBackgroundColor else normalBackgroundColor
            buttonTintColor =
                if (!onOffState) pressedTintColor else normalTintColor
            onClick(!onOffState)
        },
        modifier =
        contraintModifier.run {
            padding(0.dp)
                .defaultMinSize(minWidth = size.height, minHeight = ButtonDimensions.buttonDefaultHeight)
        },
        shape = CircleShape,
        containerColor = backgroundColor,
        contentColor = buttonTintColor,
        interactionSource = interactionSource
    ) {
        // If both icon and iconImageResource are given, the ImageVector wins. If neither is given,
        // the button has no content.
        when {
            icon != null -> Icon(
                imageVector = icon,
                contentDescription = null,
                tint = buttonTintColor
            )

            iconImageResource != null -> Icon(
                painter = painterResource(iconImageResource),
                contentDescription = null,
                tint = buttonTintColor
            )
        }
    }
}

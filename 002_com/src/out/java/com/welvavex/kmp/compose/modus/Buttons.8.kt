package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.compose.painterResource

/**
 * Material 3 Quick Floating Action Button (FAB) custom icon button.
 *
 * **Important:** This component uses the Material 3 `FloatingActionButton` composable internally.
 * It styles the FAB as a simple icon button without the elevated shadow/floating appearance
 * of traditional FABs.
 *
 * ## ModusTypography Guidance:
 *
 * This component is primarily for **icons only** and uses the primary variant color for the icon.
 */
@Composable
fun ModusQuickFloatingActionIconButton(
    icon: ImageVector? = null,
    modifier: Modifier = Modifier,
    iconImageResource: ImageResource? = null,
    size: ActionButtonType = ActionButtonType.DEFAULT,
    enabled: Boolean = true,
    contentDescription: String? = null,
    contentModifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // The same source is passed to the button so its press events can be read here.
    val interactionSource = remember { MutableInteractionSource() }
    // Reading the state recomposes this function whenever the button is pressed or released.
    val isPressed = interactionSource.collectIsPressedAsState().value
    
    // Disabled buttons are dimmed to 40% opacity, applied to the whole button through the alpha
    // modifier.
    val alpha = if (enabled) 1f else 0.4f
    val tintColor = ModusTheme.colors.primaryVariant
    
    // Background colors for quick floating action button.
    val normalBackgroundColor = ModusTheme.colors.surfaceVariant
    val pressedBackgroundColor = ModusTheme.colors.surfaceVariant
    
    val backgroundColor = if (isPressed) pressedBackgroundColor else normalBackgroundColor
    
    // All four elevation values (default, pressed, focused, hovered) are zero, so the button casts
    // no shadow in any state. The container color's own alpha is replaced with 0.99f.
    FloatingActionButton(
        onClick = { if (enabled) onClick() },
        modifier = modifier
            .size(size.buttonSize)
            .alpha(alpha)
            .padding(0.dp)
            .defaultMinSize(minWidth = size.buttonSize, minHeight = ButtonDimensions.buttonDefaultHeight),
        shape = CircleShape,
        containerColor = backgroundColor.copy(alpha = 0.99f),
        contentColor = tintColor,
        elevation = FloatingActionButtonDefaults.elevation(0.dp, 0.dp, 0.dp, 0.dp),
        interactionSource = interactionSource
    ) {
        ImageIcon(icon, iconImageResource, size.iconSize, tintColor, contentDescription, contentModifier)
    }
}

/**
 * Helper composable to handle both ImageVector and ImageResource.
 */
@Composable
fun ImageIcon(
    icon: ImageVector?,
    imageResource: ImageResource?,
    iconSize: Dp,
    tintColor: Color,
    contentDescription: String?,
    contentModifier: Modifier = Modifier
) {
    // Safely render icon based on which parameter is provided
    when {
        // When both icon and imageResource are given, the vector icon wins and the resource is
        // ignored.
        icon != null -> Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            modifier = contentModifier.size(iconSize),
            tint = tintColor
        )
        // When both are null, nothing is drawn and the button shows only its background.
        imageResource != null -> Icon(
            painter = painterResource(imageResource),
            contentDescription = contentDescription,
            modifier = contentModifier.size(iconSize),
            tint = tintColor
        )
    }
}

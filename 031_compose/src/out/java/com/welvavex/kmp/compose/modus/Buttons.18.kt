/*
 * Lays out the inside of an action button as one vertically centred row: an optional leading icon,
 * an optional single-line label and an optional trailing icon, all tinted with the theme's
 * action-button tint. The icon size comes from the button type. A separate helper draws a single
 * vector icon and prefers the left one over the right. A small helper reads the current value of a
 * pressed state.
 */
package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import dev.icerock.moko.resources.ImageResource

/**
 * Returns the state's current value.
 */
private fun modusActionButtonIsPressed(isPressed: State<Boolean>): Boolean = isPressed.value

@Composable
private fun RowScope.ModusActionButtonIcon(
    leftIcon: ImageVector?,
    rightIcon: ImageVector?,
    type: ActionButtonType
) {
    // Nothing is drawn when neither icon is set.
    val icon = leftIcon ?: rightIcon ?: return
    // If both icons are given, only the left one is drawn. It has a null content description, so
    // it is treated as decorative.
    Icon(
        imageVector = icon,
        contentDescription = null,
        modifier = Modifier.size(type.iconSize),
        tint = ModusTheme.colors.modusActionButtonTint
    )
}

@Composable
private fun RowScope.ModusActionButtonContent(
    leftIcon: ImageVector?,
    leftImageResource: ImageResource?,
    type: ActionButtonType,
    text: String?,
    textStyle: TextStyle,
    rightIcon: ImageVector?,
    rightImageResource: ImageResource?
) {
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Either a vector or an image resource is enough to show the leading slot. Both are passed
        // on, and ImageIcon decides which one to use.
        if (leftIcon != null || leftImageResource != null) {
            ImageIcon(
                leftIcon,
                leftImageResource,
                type.iconSize,
                ModusTheme.colors.modusActionButtonTint,
                null
            )
        }

            // An empty string counts as no text, so the spacer and label are both skipped. In that
            // case nothing separates the two icons.
            if (!text.isNullOrEmpty()) {
            Spacer(modifier = Modifier.width(ButtonDimensions.actionButtonElementsPadding))
            Text(
                text = text, modifier = Modifier.padding(end = 4.dp),
                color = ModusTheme.colors.modusActionButtonTint,
                maxLines = 1,
                style = textStyle
            )
        }

            // The trailing slot follows the same rule as the leading one.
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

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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import dev.icerock.moko.resources.ImageResource

// Action button content: optional leading icon, single-line text and optional trailing icon.
@Composable
private fun RowScope.ModusActionButtonContent(
    leftIcon: ImageVector?,
    leftImageResource: ImageResource?,
    type: ActionButtonType,
    text: String?,
    textStyle: TextStyle,
    rightIcon: ImageVector?,
    rightImageResource: ImageResource?,
) {
    Row(
        modifier = Modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Either a vector or an image resource is enough to draw the icon slot; both are passed
        // through to ImageIcon.
        if (leftIcon != null || leftImageResource != null) {
            ImageIcon(
                icon = leftIcon,
                imageResource = leftImageResource,
                size = type.iconSize,
                tint = ModusTheme.colors.modusActionButtonTint,
                contentDescription = null,
            )
        }
        // An empty string counts as no text, so neither the spacer nor the Text is added.
        if (!text.isNullOrEmpty()) {
            // This gap is emitted whenever text is shown, even with no left icon, and never
            // otherwise.
            Spacer(Modifier.width(ButtonDimensions.actionButtonElementsPadding))
            // The 4.dp end padding keeps a gap before any trailing icon.
            Text(
                text = text,
                color = ModusTheme.colors.modusActionButtonTint,
                style = textStyle,
                maxLines = 1,
                modifier = Modifier.padding(end = 4.dp),
            )
        }
        if (rightIcon != null || rightImageResource != null) {
            ImageIcon(
                icon = rightIcon,
                imageResource = rightImageResource,
                size = type.iconSize,
                tint = ModusTheme.colors.modusActionButtonTint,
                contentDescription = null,
            )
        }
    }
}

// Icon-only action button content: the left icon, or the right one when there is no left icon.
@Composable
private fun RowScope.ModusActionButtonIconContent(
    leftIcon: ImageVector?,
    rightIcon: ImageVector?,
    type: ActionButtonType,
) {
    // When both icons are given the left one wins; image resources are not consulted here, and
    // nothing is drawn if both vectors are null.
    val icon = leftIcon ?: rightIcon
    icon?.let {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(type.iconSize),
            tint = ModusTheme.colors.modusActionButtonTint,
        )
    }
}

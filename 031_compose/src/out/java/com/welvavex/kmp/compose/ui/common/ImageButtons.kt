package com.welvavex.kmp.compose.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Color.Companion.Black
import androidx.compose.ui.graphics.Color.Companion.Gray
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.compose.painterResource

/**
 * Composable function that renders a button with image
 * @param buttonImage Painter instance of the image
 * @param onClick Fires when button is clicked
 */
@Composable
fun ImageButton(
    buttonImage: Painter,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {}
) {
    // Size is set before padding, so the button stays 45dp overall and its content sits 5dp in
    // from each edge, leaving 35dp.
    IconButton(
        onClick,
        modifier.size(45.dp).padding(5.dp),
    ) {
        // The Painter overload always uses the fixed description "Icon Button", and callers cannot
        // change it.
        Icon(
            buttonImage,
            "Icon Button"
        )
    }
}

/**
 * Composable function that renders a button with image
 * @param buttonImage ImageVector instance of the image
 * @param onClick Fires when button is clicked
 */
@Composable
fun ImageButton(
    buttonImage: ImageVector,
    modifier: Modifier = Modifier,
    tint: Color = Black,
    contentDescription: String? = "Icon Button",
    onClick: () -> Unit = {}
) {
    IconButton(
        onClick,
        modifier.size(45.dp).padding(5.dp),
    ) {
        Icon(
            buttonImage,
            contentDescription = contentDescription,
            tint = tint
        )
    }
}

/**
 * Composable function that renders a button with image
 * @param buttonImage ImageResource instance
 * @param onClick Fires when button is clicked
 * @param tint Tint applied to the icon

 */
@Composable
fun ImageButton(
    buttonImage: ImageResource,
    modifier: Modifier = Modifier,
    tint: Color,
    contentDescription: String? = "Icon Button",
    onClick: () -> Unit = {},
) {
    // Unlike the other overloads, this one adds no size or padding. Its bounds come only from the
    // caller's modifier, and the icon stretches to fill them. Tint has no default, so callers must
    // pass one.
    IconButton(
        onClick,
        modifier
    ) {
        Icon(
            painterResource(buttonImage),
            contentDescription,
            Modifier.fillMaxSize(),
            tint = tint
        )
    }
}


@Composable
fun ReplicaDrillDownButton(
    onClick: () -> Unit
) {
    // Passes no description, so screen readers announce "Icon Button".
    ImageButton(
        Icons.Filled.KeyboardArrowRight,
        tint = Gray,
        onClick = onClick
    )
}

/**
 * A null description marks the icon as decorative for accessibility services. The default colours
 * are read from ModusTheme when the button is composed.
 */
@Composable
fun RoundedImageButton(
    modifier: Modifier = Modifier,
    buttonImage: Painter,
    buttonSize: Dp = 24.dp,
    backgroundColor: Color = ModusTheme.colors.modusBottomNavigatorIndicator,
    iconButtonColor: Color = ModusTheme.colors.primaryVariant,
    contentDescription: String? = null,
    onClick: () -> Unit,
    enabled: Boolean = true,
    content: @Composable (() -> Unit)? = null
) {
    // Draws the circular background behind the button. The button fills the Box, so the tappable
    // area equals buttonSize.
    Box(
        modifier = modifier
            .size(buttonSize)
            .background(backgroundColor, CircleShape)
    ) {
        // Material 3 button and icon, unlike the Material 2 ones above
        androidx.compose.material3.IconButton(
            onClick = onClick,
            enabled = enabled,
            modifier = Modifier.fillMaxSize(),
            colors = IconButtonDefaults.iconButtonColors(contentColor = iconButtonColor)
        ) {
            androidx.compose.material3.Icon(
                painter = buttonImage,
                contentDescription = contentDescription
            )
            // Extra content is drawn after the icon in the same slot, so it stacks on top of the
            // icon.
            content?.invoke()
        }
    }
}

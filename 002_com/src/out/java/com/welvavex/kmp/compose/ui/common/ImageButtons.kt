/*
 * Wraps icon images in clickable Compose buttons with a shared look. Three ImageButton overloads
 * accept a Painter, an ImageVector or a moko ImageResource, and each builds a 45dp Material
 * IconButton with 5dp of padding around the icon. ReplicaDrillDownButton is a gray right-arrow
 * preset built on the ImageVector overload. RoundedImageButton instead places a Material3
 * IconButton inside a circular background whose size the caller chooses.
 */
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.compose.painterResource
import androidx.compose.material3.Icon as Material3Icon
import androidx.compose.material3.IconButton as Material3IconButton

@Composable
fun ImageButton(
    buttonImage: Painter,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit) = {},
) {
    // Size is applied before padding, so the button takes 45dp in total and the icon gets the
    // inner 35dp; swapping the two modifiers would grow the button to 55dp.
    IconButton(
        modifier = modifier
            .size(45.dp)
            .padding(5.dp),
        onClick = onClick,
    ) {
        // This overload takes no tint or description, so the icon keeps Icon's default tint and
        // always carries the same fixed description.
        Icon(painter = buttonImage, contentDescription ="Icon Button")
    }
}

@Composable
fun ImageButton(
    buttonImage: ImageVector,
    modifier: Modifier = Modifier,
    tint: Color = Color.Black,
    contentDescription: String? = "Icon Button",
    onClick: (() -> Unit) = {},
) {
    IconButton(
        modifier = modifier
            .size(45.dp)
            .padding(5.dp),
        onClick = onClick,
    ) {
        Icon(
            imageVector = buttonImage,
            contentDescription = contentDescription,
            tint = tint,
        )
    }
}

@Composable
fun ImageButton(
    buttonImage: ImageResource,
    modifier: Modifier = Modifier,
    tint: Color,
    contentDescription: String? = "Icon Button",
    onClick: (() -> Unit) = {},
) {
    IconButton(
        modifier = modifier
            .size(45.dp)
            .padding(5.dp),
        onClick = onClick,
    ) {
        val painter = painterResource(buttonImage)
        // Tint has no default in this overload, so every caller must choose the icon color, and
        // fillMaxSize stretches the icon over the 35dp inner area.
        Icon(
            painter = painter,
            contentDescription = contentDescription,
            modifier = Modifier.fillMaxSize(),
            tint = tint
        )
    }
}

@Composable
fun ReplicaDrillDownButton(
    onClick: () -> Unit,
) {
    ImageButton(
        Icons.Filled.KeyboardArrowRight,
        tint = Color.Gray,
        onClick = onClick
    )
}

@Composable
fun RoundedImageButton(
    modifier: Modifier = Modifier,
    buttonImage: Painter,
    buttonSize: Dp = 24.dp,
    backgroundColor: Color = ModusTheme.colors.modusBottomNavigatorIndicator,
    iconButtonColor: Color = ModusTheme.colors.primaryVariant,
    contentDescription: String? = null,
    onClick: () -> Unit,
    content: (@Composable () -> Unit)? = null,
) {
    // The Box fixes the overall size, 24dp by default, and paints the circle behind the button;
    // when the colors are omitted, their defaults are read from ModusTheme.
    Box(
        modifier = modifier
            .size(buttonSize)
            .background(shape = CircleShape, color = backgroundColor),
        contentAlignment = Alignment.TopStart,
    ) {
        // Filling the Box makes the clickable area match buttonSize.
        Material3IconButton(
            modifier = Modifier.fillMaxSize(),
            onClick = onClick,
            colors = IconButtonDefaults.iconButtonColors(contentColor = iconButtonColor)
        ) {
            Material3Icon(painter = buttonImage, contentDescription)
            // Optional extra content is emitted after the icon inside the same button, so it draws
            // over the icon and shares its click.
            content?.invoke()
        }
    }
}

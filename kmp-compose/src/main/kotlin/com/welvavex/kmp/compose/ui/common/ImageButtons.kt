/*
 * Compose helpers that wrap an image in a clickable icon button. Three ImageButton overloads take
 * a Painter, an ImageVector or a moko ImageResource. The first two fix the button at 45dp with 5dp
 * inner padding. The resource overload leaves sizing to the caller's modifier and stretches the
 * icon to fill it. ReplicaDrillDownButton reuses the vector overload, and RoundedImageButton draws
 * a filled circle behind a material3 IconButton.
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.compose.painterResource

/**
 * Size is applied before padding, so the button takes 45dp and its content gets 35dp. Content
 * description and tint cannot be changed here; Icon uses its default tint.
 */
@Composable
fun ImageButton(buttonImage: Painter, modifier: Modifier = Modifier, onClick: () -> Unit = {}) {
    IconButton(
        onClick = onClick,
        modifier = modifier
            .size(45.dp)
            .padding(5.dp)
    ) {
        Icon(painter = buttonImage, contentDescription = "Icon Button")
    }
}

/**
 * Passing null for contentDescription marks the icon as decorative for accessibility services.
 */
@Composable
fun ImageButton(buttonImage: ImageVector, modifier: Modifier = Modifier, tint: Color = Color.Black, contentDescription: String? = "Icon Button", onClick: () -> Unit = {}) {
    IconButton(
        onClick = onClick,
        modifier = modifier
            .size(45.dp)
            .padding(5.dp)
    ) {
        Icon(imageVector = buttonImage, contentDescription = contentDescription, tint = tint)
    }
}

/**
 * Tint has no default, so every call must pass it. No size or padding is added here.
 */
@Composable
fun ImageButton(buttonImage: ImageResource, modifier: Modifier = Modifier, tint: Color, contentDescription: String? = "Icon Button", onClick: () -> Unit = {}) {
    IconButton(
        onClick = onClick,
        modifier = modifier
    ) {
        // fillMaxSize makes the icon fill whatever size the caller's modifier gives the button.
        Icon(
            painter = painterResource(buttonImage), contentDescription = contentDescription, modifier = Modifier.fillMaxSize(),
            tint = tint
        )
    }
}

@Composable
fun ReplicaDrillDownButton(onClick: () -> Unit) {
    // Draws a gray right arrow and keeps the default "Icon Button" description.
    ImageButton(
        buttonImage = Icons.Filled.KeyboardArrowRight,
        modifier = Modifier,
        tint = Color.Gray,
        onClick = onClick
    )
}

@Composable
fun RoundedImageButton(
    /**
     * Modifier to be applied to the layout corresponding to the button.
     */
    modifier: Modifier = Modifier,
    /**
     * Image to be displayed inside the layout corresponding to the button
     */
    buttonImage : Painter,
    /**
     * Size of the rounded button, defaulting to 24 dp.
     */
    buttonSize: Dp = 24.dp,
    /** background color for the layout for the rounded button. */
    backgroundColor: Color = ModusTheme.colors.modusBottomNavigatorIndicator,
    /** Content color of the inner icon button */
    iconButtonColor: Color = ModusTheme.colors.primaryVariant,

    contentDescription: String? = null,

    /**
     * Function to be invoked on click action.
     */
    onClick: () -> Unit,

    enabled: Boolean = true,

    content: (@Composable () -> Unit)? = null
    ) {

    // Size comes before background, so the circle's diameter equals buttonSize: 24dp by default.
    Box(modifier = modifier
        .size(buttonSize)
        .background(
        backgroundColor,
        CircleShape
    )) {
        // Fully qualified because the material IconButton is imported. fillMaxSize makes the
        // clickable area cover the whole circle. Only the content colour is overridden.
        androidx.compose.material3.IconButton(
            onClick = onClick,
            modifier = Modifier.fillMaxSize(),
            enabled = enabled,
            colors = IconButtonDefaults.iconButtonColors(
                contentColor = iconButtonColor
            )
        ){
            androidx.compose.material3.Icon(painter = buttonImage, contentDescription = contentDescription)
            // Optional extra content is drawn after the icon in the same slot, so it layers over
            // it.
            content?.invoke()
        }
        }
}

package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import dev.icerock.moko.resources.ImageResource

/**
 * Button consisting of an icon and a label
 * @param text The text to display on the button
 * @param imageResource [ImageResource] object, the image from multiplatform-resources
 * @param testTag Tag attached to composable for UI testing purposes
 * @param isCompactScreen selects the default size and first action button style when true
 * @param onClick callback to be called when the icon or the label is clicked
 *
 * Example usage:
 * ```
 *  ModusQuickActionButton(
 *      text = "Stats",
 *      imageResource = MR.images.ic_ModusStats,
 *      testTag = "stats",
 *      isCompactScreen = true,
 *      onClick = {}
 *  )
 * ```
 */
@Composable
fun ModusQuickActionButton(
    text: String,
    imageResource: ImageResource,
    testTag: String,
    isCompactScreen: Boolean,
    onClick: () -> Unit
) {
    // Compact screens pair DEFAULT size with actionButton1, and other screens pair LARGE with
    // actionButton2, so the icon and the label scale together.
    val size = if (isCompactScreen) { ActionButtonType.DEFAULT } else ActionButtonType.LARGE
    val style = if (isCompactScreen ) { ModusTheme.typography.actionButton1 } else ModusTheme.typography.actionButton2
    Column(
        modifier = Modifier.kmpTestTag(testTag),
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {

        ModusQuickFloatingActionIconButton(
            iconImageResource = imageResource,
            size = size,
            onClick = onClick
        )

        // The label calls the same onClick as the icon, so tapping either does the same thing. Its
        // width stays between 64 and 84 dp, and longer text wraps, centered.
        ModusText(
            text = text, modifier =  Modifier.align(Alignment.CenterHorizontally).widthIn(64.dp, 84.dp).clickable { onClick() }, style = style, color = ModusTheme.colors.primaryVariant, textAlign = TextAlign.Center
        )
    }
}

/**
 * ## Modus's quick floating action button with an icon.
 *
 * Use it for actions that are frequently used and relevant to any shown screen.
 *
 * - Primary color: ModusTheme.colors.primaryVariant
 * - Background color: ModusTheme.colors.surfaceVariant
 *
 * Example:
 *
 * ```
 *   ModusQuickFloatingActionIconButton(
 *          icon = Icons.Outlined.Home,
 *          size = ActionButtonType.DEFAULT,
 *          onClick = {}
 *      )
 * ```
 *
 * @param icon [ImageVector] object, the image vector from material-icons-extended
 * @param size [ActionButtonType] Size of the button
 * @param modifier [Modifier] optional modifier
 * @param enabled determines whether the button is clickable
 * @param contentDescription contentDescription field of [Image]
 * @param contentModifier modifier of [Image]
 * @param onClick callback to be called when the icon button is clicked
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
    // The same source is passed to FloatingActionButton so its presses drive isPressed. remember
    // keeps one instance across recompositions, so the pressed state carries over between frames.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // When disabled, the button is drawn at 40% opacity.
    val alpha = if (enabled) 1.0f else 0.4f
    val tintColor = ModusTheme.colors.primaryVariant
    val normalBackgroundColor = ModusTheme.colors.surfaceVariant
    val pressedBackgroundColor = ModusTheme.colors.surfaceVariant
    val backgroundColor = if (isPressed) pressedBackgroundColor else normalBackgroundColor
    // The caller's modifier comes first in the chain, so the fixed size and the alpha apply on top
    // of it. The alpha fades the whole button, icon included.
    val iconModifier = modifier.size(size.buttonSize).alpha(alpha = alpha)

    // defaultMinSize sets size.buttonSize as the minimum width and
    // ButtonDimensions.buttonDefaultHeight as the minimum height. Every elevation is zero, so the
    // button stays flat when pressed, hovered or focused.
    return FloatingActionButton(
        onClick = { if (enabled) onClick() },
        modifier = iconModifier.padding(0.dp).defaultMinSize(size.buttonSize, ButtonDimensions.buttonDefaultHeight),
        containerColor = backgroundColor.copy(alpha = 0.99f),
        contentColor = tintColor,
        interactionSource = interactionSource,
        shape = CircleShape,
        elevation = FloatingActionButtonDefaults.elevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp,
            hoveredElevation = 0.dp,
            focusedElevation = 0.dp
        ),
    ) {
        // The vector icon and the image resource are both nullable and are passed as given, along
        // with the tint.
        ModusButtonIcon(icon, iconImageResource, size, tintColor, contentDescription, contentModifier)
    }
}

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
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme

import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.compose.painterResource

/**
 * Arrangement: Action button + text label stacked vertically.
 * Action: Configures button composable with text styling and layout.
 * Assert: Creates fully functional ModusQuickActionButton with text label.
 *
 * Composable function for displaying a quick action button with text below it.
 *
 * This is a convenience composable that combines a ModusQuickFloatingActionIconButton
 * with a text label positioned underneath the button. It automatically adjusts
 * the button size based on screen compactness.
 *
 * @param text The label text to display below the button.
 * @param imageResource The MOKO image resource to use as the button icon.
 * @param testTag The test tag applied to the column holding the button and its label.
 * @param isCompactScreen Boolean indicating if the screen is compact (affects button size and text style).
 * @param onClick Lambda callback executed when the button and text are clicked.
 */
@Composable
internal fun ModusQuickActionButton(
    text: String,
    imageResource: ImageResource,
    testTag: String,
    isCompactScreen: Boolean,
    onClick: () -> Unit
) {
    // Determine button size based on screen size
    val actionButtonType = if (isCompactScreen) {
        ActionButtonType.DEFAULT  // Smaller button for compact screens
    } else {
        ActionButtonType.LARGE    // Larger button for wider screens
    }

    // The label style follows the same compact flag as the button size, so a compact screen always
    // pairs DEFAULT with actionButton1 and a wider one pairs LARGE with actionButton2.
    val modusTextStyle = if (isCompactScreen) {
        ModusTheme.typography.actionButton1
    } else {
        ModusTheme.typography.actionButton2
    }
    // spacedBy puts 8.dp between the button and the label. CenterVertically centres the pair when
    // the column is taller than its content.
    Column(
        modifier = Modifier.kmpTestTag(testTag),
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Floating action button with icon
        ModusQuickFloatingActionIconButton(
            iconImageResource = imageResource,
            size = actionButtonType,
            onClick = onClick
        )

        // Text label positioned under the button
        ModusText(
            text = text,
            style = modusTextStyle,
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .widthIn( min = 64.dp,
                    max = 84.dp)
                // Make text clickable to trigger the same action as the button
                .clickable {
                    // The label is a second click target with the same callback. The button and
                    // the text both trigger onClick, each from its own tap.
                    onClick()
                },
            color = ModusTheme.colors.primaryVariant,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Arrangement: Button with container + icon (both image/vector) layered.
 * Action: Renders a floating action button with interactive behavior and layered content.
 * Assert: Creates fully functional ModusQuickFloatingActionIconButton with pressed state styling.
 *
 * Displays a floating action button with an icon centered in the button.
 * Supports both MOKO image resources and Compose ImageVector icons.
 * The button supports different sizes, custom styling and press states.
 *
 * Accessibility Features:
 * - contentDescription passed to the icon for screen reader identification
 * - Enabled/disabled state shown through the button's alpha
 *
 * @param icon The ImageVector icon to display in the center of the button.
 * @param modifier Modifier to be applied to the button.
 * @param iconImageResource MOKO image resource for the icon to display.
 * @param size The [ActionButtonType] defining the button's dimensions.
 * @param enabled Whether the button is shown as enabled (affects its alpha only).
 * @param contentDescription Text used by accessibility services to describe the button's action. Can be null for image-only buttons.
 * @param contentModifier Modifier to be applied to the icon content.
 * @param onClick Lambda callback to be invoked when the button is clicked.
 */
@Composable
internal fun ModusQuickFloatingActionIconButton(
    icon:ImageVector? = null,
    modifier: Modifier = Modifier,
    iconImageResource: ImageResource? = null,
    size: ActionButtonType = ActionButtonType.DEFAULT,
    enabled: Boolean = true,
    contentDescription: String? = null,
    contentModifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // Interaction source for handling button press states and accessibility
    val interactionSource = remember { MutableInteractionSource() }
    // This state only updates because the same interactionSource is passed to
    // FloatingActionButton. A separate source would keep isPressed false.
    val isPressed by interactionSource.collectIsPressedAsState()

    // With enabled false the button only drops to 40% opacity. onClick is still passed to
    // FloatingActionButton, so taps keep firing.
    val pressedAlpha = if (enabled) 1.0f else 0.4f
    // The same colour goes to contentColor and to the explicit tint in the content, so the icon
    // colour does not depend on which one Icon reads.
    val buttonIconColor = ModusTheme.colors.primaryVariant
    val buttonNormalColor = ModusTheme.colors.surfaceVariant
    // Both colours are the same theme value, so pressing leaves the container colour unchanged
    // even though it is chosen from isPressed below.
    val buttonPressedColor = ModusTheme.colors.surfaceVariant
    val containerColor = if (isPressed) {
        buttonPressedColor
    } else {
        buttonNormalColor
    }

    // Container for the floating action button
    FloatingActionButton(
        onClick = onClick,
        modifier = modifier.size(size.buttonSize).alpha(pressedAlpha).padding(0.dp)
            .defaultMinSize(size.buttonSize, ButtonDimensions.buttonDefaultHeight),
        shape = CircleShape,
        containerColor = containerColor.copy(alpha = 0.99f),
        contentColor = buttonIconColor,
        elevation = FloatingActionButtonDefaults.elevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp,
            focusedElevation = 0.dp,
            hoveredElevation = 0.dp
        ),
        interactionSource = interactionSource
    ) {
        // When both icon and iconImageResource are given, the ImageVector is drawn and the
        // resource is ignored. When both are null, only the empty circular container shows.
        ModusQuickFloatingActionIconButtonContent(
            icon = icon,
            iconImageResource = iconImageResource,
            size = size,
            buttonIconColor = buttonIconColor,
            contentDescription = contentDescription,
            contentModifier = contentModifier
        )
    }
}

/**
 * Arrangement: Single icon or no clickable action.
 * Action: Renderer that displays icon without button wrapper.
 * Assert: Shows an Icon from the ImageVector (if icon is not null) or from the ImageResource (if iconImageResource is not null), otherwise nothing.
 *
 * Composable that renders the interior content of a floating action
 * button based on the provided icon type (ImageVector or ImageResource).
 *
 * @param icon The ImageVector icon to display.
 * @param iconImageResource MOKO image resource for the icon to display.
 * @param size The [ActionButtonType] defining the button's dimensions.
 * @param buttonIconColor The color to apply to the button's icon content.
 * @param contentDescription The content description for accessibility.
 * @param contentModifier Modifier to be applied to the icon content.
 */
@Composable
internal fun ModusQuickFloatingActionIconButtonContent(
    icon: ImageVector?,
    iconImageResource: ImageResource?,
    size: ActionButtonType,
    buttonIconColor: Color,
    contentDescription: String?,
    contentModifier: Modifier
) {
    // Pick the icon size that matches the button size
    val iconSize = when (size) {
        // This when has no else branch, so adding an ActionButtonType value stops compiling until
        // it is given an icon size here.
        ActionButtonType.SMALL -> ActionButtonDimensions.SMALL_ICON_SIZE
        ActionButtonType.DEFAULT -> ActionButtonDimensions.DEFAULT_ICON_SIZE
        ActionButtonType.LARGE -> ActionButtonDimensions.LARGE_ICON_SIZE
    }

    when {
        // Use ImageVector if provided
        icon != null -> {
            // ImageVector icon display
            Icon(
                imageVector = icon,
                contentDescription = contentDescription,
                tint = buttonIconColor,
                modifier = contentModifier
                    .size(iconSize)
                    .padding(ActionButtonLayout.CENTER_PADDING)
            )
        }
        // Use ImageResource if provided
        iconImageResource != null -> {
            // MOKO Resources icon support
            Icon(
                painter = painterResource(iconImageResource),
                contentDescription = contentDescription,
                tint = buttonIconColor,
                modifier = contentModifier
                    .size(iconSize)
                    .padding(ActionButtonLayout.CENTER_PADDING)
            )
        }
    }
}

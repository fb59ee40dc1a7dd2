package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.compose.painterResource

@Composable
fun ModusQuickActionButton(
    text: String,
    imageResource: ImageResource,
    testTag: String,
    isCompactScreen: Boolean,
    onClick: () -> Unit,
) {
    // This one interaction source is shared by the outer Column's clickable and the inner Button.
    // A press on either one flips isPressed, and that recolors the icon, the border and the label
    // together.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed = interactionSource.collectIsPressedAsState().value
    val buttonTextColor = buttonActiveColor(isPressed)

    // The compact layout adds spacingSm padding around the column, marks it with Role.Button, and
    // uses a 2.dp start inset on the label. The wide layout uses spacingXs for the label and sets
    // ButtonDefaults.ContentPadding explicitly.
    if (isCompactScreen) {
        Column(modifier = Modifier
            .padding(spacingSm)
            .clickable(role = Role.Button,
                indication = null,
                interactionSource = interactionSource,
                onClick = { onClick() })
            .wrapContentSize(unbounded = true)
            .testTag(checkNotNull(testTag)),
            horizontalAlignment = Alignment.CenterHorizontally
        ){
            // All four ButtonColors are ColorBrandClear, so the Material button paints nothing.
            // The visible fill and border come only from the Box below.
            Button(
                modifier = Modifier
                    .size(ButtonDimensions.quickActionButtonSize),
                onClick = { onClick() },
                colors = ButtonColors(
                    containerColor = ColorBrandClear,
                    contentColor = ColorBrandClear,
                    disabledContainerColor = ColorBrandClear,
                    disabledContentColor = ColorBrandClear,
                ),
                interactionSource = interactionSource
            ) {
                Box(
                    modifier = Modifier
                        .drawRoundedRectangleWithBorder(
                            backgroundColor = isPressed.ModusColors(),
                            borderColor = ColorBrandPrimaryActive.changeColor(isPressed)
                        )
                        .rippleOnClick(onClick = { onClick() }),
                    Alignment.Center,
                ) {
                    // The icon has no description because the Text below carries the button's
                    // label.
                    Icon(
                        modifier = Modifier.size(ButtonDimensions.defaultIconSize),
                        painter = painterResource(imageResource),
                        contentDescription = null,
                        tint = buttonTextColor,
                    )
                }
            }
            ProvideTextStyle(value = ModusTheme.typography.button2) {
                // The label stays on a single line and is cut with an ellipsis rather than
                // wrapping, so the column keeps the same height whatever the text length.
                Text(
                    text = text,
                    color = buttonTextColor,
                    modifier = Modifier.padding(start = 2.dp),
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                )
            }
        }
    }else{
        Column(modifier = Modifier
            .clickable(indication = null,//No background drawn on long presses
                interactionSource = interactionSource,
                onClick = { onClick() }
            )
            .wrapContentSize(unbounded = true)
            .testTag(checkNotNull(testTag)),
            horizontalAlignment = Alignment.CenterHorizontally
        ){
            Button(
                modifier = Modifier
                    .size(ButtonDimensions.quickActionButtonSize),
                onClick = { onClick() },
                colors = ButtonColors(
                    containerColor = ColorBrandClear,
                    contentColor = ColorBrandClear,
                    disabledContainerColor = ColorBrandClear,
                    disabledContentColor = ColorBrandClear,
                ),
                contentPadding = ButtonDefaults.ContentPadding,
                content = {
                    Box(
                        modifier = Modifier
                            .drawRoundedRectangleWithBorder(
                                backgroundColor = isPressed.ModusColors(),
                                borderColor = ColorBrandPrimaryActive.changeColor(isPressed)
                            )
                            .rippleOnClick(onClick = { onClick() }),
                        Alignment.Center,
                    ) {
                        Icon(
                            modifier = Modifier.size(ButtonDimensions.defaultIconSize),
                            painter = painterResource(imageResource),
                            contentDescription = null,
                            tint = buttonTextColor,
                        )
                    }
                },
                interactionSource = interactionSource
            )
            ProvideTextStyle(value = ModusTheme.typography.button2) {
                Text(
                    text = text,
                    color = buttonTextColor,
                    modifier = Modifier.padding(start = spacingXs),
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                )
            }
        }
    }
}

@Composable
fun ModusFloatingActionButton(
    modifier: Modifier = Modifier,
    size: ButtonSize,
    style: FloatingActionButtonStyle,
    enabled: Boolean,
    darkTheme: Boolean,
    onClick: () -> Unit,
    content: @Composable () -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val isPressedDelegate: State<Boolean> = interactionSource.collectIsPressedAsState()
    val isPressed by isPressedDelegate
    // The alpha comes first so the whole button, including the background drawn by
    // shadowAndBackground, fades to 0.5 when disabled. The clip comes before shadowAndBackground
    // so that drawing is confined to the size's corner radius.
    FloatingActionButton(
        modifier = modifier.alpha(if (enabled) 1F else 0.5F)
            .clip(RoundedCornerShape(size.cornerRadius))
            .shadowAndBackground(style, isPressed, darkTheme),
        elevation = FloatingActionButtonDefaults.elevation(
            pressedElevation = 0.0.dp,
            hoveredElevation = 0.0.dp,
            focusedElevation = 0.0.dp,
            defaultElevation = 0.0.dp,
        ),
        onClick = { if (enabled) onClick() },
        content = content,
        interactionSource = interactionSource,
    )
}

/**
 * Renders a FloatingActionButton with rounded corners.  This function is used internally for the building all of the other Floating Action Buttons.
 * @param text [String] displayed on the button to provide description of purpose.
 * @param modifier [Modifier] to be applied to the button frame.
 * @param leftIcon image defined as Vector Image in code for an icon displayed on the left of the text.
 * @param rightIcon image defined as Vector Image in code for an icon displayed on the right of the text.
 * @param size [ButtonSize] of the Floating Action Button.
 * @param style [FloatingActionButtonStyle] of the Floating Action Button.
 * @param enabled indicator if button should be active or inactive.
 * @param darkTheme indicator if button should be using dark mode colors.
 * @param leftImageContentDescription describes the [Image] contents on the left for accessibility
 * @param rightImageContentDescription describes the [Image] contents on the right for accessibility
 * @param onClick action taken when button is pressed.
 */
@Composable
fun ModusFloatingActionButton(
    text: String? = null,
    modifier: Modifier,
    leftIcon: ImageVector? = null,
    rightIcon: ImageVector? = null,
    size: ButtonSize,
    style: FloatingActionButtonStyle,
    enabled: Boolean,
    darkTheme: Boolean,
    leftImageContentDescription: String? = null,
    rightImageContentDescription: String? = null,
    onClick: () -> Unit,
) = ModusFloatingActionButton(
    modifier = modifier,
    size = size,
    style = style,
    enabled = enabled,
    darkTheme = darkTheme,
    onClick = { onClick() },
    content = {
        floatingActionButtonContentVectorImage(
            text = text,
            leftIcon = leftIcon,
            size = size,
            style = style,
            leftImageContentDescription = leftImageContentDescription,
            rightIcon = rightIcon,
            rightImageContentDescription = rightImageContentDescription,
        )
    },
)

/**
 * Renders a FloatingActionButton with rounded corners, using [ImageResource] images on the left and right of the text.
 */
@Composable
fun ModusFloatingActionButton(
    text: String? = null,
    modifier: Modifier,
    leftImageResource: ImageResource? = null,
    rightImageResource: ImageResource? = null,
    size: ButtonSize,
    style: FloatingActionButtonStyle,
    enabled: Boolean,
    darkTheme: Boolean,
    leftImageContentDescription: String? = null,
    rightImageContentDescription: String? = null,
    onClick: () -> Unit,
) = ModusFloatingActionButton(
    modifier = modifier,
    size = size,
    style = style,
    enabled = enabled,
    darkTheme = darkTheme,
    onClick = { onClick() },
    content = {
        floatingActionButtonContentVectorImage(
            text = text,
            leftImageResource = leftImageResource,
            size = size,
            style = style,
            leftImageContentDescription = leftImageContentDescription,
            rightImageResource = rightImageResource,
            rightImageContentDescription = rightImageContentDescription,
        )
    },
)

/**
 * The icon has no content description. Callers must supply the label through the modifier if one
 * is needed.
 */
@Composable
private fun ModusFloatingActionToggleableIconButton(
    icon: ImageVector,
    modifier: Modifier,
    iconImageResource: ImageResource? = null,
    size: ButtonSize,
    style: FloatingActionButtonStyle,
    enabled: Boolean,
    onOffState: Boolean,
    darkTheme: Boolean,
    onClick: (Boolean) -> Unit,
) {
    // The tint follows onOffState, not the press state. The button shows the value the caller last
    // passed in.
    var buttonTintColor = buttonTintColorOnOff(style, onOffState, darkTheme)
    ModusFloatingActionButton(
        modifier = modifier,
        size = size,
        style = style,
        enabled = enabled,
        darkTheme = darkTheme,
        onClick = {
            onClick(!onOffState)
        },
        content = {
            ImageIcon(
                icon = icon,
                imageResource = iconImageResource,
                iconSize = size.iconSize,
                tintColor = buttonTintColor,
                contentDescription = null,
            )
        },
    )
}

@Composable
private fun ModusFloatingActionIconButton(
    icon: ImageVector,
    modifier: Modifier,
    iconImageResource: ImageResource? = null,
    size: ButtonSize,
    style: FloatingActionButtonStyle,
    enabled: Boolean,
    darkTheme: Boolean,
    contentDescription: String? = null,
    onClick: () -> Unit,
) {
    val interactionSource: MutableInteractionSource = remember { MutableInteractionSource() }
    val isPressedDelegate: State<Boolean> = interactionSource.collectIsPressedAsState()
    val isPressed by isPressedDelegate
    val tintColor = style.fabIconColor(darkTheme, isPressed)
    ModusFloatingActionButton(
        onClick = { onClick() },
        modifier = modifier,
        size = size,
        style = style,
        enabled = enabled,
        darkTheme = darkTheme,
        content = {
            ImageIcon(
                icon = icon,
                imageResource = iconImageResource,
                iconSize = size.iconSize,
                tintColor = tintColor,
                contentDescription = contentDescription,
            )
        },
    )
}

/**
 * Renders an image within the required size normally used by icons.
 * @param icon image defined as Vector Image in code.
 * @param iconSize [Dp] size of image. Height and Width will be the same.
 * @param tintColor color that can be used to tint the image. Others use [Color.Unspecified].
 * @param contentDescription describes the [Icon][Image] contents for accessibility
 * @param contentModifier Modifiers for the [Icon][Image] container.
 */
@Composable
fun ImageIcon(
    icon: ImageVector,
    imageResource: ImageResource?,
    iconSize: Dp,
    tintColor: Color,
    contentDescription: String?,
    contentModifier: Modifier? = null,
) = Image(
    modifier = if (null == contentModifier) {
        // With no contentModifier given, the icon gets only its square size.
        Modifier.iconSize(iconSize)
    } else {
        // The caller's modifiers come first, and the square icon size is appended after them.
        contentModifier.iconSize(iconSize)
    },
    imageVector = icon,
    imageResource = imageResource,
    tintColor = tintColor,
    contentDescription = contentDescription,
)

/**
 * Renders a circular leading icon button.
 *
 * @param icon image defined as Vector Image in code.
 * @param iconImageResource image resource shown in the button.
 * @param size [ActionButtonType] for setting the button size.
 * @param enabled indicator if button should be active or inactive.
 * @param contentDescription describes the [Icon][Image] contents for accessibility
 * @param onClick action taken when button is pressed.
 */
@Composable
private fun ModusQuickFloatingActionIconButton(
    icon: ImageVector,
    modifier: Modifier,
    iconImageResource: ImageResource? = null,
    size: ActionButtonType,
    enabled: Boolean,
    contentDescription: String,
    contentModifier: Modifier?,
    onClick: () -> Unit,
) {
    val interactionSource: MutableInteractionSource = remember { MutableInteractionSource() }
    val isPressedDelegate: State<Boolean> = interactionSource.collectIsPressedAsState()
    val isPressed by isPressedDelegate
    // The disabled color takes precedence over the press state. A disabled button never shows
    // ColorBrandPrimaryActive.
    val tintColor = if (enabled.not()) {
        ColorBrandDisabled
    } else {
        when (isPressed) {
            true -> ColorBrandPrimaryActive
            else -> ColorBrandPrimary
        }
    }

    ModusQuickFloatingActionButton(
        onClick = { onClick() },
        modifier = modifier,
        size = size,
        enabled = enabled,
        content = {
            ImageIcon(
                icon = icon,
                imageResource = iconImageResource,
                iconSize = size.iconSize,
                tintColor = tintColor,
                contentDescription = contentDescription,
                contentModifier = contentModifier,
            )
        },
    )
}

/**
 * Renders a circular leading icon button.
 * @param enabled indicator if button should be active or inactive
 * @param content to be displayed in the button.
 * @param onClick action taken when button is pressed.
 */
@Composable
private fun ModusQuickFloatingActionButton(
    onClick: () -> Unit,
    modifier: Modifier,
    size: ActionButtonType,
    enabled: Boolean,
    content: @Composable () -> Unit,
) {
    // The order matters here. The size is fixed before the clip, and the clip comes before the
    // background, so the white fill is cut to the circle. When disabled, the fill is
    // half-transparent white inside a layer that is itself at alpha 0.5, so it shows at 0.5 × 0.5
    // = 0.25 opacity.
    FloatingActionButton(
        modifier = modifier
            .alpha(if (enabled) 1F else 0.5F)
            .height(size.buttonSize)
            .width(size.buttonSize)
            .clip(CircleShape)
            .background(
                color = if (enabled) {
                    ColorBrandWhite
                } else {
                    ColorBrandWhite.copy(alpha = 0.5F)
                },
            ),
        onClick = { if (enabled) onClick() },
        shape = CircleShape,
        containerColor = ColorBrandClear,
        elevation = FloatingActionButtonDefaults.elevation(
            pressedElevation = 0.0.dp,
            hoveredElevation = 0.0.dp,
            focusedElevation = 0.0.dp,
            defaultElevation = 0.0.dp,
        ),
        content = content,
    )
}

/**
 * Renders a StackedButton that has an Icon, Text, Rounded Corners, and ripple animation when pressed.
 *
 *
 * @param text [String] displayed on the StackedButton to provide description of purpose.
 * @param icon [ImageVector] displayed just above the button text.
 * @param style [StackedButtonStyle] of the StackedButton.
 * @param enabled indicator if button should be active or inactive.
 * @param darkTheme indicator if button should be using dark mode colors.
 * @param onClick action taken when button is pressed.
 */
@Composable
fun ModusStackedButton(
    text: String,
    icon: ImageVector,
    style: StackedButtonStyle,
    enabled: Boolean,
    darkTheme: Boolean = isSystemInDarkTheme(),
    onClick: () -> Unit,
) {
    // This tint is applied to the icon only. The label takes its color from the Button's content
    // color.
    val tintColor = stackedButtonPalette(
        style = style,
        darkTheme = darkTheme,
        enabled = enabled,
    ).content()
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxHeight(),
        enabled = enabled,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(
                imageVector = icon,
                contentDescription = "Icon",
                tint = tintColor,
                modifier = Modifier.size(size = ButtonDimensions.stackedButtonIconSize),
            )
            Spacer(Modifier.height(height = ButtonDimensions.stackedButtonElementsPadding))
            ProvideTextStyle(value = ModusTheme.typography.button1) {
                Text(
                    text = text,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                )
            }
        }
    }
}

/**
 * This overload fills in fixed defaults: the system dark theme, a visible radio icon,
 * defaultMaxLines and the shared radioButtonTestTag.
 */
@Composable
fun ModusRadioButton(
    modifier: Modifier = Modifier,
    size: RadioButtonSize,
    enabled: Boolean,
    selected: Boolean,
    onClick: (() -> Unit)?,
) = ModusRadioButton(
    modifier = modifier,
    size = size,
    enabled = enabled,
    darkTheme = isSystemInDarkTheme(),
    showRadioIcon = true,
    text = "",
    maxLines = defaultMaxLines,
    selected = selected,
    onClick = onClick,
    radioButtonTestTag = radioButtonTestTag,
)

/**
 * Renders a component for input with exclusive [onClick] action and text associated to it.
 *
 * This component is often used in a list to represent the options a user has. Each option can have additional description text or not.
 */
@Composable
fun ModusRadioButton(
    modifier: Modifier,
    size: RadioButtonSize,
    enabled: Boolean,
    darkTheme: Boolean,
    showRadioIcon: Boolean = true,
    text: String,
    maxLines: Int,
    selected: Boolean,
    onClick: (() -> Unit)?,
    radioButtonTestTag: String,
) = Row(
    modifier = modifier.selectable(
        enabled = enabled,
        selected = selected,
        role = Role.RadioButton,
        onClick = { onClick?.invoke() },
    )
        .testTag(radioButtonTestTag),
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.Start,
) {
    if (showRadioIcon) {
        // The icon size includes the minimum touch target for the given RadioButtonSize, not only
        // the drawn circle.
        val iconSizeMp = ButtonDimensions.getSelectionButtonIconWithMinTouchTargetSize(size)
        RadioButton(
            selected = selected,
            enabled = enabled,
            colors = RadioButtonDefaults.colors(
                selectedColor = ColorBrandPrimary,
                unselectedColor = ColorControlActive,
                disabledSelectedColor = ColorBrandClear,
                disabledUnselectedColor = ColorBrandClear,
            ),
            modifier = Modifier
                .semantics { this.contentDescription = if (selected) selectedButtonPrefix else unSelectedButtonPrefix }
                .clearAndSetSemantics {}
                .iconSize(iconSizeMp),

            onClick = null, // null recommended for accessibility with screenreaders
        )
    } else {
        // When the icon is hidden, three stacked spacers give the row a height of 3 ×
        // defaultSpacer so that the text still has vertical room.
        Column(modifier = Modifier.align(Alignment.CenterVertically)) {
            Spacer(modifier = Modifier.height(defaultSpacer))
            Spacer(modifier = Modifier.height(defaultSpacer))
            Spacer(modifier = Modifier.height(defaultSpacer))
        }
    }

    Text(
        text = text,
        modifier = Modifier
            .align(Alignment.CenterVertically)
            .padding(start = spacingXs),
        style = ModusTheme.typography.body2.copy(
            color = if (enabled) {
                ColorForegroundActive
            } else {
                ColorForegroundDisabled
            },
        ),
        maxLines = maxLines,
        overflow = TextOverflow.Ellipsis,
    )
}

/**
 * Renders a component for input with exclusive [onClick] action and text associated to it.
 *
 * This component is often used in a list to represent the options a user has. Each option can have additional description text or not.
 */
@Composable
fun ModusMultiLineRadioButton(
    modifier: Modifier,
    enabled: Boolean,
    line1: String,
    line2: String,
    boldLine1: Boolean,
    maxLines: Int,
    selected: Boolean,
    onClick: (() -> Unit)?,
) = Row(
    modifier = modifier.selectable(
        enabled = enabled,
        selected = selected,
        role = Role.RadioButton,
        onClick = { onClick?.invoke() },
    )
        .testTag(multiLineRadioButtonTestTag),
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.Start,
) {
    // The multi-line variant uses a fixed 40.dp icon size instead of a size parameter.
    RadioButton(
        selected = selected,
        enabled = enabled,
        colors = RadioButtonDefaults.colors(
            selectedColor = ColorBrandPrimary,
            unselectedColor = ColorControlActive,
            disabledSelectedColor = ColorBrandClear,
            disabledUnselectedColor = ColorBrandClear,
        ),
        modifier = Modifier
            .semantics { this.contentDescription = if (selected) selectedButtonPrefix else unSelectedButtonPrefix }
            .clearAndSetSemantics {}
            .iconSize(40.dp),

        onClick = null, // null recommended for accessibility with screenreaders
    )

    // Both lines share the same maxLines, so each line is cut with its own ellipsis.
    Column(verticalArrangement = Arrangement.Center) {
        Text(
            text = line1,
            modifier = Modifier.padding(spacingXxs),
            style = ModusTheme.typography.body1.copy(
                color = if (enabled) {
                    ColorForegroundActive
                } else {
                    ColorForegroundDisabled
                },
                fontWeight = if (!boldLine1) {
                    FontWeight.Normal
                } else {
                    FontWeight.Bold
                },
            ),
            maxLines = maxLines,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            text = line2,
            modifier = Modifier.padding(spacingXxs),
            style = ModusTheme.typography.body2.copy(
                color = if (enabled) {
                    ColorForegroundActive
                } else {
                    ColorForegroundDisabled
                },
            ),
            maxLines = maxLines,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Renders a checkbox; a change reports the toggled value of [checked] to [onCheckedChange].
 */
@Composable
fun ModusCheckbox(
    checked: Boolean,
    enabled: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) = Row(verticalAlignment = Alignment.CenterVertically) {
    // This passes the inverse of the checked value that was passed in, not the value the Checkbox
    // hands back. The caller must update checked for the box to change.
    Checkbox(
        checked = checked,
        enabled = enabled,
        onCheckedChange = { onCheckedChange(!checked) },
    )
}

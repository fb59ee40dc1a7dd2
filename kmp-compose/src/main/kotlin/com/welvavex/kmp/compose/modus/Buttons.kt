package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TriStateCheckbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Color.Companion.Transparent
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.darkModusColorPalette
import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.compose.painterResource

/**
 * Use to override the Modus button size.
 * - [DEFAULT]: Normal size ButtonComponent. Use for most buttons.
 * - [SMALL]: ButtonComponent is short. Use for compact locations.
 * - [X_SMALL], [LARGE], [X_LARGE]: the smallest and the two larger heights.
 */
enum class ButtonSize {
  X_SMALL,
  SMALL,
  DEFAULT,
  LARGE,
  X_LARGE
}

/**
 * Maps the size to the button's fixed height; SMALL gives the shorter height.
 */
internal val ButtonSize.height
  get() = when (this) {
    ButtonSize.X_SMALL -> ButtonDimensions.buttonXSmallHeight
    ButtonSize.SMALL -> ButtonDimensions.buttonSmallHeight
    ButtonSize.DEFAULT -> ButtonDimensions.buttonDefaultHeight
    ButtonSize.LARGE -> ButtonDimensions.buttonLargeHeight
    ButtonSize.X_LARGE -> ButtonDimensions.buttonXLargeHeight
  }

/**
 * Icon dimensions follow the button size so icons scale with SMALL and DEFAULT.
 */
internal val ButtonSize.iconSize
  get() = when (this) {
    ButtonSize.X_SMALL -> ButtonDimensions.buttonXSmallIconSize
    ButtonSize.SMALL -> ButtonDimensions.buttonSmallIconSize
    ButtonSize.DEFAULT -> ButtonDimensions.buttonDefaultIconSize
    ButtonSize.LARGE -> ButtonDimensions.buttonLargeIconSize
    ButtonSize.X_LARGE -> ButtonDimensions.buttonXLargeIconSize
  }

/**
 * Options for the color and outline of the button.
 * - [PRIMARY]: Default. Use buttons in the flow of the main user journey.
 * - [SECONDARY], [TERTIARY], [PRIMARY_VARIANT]: filled, in the other palette roles.
 * - [OUTLINE_PRIMARY], [OUTLINE_SECONDARY], [OUTLINE_TERTIARY]: no background, a hollow outline.
 * - [TEXT_ONLY], [ICON_ONLY]: no background and no outline; outlined only while pressed.
 * - [ERROR], [ERROR_SOLID]: negative, i.e. delete.
 * [showOutline] draws the border at rest, [showOutlinePressed] while pressed.
 */
enum class ButtonStyle(val showOutline: Boolean, val showOutlinePressed: Boolean) {
  PRIMARY(false, false),
  SECONDARY(false, false),
  TERTIARY(false, false),
  PRIMARY_VARIANT(false, false),
  OUTLINE_PRIMARY(true, true),
  OUTLINE_SECONDARY(true, true),
  OUTLINE_TERTIARY(true, true),
  TEXT_ONLY(false, true),
  ICON_ONLY(false, true),
  ERROR(false, false),
  ERROR_SOLID(true, true)
}

/**
 * Modus Button.
 *
 * @param text String value.
 * @param modifier modifier to apply.
 * @param leadingIcon icon before the text.
 * @param trailingIcon icon after the text.
 * @param size button size.
 * @param type button type.
 * @param style button style.
 * @param enabled boolean value.
 * @param darkTheme boolean value.
 * @param onClick callback.
 */
@Composable
fun ModusButton(
  text: String,
  modifier: Modifier = Modifier,
  leadingIcon: ImageResource? = null,
  trailingIcon: ImageResource? = null,
  size: ButtonSize = ButtonSize.DEFAULT,
  type: ButtonType = ButtonType.STANDARD,
  style: ButtonStyle = ButtonStyle.PRIMARY,
  enabled: Boolean = true,
  darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
  textContextDescription: String = text,
  onClick: () -> Unit
) {
  // Builds the label row from an optional left icon, the text and an optional right icon. It
  // delegates colors, sizing and click handling to the slot-based overload.
  ModusButton(
    modifier = modifier,
    size = size,
    type = type,
    style = style,
    enabled = enabled,
    darkTheme = darkTheme,
    onClick = onClick,
  ) { iconColor, textStyle ->
    if (leadingIcon != null) {
      // The icon has no content description because the text's semantics describe the button.
      Icon(
        painterResource(leadingIcon),
        null,
        modifier = Modifier.size(size.iconSize),
        tint = iconColor
      )

      // The gap is added only when there is text, so an icon-only button has no empty space after
      // the icon.
      if (text.isNotEmpty()) {
        Spacer(modifier = Modifier.width(ButtonDimensions.buttonElementsPadding))
      }
    }

    ProvideTextStyle(value = textStyle) {
      Text(
        text = text,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        modifier = Modifier.semantics {
          // This replaces what accessibility services read for the label. It defaults to the
          // visible text.
          contentDescription = textContextDescription
        },
      )
    }

    if (trailingIcon != null) {
      Spacer(modifier = Modifier.width(ButtonDimensions.buttonElementsPadding))
      Icon(
        painterResource(trailingIcon),
        null,
        modifier = Modifier.size(size.iconSize),
        tint = iconColor
      )
    }
  }
}

// The ModusButton body picks colours, shape and border from the button type and style, then draws the Button.
@Composable
private fun ModusButton(
    modifier: Modifier,
    size: ButtonSize = ButtonSize.DEFAULT,
    type: ButtonType = ButtonType.STANDARD,
    style: ButtonStyle = ButtonStyle.PRIMARY,
    enabled: Boolean = true,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
    onClick: () -> Unit,
    content: @Composable (Color, TextStyle) -> Unit,
) {
    // Passed to Button below so that isPressed follows real presses; a separate source would leave
    // every pressed colour unused.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    val reducedOpacity = 0.4f
    val alpha = if (enabled) 1f else reducedOpacity

    val shape = when (type) {
        ButtonType.STANDARD -> ModusTheme.shapes.standardButton
        ButtonType.PILL -> ModusTheme.shapes.pillButton
        ButtonType.ROUNDED -> ModusTheme.shapes.roundedButton
    }

    val tintColor = when (style) {
        ButtonStyle.PRIMARY -> ModusTheme.colors.onPrimary
        ButtonStyle.SECONDARY -> ModusTheme.colors.onSecondary
        ButtonStyle.TERTIARY -> ModusTheme.colors.onTertiary
        ButtonStyle.PRIMARY_VARIANT -> ModusTheme.colors.primaryVariant
        ButtonStyle.OUTLINE_PRIMARY -> {
            // The pressed background is primaryContainer, so in the light theme the tint moves to
            // primaryVariant while pressed.
            if (isPressed && !darkTheme) ModusTheme.colors.primaryVariant
            else ModusTheme.colors.primary
        }

        ButtonStyle.OUTLINE_SECONDARY -> {
            if (darkTheme) {
                // The dark theme swaps the tint to background while pressed, against the
                // secondaryContainer fill.
                if (isPressed) ModusTheme.colors.background
                else ModusTheme.colors.onSecondary
            } else {
                ModusTheme.colors.secondary
            }
        }

        ButtonStyle.OUTLINE_TERTIARY -> {
            if (darkTheme) {
                if (isPressed) ModusTheme.colors.background
                else ModusTheme.colors.onSecondary
            } else {
                ModusTheme.colors.onTertiary
            }
        }

        ButtonStyle.TEXT_ONLY -> {
            if (darkTheme) ModusTheme.colors.primary
            else ModusTheme.colors.primaryVariant
        }

        ButtonStyle.ICON_ONLY -> ModusTheme.colors.onTertiary
        ButtonStyle.ERROR -> ModusTheme.colors.onError
        ButtonStyle.ERROR_SOLID -> ModusTheme.colors.error
    }

    val normalBackgroundColor = when (style) {
        ButtonStyle.PRIMARY -> ModusTheme.colors.primary
        ButtonStyle.SECONDARY -> ModusTheme.colors.secondary
        ButtonStyle.TERTIARY -> ModusTheme.colors.tertiary
        ButtonStyle.PRIMARY_VARIANT -> ModusTheme.colors.surfaceVariant
        ButtonStyle.OUTLINE_PRIMARY -> Transparent
        ButtonStyle.OUTLINE_SECONDARY -> Transparent
        ButtonStyle.OUTLINE_TERTIARY -> Transparent
        ButtonStyle.TEXT_ONLY -> Transparent
        ButtonStyle.ICON_ONLY -> Transparent
        ButtonStyle.ERROR -> ModusTheme.colors.error
        ButtonStyle.ERROR_SOLID -> ModusTheme.colors.onError
    }

    val pressedBackgroundColor = when (style) {
        ButtonStyle.PRIMARY -> ModusTheme.colors.primaryVariant
        ButtonStyle.SECONDARY -> ModusTheme.colors.secondaryVariant
        ButtonStyle.TERTIARY -> ModusTheme.colors.tertiaryVariant
        ButtonStyle.PRIMARY_VARIANT -> ModusTheme.colors.surfaceVariant
        ButtonStyle.OUTLINE_PRIMARY -> ModusTheme.colors.primaryContainer
        ButtonStyle.OUTLINE_SECONDARY -> ModusTheme.colors.secondaryContainer
        ButtonStyle.OUTLINE_TERTIARY -> ModusTheme.colors.secondaryContainer
        ButtonStyle.TEXT_ONLY -> ModusTheme.colors.primaryContainer
        ButtonStyle.ICON_ONLY -> ModusTheme.colors.tertiaryContainer
        ButtonStyle.ERROR -> ModusTheme.colors.errorContainer
        ButtonStyle.ERROR_SOLID -> ModusTheme.colors.errorContainer
    }

    // Background and tint switch together on press, so every style needs a pressed entry in both
    // tables.
    val backgroundColor = if (isPressed) pressedBackgroundColor else normalBackgroundColor

    val (borderWidth, borderColor) =
        if (isPressed && style.showOutlinePressed) {
            ButtonDimensions.buttonBorderSize to tintColor
        } else if (style.showOutline) {
            ButtonDimensions.buttonBorderSize to (
                    if (enabled) {
                        tintColor
                    } else {
                        // Matches the 0.4 dimming that alpha applies to the rest of a disabled
                        // button, because the border is drawn outside that layer.
                        tintColor.copy(alpha = reducedOpacity)
                    }
                    )
        } else {
            // Styles without an outline still get a border modifier, with zero width.
            0.dp to Transparent
        }

    Button(
        modifier = modifier
            .height(size.height)
            .border(borderWidth, borderColor, shape)
            .alpha(alpha)
            .defaultMinSize(
                minWidth = ButtonDefaults.MinWidth,
                minHeight = ButtonDimensions.buttonXSmallHeight
            ),
        enabled = enabled,
        shape = shape,
        colors = ButtonDefaults.buttonColors(
            containerColor = backgroundColor,
            contentColor = tintColor,
            disabledContainerColor = backgroundColor,
            disabledContentColor = tintColor
        ),
        interactionSource = interactionSource,
        contentPadding = PaddingValues(horizontal = ButtonDimensions.buttonContentHorizontalPadding, vertical = 0.dp),
        onClick = onClick
    ) {
        // The resolved tint goes to the content, so text and icons match the border colour.
        ModusButtonContent(size, content, tintColor)
    }
}

/**
 * Lays out an optional left icon, the text and an optional right icon in that order. The darkTheme
 * default holds only when the current palette equals darkModusColorPalette. An empty text is
 * skipped entirely, leaving an icon-only button.
 */
@Composable
fun ModusButton(
    text: String,
    modifier: Modifier = Modifier,
    leftIcon: ImageVector?,
    rightIcon: ImageVector? = null,
    size: ButtonSize = ButtonSize.DEFAULT,
    type: ButtonType = ButtonType.STANDARD,
    style: ButtonStyle = ButtonStyle.PRIMARY,
    enabled: Boolean = true,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
    textContextDescription: String = text,
    onClick: () -> Unit
) {
    // Delegates to the content-slot overload, which supplies the tint and text style for this
    // size, type, style and enabled state.
    ModusButton(
        modifier = modifier,
        size = size,
        type = type,
        style = style,
        enabled = enabled,
        darkTheme = darkTheme,
        onClick = onClick,
        content = { tintColor, textStyle ->
            if (leftIcon != null) {
                // Icons get no content description, so the spoken label comes from the text alone.
                Icon(
                    imageVector = leftIcon,
                    contentDescription = null,
                    modifier = Modifier
                        .size(size.iconSize),
                    tint = tintColor
                )
                // The gap is added only alongside an icon, so a button without icons has no stray
                // padding.
                Spacer(Modifier.width(ButtonDimensions.buttonElementsPadding))
            }
            if (text.isNotEmpty()) {
                ProvideTextStyle(
                    textStyle,
                ) {
                    // Long text is cut to one line with an ellipsis instead of wrapping.
                    Text(
                        text = text,
                        modifier = Modifier.semantics {
                            // Replaces the spoken label, which defaults to the visible text.
                            this.contentDescription = textContextDescription
                        },
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
            if (rightIcon != null) {
                Spacer(Modifier.width(ButtonDimensions.buttonElementsPadding))
                Icon(
                    imageVector = rightIcon,
                    contentDescription = null,
                    modifier = Modifier
                        .size(size.iconSize),
                    tint = tintColor
                )
            }
        }
    )
}

@Composable
fun ModusButtonTextOnly(
    text: String,
    modifier: Modifier = Modifier,
    size: ButtonSize = ButtonSize.DEFAULT,
    type: ButtonType = ButtonType.STANDARD,
    style: ButtonStyle = ButtonStyle.PRIMARY,
    enabled: Boolean = true,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
    textContextDescription: String = text,
    onClick: () -> Unit
) {
    // Naming leadingIcon selects the ImageResource overload of ModusButton.
    ModusButton(
        text = text,
        modifier = modifier,
        leadingIcon = null,
        size = size,
        type = type,
        style = style,
        enabled = enabled,
        darkTheme = darkTheme,
        textContextDescription = textContextDescription,
        onClick = onClick
    )
}

// Button content: picks the text style for the size and lays the content out in a centered row.
@Composable
private fun RowScope.ModusButtonContent(
    size: ButtonSize,
    content: @Composable (tintColor: Color, textStyle: TextStyle) -> Unit,
    tintColor: Color
) {

    // SMALL and DEFAULT share button1. The when has no else, so a new ButtonSize fails to compile
    // until it is mapped here.
    val textStyle = when (size) {
        ButtonSize.X_SMALL -> ModusTheme.typography.button3
        ButtonSize.SMALL -> ModusTheme.typography.button1
        ButtonSize.DEFAULT -> ModusTheme.typography.button1
        ButtonSize.LARGE -> ModusTheme.typography.h3
        ButtonSize.X_LARGE -> ModusTheme.typography.h2
    }

    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        content(
            tintColor,
            textStyle
        )
    }
}

/**
 * Reading the value during composition makes the caller recompose when the pressed state changes.
 */
private fun ModusFloatingActionButtonIsPressed(isPressed: State<Boolean>) = isPressed.value

@Composable
private fun ModusFloatingActionButtonContent(
    modifier: Modifier,
    size: ButtonSize,
    alpha: Float,
    backgroundColor: Color,
    tintColor: Color,
    onClick: () -> Unit,
    enabled: Boolean,
    interactionSource: MutableInteractionSource,
    content: @Composable (tintColor: Color, textStyle: TextStyle) -> Unit,
) {
    // Disabled colors repeat the enabled ones, so a disabled button looks unchanged; only the
    // alpha passed in dims it. Zero elevation keeps it flat. The minimum width equals the size's
    // height, so short content still makes a button at least as wide as it is tall.
    ElevatedButton(
        modifier = modifier
            .height(size.height)
            .alpha(alpha)
            .defaultMinSize(
                size.height,
                ButtonDimensions.buttonDefaultHeight
            ),
        onClick = onClick,
        enabled = enabled,
        shape = ModusTheme.shapes.pillButton,
        colors = ButtonDefaults.buttonColors(
            containerColor = backgroundColor,
            contentColor = tintColor,
            disabledContainerColor = backgroundColor,
            disabledContentColor = tintColor
        ),
        elevation = ButtonDefaults.buttonElevation(defaultElevation = 0.dp),
        interactionSource = interactionSource
    ) {
        // This mapping differs from the plain button content: X_SMALL, SMALL and X_LARGE all fall
        // back to h5 here.
        val textStyle = when (size) {
            ButtonSize.DEFAULT -> ModusTheme.typography.button1
            ButtonSize.LARGE -> ModusTheme.typography.h3
            else -> ModusTheme.typography.h5
        }
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            content(
                tintColor,
                textStyle
            )
        }
    }
}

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
                iconSize = type.iconSize,
                tintColor = ModusTheme.colors.modusActionButtonTint,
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
                iconSize = type.iconSize,
                tintColor = ModusTheme.colors.modusActionButtonTint,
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

/**
 * Modus Floating Action Button component
 *
 * @param modifier Modifier for customizing layout
 * @param size Button size variant
 * @param style Button style variant
 * @param enabled Whether the button is enabled
 * @param darkTheme Whether to use dark theme
 * @param onClick Click handler
 * @param content Composable content for the button (typically an icon)
 */
@Composable
private fun ModusFloatingActionButton(
    modifier: Modifier,
    size: ButtonSize = ButtonSize.DEFAULT,
    style: FloatingActionButtonStyle = FloatingActionButtonStyle.PRIMARY,
    enabled: Boolean = true,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
    onClick: () -> Unit,
    content: @Composable (Color, TextStyle) -> Unit
) {
    // Remembered so the same source survives recomposition; passing it to the button below is what
    // makes isPressed change.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()

    // Create style configuration
    // Disabled opacity, so we don't have to change the colors and adapt the dark mode manually!
    val alpha = if (enabled) 1f else 0.4f
    val tintColor = when (style) {
        FloatingActionButtonStyle.PRIMARY -> ModusTheme.colors.onPrimary
        FloatingActionButtonStyle.SECONDARY -> ModusTheme.colors.onSecondary
        FloatingActionButtonStyle.TERTIARY -> ModusTheme.colors.onSurfaceVariant
        FloatingActionButtonStyle.QUATERNARY -> ModusTheme.colors.primaryVariant
        FloatingActionButtonStyle.PRIMARY_VARIANT -> ModusTheme.colors.onSurface
    }

    val normalBackgroundColor = when (style) {
        FloatingActionButtonStyle.PRIMARY -> ModusTheme.colors.primary
        FloatingActionButtonStyle.SECONDARY -> ModusTheme.colors.secondary
        FloatingActionButtonStyle.TERTIARY -> ModusTheme.colors.surfaceContainerLowest
        FloatingActionButtonStyle.QUATERNARY -> ModusTheme.colors.surfaceVariant
        FloatingActionButtonStyle.PRIMARY_VARIANT -> ModusTheme.colors.surfaceContainerLow
    }

    val pressedBackgroundColor = when (style) {
        FloatingActionButtonStyle.PRIMARY -> ModusTheme.colors.primaryVariant
        FloatingActionButtonStyle.SECONDARY -> ModusTheme.colors.secondaryVariant
        FloatingActionButtonStyle.TERTIARY -> ModusTheme.colors.surfaceVariant
        FloatingActionButtonStyle.QUATERNARY -> ModusTheme.colors.onSurfaceVariant
        FloatingActionButtonStyle.PRIMARY_VARIANT -> ModusTheme.colors.surfaceVariant
    }

    // isPressed is read as state, so a press or release recomposes and swaps the fill.
    val backgroundColor = if (isPressed) pressedBackgroundColor else normalBackgroundColor
    val pillButton = ModusTheme.shapes.pillButton

    // The Surface supplies the pill-shaped shadow at zero tonal elevation; the visible fill is
    // drawn by the button inside.
    Surface(
        shape = pillButton,
        tonalElevation = 0.dp,
        shadowElevation = ButtonDimensions.floatingActionButtonElevation,
        border = null,
        modifier = Modifier.wrapContentSize()
    ) {
        // The caller's modifier goes on the button inside, not the Surface; its Row lays the icons
        // and the label side by side.
        ModusFloatingActionButtonContent(
            modifier = modifier,
            size = size,
            alpha = alpha,
            backgroundColor = backgroundColor,
            tintColor = tintColor,
            onClick = onClick,
            enabled = enabled,
            interactionSource = interactionSource,
            content = content
        )
    }
}

/**
 * Floating action button with a single-line text label and optional icons on either side of it.
 *
 * @param text           Defines the string to be used for the label of the button
 * @param modifier       Allows to decorate or add behaviors to the composable
 * @param leftIcon       Defines the icon to be shown at left side of the string label
 * @param rightIcon      Defines the icon to be shown at right side of the string label
 * @param size           Defines a [ButtonSize] for the button
 * @param style          Defines a [FloatingActionButtonStyle] for the button
 * @param enabled        Controls the enabled state of this button
 * @param darkTheme      Flag that indicates if needs to render in dark mode or not
 * @param leftImageContentDescription  Content description of the left icon
 * @param rightImageContentDescription Content description of the right icon
 * @param onClick        Callback to respond to user interaction click events
 */
@Composable
fun ModusFloatingActionButton(
    text: String,
    modifier: Modifier = Modifier,
    leftIcon: ImageVector? = null,
    rightIcon: ImageVector? = null,
    size: ButtonSize = ButtonSize.DEFAULT,
    style: FloatingActionButtonStyle = FloatingActionButtonStyle.PRIMARY,
    enabled: Boolean = true,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
    leftImageContentDescription: String? = null,
    rightImageContentDescription: String? = null,
    onClick: () -> Unit,
) =
    ModusFloatingActionButton(
        modifier = modifier,
        size = size,
        style = style,
        enabled = enabled,
        darkTheme = darkTheme,
        onClick = onClick,
        content = { textTint, textStyle ->
            leftIcon?.let {
                // The icon takes the same tint as the label, so both follow the style and enabled
                // state together.
                ImageIcon(
                    it,
                    null,
                    size.iconSize,
                    textTint,
                    leftImageContentDescription
                )
                // The spacer sits inside the let, so the gap between icon and label appears only
                // when a left icon is given.
                Spacer(Modifier.width(ButtonDimensions.buttonElementsPadding))
            }
            ProvideTextStyle(textStyle) {
                // softWrap off and maxLines 1 keep the label on a single line, so a long text is
                // cut with an ellipsis instead of making the button taller.
                Text(
                    text = text,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1
                )
            }
            rightIcon?.let {
                // The spacer comes before the right icon and only with it, so a label without a
                // right icon ends flush.
                Spacer(Modifier.width(ButtonDimensions.buttonElementsPadding))
                // Sized by the same ButtonSize as the left icon, so both icons match.
                ImageIcon(
                    it,
                    null,
                    size.iconSize,
                    textTint,
                    rightImageContentDescription
                )
            }
        }
    )

// Floating action button with a single-line text label and optional icons on
// either side; the drawing itself is done by the content-based overload.
@Composable
public fun ModusFloatingActionButton(
    text: String,
    modifier: Modifier = Modifier,
    leftImageResource: ImageResource? = null,
    rightImageResource: ImageResource? = null,
    size: ButtonSize = ButtonSize.DEFAULT,
    style: FloatingActionButtonStyle = FloatingActionButtonStyle.PRIMARY,
    enabled: Boolean = true,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
    leftImageContentDescription: String? = null,
    rightImageContentDescription: String? = null,
    onClick: () -> Unit
) {
    ModusFloatingActionButton(
        modifier = modifier,
        size = size,
        style = style,
        enabled = enabled,
        darkTheme = darkTheme,
        onClick = onClick
    ) { tintColor, textStyle ->
        leftImageResource?.let { img ->
            ImageIcon(
                icon = null,
                imageResource = img,
                iconSize = size.iconSize,
                tintColor = tintColor,
                contentDescription = leftImageContentDescription
            )
            // The spacer sits inside the let, so the gap only appears when a left icon is present;
            // a label alone has no leading padding.
            Spacer(modifier = Modifier.width(ButtonDimensions.buttonElementsPadding))
        }
        // Text takes the button's text style from this provider rather than through its own style
        // argument.
        ProvideTextStyle(textStyle) {
            // A single line with an ellipsis means a long label is cut short instead of wrapping.
            Text(
                text = text,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        // The spacer comes before the icon here, keeping the padding between the label and the
        // icon.
        rightImageResource?.let { img ->
            Spacer(modifier = Modifier.width(ButtonDimensions.buttonElementsPadding))
            ImageIcon(
                icon = null,
                imageResource = img,
                iconSize = size.iconSize,
                tintColor = tintColor,
                contentDescription = rightImageContentDescription
            )
        }
    }
}

/**
 * A **Modus** composable function that represents a floating action button that carries an on/off state.
 *
 * @param icon Vector icon shown inside the button.
 *
 * @param iconImageResource Image resource icon shown inside the button.
 *
 * @param size Changes the size of the icon button. Options here are the ButtonSize enum
 *
 * @param style The button style.
 *
 * @param enabled Flag to indicate if the button should be enabled
 *
 * @param onOffState Flag to indicate if the button should be in it's on or off state.
 *
 * @param darkTheme Flag to indicate whether to use dark mode. By default it is true if the set theme was defined as dark.
 *
 * @param onClick Provides the toggled on/off state as the argument when the button is clicked.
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
    // Remembered so the same interaction source, and its pressed and hover state, survives
    // recomposition.
    val mutableInteractionSource = remember { MutableInteractionSource() }
    // Applied through the alpha modifier, so a disabled button draws container and icon together
    // at 40% opacity.
    val contentAlpha = if (enabled) 1f else 0.4f

    // Each pair is (off, on). PRIMARY_VARIANT has its own palette; every other style shares the
    // second one.
    val contentColors: Pair<Color, Color> = when (style) {
        FloatingActionButtonStyle.PRIMARY_VARIANT -> Pair(ModusTheme.colors.onSurface, ModusTheme.colors.onToggleSurfaceContainer)
        else-> Pair(ModusTheme.colors.onSurface, ModusTheme.colors.surfaceContainerLow)
    }
    // Color.value holds the packed color bits, so converting to Long and back with
    // Color(toULong()) gives the same color.
    val offContentColor = contentColors.first.value.toLong()
    val onContentColor = contentColors.second.value.toLong()

    val backgroundColors: Pair<Color, Color> = when (style) {
        FloatingActionButtonStyle.PRIMARY_VARIANT -> Pair(ModusTheme.colors.surfaceContainerLow, ModusTheme.colors.surfaceVariant)
        else-> Pair(ModusTheme.colors.surface, ModusTheme.colors.surfaceContainerLow)
    }
    val offBackgroundColor = backgroundColors.first.value.toLong()
    val onBackgroundColor = backgroundColors.second.value.toLong()

    var stateBackgroundColor = if (onOffState) offBackgroundColor else onBackgroundColor
    var stateContentColor = if (onOffState) onContentColor else offContentColor

    // The shown colors come from onOffState alone. onClick passes the inverted state, and the
    // caller must pass it back as onOffState for the button to change.
    FloatingActionButton(
        onClick = {
            stateBackgroundColor = if (onOffState) onBackgroundColor else offBackgroundColor
            stateContentColor = if (onOffState) offContentColor else onContentColor
            if (enabled) onClick(onOffState.not())
        },
        modifier = modifier.size(size.height).alpha(contentAlpha).padding(0.dp).defaultMinSize(minWidth = size.height, minHeight = ButtonDimensions.buttonDefaultHeight),
        shape = CircleShape,
        containerColor = Color(stateBackgroundColor.toULong()),
        contentColor = Color(stateContentColor.toULong()),
        interactionSource = mutableInteractionSource,
    ) {
        val tint = Color(stateContentColor.toULong())
        // A vector icon wins over an image resource. If both are null the button has no content.
        if (icon != null) {
            Icon(imageVector = icon, contentDescription = null, tint = tint)
        } else if (iconImageResource != null) {
            Icon(painter = painterResource(iconImageResource), contentDescription = null, tint = tint)
        }
    }
}

/**
 * Modus Icon Button Floating Action
 */
@Composable
fun ModusFloatingActionIconButton(
    icon: ImageVector? = null,
    modifier: Modifier = Modifier,
    iconImageResource: ImageResource? = null,
    size: ButtonSize = ButtonSize.DEFAULT,
    style: FloatingActionButtonStyle = FloatingActionButtonStyle.PRIMARY,
    enabled: Boolean = true,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
    contentDescription: String? = null,
    onClick: () -> Unit
) {
    // The FAB shares this remembered source, so isPressed follows the FAB's own presses. remember
    // keeps the same source across recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()

    // When disabled, the whole button, icon included, is drawn at 40% opacity through
    // Modifier.alpha. Enabled stays fully opaque.
    val disableMultiplier = 0.4f
    val enabledAlpha = 1.0f
    val alpha = if (enabled) {
        enabledAlpha
    } else {
        disableMultiplier
    }

    // Tint Color
    val tintColor = when (style) {
        FloatingActionButtonStyle.PRIMARY -> ModusTheme.colors.onPrimary

        FloatingActionButtonStyle.SECONDARY -> ModusTheme.colors.onSecondary

        FloatingActionButtonStyle.TERTIARY -> ModusTheme.colors.onSurfaceVariant

        FloatingActionButtonStyle.QUATERNARY -> ModusTheme.colors.primaryVariant
        FloatingActionButtonStyle.PRIMARY_VARIANT -> ModusTheme.colors.onSurface
    }

    // Background Color - Normal
    val backgroundColorMain =
        when (style) {
            FloatingActionButtonStyle.PRIMARY -> ModusTheme.colors.primary

            FloatingActionButtonStyle.SECONDARY -> ModusTheme.colors.secondary

            FloatingActionButtonStyle.TERTIARY -> ModusTheme.colors.surfaceContainerLowest

            FloatingActionButtonStyle.QUATERNARY -> ModusTheme.colors.surfaceVariant
            FloatingActionButtonStyle.PRIMARY_VARIANT -> ModusTheme.colors.surfaceContainerLow
        }

    // Background Color - Pressed
    val backgroundColorPressed =
        when (style) {
            FloatingActionButtonStyle.PRIMARY -> ModusTheme.colors.primaryVariant

            FloatingActionButtonStyle.SECONDARY -> ModusTheme.colors.secondaryVariant

            FloatingActionButtonStyle.TERTIARY -> ModusTheme.colors.surfaceVariant

            FloatingActionButtonStyle.QUATERNARY -> ModusTheme.colors.surfaceVariant
            FloatingActionButtonStyle.PRIMARY_VARIANT -> ModusTheme.colors.surfaceVariant
        }

    // The background swaps to the pressed color only while a press is active and returns to the
    // main color on release.
    val backgroundColorBasedOnState = if (isPressed) {
        backgroundColorPressed
    } else {
        backgroundColorMain
    }

    // size(size.height) forces a square of the button height, so CircleShape renders a true
    // circle.
    val buttonModifier = modifier
        .size(size.height)
        .alpha(alpha)
        .padding(0.dp)

    val shape = CircleShape
    // containerColor gets alpha 0.99f from copy(), which replaces any alpha the palette color
    // carries. The button's own alpha is applied on top of that.
    FloatingActionButton(
        onClick = { if (enabled) onClick() },
        modifier = buttonModifier.defaultMinSize(
            minWidth = size.height,
            minHeight = ButtonDimensions.buttonDefaultHeight
        ),
        shape = shape,
        containerColor = backgroundColorBasedOnState.copy(0.99f),
        contentColor = tintColor,
        interactionSource = interactionSource
    ) {
        // An ImageVector icon takes precedence over iconImageResource. If both are null, the FAB
        // renders with no content.
        if (icon != null) {
            Icon(
                modifier = Modifier
                    .size(size = size.iconSize),
                imageVector = icon,
                contentDescription = contentDescription,
                tint = tintColor
            )
        } else {
            iconImageResource?.let { iconImageResource ->

                val imagePainter = painterResource(iconImageResource)
                Icon(
                    modifier = Modifier
                        .size(size = size.iconSize),
                    painter = imagePainter,
                    contentDescription = contentDescription,
                    tint = tintColor
                )
            }
        }
    }
}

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
 * @param enabled Whether the button is enabled; a disabled one is drawn at 40% opacity and ignores taps.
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

    // With enabled false the button drops to 40% opacity and its taps are ignored.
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
        onClick = { if (enabled) onClick() },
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
        ActionButtonType.SMALL, ActionButtonType.SMALL_EXPANDED -> ActionButtonDimensions.SMALL_ICON_SIZE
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

// Draws the vector icon when given, otherwise the image resource; draws nothing if both are null.
@Composable
fun ImageIcon(
    icon: ImageVector?,
    imageResource: ImageResource?,
    iconSize: Dp,
    tintColor: Color,
    contentDescription: String?,
    contentModifier: Modifier = Modifier
) {
    icon?.let {
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            modifier = contentModifier.size(iconSize),
            tint = tintColor
        )
    } ?: imageResource?.let {
        Icon(
            painter = painterResource(imageResource),
            contentDescription = contentDescription,
            modifier = contentModifier.size(iconSize),
            tint = tintColor
        )
    }
}

/**
 * A stacked button shows an [ImageVector] icon together with its text.
 *
 * Example usage:
 * ```
 * ModusStackedButton(
 *     text = "Stacked - Primary",
 *     icon = Icons.Filled.Settings,
 *     style = StackedButtonStyle.PRIMARY,
 *     onClick = onClick,
 *     enabled = true
 * )
 * ```
 *
 * @param text The text displayed on the button below the icon.
 * @param icon The [ImageVector] to be displayed on the button.
 * @param style One of the values of [StackedButtonStyle].
 * @param enabled When false, makes the button greyed out and unclickable.
 * @param darkTheme Is the current theme dark (for [StackedButtonStyle.OUTLINE] styling)
 * @param onClick Called when this element is clicked / tapped.
 */
@Composable
fun ModusStackedButton(
    text: String,
    icon: ImageVector,
    style: StackedButtonStyle = StackedButtonStyle.PRIMARY,
    enabled: Boolean = true,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
    onClick: () -> Unit
) {
    // Remembered so the same source survives recomposition; the Button reports presses into it,
    // and the pressed state read from it drives the colours below.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed = interactionSource.collectIsPressedAsState()
    // Disabled buttons are dimmed only by this alpha, applied to the whole button through the
    // modifier chain.
    val alpha = if (enabled) 1f else 0.4f

    // This colour also tints the text and the outline border.
    val tintColor = when (style) {
        StackedButtonStyle.PRIMARY -> ModusTheme.colors.onPrimary
        StackedButtonStyle.SECONDARY -> ModusTheme.colors.onSecondary
        StackedButtonStyle.TEXT_ONLY -> ModusTheme.colors.primary
        // Only the outline style depends on theme and press: dark theme switches between
        // background (pressed) and onSecondary, light theme always uses secondary.
        StackedButtonStyle.OUTLINE -> {
            if (darkTheme) {
                if (isPressed.value) {
                    ModusTheme.colors.background
                } else {
                    ModusTheme.colors.onSecondary
                }
            } else {
                ModusTheme.colors.secondary
            }
        }
        StackedButtonStyle.ERROR -> ModusTheme.colors.onError
    }

    val normalBackgroundColor = when (style) {
        StackedButtonStyle.PRIMARY -> ModusTheme.colors.primary
        StackedButtonStyle.SECONDARY -> ModusTheme.colors.secondary
        StackedButtonStyle.TEXT_ONLY -> Color.Transparent
        StackedButtonStyle.OUTLINE -> Color.Transparent
        StackedButtonStyle.ERROR -> ModusTheme.colors.error
    }

    val pressedBackgroundColor = when (style) {
        StackedButtonStyle.PRIMARY -> ModusTheme.colors.primaryVariant
        StackedButtonStyle.SECONDARY -> ModusTheme.colors.secondaryVariant
        StackedButtonStyle.TEXT_ONLY -> ModusTheme.colors.primaryContainer
        StackedButtonStyle.OUTLINE -> ModusTheme.colors.secondaryContainer
        StackedButtonStyle.ERROR -> ModusTheme.colors.errorContainer
    }

    // Only the press state picks between the two fills; enabled does not change them.
    val backgroundColor = if (isPressed.value) {
        pressedBackgroundColor
    } else {
        normalBackgroundColor
    }

    // The border is only drawn for styles with showOutline; when disabled, it also needs
    // showOutlineDisabled. Otherwise a zero width draws nothing.
    val borderWidth: Dp =
        if (style.showOutline && (enabled || style.showOutlineDisabled)) {
            ButtonDimensions.buttonBorderSize
        } else {
            0.dp
        }

    // A disabled outline is tinted to 0.4 and then dimmed again by the 0.4 modifier alpha, so it
    // shows at about 0.16 opacity.
    val borderColor =
        if (style.showOutline && (enabled || style.showOutlineDisabled)) {
            if (enabled) {
                tintColor
            } else {
                tintColor.copy(alpha = alpha)
            }
        } else {
            Color.Transparent
        }

    // The same shape is used for the border and the button so the outline follows its corners.
    val shape = ModusTheme.shapes.standardButton

    // The disabled container and content colours equal the enabled ones, so Material's own
    // disabled colours never apply and the alpha above is the only disabled cue.
    Button(
        onClick = onClick,
        modifier = Modifier.width(ButtonDimensions.stackedButtonWidth)
            .height(ButtonDimensions.stackedButtonHeight)
            .border(width = borderWidth, color = borderColor, shape = shape)
            .alpha(alpha)
            .defaultMinSize(
                minWidth = ButtonDefaults.MinWidth,
                minHeight = ButtonDimensions.buttonXSmallHeight
            ),
        enabled = enabled,
        shape = shape,
        colors = ButtonDefaults.buttonColors(
            containerColor = backgroundColor,
            contentColor = tintColor,
            disabledContainerColor = backgroundColor,
            disabledContentColor = tintColor
        ),
        contentPadding = PaddingValues(
            horizontal = ButtonDimensions.buttonContentHorizontalPadding,
            vertical = 0.dp
        ),
        interactionSource = interactionSource,
        content = {
            Column {
                Row {
                    // The image resource is always null here, so the vector icon is always drawn.
                    // The label doubles as its content description and test tag.
                    ImageIcon(
                        icon = icon,
                        imageResource = null,
                        contentDescription = text,
                        contentModifier = Modifier.align(alignment = Alignment.CenterVertically)
                            .testTag(text),
                        tintColor = tintColor,
                        iconSize = ButtonDimensions.stackedButtonIconSize
                    )
                }
                // Padding of 1.dp on an empty spacer gives it a 2.dp by 2.dp size, the gap between
                // icon and label.
                Spacer(Modifier.padding(1.dp))
                Row {
                    // The label stays on one line at 10sp with a matching line height and is
                    // ellipsized if it exceeds the fixed button width.
                    Text(
                        text = text,
                        modifier = Modifier.align(
                            alignment = Alignment.CenterVertically
                        ).padding(horizontal = 1.dp),
                        overflow = TextOverflow.Ellipsis,
                        textAlign = TextAlign.Center,
                        style = ModusTheme.typography.button1.copy(
                            fontWeight = FontWeight.Normal,
                            fontSize = 10.sp,
                            lineHeight = 10.sp,
                            color = tintColor
                        ),
                        maxLines = 1
                    )
                }
            }
        }
    )
}

/**
 * Creates a multi-line (max 2) radio button, with line 1 optionally bolded.
 *
 * @param modifier Apply [Modifier] to this button.
 * @param enabled Whether or not the button is enabled.
 * @param line1 Text for line 1 of the button.
 * @param line2 Text for line 2 of the button.
 * @param boldLine1 Whether or not to bold line 1.
 * @param maxLines Maximum visible lines per line 1 and line 2.
 * @param selected Whether the radio button is selected or not.
 * @param onClick Click action.
 */
@Composable
fun ModusMultiLineRadioButton(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    line1: String?,
    line2: String?,
    boldLine1: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    selected: Boolean,
    onClick: () -> Unit
) {
    val contentAlpha = if (enabled) {
        1.0f
    } else {
        0.4f
    }

    val style = ModusTheme.typography.body

    // When disabled, alpha is set to 0.4 rather than multiplied, replacing whatever alpha
    // onSurface already has.
    val contentColor = if (enabled) {
        ModusTheme.colors.onSurface
    } else {
        ModusTheme.colors.onSurface.copy(alpha = contentAlpha)
    }

    val verticalAlignment = Alignment.CenterVertically
    // Modifier order matters: the click target and the selected highlight both cover the full row,
    // including the 5.dp padding added below, because that padding comes after them in the chain.
    val buttonModifier = modifier
        .clickable(
            enabled = enabled,
            onClick = onClick
        )
        .heightIn(min = ButtonDefaults.MinHeight)
        .background(if (selected) ModusTheme.colors.surfaceVariant else Color.Transparent)

    Row(
        modifier = buttonModifier.padding(5.dp),
        verticalAlignment = verticalAlignment,
        horizontalArrangement = Arrangement.Start
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.padding(start = 20.dp)
        ) {
            // A null or empty line is left out entirely rather than drawn blank. If both are left
            // out, the row's height comes only from the ButtonDefaults.MinHeight minimum.
            if (!line1.isNullOrEmpty()) {
                // maxLines limits each line on its own, so two lines can show up to 2 × maxLines
                // rows. With the default Int.MAX_VALUE, nothing is ever ellipsized.
                Text(
                    text = line1,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = maxLines,
                    style = style,
                    color = contentColor,
                    fontWeight = if (boldLine1) {
                        FontWeight.Bold
                    } else {
                        FontWeight.Normal
                    }
                )
            }
            if (!line2.isNullOrEmpty()) {
                Text(
                    text = line2,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = maxLines,
                    style = style,
                    color = contentColor
                )
            }
        }
    }
}

@Composable
fun ModusRadioButton(
    modifier: Modifier = Modifier,
    size: RadioButtonSize = RadioButtonSize.DEFAULT,
    enabled: Boolean = true,
    selected: Boolean,
    onClick: () -> Unit
) {
    // Disabled drawing fades to 40% opacity. When enabled, alpha is 1, so the disabled slots equal
    // the tints.
    val alpha = if (enabled) 1f else 0.40f
    val selectedTintColor = ModusTheme.colors.primary
    val unselectedTintColor = ModusTheme.colors.modusUnselectedTint

    // Disabled colors are the tint colors faded by the same alpha
    val radioButtonColors = RadioButtonDefaults.colors(
        selectedTintColor,
        unselectedTintColor,
        selectedTintColor.copy(alpha = alpha),
        unselectedTintColor.copy(alpha = alpha)
    )

    RadioButton(
        selected = selected,
        onClick = onClick,
        modifier = modifier.size(size.size),
        enabled = enabled,
        colors = radioButtonColors
    )
}

@Composable
fun ModusRadioButton(
    modifier: Modifier = Modifier,
    size: RadioButtonSize = RadioButtonSize.DEFAULT,
    enabled: Boolean = true,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
    showRadioIcon: Boolean = true,
    text: String?,
    maxLines: Int = Int.MAX_VALUE,
    selected: Boolean,
    onClick: () -> Unit
) {
    val alpha = if (enabled) 1f else 0.40f
    // Only DEFAULT uses body; every other size uses body1.
    val style = if (size == RadioButtonSize.DEFAULT) {
        ModusTheme.typography.body
    } else {
        ModusTheme.typography.body1
    }
    val textcolor = if (enabled) {
        ModusTheme.colors.onSurface
    } else {
        ModusTheme.colors.onSurface.copy(alpha = alpha)
    }

    // The whole row is clickable, so tapping the text also calls onClick. The minimum height keeps
    // a button-sized touch target even with a single short line.
    val mainModifier = modifier.clickable(
        enabled = enabled,
        onClick = onClick
    ).heightIn(min = ButtonDefaults.MinHeight)

    // Without the radio icon, a selected item is shown by its background
    val bgColor =
        if (showRadioIcon || !selected) {
            Color.Transparent
        } else {
            ModusTheme.colors.surfaceVariant
        }
    Row(
        mainModifier.background(bgColor).padding(5.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Spacer(Modifier.size(8.dp))
        if (showRadioIcon) {
            // The inner radio button gets the same onClick and enabled flag, so a tap on the icon
            // acts like a tap on the row.
            ModusRadioButton(
                modifier = Modifier.kmpTestTag("radioButton"),
                size = size,
                enabled = enabled,
                selected = selected,
                onClick = onClick
            )
        }
        // Both spacers stay when the icon is hidden, so the text keeps a 24dp indent.
        Spacer(Modifier.size(16.dp))
        if (text.isNullOrEmpty().not()) {
            // The non-null check above ensures text is non-null here, so the assertion cannot
            // throw.
            Text(
                text = text!!,
                color = textcolor,
                overflow = TextOverflow.Ellipsis,
                maxLines = maxLines,
                style = style
            )
        }
    }
}

// Checkbox with an optional text label; the whole row toggles the checked state.
@Composable
fun ModusCheckbox(
    modifier: Modifier = Modifier,
    size: CheckboxSize = CheckboxSize.DEFAULT,
    enabled: Boolean = true,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
    text: String?,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    testTag: String? = "",
) {
    val alpha = if (enabled) 1f else 0.4f
    // Only DEFAULT uses body; every other size uses body1.
    val textStyle = if (size == CheckboxSize.DEFAULT) ModusTheme.typography.body else ModusTheme.typography.body1
    val checkedTintColor = ModusTheme.colors.primary
    val uncheckedTintColor = ModusTheme.colors.modusUnselectedTint
    // Alpha is 0.4 only when disabled, so disabled boxes keep their enabled hue at 40% opacity.
    val checkboxColors = CheckboxDefaults.colors(
        checkedColor = checkedTintColor,
        uncheckedColor = uncheckedTintColor,
        checkmarkColor = Color.White,
        disabledCheckedColor = checkedTintColor.copy(alpha = alpha),
        disabledUncheckedColor = uncheckedTintColor.copy(alpha = alpha),
    )
    val textColor = if (enabled) ModusTheme.colors.onSurface else ModusTheme.colors.onSurface.copy(alpha = alpha)
    // Clickable comes before padding, so the 5dp padding is still inside the touch area.
    Row(
        modifier = modifier
            .clickable(enabled = enabled) { onCheckedChange(!checked) }
            .heightIn(min = ButtonDefaults.MinHeight)
            .padding(5.dp)
            .kmpTestTag(testTag.orEmpty()),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Spacer(Modifier.size(8.dp))
        // Both the box and the row report !checked and ignore the box's own value, so tapping
        // either one toggles the same way.
        Checkbox(
            checked = checked,
            onCheckedChange = { onCheckedChange(!checked) },
            modifier = Modifier.size(size.size).kmpTestTag("checkbox"),
            enabled = enabled,
            colors = checkboxColors,
        )
        Spacer(Modifier.size(16.dp))
        // Null or empty text shows no label, but the 16dp spacer after the box stays.
        if (!text.isNullOrEmpty()) {
            Text(
                text = text,
                color = textColor,
                style = textStyle,
            )
        }
    }
}

// Tri-state checkbox with an optional text label, laid out inside a row.
@Composable
fun ModusTriStateCheckbox(
    modifier: Modifier = Modifier,
    size: CheckboxSize = CheckboxSize.DEFAULT,
    enabled: Boolean = true,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
    text: String?,
    state: ToggleableState,
    onClick: () -> Unit,
    testTag: String? = "TriStateCheckbox"
) {
    // Faded to 0.4 when disabled. This covers the disabled tints and the label colour.
    val alpha = if (enabled) 1f else 0.4f
    // Every size other than DEFAULT uses the larger h5 style.
    val textStyle = when (size) {
        CheckboxSize.DEFAULT -> ModusTheme.typography.body1
        else -> ModusTheme.typography.h5
    }
    val checkedTintColor = ModusTheme.colors.primary
    val uncheckedTintColor = ModusTheme.colors.modusUnselectedTint
    // Positional order matters here: checked, unchecked, checkmark, then disabled checked and
    // disabled unchecked. The disabled pair reuses the tints faded by alpha.
    val checkboxColors =
        CheckboxDefaults.colors(
            checkedTintColor,
            uncheckedTintColor,
            Color.White,
            checkedTintColor.copy(alpha = alpha),
            uncheckedTintColor.copy(alpha = alpha)
        )
    val textColor = if (enabled) {
        ModusTheme.colors.onSurface
    } else {
        ModusTheme.colors.onSurface.copy(alpha = alpha)
    }

    // The whole row is clickable with the same onClick as the box, so tapping the label or padding
    // toggles too. Its height never drops below the button minimum.
    Row(
        modifier = modifier
            .clickable(enabled = enabled, onClick = onClick)
            .heightIn(ButtonDefaults.MinHeight)
            .padding(5.dp)
            .kmpTestTag(testTag.orEmpty()),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Spacer(Modifier.size(8.dp))
        TriStateCheckbox(
            state = state,
            onClick = onClick,
            modifier = Modifier.size(size.size),
            enabled = enabled,
            colors = checkboxColors
        )
        Spacer(Modifier.size(16.dp))
        // A null or empty text draws no label, but the 16dp spacer before it still takes up room.
        if (!text.isNullOrEmpty())
            Text(
                text = text,
                color = textColor,
                style = textStyle
            )
    }
}

@Composable
fun ModusActionButton(
    modifier: Modifier = Modifier,
    type: ActionButtonType = ActionButtonType.DEFAULT,
    leftIcon: ImageVector? = null,
    rightIcon: ImageVector? = null,
    leftImageResource: ImageResource? = null,
    rightImageResource: ImageResource? = null,
    text: String?,
    enabled: Boolean = true,
    darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
    onClick: () -> Unit,
) {
    // One interaction source is shared with the button, so its press events drive isPressed and,
    // through it, the background and border.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()

    // Applied to the pill, and to the circular layout's column so its label dims with it.
    val alpha = if (enabled) 1f else 0.4f

    val textStyle = when (type) {
        ActionButtonType.DEFAULT -> ModusTheme.typography.actionButton1
        ActionButtonType.LARGE -> ModusTheme.typography.actionButton2
        ActionButtonType.SMALL_EXPANDED -> ModusTheme.typography.button3
        // SMALL and SMALL_EXPANDED share the same text style.
        ActionButtonType.SMALL -> ModusTheme.typography.button3
    }

    val backgroundColor = if (isPressed) {
        ModusTheme.colors.modusActionButtonPressedBackground
    } else {
        ModusTheme.colors.modusActionButtonBackground
    }

    // Border styling (dark theme only)
    val showBorder = !isPressed && darkTheme
    // Width 0 and a transparent color hide the border while pressed or outside the dark theme,
    // without swapping in another BorderStroke.
    val borderWidth = if (showBorder) ButtonDimensions.actionButtonBorderSize else 0.dp
    val borderColor = if (showBorder) ModusTheme.colors.modusActionButtonTint else Color.Transparent

    // SMALL_EXPANDED draws a pill with the label inside it. Every other type draws a circle with
    // the label below it.
    if (type == ActionButtonType.SMALL_EXPANDED) {
        OutlinedButton(
            onClick = onClick,
            modifier = modifier.height(type.buttonSize).alpha(alpha),
            enabled = enabled,
            shape = ModusTheme.shapes.pillButton,
            colors = ButtonDefaults.outlinedButtonColors(
                containerColor = backgroundColor,
            ),
            border = BorderStroke(
                width = borderWidth,
                color = borderColor,
            ),
            contentPadding = PaddingValues(
                horizontal = ButtonDimensions.actionButtonContentHorizontalPadding,
                vertical = 0.dp,
            ),
            interactionSource = interactionSource,
        ) {
            ModusActionButtonContent(
                leftIcon = leftIcon,
                leftImageResource = leftImageResource,
                type = type,
                text = text,
                textStyle = textStyle,
                rightIcon = rightIcon,
                rightImageResource = rightImageResource,
            )
        }
    } else {
        // A fresh Modifier is used here, so the caller's modifier sizes only the button and not
        // the label column.
        Column(
            modifier = Modifier.alpha(alpha),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            OutlinedButton(
                onClick = onClick,
                modifier = modifier.size(type.buttonSize),
                enabled = enabled,
                shape = CircleShape,
                colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = backgroundColor,
                ),
                border = BorderStroke(
                    width = borderWidth,
                    color = borderColor,
                ),
                contentPadding = PaddingValues(0.dp),
                interactionSource = interactionSource,
            ) {
                // The circle gets only the vector icons. Image resources and text are not passed
                // here.
                ModusActionButtonIconContent(leftIcon, rightIcon, type)
            }

            // A null or empty text adds no spacer and no label. The check also smart-casts text to
            // String for Text.
            if (!text.isNullOrEmpty()) {
                Spacer(Modifier.height(ButtonDimensions.buttonElementsPadding))
                Text(
                    text = text,
                    style = textStyle,
                    color = ModusTheme.colors.modusActionButtonTint,
                    maxLines = 1,
                )
            }
        }
    }
}

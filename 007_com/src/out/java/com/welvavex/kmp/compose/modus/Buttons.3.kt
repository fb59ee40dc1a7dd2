/*
 * Maps button size, type and style choices to dimensions and theme colors, then draws a Material
 * button from them. The size properties pick heights, icon sizes and paddings. The color functions
 * pick a foreground, background or border color from the dark or light scheme, and when the button
 * is disabled they swap in the alpha of a grey palette entry. The slot-based ModusButton works out
 * these colors and passes the foreground color and a subtitle text style to its content lambda,
 * and the text overload builds on it by placing optional icons around a one-line label.
 */
package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Icon
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.darkModusColorPalette
import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.compose.painterResource

/**
 * Use to override the Modus button size.
 * - [DEFAULT]: Normal size ButtonComponent. Use for most buttons.
 * - [SMALL]: ButtonComponent is short. Use for compact locations.
 */
enum class ButtonSize {
  SMALL,
  DEFAULT
}

/**
 * Each size property maps the two ButtonSize values one-to-one onto ButtonDimensions constants;
 * the when has no else, so a new size will not compile until all three properties get a branch.
 */
internal val ButtonSize.height
  get() = when (this) {
    ButtonSize.SMALL -> ButtonDimensions.defaultSmallButtonHeight
    ButtonSize.DEFAULT -> ButtonDimensions.defaultButtonHeight
  }

/**
 * Used for both the left and the right icon in the text overload, so both icons share one size.
 */
internal val ButtonSize.iconSize
  get() = when (this) {
    ButtonSize.SMALL -> ButtonDimensions.defaultSmallIconSize
    ButtonSize.DEFAULT -> ButtonDimensions.defaultIconSize
  }

/**
 * Passed to Button as contentPadding, so SMALL tightens the inner padding as well as the height.
 */
internal val ButtonSize.padding
  get() = when (this) {
    ButtonSize.SMALL -> ButtonDimensions.defaultSmallButtonPadding
    ButtonSize.DEFAULT -> ButtonDimensions.defaultButtonPadding
  }

/**
 * Use to override the Modus button type.
 * - [STANDARD]: Normal ButtonComponent. Use for most buttons.
 * - [ALTERNATIVE]: Dark background and light foreground.
 */
enum class ButtonType {
  STANDARD,
  ALTERNATIVE
}

/**
 * Foreground chosen by type; ModusButton only uses it when the style is SECONDARY. STANDARD takes
 * the primary foreground and ALTERNATIVE the secondary foreground from whichever scheme darkTheme
 * selects.
 */
internal fun ButtonType.iconColor(enabled: Boolean, darkTheme: Boolean) = if(darkTheme) {
  when (this) {
    ButtonType.STANDARD -> darkColors.components.button.elements.primaryForeground
    ButtonType.ALTERNATIVE -> darkColors.components.button.elements.secondaryForeground
  }
} else {
  when (this) {
    ButtonType.STANDARD -> lightColors.components.button.elements.primaryForeground
    ButtonType.ALTERNATIVE -> lightColors.components.button.elements.secondaryForeground
  }
}.run {
  // A disabled button keeps the color's RGB but takes the alpha of palette.grey5, so every type
  // dims by the same amount.
  if (enabled) {
    this
  } else {
    copy(alpha = palette.grey5.alpha)
  }
}

/**
 * Options for the color and outline of the button.
 * - [PRIMARY]: Default. Use buttons in the flow of the main user journey.
 * - [HIGHLIGHT]: Use to draw attention, such as on a changed background.
 * - [SECONDARY]: No background, has a hollow foreground.
 * - [CALL_TO_ACTION]: Highlight a specific action.
 * - [DESTRUCTIVE]: Negative, i.e. delete. Alerts about buttons with permission changes.
 * - [SUCCESS]: Positive, i.e. add. Use to highlight a positive change.
 * - [IMPORTANT]: Warning, i.e. discard. Notifies about a change or action with major consequences.
 */
enum class ButtonStyle {
  PRIMARY,
  SECONDARY,
  HIGHLIGHT,
  CALL_TO_ACTION,
  SUCCESS,
  DESTRUCTIVE,
  IMPORTANT
}

/**
 * Foreground for each of the seven styles, with one branch set per theme; it is the content color
 * for every style except SECONDARY.
 */
internal fun ButtonStyle.elements(enabled: Boolean, darkTheme: Boolean) = if (darkTheme) {
  when (this) {
    ButtonStyle.PRIMARY -> darkColors.components.button.elements.primaryForeground
    ButtonStyle.SECONDARY -> darkColors.components.button.elements.secondaryForeground
    ButtonStyle.HIGHLIGHT -> darkColors.components.button.elements.highlightForeground
    ButtonStyle.CALL_TO_ACTION -> darkColors.components.button.elements.callToActionForeground
    ButtonStyle.SUCCESS -> darkColors.components.button.elements.successForeground
    ButtonStyle.DESTRUCTIVE -> darkColors.components.button.elements.destructiveForeground
    ButtonStyle.IMPORTANT -> darkColors.components.button.elements.importantForeground
  }
} else {
  when (this) {
    ButtonStyle.PRIMARY -> lightColors.components.button.elements.primaryForeground
    ButtonStyle.SECONDARY -> lightColors.components.button.elements.secondaryForeground
    ButtonStyle.HIGHLIGHT -> lightColors.components.button.elements.highlightForeground
    ButtonStyle.CALL_TO_ACTION -> lightColors.components.button.elements.callToActionForeground
    ButtonStyle.SUCCESS -> lightColors.components.button.elements.successForeground
    ButtonStyle.DESTRUCTIVE -> lightColors.components.button.elements.destructiveForeground
    ButtonStyle.IMPORTANT -> lightColors.components.button.elements.importantForeground
  }
}.run {
  // Uses the same grey5 alpha as iconColor, so the disabled foreground fades the same way
  // whichever function chose it.
  if (enabled) {
    this
  } else {
    copy(alpha = palette.grey5.alpha)
  }
}

/**
 * SECONDARY is transparent in both themes, which gives the hollow look; its outline comes only
 * from border.
 */
internal fun ButtonStyle.background(enabled: Boolean, darkTheme: Boolean) = if (darkTheme) {
  when (this) {
    ButtonStyle.SECONDARY -> Color.Transparent
    ButtonStyle.PRIMARY -> darkColors.components.button.background.primaryDefault
    ButtonStyle.HIGHLIGHT -> darkColors.components.button.background.highlightDefault
    ButtonStyle.CALL_TO_ACTION -> darkColors.components.button.background.callToActionDefault
    ButtonStyle.SUCCESS -> darkColors.components.button.background.successDefault
    ButtonStyle.DESTRUCTIVE -> darkColors.components.button.background.destructiveDefault
    ButtonStyle.IMPORTANT -> darkColors.components.button.background.importantDefault
  }
} else {
  when (this) {
    ButtonStyle.SECONDARY -> Color.Transparent
    ButtonStyle.PRIMARY -> lightColors.components.button.background.primaryDefault
    ButtonStyle.HIGHLIGHT -> lightColors.components.button.background.highlightDefault
    ButtonStyle.CALL_TO_ACTION -> lightColors.components.button.background.callToActionDefault
    ButtonStyle.SUCCESS -> lightColors.components.button.background.successDefault
    ButtonStyle.DESTRUCTIVE -> lightColors.components.button.background.destructiveDefault
    ButtonStyle.IMPORTANT -> lightColors.components.button.background.importantDefault
  }
}.run {
  if (enabled) {
    this
  } else {
    // Disabled backgrounds take grey1's alpha rather than grey5's, so the background and the
    // foreground can fade by different amounts.
    copy(alpha = palette.grey1.alpha)
  }
}

/**
 * Gives every style a border color, including the filled ones; for SECONDARY it is the only
 * visible outline.
 */
internal fun ButtonStyle.border(enabled: Boolean, darkTheme: Boolean) = if (darkTheme) {
  when (this) {
    ButtonStyle.SECONDARY -> darkColors.components.button.border.secondaryDefault
    ButtonStyle.PRIMARY -> darkColors.components.button.border.primaryDefault
    ButtonStyle.HIGHLIGHT -> darkColors.components.button.border.highlightDefault
    ButtonStyle.CALL_TO_ACTION -> darkColors.components.button.border.callToActionDefault
    ButtonStyle.SUCCESS -> darkColors.components.button.border.successDefault
    ButtonStyle.DESTRUCTIVE -> darkColors.components.button.border.destructiveDefault
    ButtonStyle.IMPORTANT -> darkColors.components.button.border.importantDefault
  }
} else {
  when (this) {
    ButtonStyle.SECONDARY -> lightColors.components.button.border.secondaryDefault
    ButtonStyle.PRIMARY -> lightColors.components.button.border.primaryDefault
    ButtonStyle.HIGHLIGHT -> lightColors.components.button.border.highlightDefault
    ButtonStyle.CALL_TO_ACTION -> lightColors.components.button.border.callToActionDefault
    ButtonStyle.SUCCESS -> lightColors.components.button.border.successDefault
    ButtonStyle.DESTRUCTIVE -> lightColors.components.button.border.destructiveDefault
    ButtonStyle.IMPORTANT -> lightColors.components.button.border.importantDefault
  }
}.run {
  if (enabled) {
    this
  } else {
    // Disabled borders use grey2's alpha, a third level next to the foreground and background
    // ones.
    copy(alpha = palette.grey2.alpha)
  }
}

/**
 * Modus Button.
 *
 * @param modifier modifier to apply.
 * @param size button size.
 * @param type button type.
 * @param style button style.
 * @param enabled boolean value.
 * @param darkTheme boolean value.
 * @param onClick callback.
 * @param content composable content.
 */
@Composable
fun ModusButton(
  modifier: Modifier = Modifier,
  size: ButtonSize = ButtonSize.DEFAULT,
  type: ButtonType = ButtonType.STANDARD,
  style: ButtonStyle = ButtonStyle.PRIMARY,
  enabled: Boolean = true,
  darkTheme: Boolean = ModusTheme.colors == darkColors,
  onClick: () -> Unit,
  content: @Composable (color: Color, textStyle: TextStyle) -> Unit
) {
  // The caller's modifier goes on this Row, not on the Button, and the Row fixes the height from
  // size and centres the Button vertically.
  Row(modifier = modifier.height(size.height), verticalAlignment = Alignment.CenterVertically) {
    // The colors are recomputed on each recomposition from enabled and darkTheme.
    val border = style.border(enabled, darkTheme)
    // Type matters only for SECONDARY. For example, SECONDARY, ALTERNATIVE, disabled, light theme
    // gives lightColors' secondary foreground with grey5's alpha. Any other style uses its own
    // foreground and ignores type.
    val elements = if (style == ButtonStyle.SECONDARY) {
      type.iconColor(enabled, darkTheme)
    } else {
      style.elements(enabled, darkTheme)
    }
    // Uses the Material (not Material3) Button, given only contentColor and backgroundColor from
    // ButtonDefaults.buttonColors, with a medium theme shape.
    Button(
      onClick = onClick,
      enabled = enabled,
      contentPadding = size.padding,
      shape = MaterialTheme.shapes.medium,
      border = if (border != null) {
        // The stroke width is one constant from ButtonDimensions, the same for both sizes.
        BorderStroke(ButtonDimensions.defaultBorderWidth, border)
      } else {
        null
      },
      colors = ButtonDefaults.buttonColors(
        contentColor = elements,
        backgroundColor = style.background(enabled, darkTheme)
      )
    ) {
      // Content receives the same foreground given to the Button plus ModusTypography.subtitle1;
      // the text overload tints its icons with this color and styles its label with this text
      // style.
      content(elements, ModusTypography.subtitle1)
    }
  }
}

/**
 * Modus Button.
 *
 * @param text String value.
 * @param modifier modifier to apply.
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
  leftImageResource: ImageResource? = null,
  rightImageResource: ImageResource? = null,
  size: ButtonSize = ButtonSize.DEFAULT,
  type: ButtonType = ButtonType.STANDARD,
  style: ButtonStyle = ButtonStyle.PRIMARY,
  enabled: Boolean = true,
  darkTheme: Boolean = ModusTheme.colors == darkModusColorPalette,
  textContextDescription: String = text,
  onClick: () -> Unit
) {
  // Hands all styling straight to the slot overload and adds only the label and icon layout inside
  // the button.
  ModusButton(
    modifier = modifier,
    size = size,
    type = type,
    style = style,
    enabled = enabled,
    darkTheme = darkTheme,
    onClick = onClick
  ) { iconColor, textStyle ->
    if (leftImageResource != null) {
      // The icon has a null content description, so assistive services read only the label's
      // description.
      Icon(
        painterResource(leftImageResource),
        null,
        modifier = Modifier.size(size.iconSize),
        tint = iconColor
      )

      // The gap appears only when there is text, so a left icon with an empty string shows the
      // icon with no gap after it.
      if (text.isNotEmpty()) {
        Spacer(modifier = Modifier.width(ButtonDimensions.buttonElementsPadding))
      }
    }

    // Only the text style is provided here; the Text sets no color, so it takes the content color
    // that the Button provides.
    ProvideTextStyle(value = textStyle) {
      // The label is kept to one line and cut with an ellipsis, so a long label cannot grow the
      // fixed-height button.
      Text(
        text = text,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        modifier = Modifier.semantics {
          // Replaces the spoken description, which defaults to text; a caller can pass a full
          // phrase when the visible label is shortened.
          contentDescription = textContextDescription
        },
      )
    }

    if (rightImageResource != null) {
      // Unlike the left side, this gap is added even when the text is empty, so a right icon
      // always sits one buttonElementsPadding after the Text.
      Spacer(modifier = Modifier.width(ButtonDimensions.buttonElementsPadding))
      Icon(
        painterResource(rightImageResource),
        null,
        modifier = Modifier.size(size.iconSize),
        tint = iconColor
      )
    }
  }
}

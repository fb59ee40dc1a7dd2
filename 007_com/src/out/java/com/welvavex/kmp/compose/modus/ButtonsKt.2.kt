/*
 * Private composable helpers that forward their arguments to the Modus button, radio button and
 * checkbox composables, plus small helpers that read a pressed state, draw an icon, lay out a
 * stacked button's content or flip a checkbox value. Most are one-line calls that pass parameters
 * through positionally, in the order they were declared. They keep no state of their own and do
 * not call each other, so they can be called in any order.
 */
@file:Suppress("ktlint", "detekt", "FunctionNaming")

package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import com.welvavex.kmp.compose.theme.ModusTheme
import dev.icerock.moko.resources.ImageResource

// Restart and content lambdas of the button composables: each restart lambda
// re-invokes its composable with the same arguments.
@Composable
private fun ModusFloatingActionButtonLambda13(
    modifier: Modifier,
    size: ButtonSize,
    style: FloatingActionButtonStyle,
    enabled: Boolean,
    darkTheme: Boolean,
    onClick: () -> Unit,
    content: @Composable RowScope.(Color) -> Unit,
) {
    // Arguments are passed by position, and enabled and darkTheme are both Boolean, so if the
    // target's parameter order changes, a swap here would still compile but silently misroute
    // values.
    ModusFloatingActionButton(modifier, size, style, enabled, darkTheme, onClick, content)
}
@Composable
private fun ModusFloatingActionButtonLambda14(
    text: String,
    modifier: Modifier,
    leftIcon: ImageVector?,
    rightIcon: ImageVector?,
    size: ButtonSize,
    style: FloatingActionButtonStyle,
    enabled: Boolean,
    darkTheme: Boolean,
    leftImageContentDescription: String?,
    rightImageContentDescription: String?,
    onClick: () -> Unit,
) {
    // Both content descriptions are nullable Strings, so if they were swapped in this positional
    // call, the left and right labels would be exchanged with no compile error.
    ModusFloatingActionButton(text, modifier, leftIcon, rightIcon, size, style, enabled, darkTheme, leftImageContentDescription, rightImageContentDescription, onClick)
}
@Composable
private fun ModusFloatingActionButtonLambda15(
    text: String,
    modifier: Modifier,
    leftImageResource: ImageResource?,
    rightImageResource: ImageResource?,
    size: ButtonSize,
    style: FloatingActionButtonStyle,
    enabled: Boolean,
    darkTheme: Boolean,
    leftImageContentDescription: String?,
    rightImageContentDescription: String?,
    onClick: () -> Unit,
) {
    // The ImageResource parameter types of the left and right icons select the resource-based
    // overload rather than the ImageVector one.
    ModusFloatingActionButton(text, modifier, leftImageResource, rightImageResource, size, style, enabled, darkTheme, leftImageContentDescription, rightImageContentDescription, onClick)
}
@Composable
private fun ModusFloatingActionToggleableIconButtonLambda18(icon: ImageVector, imageResource: ImageResource, size: ButtonSize, buttonTintColor: Color) {
    // The content description is fixed to null here, so this toggle icon carries no accessibility
    // label, and its size comes from the ButtonSize's iconSize.
    ImageIcon(icon, imageResource, size.iconSize, buttonTintColor, null)
}
@Composable
private fun ModusFloatingActionToggleableIconButtonLambda19(
    icon: ImageVector?,
    modifier: Modifier,
    imageResource: ImageResource?,
    size: ButtonSize,
    style: FloatingActionButtonStyle,
    enabled: Boolean,
    onOffState: Boolean,
    darkTheme: Boolean,
    onClick: (Boolean) -> Unit,
) {
    // onOffState is forwarded as given, and onClick takes a Boolean, which is handed on unchanged
    // to the toggleable button.
    ModusFloatingActionToggleableIconButton(icon, modifier, imageResource, size, style, enabled, onOffState, darkTheme, onClick)
}
/**
 * Returns the pressed flag's value at the moment of the call; it does not store it, so each call
 * sees the current state.
 */
private fun ModusFloatingActionIconButtonLambda21(isPressed: State<Boolean>,) = isPressed.value
@Composable
private fun ModusFloatingActionIconButtonLambda22(
    icon: ImageVector,
    imageResource: ImageResource?,
    size: ButtonSize,
    tintColor: Color,
    contentDescription: String?,
) {
    // Unlike the toggle icon helper, this one passes the caller's contentDescription through, so
    // the icon can be labelled.
    ImageIcon(icon, imageResource, size.iconSize, tintColor, contentDescription)
}
@Composable
private fun ModusFloatingActionIconButtonLambda23(
    icon: ImageVector?,
    modifier: Modifier,
    imageResource: ImageResource?,
    size: ButtonSize,
    style: FloatingActionButtonStyle,
    enabled: Boolean,
    darkTheme: Boolean,
    contentDescription: String?,
    onClick: () -> Unit,
) {
    // Both icon and imageResource are nullable and are forwarded together, leaving the choice
    // between them to the callee.
    ModusFloatingActionIconButton(icon, modifier, imageResource, size, style, enabled, darkTheme, contentDescription, onClick)
}
@Composable
private fun ModusQuickActionButtonLambda27(
    text: String,
    imageResource: ImageResource,
    testTag: String,
    isCompactScreen: Boolean,
    onClick: () -> Unit,
) {
    // testTag is passed straight through to the quick action button.
    ModusQuickActionButton(text, imageResource, testTag, isCompactScreen, onClick)
}
/**
 * Same read as the floating icon button's pressed helper: it returns the current value of the
 * State.
 */
private fun ModusQuickFloatingActionIconButtonLambda29(isPressed: State<Boolean>,) = isPressed.value
@Composable
private fun ModusQuickFloatingActionIconButtonLambda30(
    icon: ImageVector,
    imageResource: ImageResource?,
    size: ActionButtonType,
    tintColor: Color,
    contentDescription: String?,
    contentModifier: Modifier,
) {
    // The icon size comes from ActionButtonType rather than ButtonSize, and contentModifier is
    // applied to the icon only.
    ImageIcon(icon, imageResource, size.iconSize, tintColor, contentDescription, contentModifier)
}
@Composable
private fun ModusQuickFloatingActionIconButtonLambda31(
    icon: ImageVector?,
    modifier: Modifier,
    imageResource: ImageResource?,
    size: ActionButtonType,
    enabled: Boolean,
    contentDescription: String?,
    contentModifier: Modifier,
    onClick: () -> Unit,
) {
    // There is no darkTheme or style parameter here, and contentModifier is kept separate from the
    // outer modifier.
    ModusQuickFloatingActionIconButton(icon, modifier, imageResource, size, enabled, contentDescription, contentModifier, onClick)
}
@Composable
private fun ImageIconLambda32(
    icon: ImageVector,
    imageResource: ImageResource?,
    iconSize: Dp,
    tintColor: Color,
    contentDescription: String?,
    contentModifier: Modifier,
) {
    // iconSize arrives as a ready Dp value, so no size enum is consulted.
    ImageIcon(icon, imageResource, iconSize, tintColor, contentDescription, contentModifier)
}
/**
 * Reads the State's value each time it is called, so the result follows the latest press.
 */
private fun ModusStackedButtonLambda34(isPressed: State<Boolean>): Boolean {
    return isPressed.value
}
@Composable
private fun RowScope.ModusStackedButtonLambda37(
    icon: ImageVector,
    tintColor: Color,
    text: String,
) {
    // The Column stacks the icon above the label, and both are centred horizontally.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // The content description is the fixed text "Icon", whatever the button's label.
        Icon(
            imageVector = icon,
            contentDescription = "Icon",
            modifier = Modifier
                .size(ButtonDimensions.stackedButtonIconSize),
            tint = tintColor,
        )
        // The gap between icon and label comes from ButtonDimensions, so changing that value moves
        // every stacked button's label.
        Spacer(modifier = Modifier.height(ButtonDimensions.stackedButtonElementsPadding))
        // Text inside this block uses ModusTheme's button1 typography as its default style.
        ProvideTextStyle(ModusTheme.typography.button1) {
            // With maxLines = 1 and Ellipsis, a label too wide for the button is cut short and
            // ends in an ellipsis instead of wrapping.
            Text(
                text = text,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}
@Composable
private fun ModusStackedButtonLambda38(
    text: String,
    icon: ImageVector,
    style: StackedButtonStyle,
    enabled: Boolean,
    darkTheme: Boolean,
    onClick: () -> Unit,
) {
    // All six arguments are forwarded in declaration order.
    ModusStackedButton(text, icon, style, enabled, darkTheme, onClick)
}
@Composable
private fun ModusRadioButtonLambda39(
    modifier: Modifier,
    size: RadioButtonSize,
    enabled: Boolean,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // selected and onClick are forwarded unchanged; this helper does not toggle anything itself.
    ModusRadioButton(modifier, size, enabled, selected, onClick)
}
@Composable
private fun ModusRadioButtonLambda41(
    modifier: Modifier,
    size: RadioButtonSize,
    enabled: Boolean,
    darkTheme: Boolean,
    showRadioIcon: Boolean,
    text: String?,
    maxLines: Int,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // The nullable text and maxLines are passed through, so how a null label is handled is decided
    // by ModusRadioButton.
    ModusRadioButton(modifier, size, enabled, darkTheme, showRadioIcon, text, maxLines, selected, onClick)
}
@Composable
private fun ModusMultiLineRadioButtonLambda44(
    modifier: Modifier,
    enabled: Boolean,
    line1: String,
    line2: String,
    boldLine1: Boolean,
    maxLines: Int,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // line1 and line2 are both Strings, so their positional order must match the callee's exactly.
    ModusMultiLineRadioButton(modifier, enabled, line1, line2, boldLine1, maxLines, selected, onClick)
}
/**
 * The incoming value it is ignored, and the callback receives the negation of checked: for
 * example, checked = true calls onCheckedChange(false), whatever the control reported.
 */
private fun ModusCheckboxLambda47(onCheckedChange: (Boolean) -> Unit, checked: Boolean, it: Boolean,) {
    onCheckedChange.invoke(!checked)
}
@Composable
private fun ModusCheckboxLambda50(
    modifier: Modifier,
    size: CheckboxSize,
    enabled: Boolean,
    darkTheme: Boolean,
    text: String?,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    testTag: String?,
) {
    // testTag is nullable and is forwarded as is, along with the checked state and its change
    // callback.
    ModusCheckbox(modifier, size, enabled, darkTheme, text, checked, onCheckedChange, testTag)
}

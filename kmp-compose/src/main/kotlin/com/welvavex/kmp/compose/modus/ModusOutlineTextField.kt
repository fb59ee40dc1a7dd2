/*
 * Wraps the Material outlined text field in two overloads, one over a plain String and one over a
 * TextFieldValue. Both forward every argument unchanged and add only a colour set, built by
 * modusOutlineTextFieldColors from isWarning && !isError, so an error always wins over a warning.
 * The error look comes from Material's isError switching to the error slots, which all use
 * errorIndicatorColor. The warning look comes from swapping the normal slots to
 * localDraftBadgeBorder. maxLines defaults to 1 when singleLine is set and to Int.MAX_VALUE
 * otherwise.
 */
package com.welvavex.kmp.compose.modus

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.theme.errorIndicatorColor
import com.welvavex.kmp.compose.theme.localDraftBadgeBorder

/**
 * Modus outlined text field: a Material outlined field in the Modus colours. [isError] draws the
 * outline (and supporting text) in the error red; [isWarning], when there is no error, in the
 * warning amber.
 */
@Composable
fun ModusOutlineTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    style: TextStyle = ModusTheme.typography.body1,
    label: @Composable (() -> Unit)? = null,
    placeholder: @Composable (() -> Unit)? = null,
    leadingIcon: @Composable (() -> Unit)? = null,
    trailingIcon: @Composable (() -> Unit)? = null,
    supportingText: @Composable (() -> Unit)? = null,
    isError: Boolean = false,
    isWarning: Boolean = false,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    singleLine: Boolean = false,
    maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE,
) {
    // The warning flag is folded here: isWarning true with isError false turns on the
    // localDraftBadgeBorder slots. isWarning true with isError true passes false, and Material
    // then draws the outline, label and supporting text from the error slots instead.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        enabled = enabled,
        readOnly = readOnly,
        textStyle = style,
        label = label,
        placeholder = placeholder,
        leadingIcon = leadingIcon,
        trailingIcon = trailingIcon,
        supportingText = supportingText,
        isError = isError,
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = singleLine,
        maxLines = maxLines,
        colors = modusOutlineTextFieldColors(isWarning && !isError),
    )
}

/**
 * The same field over a [TextFieldValue], for callers that keep the selection.
 */
@Composable
fun ModusOutlineTextField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    style: TextStyle = ModusTheme.typography.body1,
    label: @Composable (() -> Unit)? = null,
    placeholder: @Composable (() -> Unit)? = null,
    leadingIcon: @Composable (() -> Unit)? = null,
    trailingIcon: @Composable (() -> Unit)? = null,
    supportingText: @Composable (() -> Unit)? = null,
    isError: Boolean = false,
    isWarning: Boolean = false,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    singleLine: Boolean = false,
    maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE,
) {
    // Identical to the String overload apart from the value type, so the caller keeps control of
    // cursor and selection; any argument or colour change made to one overload has to be repeated
    // in the other.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        enabled = enabled,
        readOnly = readOnly,
        textStyle = style,
        label = label,
        placeholder = placeholder,
        leadingIcon = leadingIcon,
        trailingIcon = trailingIcon,
        supportingText = supportingText,
        isError = isError,
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = singleLine,
        maxLines = maxLines,
        colors = modusOutlineTextFieldColors(isWarning && !isError),
    )
}

@Composable
private fun modusOutlineTextFieldColors(warning: Boolean): TextFieldColors {
    // The resting and disabled borders both derive from this value, so a disabled warning field
    // shows localDraftBadgeBorder at 40% alpha rather than a faded outline.
    val outline = if (warning) localDraftBadgeBorder else ModusTheme.colors.outline
    // Shared by the focused border and the focused label, so focusing a warning field keeps the
    // warning colour instead of switching to primary.
    val focused = if (warning) localDraftBadgeBorder else ModusTheme.colors.primary
    // Containers are surface in every state, so error and warning change only borders, labels,
    // supporting text, cursor and trailing icon, never the field's background; disabled text is
    // onSurface at 40% alpha.
    return OutlinedTextFieldDefaults.colors(
        focusedTextColor = ModusTheme.colors.onSurface,
        unfocusedTextColor = ModusTheme.colors.onSurface,
        disabledTextColor = ModusTheme.colors.onSurface.copy(alpha = 0.4f),
        errorTextColor = ModusTheme.colors.onSurface,
        focusedContainerColor = ModusTheme.colors.surface,
        unfocusedContainerColor = ModusTheme.colors.surface,
        disabledContainerColor = ModusTheme.colors.surface,
        errorContainerColor = ModusTheme.colors.surface,
        cursorColor = ModusTheme.colors.primary,
        errorCursorColor = errorIndicatorColor,
        focusedBorderColor = focused,
        unfocusedBorderColor = outline,
        disabledBorderColor = outline.copy(alpha = 0.4f),
        errorBorderColor = errorIndicatorColor,
        focusedLabelColor = focused,
        unfocusedLabelColor = ModusTheme.colors.onSurfaceVariant,
        errorLabelColor = errorIndicatorColor,
        focusedPlaceholderColor = ModusTheme.colors.onSurfaceVariant,
        unfocusedPlaceholderColor = ModusTheme.colors.onSurfaceVariant,
        focusedSupportingTextColor = if (warning) localDraftBadgeBorder else ModusTheme.colors.onSurfaceVariant,
        unfocusedSupportingTextColor = if (warning) localDraftBadgeBorder else ModusTheme.colors.onSurfaceVariant,
        errorSupportingTextColor = errorIndicatorColor,
        focusedTrailingIconColor = ModusTheme.colors.onSurface,
        unfocusedTrailingIconColor = ModusTheme.colors.onSurface,
        errorTrailingIconColor = errorIndicatorColor,
        focusedLeadingIconColor = ModusTheme.colors.onSurface,
        unfocusedLeadingIconColor = ModusTheme.colors.onSurface,
    )
}

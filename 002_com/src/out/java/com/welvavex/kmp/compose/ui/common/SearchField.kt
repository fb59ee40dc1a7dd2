/*
 * Provides a single-line search input as a composable with two overloads: one driven by a plain
 * String and one driven by a TextFieldValue, which adds a barcode scan button and a callback for
 * the Done key. Each overload draws either an outlined or a filled Material text field, chosen by
 * isOutlinedTextField, with a search icon, a placeholder hint and a clear button. The caller owns
 * the text: the current value comes in as a parameter, and every edit or clear goes back out
 * through onSearchTextChange. One remembered MutableInteractionSource is shared by
 * AddOnScreenKeyboardSupportClick and the field, and both also receive the onScreenKeyboardEnabled
 * flag.
 */
package com.welvavex.kmp.compose.ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Icon
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.AddOnScreenKeyboardSupportClick
import com.welvavex.kmp.compose.addOnScreenKeyboardSupport
import com.welvavex.kmp.compose.isDesktop
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.onScreenKeyboardEnabled
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.compose.painterResource

/**
 * Hoisted String search field: it shows exactly the searchText passed in, so typing and clearing
 * only show up on screen if the caller stores the new value and recomposes with it. In the
 * outlined style, isEnabled and hasRoundedCorners take effect, and a disabled field gets a
 * translucent surfaceContainerLowest background. The filled style passes no enabled flag, always
 * uses RectangleShape, and always uses backgroundColor.
 */
@Composable
fun SearchField(modifier: Modifier = Modifier.fillMaxWidth(),
                isOutlinedTextField: Boolean = false,
                searchHint: String = text(SharedRes.strings.search),
                onSearchTextChange: (String) -> Unit,
                searchText: String,
                backgroundColor: Color = ModusTheme.colors.surface,
                focusedIndicatorColor: Color = ModusTheme.colors.primary.copy(alpha = ContentAlpha.high),
                unfocusedIndicatorColor: Color = ModusTheme.colors.onSurface.copy(alpha = 0.42f),
                trailingButtonContentDescription: String? = "Search Text Clear Button",
                isEnabled: Boolean = true,
                hasRoundedCorners: Boolean = false) {
    // Nullable when no software keyboard controller is available, which is why onDone calls hide
    // with a safe call.
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // The field is composed with this same remembered instance, so it keeps one interaction stream
    // across recompositions, and AddOnScreenKeyboardSupportClick receives that stream.
    val interactionSource = remember { MutableInteractionSource() }
    val isOnScreenKeyboardEnabled = onScreenKeyboardEnabled.current
    // Runs on every recomposition before either branch, so the on-screen keyboard hook is attached
    // in both the outlined and the filled style.
    AddOnScreenKeyboardSupportClick(interactionSource, isOnScreenKeyboardEnabled)
    // Only this branch passes enabled and chooses a rounded 4.dp shape. The else branch ignores
    // isEnabled and hasRoundedCorners.
    if (isOutlinedTextField) {
        OutlinedTextField(
            value = searchText,
            onValueChange = onSearchTextChange,
            modifier = modifier.addOnScreenKeyboardSupport(isOnScreenKeyboardEnabled),
            enabled = isEnabled,
            textStyle = ModusTheme.typography.body1.copy(color = ModusTheme.colors.onSurface),
            placeholder = {
                Text(
                    text = searchHint,
                    color = ModusTheme.colors.modusUnselectedTint
                )
            },
            leadingIcon = {
                Icon(Icons.Default.Search, contentDescription = null)
            },
            trailingIcon = {
                if (searchText.isNotEmpty()) {
                    // The clear button exists only while searchText is non-empty. With an empty
                    // field, the trailing slot stays blank. In this outlined style the icon uses
                    // the onSurface tint.
                    ImageButton(Icons.Default.Close, tint = ModusTheme.colors.onSurface, contentDescription = trailingButtonContentDescription) {
                        // Clearing goes through the caller's callback rather than any local state,
                        // so the caller must store the empty string for the field to empty.
                        onSearchTextChange("")
                    }
                }
            },
            keyboardOptions = KeyboardOptions.Default.copy(
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(
                onDone = {
                    focusManager.clearFocus()
                    keyboardController?.hide()
                }
            ),
            singleLine = true,
            interactionSource = interactionSource,
            shape = if (hasRoundedCorners) RoundedCornerShape(4.dp) else RectangleShape,
            colors = TextFieldDefaults.outlinedTextFieldColors(
                backgroundColor = if (isEnabled) backgroundColor else ModusTheme.colors.surfaceContainerLowest.copy(0.4f),
                focusedBorderColor = focusedIndicatorColor,
                unfocusedBorderColor = unfocusedIndicatorColor
            )
        )
    } else {
        // Filled variant: the indicator colors drive the bottom line, not a border. Pressing Done
        // only clears focus and hides the keyboard, the same as the outlined branch.
        TextField(
            value = searchText,
            onValueChange = onSearchTextChange,
            modifier = modifier.addOnScreenKeyboardSupport(isOnScreenKeyboardEnabled),
            textStyle = ModusTheme.typography.body1.copy(color = ModusTheme.colors.onSurface),
            placeholder = {
                Text(
                    text = searchHint,
                    color = ModusTheme.colors.modusUnselectedTint
                )
            },
            leadingIcon = {
                Icon(Icons.Default.Search, contentDescription = null)
            },
            trailingIcon = {
                if (searchText.isNotEmpty()) {
                    // Same clear behaviour as the outlined branch, but tinted with
                    // modusUnselectedTint to match the placeholder.
                    ImageButton(Icons.Default.Close, tint = ModusTheme.colors.modusUnselectedTint, contentDescription = trailingButtonContentDescription) {
                        onSearchTextChange("")
                    }
                }
            },
            keyboardOptions = KeyboardOptions.Default.copy(
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(
                onDone = {
                    focusManager.clearFocus()
                    keyboardController?.hide()
                }
            ),
            singleLine = true,
            interactionSource = interactionSource,
            shape = RectangleShape,
            colors = TextFieldDefaults.textFieldColors(
                backgroundColor = backgroundColor,
                focusedIndicatorColor = focusedIndicatorColor,
                unfocusedIndicatorColor = unfocusedIndicatorColor
            )
        )
    }
}

/**
 * TextFieldValue overload: the caller's state carries the selection and composition as well as the
 * text, so cursor position survives recomposition. The trailing slot picks its content in order.
 * Non-empty text shows clear. Otherwise, the outlined style on a non-desktop platform shows the
 * barcode icon. Otherwise, the slot is empty. onClickBarcodeScan and onImeActionDone are only
 * wired into the outlined branch.
 */
@Composable
fun SearchField(modifier: Modifier = Modifier.fillMaxWidth(),
                isOutlinedTextField: Boolean = false,
                searchHint: String = text(SharedRes.strings.search),
                onSearchTextChange: (TextFieldValue) -> Unit,
                onClickBarcodeScan: () -> Unit,
                searchText: TextFieldValue,
                backgroundColor: Color = ModusTheme.colors.surface,
                focusedIndicatorColor: Color = ModusTheme.colors.primary.copy(alpha = ContentAlpha.high),
                unfocusedIndicatorColor: Color = ModusTheme.colors.onSurface.copy(alpha = 0.42f),
                trailingButtonContentDescription: String? = "Search Text Clear Button",
                isEnabled: Boolean = true,
                hasRoundedCorners: Boolean = false,
                onImeActionDone: () -> Unit = {}) {
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // Remembered once per composition of this call, so the clickable handling and the field keep
    // observing the same source.
    val interactionSource = remember { MutableInteractionSource() }
    val isOnScreenKeyboardEnabled = onScreenKeyboardEnabled.current
    AddOnScreenKeyboardSupportClick(interactionSource, isOnScreenKeyboardEnabled)
    if (isOutlinedTextField) {
        OutlinedTextField(
            value = searchText,
            onValueChange = onSearchTextChange,
            modifier = modifier.addOnScreenKeyboardSupport(isOnScreenKeyboardEnabled),
            enabled = isEnabled,
            textStyle = ModusTheme.typography.body1.copy(color = ModusTheme.colors.onSurface),
            placeholder = {
                Text(
                    text = searchHint,
                    color = ModusTheme.colors.modusUnselectedTint
                )
            },
            leadingIcon = {
                Icon(Icons.Default.Search, contentDescription = null)
            },
            trailingIcon = {
                if (searchText.text.isNotEmpty()) {
                    // The empty check reads searchText.text, because TextFieldValue is compared by
                    // its text here, not by selection.
                    ImageButton(Icons.Default.Close, tint = ModusTheme.colors.onSurface, contentDescription = trailingButtonContentDescription) {
                        // A fresh TextFieldValue("") also resets the selection to the start, so
                        // the cursor lands at position 0 after clearing.
                        onSearchTextChange(TextFieldValue(""))
                    }
                } else  if (!isDesktop()) {
                    // Reached only when the text is empty and isDesktop() is false, so on desktop
                    // an empty outlined field has no trailing content. The box is 45.dp with 8.dp
                    // of padding on each side, which leaves 45 - 2 × 8 = 29.dp for the icon.
                    // Because clickable comes after padding in the chain, the tappable area is
                    // that inner 29.dp square. Each tap invokes onClickBarcodeScan directly.
                    Icon(painterResource(SharedRes.images.ic_barcode),
                        contentDescription = null,
                        modifier = Modifier.size(45.dp).padding(8.dp).clickable { onClickBarcodeScan() },
                        tint = ModusTheme.colors.onSurface)
                }
            },
            keyboardOptions = KeyboardOptions.Default.copy(
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(
                onDone = {
                    focusManager.clearFocus()
                    keyboardController?.hide()
                    onImeActionDone()
                }
            ),
            singleLine = true,
            interactionSource = interactionSource,
            shape = if (hasRoundedCorners) RoundedCornerShape(4.dp) else RectangleShape,
            colors = TextFieldDefaults.outlinedTextFieldColors(
                backgroundColor = if (isEnabled) backgroundColor else ModusTheme.colors.surfaceContainerLowest.copy(0.4f),
                focusedBorderColor = focusedIndicatorColor,
                unfocusedBorderColor = unfocusedIndicatorColor
            )
        )
    } else {
        // Filled variant of this overload: it has no barcode icon, ignores isEnabled and
        // hasRoundedCorners, and its Done action does not call onImeActionDone. onClickBarcodeScan
        // and onImeActionDone therefore have no effect when isOutlinedTextField is false.
        TextField(
                value = searchText,
                onValueChange = onSearchTextChange,
                modifier = modifier.addOnScreenKeyboardSupport(isOnScreenKeyboardEnabled),
                textStyle = ModusTheme.typography.body1.copy(color = ModusTheme.colors.onSurface),
                placeholder = {
                    Text(
                        text = searchHint,
                        color = ModusTheme.colors.modusUnselectedTint
                    )
                },
                leadingIcon = {
                    Icon(Icons.Default.Search, contentDescription = null)
                },
                trailingIcon = {
                    if (searchText.text.isNotEmpty()) {
                        // Clear is offered only for non-empty text, tinted like the placeholder.
                        ImageButton(Icons.Default.Close, tint = ModusTheme.colors.modusUnselectedTint, contentDescription = trailingButtonContentDescription) {
                            // Resets both the text and the selection through the caller, who must
                            // store the returned value for the field to empty.
                            onSearchTextChange(TextFieldValue(""))
                        }
                    }
                },
                keyboardOptions = KeyboardOptions.Default.copy(
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(
                    onDone = {
                        focusManager.clearFocus()
                        keyboardController?.hide()
                    }
                ),
                singleLine = true,
                interactionSource = interactionSource,
                shape = RectangleShape,
                colors = TextFieldDefaults.textFieldColors(
                        backgroundColor = backgroundColor,
                        focusedIndicatorColor = focusedIndicatorColor,
                        unfocusedIndicatorColor = unfocusedIndicatorColor
                )
        )
    }
}

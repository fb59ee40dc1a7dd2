/*
 * Two overloads of a Material search text field: one holds its text as a plain String, the other
 * as a TextFieldValue, which also carries the selection. Each overload draws either an
 * OutlinedTextField or a filled TextField, chosen by isOutlinedTextField. Both variants show a
 * search icon, show a clear button only while there is text, and on the keyboard's Done action
 * clear focus and hide the soft keyboard. One remembered MutableInteractionSource is handed both
 * to AddOnScreenKeyboardSupportClick and to the field. The field's modifier is also passed through
 * addOnScreenKeyboardSupport with the OnScreenKeyboardEnabled flag.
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
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.AddOnScreenKeyboardSupportClick
import com.welvavex.kmp.compose.addOnScreenKeyboardSupport
import com.welvavex.kmp.compose.isDesktop
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.OnScreenKeyboardEnabled
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.compose.painterResource

/**
 * String overload. The caller owns the text: the field shows searchText, and every edit or clear
 * is only reported through onSearchTextChange. Typed text appears only once the caller passes the
 * new string back in. The default unfocused indicator is onSurface at alpha 0.42, and the default
 * focused indicator is primary at ContentAlpha.high.
 */
@Composable
@Suppress("LongParameterList")
fun SearchField(
    modifier: Modifier = Modifier.fillMaxWidth(),
    isOutlinedTextField: Boolean = false,
    searchHint: String = SharedRes.strings.search.text(),
    onSearchTextChange: (String) -> Unit,
    searchText: String,
    backgroundColor: Color = ModusTheme.colors.surface,
    focusedIndicatorColor: Color = ModusTheme.colors.primary.copy(alpha = ContentAlpha.high),
    unfocusedIndicatorColor: Color = ModusTheme.colors.onSurface.copy(alpha = 0.42f),
    trailingButtonContentDescription: String = "Search Text Clear Button",
    isEnabled: Boolean = true,
    hasRoundedCorners: Boolean = false
) {
    // This can be null, so the Done handler's hide call is skipped when there is no controller.
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // Remembering keeps one instance across recompositions. That way the click hook below and the
    // text field observe the same interactions.
    val interactionSource: MutableInteractionSource = remember { MutableInteractionSource() }
    // The on-screen keyboard flag comes from a composition local, so an ancestor can switch it for
    // a whole subtree.
    val isOnScreenKeyboardEnabled = OnScreenKeyboardEnabled.current

    // This runs on every composition, before the branch. It gets the same interaction source as
    // whichever field is drawn below.
    AddOnScreenKeyboardSupportClick(interactionSource, isOnScreenKeyboardEnabled)

    // Only the outlined branch uses isEnabled and hasRoundedCorners. The filled branch leaves
    // enabled at its default and always uses RectangleShape.
    if (isOutlinedTextField) {
        // When hasRoundedCorners is true the corners use a 4dp radius. When isEnabled is false the
        // background is swapped for a fixed translucent color.
        OutlinedTextField(
            value = searchText,
            onValueChange = onSearchTextChange,
            modifier = modifier.addOnScreenKeyboardSupport(
                isOnScreenKeyboardEnabled,
            ),
            enabled = if (isEnabled) true else false,
            readOnly = false,
            textStyle = ModusTheme.typography.body1.copy(
                color = ModusTheme.colors.onSurface
            ),
            label = null,
            placeholder = {
                Text(
                    text = searchHint,
                    color = ModusTheme.colors.modusUnselectedTint
                )
            },
            leadingIcon = {
                Icon(
                    imageVector = Icons.Default.Search,
                    contentDescription = null
                )
            },
            trailingIcon = {
                if (searchText.isNotEmpty()) {
                    // The clear button exists only while searchText is non-empty. For example,
                    // "ab" shows it and "" removes it, which frees the trailing slot.
                    ImageButton(
                        buttonImage = Icons.Default.Close,
                        tint = ModusTheme.colors.onSurface,
                        contentDescription = trailingButtonContentDescription,
                        onClick = remember(onSearchTextChange) {
                            {
                                // The remember is keyed on the callback, so the clear lambda is
                                // rebuilt only when the caller passes a different callback
                                // instance. Clearing goes through the same callback as typing, so
                                // the caller's state must accept "".
                                onSearchTextChange("")
                            }
                        },
                    )
                }
            },
            isError = false,
            visualTransformation = VisualTransformation.None,
            keyboardOptions = KeyboardOptions
                .Default.copy(imeAction = ImeAction.Done),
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
                backgroundColor = if (isEnabled) {
                    // When enabled, the caller's backgroundColor is used unchanged.
                    backgroundColor
                } else {
                    // When disabled, backgroundColor is ignored and surfaceContainerLowest at
                    // alpha 0.4 is used instead.
                    ModusTheme.colors.surfaceContainerLowest.copy(alpha = 0.4f)
                },
                focusedBorderColor = focusedIndicatorColor,
                unfocusedBorderColor = unfocusedIndicatorColor
            )
        )
    } else {
        // In the filled variant the colors go to textFieldColors as indicator colors rather than
        // border colors. The clear icon is tinted with modusUnselectedTint instead of onSurface.
        TextField(
            value = searchText,
            onValueChange = onSearchTextChange,
            modifier = modifier.addOnScreenKeyboardSupport(
                isOnScreenKeyboardEnabled,
            ),
            readOnly = false,
            textStyle = ModusTheme.typography.body1.copy(
                color = ModusTheme.colors.onSurface
            ),
            placeholder = {
                Text(
                    text = searchHint,
                    color = ModusTheme.colors.modusUnselectedTint
                )
            },
            leadingIcon = {
                Icon(
                    imageVector = Icons.Default.Search,
                    contentDescription = null
                )
            },
            trailingIcon = {
                if (searchText.isNotEmpty()) {
                    // This follows the same visibility rule as the outlined clear button; only the
                    // tint differs.
                    ImageButton(
                        buttonImage = Icons.Default.Close,
                        tint = ModusTheme.colors.modusUnselectedTint,
                        contentDescription = trailingButtonContentDescription,
                        onClick = remember(onSearchTextChange) {
                            {
                                // The caller receives "" and decides whether to clear the text.
                                onSearchTextChange("")
                            }
                        },
                    )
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
                unfocusedIndicatorColor = unfocusedIndicatorColor,
            ),
        )
    }
}

/**
 * TextFieldValue overload. The caller keeps the cursor position and selection along with the text.
 * It adds a barcode scan callback and an optional Done callback. Both extras take effect only in
 * the outlined branch.
 */
@Composable
@Suppress("LongParameterList", "CyclomaticComplexMethod", "LongMethod")
fun SearchField(
    modifier: Modifier = Modifier.fillMaxWidth(),
    isOutlinedTextField: Boolean = false,
    searchHint: String = SharedRes.strings.search.text(),
    onSearchTextChange: (TextFieldValue) -> Unit,
    onClickBarcodeScan: () -> Unit,
    searchText: TextFieldValue,
    backgroundColor: Color = ModusTheme.colors.surface,
    focusedIndicatorColor: Color = ModusTheme.colors.primary.copy(alpha = ContentAlpha.high),
    unfocusedIndicatorColor: Color = ModusTheme.colors.onSurface.copy(alpha = 0.42f),
    trailingButtonContentDescription: String = "Search Text Clear Button",
    isEnabled: Boolean = true,
    hasRoundedCorners: Boolean = false,
    onImeActionDone: () -> Unit = {}
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // This is remembered for the same reason as in the String overload: the click hook and the
    // field must share one instance.
    val interactionSource: MutableInteractionSource = remember { MutableInteractionSource() }
    val isOnScreenKeyboardEnabled = OnScreenKeyboardEnabled.current

    // The hook and the field share one interaction source here too.
    AddOnScreenKeyboardSupportClick(interactionSource, isOnScreenKeyboardEnabled)
    // Only this outlined branch shows the barcode icon, calls onImeActionDone, and uses isEnabled
    // and hasRoundedCorners.
    if (isOutlinedTextField) {
        OutlinedTextField(
            value = searchText,
            onValueChange = onSearchTextChange,
            modifier = modifier.addOnScreenKeyboardSupport(
                isOnScreenKeyboardEnabled,
            ),
            enabled = isEnabled,
            readOnly = false,
            textStyle = ModusTheme.typography.body1.copy(
                color = ModusTheme.colors.onSurface
            ),
            label = null,
            placeholder = {
                Text(
                    text = searchHint,
                    color = ModusTheme.colors.modusUnselectedTint
                )
            },
            leadingIcon = {
                Icon(
                    imageVector = Icons.Default.Search,
                    contentDescription = null
                )
            },
            trailingIcon = {
                if (searchText.text.isNotEmpty()) {
                    // Only searchText.text is checked, so a value with an empty text and any
                    // selection still counts as empty.
                    ImageButton(
                        buttonImage = Icons.Default.Close,
                        tint = ModusTheme.colors.onSurface,
                        contentDescription = trailingButtonContentDescription,
                        onClick = remember(onSearchTextChange) {
                            {
                                // TextFieldValue("") resets the text and puts the selection at
                                // position 0.
                                onSearchTextChange(TextFieldValue(""))
                            }
                        },
                    )
                } else if (!isDesktop()) {
                    // The barcode icon takes the trailing slot only when the text is empty and
                    // isDesktop() is false. Size is applied before padding, so the clickable area
                    // is 45dp square and the image is drawn inside 45 - 2 × 8 = 29dp.
                    Icon(
                        painter = painterResource(SharedRes.images.ic_barcode),
                        contentDescription = null,
                        tint = ModusTheme.colors.onSurface,
                        modifier = Modifier
                            .size(45.dp)
                            .padding(8.dp)
                            .clickable(
                                onClick = remember(onClickBarcodeScan) {
                                    {
                                        // The wrapper is remembered against onClickBarcodeScan, so
                                        // clickable gets a new lambda only when the caller's
                                        // callback changes.
                                        onClickBarcodeScan()
                                    }
                                }
                            )
                    )
                }
            },
            isError = false,
            visualTransformation = VisualTransformation.None,
            keyboardOptions = KeyboardOptions
                .Default.copy(imeAction = ImeAction.Done),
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
                backgroundColor = if (isEnabled) {
                    // The caller's color is used only while the field is enabled.
                    backgroundColor
                } else {
                    // This is the same disabled background as in the String overload.
                    ModusTheme.colors.surfaceContainerLowest.copy(alpha = 0.4f)
                },
                focusedBorderColor = focusedIndicatorColor,
                unfocusedBorderColor = unfocusedIndicatorColor
            )
        )
    } else {
        // The filled variant has no barcode icon. Its Done handler only clears focus and hides the
        // keyboard, so onImeActionDone is never called from this branch.
        TextField(
            value = searchText,
            onValueChange = onSearchTextChange,
            modifier = modifier.addOnScreenKeyboardSupport(
                isOnScreenKeyboardEnabled,
            ),
            readOnly = false,
            textStyle = ModusTheme.typography.body1.copy(
                color = ModusTheme.colors.onSurface
            ),
            placeholder = {
                Text(
                    text = searchHint,
                    color = ModusTheme.colors.modusUnselectedTint
                )
            },
            leadingIcon = {
                Icon(
                    imageVector = Icons.Default.Search,
                    contentDescription = null
                )
            },
            trailingIcon = {
                if (searchText.text.isNotEmpty()) {
                    // The clear button is shown for non-empty text, tinted with
                    // modusUnselectedTint.
                    ImageButton(
                        buttonImage = Icons.Default.Close,
                        tint = ModusTheme.colors.modusUnselectedTint,
                        contentDescription = trailingButtonContentDescription,
                        onClick = remember(onSearchTextChange) {
                            {
                                // Clearing sends a fresh empty TextFieldValue, so any previous
                                // selection is dropped as well.
                                onSearchTextChange(TextFieldValue(""))
                            }
                        },
                    )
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
                unfocusedIndicatorColor = unfocusedIndicatorColor,
            ),
        )
    }
}

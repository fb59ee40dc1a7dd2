/*
 * Renders a searchable list of stock items, each with a numeric input field, and sends edits to a
 * TypeViewStockItemListViewModel that Koin creates with the original items and both callbacks.
 * Typed text is filtered by a regex before it reaches the view model's validate, and the current
 * text is sent again through onFocusLost when a field loses focus. The view model's errors map,
 * keyed by material id, marks fields as errors, and its snackbarMessage drives an error snackbar.
 * A second snackbar warns when any item is disabled, and the save button is switched off once when
 * the list first appears.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.stockitems

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.deviceType
import com.welvavex.kmp.compose.DeviceType
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusOutlineTextField
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.LocalSnackbarProvider
import com.welvavex.kmp.compose.ui.common.SearchField
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import moe.tlaster.precompose.koin.koinViewModel

import org.koin.core.parameter.parametersOf

import unnamed.PLATFORM_NAME
import unnamed.PlatformName

// Displays the list of stock items with an editable value for each of them.
@Composable
fun TypeViewStockItemListComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
) {
    // Remembered once and attached to every row's text field, so all rows share this one
    // requester.
    val focusRequester = remember { FocusRequester() } // Focus requester for handling focus
    // Accepts digits with an optional dot and optional fraction digits, or an empty string: "12",
    // "12." and "12.5" match, while ".5", "1.2.3" and "-1" do not.
    val digitsOnly = remember {
        Regex("^\\d+(\\.\\d*)?$|^$")
    } // Regex pattern to validate the value entered in the text field
    // Rebuilt from attributeUiState on every recomposition; the search and the empty-list check
    // below read from it.
    val displayItem = attributeUiState.createTypeViewStockItemsDisplayItem()
    // A null item list becomes an empty list, so the screen then shows the no-materials message.
    val originalDisplayItems = displayItem.stockItems ?: emptyList()

    // The parameters go to Koin in this order: original items, onUiEvent, onValueChanged.
    val viewModel = koinViewModel<TypeViewStockItemListViewModel>(
        parameters = {
            parametersOf(
                originalDisplayItems,
                onUiEvent,
                onValueChanged
            )
        }
    )

    // Both snackbar effects below use this provider.
    val snackBarDelegate = LocalSnackbarProvider.current

    // True only on a phone running iOS; it selects a text keyboard instead of the decimal one.
    val isIphone = deviceType() == DeviceType.PHONE && PLATFORM_NAME == PlatformName.IOS

    // The IME bottom inset is read in pixels and divided by density to get dp, e.g. 900 px at
    // density 3 gives 300 dp.
    val ime = WindowInsets.ime // Get IME insets
    val imeBottomPadding =
        (ime.getBottom(LocalDensity.current) / LocalDensity.current.density).dp // Convert to dp
    val defaultPadding = 75.dp // Static padding at the bottom
    // Uses the larger of the keyboard height and 75 dp, so the snackbar stays above an open
    // keyboard: 300 dp while the keyboard is shown, 75 dp when it is hidden.
    val bottomPadding = if (imeBottomPadding > defaultPadding) {
        imeBottomPadding
    } else {
        defaultPadding
    }
    // Restarts whenever the message value changes, and a null message shows nothing; the bottom
    // padding is the value from the composition that launched the effect.
    LaunchedEffect(key1 = viewModel.snackbarMessage.value) {
        // The dismiss callback is set before the snackbar is shown, so dismissing this error
        // notifies the view model.
        viewModel.snackbarMessage.value?.let { message ->
            snackBarDelegate.onSnackbarDismiss = {
                viewModel.onSnackbarDismiss()
            }
            snackBarDelegate.showSnackbar(
                message = message,
                snackbarType = SnackbarType.ERROR,
                modifier = Modifier.padding(
                    start = 16.dp,
                    end = 16.dp,
                    bottom = bottomPadding,
                )
            )
        }
    }
    // The key is true, false or null, so the effect runs on first composition and again whenever
    // the presence of disabled items changes; the warning is shown only when an item is disabled.
    LaunchedEffect(key1 = displayItem.stockItems?.any { !it.isEnabled }) {
        // Checks the condition again, because the effect also runs when the key turns false or
        // null.
        if (displayItem.stockItems?.any { !it.isEnabled } == true) {
            snackBarDelegate.showSnackbar(
                message = text(SharedRes.strings.material_not_splittable_warning),
                snackbarType = SnackbarType.INFO,
                modifier = Modifier.padding(
                    start = 16.dp,
                    end = 16.dp,
                    bottom = bottomPadding,
                )
            )
        }
    }
    // Search state lives inside this column, so it is remembered alongside the list it filters.
    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        var searchText by remember { mutableStateOf("") }
        // Remembered without keys, so it is built from the items of the first composition only;
        // after that it changes only through the search callback below.
        val filteredDropdownItems = remember {
            // this is a compose state-aware mutable list of original items at first
            originalDisplayItems.toMutableStateList()
        }
        // Every keystroke rebuilds the filtered list from originalDisplayItems.
        SearchField(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 8.dp),
            isEnabled = true,
            searchHint = text(SharedRes.strings.search),
            onSearchTextChange = { newTextFieldValue: String ->
                searchText = newTextFieldValue
                if (searchText.isBlank()) {
                    // when the text is empty, the dropdown keeps displaying the list of original
                    // items
                    filteredDropdownItems.clear()
                    // Whitespace-only text counts as blank, so it also restores the full list.
                    filteredDropdownItems.addAll(originalDisplayItems)
                } else {
                    // when the text is not empty, we filter the list of dropdown item by
                    // their text in the lowered cases
                    filteredDropdownItems.clear()
                    // Matching is a case-insensitive substring test on both trimmed strings, so "
                    // Steel " matches "Stainless steel". Items with a null materialName never
                    // match.
                    filteredDropdownItems.addAll(originalDisplayItems.filter { stockItem ->
                        stockItem.materialName?.lowercase()?.trim()?.contains(
                            searchText.lowercase().trim()
                        ) == true
                    })
                }
            },
            searchText = searchText
        )

        // Also true when there are no items at all, not only when the search matches nothing.
        if (filteredDropdownItems.isEmpty()) {
            NoMaterialFound()
        } else {
            // Items without a materialSid are skipped. A missing error entry for an id counts as
            // no error.
            filteredDropdownItems.forEach { stockItem ->
                stockItem.materialSid?.let { id ->
                    val isError = viewModel.errors.value[id] ?: false
                    // Keying by material id keeps each row's remembered field text with its item
                    // when filtering adds, removes or reorders rows.
                    key(id) {
                        // Intrinsic minimum height lets the row fit its tallest child, either the
                        // two text lines or the input field.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp, vertical = 8.dp)
                                .height(IntrinsicSize.Min),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Takes all width left after the 90 dp input field, so long names wrap
                            // instead of pushing the field away.
                            Column(
                                modifier = Modifier.weight(1f),
                                verticalArrangement = Arrangement.Center
                            ) {
                                // Material Name
                                ModusText(
                                    text = stockItem.materialName ?: "",
                                    style = ModusTheme.typography.h5,
                                    color = ModusTheme.colors.onSurface,
                                    modifier = Modifier
                                        .weight(1f)
                                        .alpha(if (stockItem.isEnabled) 1.0f else 0.5f)
                                        .kmpTestTag("Material Name")
                                )
                                // Stock On Hand
                                ModusText(
                                    text = text(
                                        SharedRes.strings.in_stock,
                                        stockItem.stockOnHand ?: ""
                                    ),
                                    style = ModusTheme.typography.body2,
                                    color = ModusTheme.colors.onSurface,
                                    modifier = Modifier.weight(1f)
                                        .alpha(if (stockItem.isEnabled) 1.0f else 0.5f)
                                        .kmpTestTag("In Stock")
                                )
                            }
                            // Value Input Field
                            val textFieldValue =
                                remember {
                                    // Set from stockItem.value only when the row enters
                                    // composition under its key, with null shown as empty. A row
                                    // that is filtered out and shown again starts over from
                                    // stockItem.value, and later changes to stockItem.value do not
                                    // reach a field that is already shown.
                                    mutableStateOf(
                                        TextFieldValue(
                                            text = stockItem.value?.toString() ?: ""
                                        )
                                    )
                                } // Remember the modified value for each item
                            // The Box lets the disabled overlay below be drawn on top of the
                            // field.
                            Box {
                                // Only input that passes the regex changes the field, so pressing
                                // "a" after "1" leaves the field at "1".
                                ModusOutlineTextField(
                                    value = textFieldValue.value,
                                    onValueChange = { newTextFieldValue ->
                                        // Allow only decimal numbers and empty strings in the
                                        // textField
                                        if (newTextFieldValue.text.isEmpty() || digitsOnly.matches(
                                                newTextFieldValue.text
                                            )
                                        ) {
                                            // Rejected edits skip both the state update and
                                            // validation, so the view model only ever receives
                                            // text that matches the pattern.
                                            textFieldValue.value = newTextFieldValue
                                            // validate gets the raw string, which may be empty or
                                            // end in a dot, such as "3.".
                                            viewModel.validate(
                                                stockItem,
                                                newTextFieldValue.text
                                            )
                                        }
                                    },
                                    modifier = Modifier
                                        .width(90.dp)
                                        .height(TextFieldDefaults.MinHeight)
                                        .kmpTestTag("stockItemValue")
                                        .focusRequester(focusRequester)
                                        .onFocusChanged { focusState ->
                                            if (!focusState.hasFocus) {
                                                // Notify the view model when the user moves
                                                // away from the textfield
                                                viewModel.onFocusLost(
                                                    stockItem,
                                                    textFieldValue.value.text
                                                )
                                            }
                                        },
                                    enabled = stockItem.isEnabled,
                                    isError = isError,
                                    keyboardOptions = KeyboardOptions(
                                        keyboardType = if (isIphone) {
                                            // Chosen when isIphone is true.
                                            KeyboardType.Text
                                        } else {
                                            // Used on every other device and platform.
                                            KeyboardType.Decimal
                                        },
                                        imeAction = ImeAction.Done
                                    ),
                                    maxLines = 1,
                                )
                                // Disabled items get a box with the outline colour drawn over the
                                // field, sized to match its 90 dp width and minimum height.
                                if (!stockItem.isEnabled) {
                                    // Its 4 dp rounded corners are drawn with the outline colour
                                    // over the field.
                                    Box(
                                        modifier = Modifier
                                            .height(TextFieldDefaults.MinHeight)
                                            .width(90.dp)
                                            .background(
                                                color = ModusTheme.colors.outline,
                                                shape = RoundedCornerShape(
                                                    size = 4.dp,
                                                ),
                                            ),
                                    )
                                }
                            }
                        }
                        // Inside the key block, so each divider follows its row's id.
                        HorizontalDivider(
                            modifier = Modifier.background(color = ModusTheme.colors.outline)
                        )
                    }
                }
            }
        }
    }
    // The Unit key makes this run once when the composable enters composition; later
    // recompositions do not send the event again.
    LaunchedEffect(Unit) {
        onUiEvent.invoke(AttributeEditorUiEvent.EnableSaveButtonEvent(enable = false))
    }
}

/**
 * Fills the space below the search field and centres the no-materials message in it.
 */
@Composable
private fun NoMaterialFound() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(
            text = text(SharedRes.strings.no_materials_found),
            color = ModusTheme.colors.onSurface,
            style = ModusTheme.typography.body2
        )
    }
}

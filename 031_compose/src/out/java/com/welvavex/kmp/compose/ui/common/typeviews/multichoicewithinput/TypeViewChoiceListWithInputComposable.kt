/*
 * Renders an editable list of choice entries that each carry an input value, plus a modal bottom
 * sheet for browsing and adding entries. The composable builds a display item from the attribute
 * state on every recomposition. It wraps each change to the entries in a ValueChangedEvent keyed
 * by the attribute column name and passes it to onValueChanged. The sheet is composed only while
 * the local addSheetVisible flag is true, and both dismiss and save hide it in a coroutine before
 * clearing that flag. The helpers at the end build an in-stock description for storeroom stock
 * entries and check entered quantities against each entry's STOCK value.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multichoicewithinput

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.welvavex.data.repository.attributedefinition.attributeType.ChoiceWithInput
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.LocalSnackbarProvider
import com.welvavex.kmp.compose.ui.common.typeviews.FieldErrorText
import com.welvavex.kmp.compose.ui.common.typeviews.Instructions
import com.welvavex.kmp.compose.ui.common.typeviews.codedvalues.ChoiceListViewWithTextInput
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

@Composable
fun TypeViewChoiceListWithInputComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
) {
    // Rebuilt on every recomposition; because it is a key of the remembered lambdas below, those
    // lambdas are recreated whenever it differs from the previous value.
    val displayItem: TypeViewChoiceWithInputDisplayItem = createChoiceWithInputDisplayItem(attributeUiState)
    val focusRequester: FocusRequester = remember { FocusRequester() }

    var addSheetVisible by remember { mutableStateOf(false) }
    val addSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()

    // Read-only views never show the error background or error text, even when the item flags an
    // error.
    val errorState = displayItem.showError && !displayItem.isReadOnlyView
    val snackBarDelegate = LocalSnackbarProvider.current
    val color =  if (errorState) ModusTheme.colors.errorContainer else Color.Unspecified

    // Remembered so the list sees the same callback across recompositions until onValueChanged or
    // the display item changes.
    val onEntriesChanged = remember(onValueChanged, displayItem) {
        { newEntries: List<ChoiceWithInput> ->
            onValueChanged(AttributeEditorUiEvent.ValueChangedEvent(displayItem.attributeColumnName, newEntries)) }
    }

    // In read-only views the request is ignored, so the sheet cannot be opened there.
    val showAddSheet = remember(displayItem) {
        { if (!displayItem.isReadOnlyView) addSheetVisible = true }
    }

    // List-level validation messages always show as ERROR snackbars; onSheetSnackbar below lets
    // the sheet choose the type.
    val onSnackbarError = remember(snackBarDelegate) {
        { msg: String ->
            snackBarDelegate.showSnackbar(
                message = msg,
                type = SnackbarType.ERROR,
                animationEnabled = true,
                modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 75.dp)
            )
        }
    }

    val onDescription = remember(displayItem) {
        { multipleChoiceEntry: ChoiceWithInput -> getDescription(multipleChoiceEntry, displayItem) }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(color = color)
            .padding(horizontal = 16.dp)
            .focusRequester(focusRequester = focusRequester)
            .kmpTestTag("typeViewMultiChoiceWithInputContainer"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Instructions(displayItem.instructions, "typeViewMultiChoiceWithInputInstructions")

        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {

            // The seventh argument is true only for an editable create view; validateStockEntry is
            // passed in as the per-entry quantity check.
            ChoiceListViewWithTextInput(
                displayItem.label,
                focusRequester,
                displayItem,
                displayItem.selectedEntries,
                onEntriesChanged,
                showAddSheet,
                !displayItem.isReadOnlyView && displayItem.isCreate,
                displayItem.isReadOnlyView,
                displayItem.isCreate,
                ::validateStockEntry,
                onSnackbarError,
                onDescription
            )
        }

        FieldErrorText(displayItem.errorText, "typeViewMultiChoiceWithInputFieldErrorText", errorState)
    }

    // ── Bottom sheet for browsing / adding items ──
    if (addSheetVisible) {
        // hide() suspends until the sheet animation finishes; the flag is cleared only if the
        // sheet really ended hidden, so an interrupted hide leaves the sheet composed.
        val onDismiss: () -> Unit = remember(scope, addSheetState) {
            { scope.launch { addSheetState.hide() }.invokeOnCompletion {
                if (!addSheetState.isVisible) addSheetVisible = false
            } }
        }
        val onSheetSave: (List<ChoiceWithInput>) -> Unit = remember(onValueChanged, displayItem, scope, addSheetState) {
            { newEntries: List<ChoiceWithInput> ->
                val merged = newEntries.distinctBy { it.id }
                onValueChanged(
                    AttributeEditorUiEvent.ValueChangedEvent(displayItem.attributeColumnName, merged),
                )
                scope.launch { addSheetState.hide() }.invokeOnCompletion {
                    if (!addSheetState.isVisible) addSheetVisible = false
                }
            }
        }
        val onSheetSnackbar = remember(snackBarDelegate) {
            { msg: String, type: SnackbarType ->
                snackBarDelegate.showSnackbar(
                    message = msg,
                    type = type,
                    animationEnabled = true,
                    modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 75.dp),
                )
            }
        }
        ChoiceWithInputAddBottomSheet(
            sheetState = addSheetState,
            displayItem = displayItem,
            onDismiss = onDismiss,
            onSave = onSheetSave,
            onSnackbar = onSheetSnackbar,
        )
    }
}

/**
 * Returns a description only for editable views of the material_storeroom_stock column whose entry
 * has a non-empty values map containing STOCK. Otherwise it returns null.
 */
private fun getDescription(
    multiChoiceWithInputEntry: ChoiceWithInput,
    displayItem: TypeViewChoiceWithInputDisplayItem
): String? {
    if (!displayItem.isReadOnlyView && displayItem.attributeColumnName == "material_storeroom_stock") {
        val valuesMap = multiChoiceWithInputEntry.valuesMap
        if (valuesMap != null && valuesMap.isNotEmpty()) {
            val stock = valuesMap["STOCK"]
            // An input that is not a Number counts as zero used; with STOCK 10 and input 3 the
            // description shows 7.0.
            val quantityUsed = (multiChoiceWithInputEntry.input as? Number)?.toDouble() ?: 0.0
            // A STOCK primitive that is not numeric is read as 0.0, but a description is still
            // produced because stock is non-null.
            val originalStockOnHand = stock?.jsonPrimitive?.doubleOrNull ?: 0.0
            val currentStockOnHand = originalStockOnHand - quantityUsed
            // Only entries that carry a stock value get a description
            stock?.let { return SharedRes.strings.in_stock.text(currentStockOnHand) }
        }
    }
    return null
}

fun parseStockFromValuesMap(valuesMap: Map<String, JsonElement>?): Double {
    // Tries double, then long, then int; a null map, a missing key or a non-numeric value all
    // yield 0.0.
    return valuesMap?.get("STOCK")?.jsonPrimitive?.let {
        it.doubleOrNull ?: it.longOrNull?.toDouble() ?: it.intOrNull?.toDouble()
    } ?: 0.0
}

/**
 * Returns an error message, or null when the text is acceptable.
 */
fun validateStockEntry(item: ChoiceWithInput, textValue: String, allowNegativeStock: Boolean): String? {
    // Value is empty
    if (textValue.isEmpty()) {
        // An empty field counts as no error.
        return null
    }

    val inputQuantity = textValue.toDoubleOrNull()
    // Entered quantity is zero
    if (inputQuantity == 0.0) {
        return SharedRes.strings.storeroom_zero_quantity.text()
    }

    // Rejection check
    val currentStockOnHand = parseStockFromValuesMap(item.valuesMap)
    // Text that does not parse is rejected like an excess quantity unless negative stock is
    // allowed. With STOCK 5, "6" is rejected, while with allowNegativeStock it passes.
    if (!allowNegativeStock && (inputQuantity == null || inputQuantity > currentStockOnHand)) {
        return SharedRes.strings.exceeds_storeroom_quantity.text()
    }
    return null
}

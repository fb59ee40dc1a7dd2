/*
 * Shows a bottom sheet where the user types a value next to each dropdown choice of a display
 * item, then hands the filled choices back through onAdd. The dropdown items are first turned into
 * ChoiceWithInput rows, and each row carries over any input already saved for the same id in
 * selectedEntries. A search query narrows which rows are shown. Each row keeps its typed text in
 * remembered state and copies the converted value into tempValues and any validation error into
 * errorMap, keyed by row id. Those two maps decide whether Add is enabled and what the Add click
 * collects. textToValue does the text-to-value conversion.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.multichoicewithinput

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.attributedefinition.attributeType.ChoiceWithInput
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.DeviceType
import com.welvavex.kmp.compose.deviceType
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusOutlineTextField
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.SearchField
import com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist.AllowNegativeStock
import com.welvavex.kmp.compose.ui.utils.DragHandleButtonConfig
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import unnamed.PLATFORM_NAME
import unnamed.PlatformName

/**
 * onClose is called from both the back arrow and the sheet's cancel; onAdd receives only a
 * non-empty list; onShowMessage receives every validation error as an ERROR snackbar and does
 * nothing by default.
 */
@Composable
fun ChoiceWithInputAddBottomSheet(
    sheetState: SheetState,
    displayItem: TypeViewChoiceWithInputDisplayItem,
    onClose: () -> Unit,
    onAdd: (List<ChoiceWithInput>) -> Unit,
    onShowMessage: (String, SnackbarType) -> Unit = { _, _ -> }
) {
    var searchText by remember { mutableStateOf("") }
    // The pattern accepts digits, optionally followed by a dot and more digits, or the empty
    // string: "12", "12." and "12.5" pass, while "-3", ".5" and "1,5" fail.
    val digitsRegex = remember { Regex("^\\d+(\\.\\d*)?$|^$") }

    // Map dropdownItems to ChoiceWithInput
    val items = displayItem.dropdownItems?.map { dropdownItem ->
        val selected = displayItem.selectedEntries.find { it.id == dropdownItem.value }
        // The list is rebuilt on every recomposition rather than remembered, and a row's input
        // comes from the selected entry whose id equals the dropdown value, or is null when there
        // is none.
        ChoiceWithInput(
            id = dropdownItem.value,
            displayName = dropdownItem.displayValue,
            input = selected?.input,
            valuesMap = dropdownItem.values_json?.getValuesMap()
        )
    }

    // Filtered items by search
    val filteredItems: List<ChoiceWithInput>? = remember(searchText, items) {
        // A blank or whitespace-only query returns the full list, and a null list stays null;
        // otherwise the match is case-insensitive, and a null displayName is treated as "" so it
        // never matches a non-blank query.
        if (searchText.isBlank()) items else items?.filter { item ->
            val name = item.displayName?.lowercase() ?: ""
            // The query is trimmed only here, so " Bolt " becomes "bolt" and matches "Hex Bolt
            // M8".
            name.contains(searchText.lowercase().trim())
        }
    }

    // Temporary entered values
    val tempValues = remember { mutableStateMapOf<Any, Any?>() }
    // Validation errors map
    val errorMap = remember { mutableStateMapOf<Any, String?>() }

    // Whether negative stock is allowed
    val negativeAllowed = AllowNegativeStock.current

    // True only for an iOS phone, which later switches the input keyboard from Number to Text.
    val isIphone = deviceType() == DeviceType.PHONE &&
            PLATFORM_NAME == PlatformName.IOS

    // Runs on first composition and again whenever a different SheetState is passed in; a visible
    // sheet is expanded to its full height.
    LaunchedEffect(sheetState) {
        if (sheetState.isVisible) {
            sheetState.expand()
        }
    }

    // isShow is fixed to true, so the caller decides whether the sheet exists by composing it or
    // not.
    ResponsiveBottomSheetDialog(
        isShow = true,
        sheetState = sheetState,
        title = "${SharedRes.strings.add.text()} ${displayItem.label}",
        tag = "multiChoiceWithInputAddSheet",
        dragHandleButtonConfig = DragHandleButtonConfig(
            null,
            null,
            leftButtonIcon = SharedRes.images.arrow_back,
            leftButtonAction = { onClose() }
        ),
        onCancel = { onClose() }
    ) {
        // Read inside the sheet content so the keyboard Done action below can hide the keyboard
        // and drop focus.
        val keyboardController = LocalSoftwareKeyboardController.current
        val focusManager = LocalFocusManager.current
        Column(
            modifier = Modifier.fillMaxWidth().background(ModusTheme.colors.surface),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Search
            SearchField(
                modifier = Modifier.fillMaxWidth().padding(
                    horizontal = 20.dp,
                    vertical = 16.dp
                ),
                widthFull = true,
                hint = SharedRes.strings.search.text(),
                onValueChange = { searchText = it },
                searchValue = searchText,
                singleLine = true
            )

            // List
            if (filteredItems != null && filteredItems.isEmpty()) {
                // The empty message appears only for a non-null list that the filter has emptied;
                // a null dropdownItems takes the other branch, which shows no rows.
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    ModusText(
                        text = SharedRes.strings.no_materials_found.text(),
                        style = ModusTheme.typography.body2,
                        color = ModusTheme.colors.onSurface
                    )
                }
            } else {
                // weight(1f) gives the list the leftover height so the Add row stays below it, and
                // every row is composed at once because this is a scrolling Column, not a lazy
                // list.
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier.weight(1f).verticalScroll(rememberScrollState())
                ) {
                    // A null id becomes "", so all rows without an id share one entry in
                    // tempValues and errorMap.
                    filteredItems?.forEach { item ->
                        // Input text for this row, keyed by item id
                        val rowId = item.id ?: ""
                        // Keyed by rowId, so when filtering moves rows the state is rebuilt for
                        // the row now at this position. tempValues takes precedence over
                        // item.input when seeding it.
                        var inputText by remember(rowId) {
                            mutableStateOf(
                                tempValues[rowId]?.toString()
                                    ?: (item.input?.toString() ?: "")
                            )
                        }
                        // The error comes from errorMap and is not recalculated here, so it stays
                        // shown until the next accepted edit of this row.
                        val hasError = errorMap[rowId] != null
                        Row(
                            modifier = Modifier.fillMaxWidth()
                                .padding(horizontal = 16.dp, vertical = 8.dp)
                                .heightIn(min = 56.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column(
                                modifier = Modifier.weight(1f).padding(end = 16.dp),
                                verticalArrangement = Arrangement.Center,
                                horizontalAlignment = Alignment.Start
                            ) {
                                ModusText(
                                    text = item.displayName ?: "",
                                    style = ModusTheme.typography.h5,
                                    color = ModusTheme.colors.onSurface
                                )

                                // Remaining stock subtext for storeroom materials
                                val isPart =
                                    displayItem.attributeColumnName == "material_storeroom_stock" &&
                                            item.valuesMap != null
                                // The stock line is shown only when the column is
                                // "material_storeroom_stock" and the row has a valuesMap, which
                                // makes the !! on the next line safe to reach.
                                if (isPart) {
                                    val stockAvailable =
                                        parseStockFromValuesMap(item.valuesMap!!)
                                    // A non-null temp value that is not a Number, such as a
                                    // string-field entry, yields null and so counts as 0.0.
                                    // Clearing the field stores null, so the display falls back to
                                    // the earlier saved input.
                                    val enteredValue = when {
                                        tempValues[rowId] != null -> (tempValues[rowId] as? Number)?.toDouble()
                                        item.input != null -> (item.input as? Number)?.toDouble()
                                        else -> 0.0
                                    }
                                    // For example, stock 10 and typed "3" store 3L, which converts
                                    // to 3.0, so the line shows 7.0.
                                    val available = stockAvailable - (enteredValue ?: 0.0)
                                    ModusText(
                                        text = SharedRes.strings.in_stock.text(available),
                                        style = ModusTheme.typography.body2,
                                        color = ModusTheme.colors.onSurfaceVariant
                                    )
                                }
                                // The hint appears only when SPLITTABLE is a JSON primitive whose
                                // content is exactly "false"; a missing key or any other value
                                // shows nothing.
                                val splittableFalse =
                                    item.valuesMap?.get("SPLITTABLE")?.jsonPrimitive?.contentOrNull == "false"
                                if (splittableFalse) {
                                    Row(
                                        modifier = Modifier.padding(top = 4.dp),
                                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        Icon(
                                            painter = painterResource(SharedRes.images.info_outline),
                                            contentDescription = null,
                                            modifier = Modifier.size(16.dp),
                                            tint = ModusTheme.colors.primary
                                        )
                                        ModusText(
                                            text = SharedRes.strings.only_supports_single_cost_assignment.text(),
                                            style = ModusTheme.typography.body2,
                                            color = ModusTheme.colors.onSurfaceVariant
                                        )
                                    }
                                }
                            }
                            // Input field using outline style
                            val keyboardOptions = KeyboardOptions(
                                keyboardType = when {
                                    // A string field always gets the text keyboard; otherwise an
                                    // iOS phone gets text and every other device gets the number
                                    // keyboard.
                                    displayItem.inputFieldTypeIsString -> KeyboardType.Text
                                    isIphone -> KeyboardType.Text
                                    else -> KeyboardType.Number
                                },
                                imeAction = ImeAction.Done
                            )
                            // Done hides the software keyboard and clears focus, which ends
                            // editing without moving to another row.
                            val keyboardActions = KeyboardActions(onDone = {
                                keyboardController?.hide()
                                focusManager.clearFocus()
                            })

                            // An edit that fails both checks is dropped without a message, so the
                            // field keeps its previous text. The digit check also applies when the
                            // field type is string.
                            ModusOutlineTextField(
                                value = inputText,
                                onValueChange = { newValue ->
                                    if (newValue.isEmpty() || newValue.matches(digitsRegex)) {
                                        // convert to storable value and update backing map
                                        val storable = textToValue(newValue, displayItem)
                                        // Empty text stores null rather than removing the key, and
                                        // a null value counts as not entered for both the Add
                                        // button and the Add click.
                                        tempValues[rowId] = storable
                                        // reflect the typed text in the input
                                        inputText = newValue
                                        // The error is recalculated on every accepted edit, so
                                        // fixing the text clears it, and each new error also
                                        // raises a snackbar.
                                        val error =
                                            validateStockEntry(
                                                item,
                                                newValue,
                                                negativeAllowed
                                            )
                                        errorMap[rowId] = error
                                        if (error != null) onShowMessage(
                                            error,
                                            SnackbarType.ERROR
                                        )
                                    }
                                },
                                modifier = Modifier.width(90.dp).heightIn(min = 50.dp),
                                isError = hasError,
                                keyboardOptions = keyboardOptions,
                                keyboardActions = keyboardActions,
                                singleLine = true
                            )
                        }
                    }
                }
            }

            // Add button
            Row(
                modifier = Modifier.fillMaxWidth().background(ModusTheme.colors.surface)
                    .padding(16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Add needs at least one non-null entered value and no stored error in any row,
                // including rows the search currently hides. For example, one valid row plus one
                // row with an error keeps Add disabled.
                val isAddEnabled = tempValues.values.any { it != null } &&
                        errorMap.values.all { it == null }

                ModusButton(
                    label = SharedRes.strings.add.text(),
                    testTagAndIdentifier = Modifier.fillMaxWidth()
                        .kmpTestTag("multiChoiceWithInputAddSheetAddButton"),
                    null,
                    buttonStyle = ButtonStyle.PRIMARY,
                    enabled = isAddEnabled,
                    onClick = {
                        val newlySelected: List<ChoiceWithInput> =
                            items?.mapNotNull { item ->
                                // prefer user-entered input if present; otherwise preserve existing, or null
                                val entered = tempValues[item.id]
                                // All rows are collected, including those the search now hides.
                                // A fresh entry wins over an earlier input, and untouched
                                // rows are dropped.
                                when {
                                    // A row whose entry was later cleared has a null temp value,
                                    // so it falls through to its earlier input or is dropped.
                                    entered != null -> item.copy(input = entered)
                                    item.input != null ->
                                        item   // keep previously added input
                                    else -> null            // unselected & untouched -> exclude
                                }
                            } ?: emptyList()

                        if (newlySelected.isNotEmpty()) {
                            // The sheet does not close itself after adding; closing is left to the
                            // onAdd caller or to onClose.
                            onAdd(newlySelected)
                        }
                    }
                )
            }
        }
    }
}

// Converts entered text to the stored input: raw text for string fields (null when empty), otherwise a Long, or a Double for a decimal such as "12.5" (null when blank).
private fun textToValue(
    text: String,
    displayItem: TypeViewChoiceWithInputDisplayItem
): Any? = if (displayItem.inputFieldTypeIsString) text.takeIf { it.isNotEmpty() }
else text.trim().takeIf { it.isNotBlank() }?.let { it.toLongOrNull() ?: it.toDoubleOrNull() }

/*
 * Renders the input for one coded-value custom field and reports edits back to the caller. The
 * entry composable takes the display item from the attribute's custom field item and draws nothing
 * when there is none. Otherwise it shows plain text when the field is read-only, or a control
 * chosen by the item's UX type. The single-choice dropdown writes through
 * codedUiState.onValueSelected. The checkbox and radio groups keep a local remembered selection,
 * seeded from codedUiState.value, and emit a ValueChangedEvent keyed by the option's column name.
 * The choice-list composables work out their selected rows from the display item on every
 * recomposition, match values by their string form, and pass lists of values to onValueSelected.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.attributedefinition.CustomFieldDropdownItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

/**
 * UI composable for rendering coded value fields.
 */
@Composable
public fun TypeViewCodedValueComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
) = with(attributeUiState.customFieldItem) {
    // A field without a coded-values display item renders nothing: the early return leaves the
    // whole with block, so no state is remembered and no effect is launched for it.
    val displayItem = codedValuesDisplayItem ?: return@with
    with(attributeUiState.rowScope) {
        val label = customField.name
        // One requester per field, shared by every control below, so clicking any checkbox or
        // radio option requests focus on the same target; remember keeps it stable across
        // recompositions.
        val focusRequester = remember { FocusRequester() }

        // Get translated display text for read-only mode
        var translatedDisplayText by remember { mutableStateOf<String?>(null) }
        // Keyed on the current value, so the text is fetched again each time the value changes;
        // until the first run completes the state is null.
        LaunchedEffect(attributeUiState.value) {
            translatedDisplayText = attributeUiState.getDisplayText?.invoke("")?.toString()
        }

        if (attributeUiState.isReadOnly) {
            // Display as text only when read-only (for all coded value types)
            val displayText =
                translatedDisplayText ?: attributeUiState.getDisplayText?.invoke("")
                    ?: attributeUiState.value?.toString() ?: ""
            // Text is resolved in order: the result stored by the effect, then a direct
            // getDisplayText call, then the raw value's toString, then an empty string, so a field
            // with no getDisplayText callback and a null value shows an empty line.
            ReadOnlyText(displayText = displayText)
        } else {
            // Edits from the checkbox and radio groups reach the caller through onValueChanged,
            // while the single-choice dropdown writes through codedUiState.
            when (displayItem.uxType) {
                UxType.CHOICE -> {
                    ChoiceView(
                        focusRequester = focusRequester,
                        onValueChanged = onValueChanged,
                    )
                }

                UxType.CHECK_BOX_GROUP -> {
                    CheckBoxGroup(
                        focusRequester = focusRequester,
                        onValueChanged = onValueChanged,
                    )
                }

                UxType.RADIO_BUTTONS -> {
                    RadioButtonsGroup(
                        focusRequester = focusRequester,
                        onValueChanged = onValueChanged,
                    )
                }

                UxType.CHOICE_LIST -> {

                }

                UxType.CHOICE_LIST_WITH_DETAILS -> {

                }
            }
        }
    }
}

/**
 * Passes its own RowScope and the label from codedUiState to ChoiceViewImpl, which reads and
 * writes the value through codedUiState.
 */
@Composable
private fun RowScope.ChoiceView(
    focusRequester: FocusRequester,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
) {
    ChoiceViewImpl(
        scope = this,
        label = codedUiState.label,
        focusRequester = focusRequester,
    )
}

@Composable
private fun ChoiceViewImpl(
    scope: RowScope,
    label: String,
    focusRequester: FocusRequester,
) {
    // Within this function the trigger row sets this to true and only the overlay's onDismiss sets
    // it back to false.
    var dropdownVisible by remember { mutableStateOf(false) }

    with(scope) {
        // The overlay is a sibling of the trigger inside this Box and is composed only while
        // dropdownVisible is true; the trigger counts as empty when the value is null or its
        // string form is empty.
        Box(modifier = Modifier.fillMaxWidth()) {
            // Use stacked layout (label above value) for SELECT/CHOICE field type
            DropdownTriggerRow(
                label = label,
                focusRequester = focusRequester,
                isEmpty = codedUiState.value?.toString()?.isEmpty() ?: true,
                onClick = { dropdownVisible = true },
                modifier = Modifier.kmpTestTag("choiceDropdownTrigger_$label"),
            )

            if (dropdownVisible) {
                // The selected mark compares string forms, so a stored Int 3 matches an option
                // value of String "3", and a null value matches an option whose value is null,
                // because both sides give null.
                DropdownOverlay(
                    itemsProvider = { codedUiState.dropdownOptions.value },
                    displayText = { it.displayValue },
                    isSelected = { item ->
                        codedUiState.value?.toString() == item.value?.toString()
                    },
                    onItemSelected = { item -> codedUiState.onValueSelected(item.value) },
                    onDismiss = { dropdownVisible = false },
                    onDeleteCustomItem = null,
                    testTagPrefix = "choiceDropDownItem",
                )
            }
        }
    }
}

@Composable
private fun RowScope.CheckBoxGroup(
    focusRequester: FocusRequester,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
) {
    // remember has no key, so the set is read from codedUiState.value once, and after that it
    // changes only through the two handlers below; null means nothing is checked.
    val checkedValues = remember {
        mutableStateOf<Set<Any?>?>(codedUiState.value as Set<Any?>?)
    }

    // Copies the current set, or starts from an empty one when it is null, adds the value, stores
    // the result and then sends the whole set in the event, not just the item. Example: with {A}
    // checked, checking B stores and sends {A, B}.
    val onItemChecked: (CustomFieldDropdownItem) -> Unit = { dropDownItem: CustomFieldDropdownItem ->
        checkedValues.value =
            (checkedValues.value?.toMutableSet() ?: mutableSetOf()).apply { add(dropDownItem.value) }
        onValueChanged(AttributeEditorUiEvent.ValueChangedEvent(dropDownItem.columnName, checkedValues.value))
    }

    // Continuing the example, unchecking A sends {B}; removing a value that is not present still
    // sends a copy of the unchanged set.
    val onItemUnchecked: (CustomFieldDropdownItem) -> Unit = { dropDownItem: CustomFieldDropdownItem ->
        checkedValues.value =
            (checkedValues.value?.toMutableSet() ?: mutableSetOf()).apply { remove(dropDownItem.value) }
        onValueChanged(AttributeEditorUiEvent.ValueChangedEvent(dropDownItem.columnName, checkedValues.value))
    }

    Row(
        modifier = Modifier
            .fillMaxWidth(),
    ) {
        // Each option becomes one checkbox and label pair inside a single horizontal Row. An
        // option counts as checked when its value is in the local set by equals, not by string
        // form.
        codedUiState.dropdownOptions.value.forEach { dropDownItem ->
            val isChecked = dropDownItem.value in (checkedValues.value ?: emptySet<Any?>())

            Row(verticalAlignment = Alignment.CenterVertically) {
                // Focus is requested before the set is updated and the event is sent; the test tag
                // uses the option value, or the display value when the value is null.
                Checkbox(
                    checked = isChecked,
                    onCheckedChange = { checked ->
                        focusRequester.requestFocus()
                        if (checked) {
                            onItemChecked(dropDownItem)
                        } else {
                            onItemUnchecked(dropDownItem)
                        }
                    },
                    enabled = codedUiState.enabled,
                    modifier = Modifier.kmpTestTag("checkBoxItem_${dropDownItem.value ?: dropDownItem.displayValue}"),
                    colors = CheckboxDefaults.colors(
                        checkedColor = ModusTheme.colors.primary,
                        uncheckedColor = ModusTheme.colors.onSurface,
                    ),
                )
                Text(
                    text = dropDownItem.displayValue.toString(),
                    style = ModusTheme.typography.body2,
                    color = ModusTheme.colors.onSurface,
                    modifier = Modifier
                        .padding(horizontal = 4.dp),
                )
            }
        }
    }
}

@Composable
private fun RowScope.RadioButtonsGroup(
    focusRequester: FocusRequester,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
) {
    // Seeded once from codedUiState.value. Selection compares with ==, so every option equal to
    // the stored value shows as selected.
    val selectedOption = remember { mutableStateOf(codedUiState.value) }

    Row(
        modifier = Modifier
            .fillMaxWidth(),
    ) {
        codedUiState.dropdownOptions.value.forEach { dropDownItem ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A click stores the option's value, requests focus and sends only that value, not
                // a set. Clicking the option that is already selected sends the same value again.
                RadioButton(
                    selected = selectedOption.value == dropDownItem.value,
                    onClick = {
                        selectedOption.value = dropDownItem.value
                        focusRequester.requestFocus()
                        onValueChanged(
                            AttributeEditorUiEvent.ValueChangedEvent(
                                dropDownItem.columnName,
                                dropDownItem.value,
                            ),
                        )
                    },
                    enabled = codedUiState.enabled,
                    modifier = Modifier.kmpTestTag("radioButtonItem_${dropDownItem.value ?: dropDownItem.displayValue}"),
                    colors = RadioButtonDefaults.colors(
                        selectedColor = ModusTheme.colors.primary,
                        unselectedColor = ModusTheme.colors.onSurface,
                    ),
                )
                Text(
                    text = dropDownItem.displayValue.toString(),
                    style = ModusTheme.typography.body2,
                    color = ModusTheme.colors.onSurface,
                    modifier = Modifier
                        .padding(horizontal = 4.dp),
                )
            }
        }
    }
}

/**
 * Draws the labelled trigger, one removable row per selected option and the option overlay. The
 * caller owns whether the overlay is open, through dropdownVisible, onClick and onCloseDropDown.
 */
@Composable
private fun RowScope.ChoiceListViewWithDetails(
    label: String,
    focusRequester: FocusRequester,
    displayItem: TypeViewCodedValueDisplayItem,
    dropdownVisible: Boolean,
    onClick: () -> Unit,
    onCloseDropDown: () -> Unit,
    onValueSelected: (List<Any?>) -> Unit,
) {
    val selectedValues: Collection<Any?> = displayItem.selectedValues
    // Example: selected values [1, "x"] and options "1", "2", "x" give rows for "1" and "x". A
    // selected value with no matching option gets no row, but it still makes the trigger
    // non-empty.
    val selectedItems = displayItem.uncheckedValues.filterNotNull().filter { item ->
        selectedValues.any { selected -> selected?.toString() == item.value?.toString() }
    }
    DropdownTriggerRow(
        label = label,
        focusRequester = focusRequester,
        isEmpty = selectedValues.isEmpty(),
        onClick = onClick,
        modifier = Modifier.kmpTestTag("choiceListDropdownTrigger_$label"),
    )
    if (selectedItems.isNotEmpty()) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Deleting a row sends every selected value whose string form differs from that row's
            // value, so all duplicates go at once: [a, b, a] with a deleted sends [b].
            selectedItems.forEach { item ->
                ChoiceListSelectedItem(
                    displayName = item.displayValue?.toString(),
                    onDelete = {
                        val updatedValues = selectedValues.filterNot { selected ->
                            selected?.toString() == item.value?.toString()
                        }
                        onValueSelected(updatedValues)
                    },
                )
            }
        }
    }
    // Picking an option sends a list holding only that value, not the existing selection plus it.
    // An option with a null value sends nothing.
    if (dropdownVisible) DropdownOverlay(
        itemsProvider = { displayItem.uncheckedValues.filterNotNull() },
        displayText = { it.displayValue },
        isSelected = { item ->
            selectedValues.any { selected -> selected?.toString() == item.value?.toString() }
        },
        onItemSelected = { item -> item.value?.let { value -> onValueSelected(listOf(value)) } },
        onDismiss = onCloseDropDown,
        onDeleteCustomItem = null,
        testTagPrefix = "choiceListDropDownItem",
    )
}

@Composable
private fun RowScope.ChoiceListView(
    focusRequester: FocusRequester,
    displayItem: TypeViewCodedValueDisplayItem,
    dropdownVisible: Boolean,
    onClick: () -> Unit,
    onCloseDropDown: () -> Unit,
    onValueSelected: (List<Any?>) -> Unit,
    isReadOnly: Boolean = false,
) {
    // Selected rows are worked out exactly as in ChoiceListViewWithDetails; this variant also has
    // a read-only layout.
    val selectedValues: Collection<Any?> = displayItem.selectedValues
    val selectedItems = displayItem.uncheckedValues.filterNotNull().filter { item ->
        selectedValues.any { selected -> selected?.toString() == item.value?.toString() }
    }

    // expanded is the overlay's own visibility, so a dismiss can hide it at once;
    // wasDropdownVisible holds the last value received from the caller, to detect changes.
    var expanded by remember { mutableStateOf(dropdownVisible) }
    var wasDropdownVisible by remember { mutableStateOf(dropdownVisible) }

    // Follow the caller's dropdown state whenever it changes
    if (wasDropdownVisible != dropdownVisible) {
        // Example: when the caller's value goes from false to true, the mismatch copies true into
        // expanded. After a local dismiss, the overlay stays closed while the caller keeps passing
        // true, until that value changes again.
        wasDropdownVisible = dropdownVisible
        expanded = dropdownVisible
    }

    // Read-only shows only the options matched to the selection, as plain text with no trigger or
    // delete buttons; a null display value gives an empty line.
    if (isReadOnly) {
        // Read-only mode: just display the values as text
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .kmpTestTag("choiceListReadOnly"),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            selectedItems.forEach { item ->
                Text(
                    text = item.displayValue?.toString() ?: "",
                    color = ModusTheme.colors.onSurface,
                    modifier = Modifier.kmpTestTag("choiceListReadOnlyItem_${item.value}"),
                )
            }
        }
    } else {
        // Editable mode: display dropdown with selected values
        DropdownTriggerRow(
            label = "",
            focusRequester = focusRequester,
            isEmpty = selectedValues.isEmpty(),
            onClick = onClick,
            modifier = Modifier.kmpTestTag("choiceListDropdownTrigger"),
        )
        // Delete works as in the details variant and sends the remaining values as a new list.
        if (selectedItems.isNotEmpty()) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                selectedItems.forEach { item ->
                    ChoiceListSelectedItem(
                        displayName = item.displayValue?.toString(),
                        onDelete = {
                            val updatedValues = selectedValues.filterNot { selected ->
                                selected?.toString() == item.value?.toString()
                            }
                            onValueSelected(updatedValues)
                        },
                    )
                }
            }
        }
        if (expanded) {
            // Dismiss clears expanded before notifying the caller, so the overlay hides even if
            // the caller leaves dropdownVisible unchanged.
            DropdownOverlay(
                itemsProvider = { displayItem.uncheckedValues.filterNotNull() },
                displayText = { it.displayValue },
                isSelected = { item ->
                    selectedValues.any { selected -> selected?.toString() == item.value?.toString() }
                },
                onItemSelected = { item -> item.value?.let { value -> onValueSelected(listOf(value)) } },
                onDismiss = {
                    expanded = false
                    onCloseDropDown()
                },
                onDeleteCustomItem = null,
                testTagPrefix = "choiceListDropDownItem",
            )
        }
    }
}

/**
 * The text takes the remaining width through weight(1f), with the close button at the end calling
 * onDelete. A null name shows as empty text, but the test tags embed the string "null".
 */
@Composable
private fun ChoiceListSelectedItem(
    displayName: String?,
    onDelete: () -> Unit,
) {
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp)
                .kmpTestTag("choiceListSelectedItem_$displayName"),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = displayName ?: "",
            modifier = Modifier.weight(1f),
            color = ModusTheme.colors.onSurface,
            style = ModusTheme.typography.body2,
        )
        // The button is fixed at 24 dp and holds a 16 dp icon whose content description is the
        // fixed string Delete.
        IconButton(
            onClick = onDelete,
            modifier = Modifier
                .size(24.dp)
                .kmpTestTag("choiceListDeleteButton_$displayName"),
        ) {
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = "Delete",
                tint = ModusTheme.colors.onSurfaceVariant,
                modifier = Modifier.size(16.dp),
            )
        }
    }
}

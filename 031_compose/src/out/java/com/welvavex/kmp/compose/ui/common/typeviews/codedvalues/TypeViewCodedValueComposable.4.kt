/*
 * Renders a coded-value attribute as a column of checkboxes that allows several choices. The
 * display item comes from a composition local, and its dropdown items seed a remembered set of
 * checked values. Each toggle updates that set and reports the whole set, encoded as JSON, through
 * onValueChanged. Checking a box also requests focus on the supplied FocusRequester.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

import com.welvavex.data.repository.attributedefinition.CustomFieldDropdownItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusCheckbox
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Reading this local with no enclosing provider throws an IllegalStateException through error.
 */
private val DisplayItemProvider: ProvidableCompositionLocal<TypeViewCodedValueDisplayItem> =
    compositionLocalOf { error("TypeViewCodedValueDisplayItem Not Found!") }

@Composable
private fun RowScope.CheckBoxGroup(
    focusRequester: FocusRequester,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
) {
    val dropdownItems = DisplayItemProvider.current.dropdownItems
    // Values of the items that start out checked
    val checkedValues = remember {
        // The set is built only on first composition, so later changes to dropdownItems do not
        // reseed it; it stays null when dropdownItems is null.
        mutableStateOf(
            dropdownItems?.filter {
                it.isChecked
            }?.map {
                it.value
            }?.toSet()
        )
    }

    // Remembered per onValueChanged so recomposition reuses the same lambda. orEmpty treats a null
    // set as empty, so checking "b" with {"a"} stored gives {"a","b"}. That whole set is encoded
    // as the event value, while the event id is only the toggled item's value.
    val onItemChecked: (CustomFieldDropdownItem) -> Unit = remember(onValueChanged) {
        {
            val checkedItems = checkedValues.value.orEmpty().plus(it.value)
            checkedValues.value = checkedItems

            onValueChanged(
                AttributeEditorUiEvent.ValueChangedEvent(
                    value = Json.encodeToString(checkedItems),
                    id = it.value,
                    displayText = it.displayValue
                )
            )
        }
    }

    // Unchecking the last item leaves an empty set, which is still encoded and sent; no
    // displayText is passed here.
    val onItemUnchecked: (CustomFieldDropdownItem) -> Unit = remember(onValueChanged) {
        {
            val checkedItems = checkedValues.value.orEmpty().minus(it.value)
            checkedValues.value = checkedItems

            onValueChanged(
                AttributeEditorUiEvent.ValueChangedEvent(
                    value = Json.encodeToString(checkedItems),
                    id = it.value,
                )
            )
        }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .weight(1f)
            .selectableGroup()
            .kmpTestTag("choiceViewMultiSelectContainer"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A null item list renders an empty column.
        dropdownItems?.forEach { dropdownItem ->
            key(dropdownItem.value) {
                ModusCheckbox(
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusable()
                        .kmpTestTag("choiceViewMultiSelect_${dropdownItem.displayValue}"),
                    label = dropdownItem.displayValue,
                    isChecked = checkedValues.value?.contains(dropdownItem.value) ?: false,
                    testTag = "choiceViewMultiSelect_${dropdownItem.displayValue}_checkbox",
                    onCheckedChange = { isChecked ->
                        if (isChecked) {
                            onItemChecked(dropdownItem)
                            // Focus is requested only after a check, and after the change event
                            // has been sent.
                            focusRequester.requestFocus()
                        } else {
                            onItemUnchecked(dropdownItem)
                        }
                    }
                )
            }
        }
    }
}

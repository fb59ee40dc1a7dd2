/*
 * Renders a multi-select group of checkboxes for a coded value's dropdown items, taken from a
 * composition local that an enclosing caller must provide. The checked values are kept in a
 * remembered set, seeded once from each item's isChecked flag. Each toggle copies that set, adds
 * or removes the item's value and stores the copy. It then sends the whole set upward as a
 * MultiChoiceValueChanged event.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.runtime.Composable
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

/**
 * Has no default, so any read without a provider above it fails with the error below.
 */
private val DisplayItemProvider =
    compositionLocalOf<TypeViewCodedValueDisplayItem> {
        error("TypeViewCodedValueDisplayItem Not Found!")
    }

// Lists the coded value dropdown items as multi-select checkboxes and reports their checked changes.
@Composable
private fun RowScope.CheckBoxGroup(
    focusRequester: FocusRequester?,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
) {
    val viewItem = DisplayItemProvider.current
    val codedValues = viewItem.dropdownItems
    // Remembered without keys, so it is seeded only on first composition; for items A (checked)
    // and B (unchecked) it starts as {A}, and it stays null when dropdownItems is null.
    val checkedItemsSet =
        remember {
            mutableStateOf(codedValues?.filter { it.isChecked }?.map { it.value }?.toSet())
        }

    // Keyed on onValueChanged so a new callback rebuilds the lambda; it reads checkedItemsSet at
    // call time, so it always starts from the latest set.
    val checkBoxGroupItemChecked: (CustomFieldDropdownItem) -> Unit =
        remember(onValueChanged) {
            { dropDownItem ->
                val lastValueSet = checkedItemsSet.value
                lastValueSet?.let { set ->
                    val updatedSet = set.toMutableSet()
                    // Writing a new copy rather than mutating gives the state a new instance and
                    // triggers recomposition; {A} plus B becomes {A, B}.
                    updatedSet.add(dropDownItem.value)
                    checkedItemsSet.value = updatedSet
                    // The event carries the full checked set, not just the toggled item.
                    onValueChanged(
                        AttributeEditorUiEvent.ValueChangedEvent(
                            checkedItemsSet.value,
                            AttributeEditorUiEvent.ValueChangedEvent.ChangeType.MultiChoiceValueChanged
                        )
                    )
                }
            }
        }

    val checkBoxGroupItemUnchecked: (CustomFieldDropdownItem) -> Unit =
        remember(onValueChanged) {
            { dropDownItem ->
                val lastValueSet = checkedItemsSet.value
                lastValueSet?.let { set ->
                    val updatedSet = set.toMutableSet()
                    // Removing an absent value leaves the set unchanged, but the event is still
                    // sent.
                    updatedSet.remove(dropDownItem.value)
                    checkedItemsSet.value = updatedSet
                    onValueChanged(
                        AttributeEditorUiEvent.ValueChangedEvent(
                            checkedItemsSet.value,
                            AttributeEditorUiEvent.ValueChangedEvent.ChangeType.MultiChoiceValueChanged
                        )
                    )
                }
            }
        }

    // weight(1f) fills the row's remaining width.
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .weight(1f)
                .selectableGroup()
                .kmpTestTag("choiceViewMultiSelectContainer"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Keying by value keeps each checkbox's identity when the list order changes.
        codedValues?.forEach { codedValueView ->
            key(codedValueView.value) {
                // The checked state comes from the remembered set, not from the item's own
                // isChecked flag.
                ModusCheckbox(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .focusable()
                            .kmpTestTag("choiceViewMultiSelect_${codedValueView.displayValue}"),
                    title = codedValueView.displayValue,
                    isChecked = checkedItemsSet.value?.contains(codedValueView.value) ?: false,
                    onCheckChange = { isChecked ->
                        focusRequester?.requestFocus()
                        if (isChecked) {
                            checkBoxGroupItemChecked(codedValueView)
                        } else {
                            checkBoxGroupItemUnchecked(codedValueView)
                        }
                    }
                )
            }
        }
    }
}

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

@Composable
private fun RowScope.CheckBoxGroup(
    focusRequester: FocusRequester,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
) {
    val displayOpts = DisplayItemProvider.current
    val dropdownItems = displayOpts.dropdownItems
    // Seeded once from each item's isChecked on first composition; with no remember keys, a later
    // dropdownItems list does not reset it. Stays null when there are no items.
    val checkedItems = remember {
        mutableStateOf(
            dropdownItems?.filter { item -> item.isChecked }
                ?.map { item -> item.value }?.toSet()
        )
    }
    // Keyed only on onValueChanged because checkedItems is the same remembered state object on
    // every recomposition.
    val onCheckboxChecked = remember(onValueChanged) {
        { item: CustomFieldDropdownItem ->
            checkBoxGroupChecked(
                checkedItems,
                onValueChanged,
                item
            )
        }
    }
    val onCheckboxUnchecked = remember(onValueChanged) {
        { item: CustomFieldDropdownItem ->
            checkBoxGroupUnchecked(
                checkedItems,
                onValueChanged,
                item
            )
        }
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .weight(1f)
            .selectableGroup().kmpTestTag("choiceViewMultiSelectContainer"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        dropdownItems?.forEach { item ->
            key(item.value) {
                // A null set, from absent dropdownItems, shows every box unchecked.
                val itemIsChecked: Boolean = checkedItems.value?.contains(item.value) ?: false
                val onValueChange: (Boolean) -> Unit = remember(
                    focusRequester,
                    onCheckboxChecked,
                    item,
                    onCheckboxUnchecked
                ) {
                    { isChecked: Boolean ->
                        checkBoxGroupItemToggled(
                            focusRequester,
                            onCheckboxChecked,
                            item,
                            onCheckboxUnchecked,
                            isChecked
                        )
                    }
                }
                ModusCheckbox(
                    title = item.displayValue,
                    checked = itemIsChecked,
                    onToggle = onValueChange,
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusable()
                        .kmpTestTag("choiceViewMultiSelect_" + item.displayValue)
                )
            }
        }
    }
}

/**
 * Reading this without a provided value throws, so a caller must provide a
 * TypeViewCodedValueDisplayItem above CheckBoxGroup.
 */
private val DisplayItemProvider = compositionLocalOf<TypeViewCodedValueDisplayItem> {
    error("TypeViewCodedValueDisplayItem Not Found!")
}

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

/**
 * There is no default value, so reading this without a provider above CheckBoxGroup throws.
 */
val DisplayItemProvider: ProvidableCompositionLocal<TypeViewCodedValueDisplayItem> =
    compositionLocalOf { error("TypeViewCodedValueDisplayItem Not Found!") }

@Composable
private fun RowScope.CheckBoxGroup(
    focusRequester: FocusRequester,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
) {
    // Use remember with onValueChanged as a key to keep the item callbacks
    // stable between recompositions.
    val displayItem = DisplayItemProvider.current
    val dropdownItems = displayItem.dropdownItems

    // The checked set is seeded from isChecked only on first composition and is not re-read when
    // dropdownItems later changes. If dropdownItems is null, the set is null.
    val checkedValues = remember {
        mutableStateOf(
            dropdownItems?.filter { it.isChecked }
                ?.map { it.value }
                ?.toSet()
        )
    }

    val onItemChecked = remember(onValueChanged) {
        { item: CustomFieldDropdownItem ->
            checkedValuesOnChecked(checkedValues, onValueChanged, item)
        }
    }

    val onItemUnchecked = remember(onValueChanged) {
        { item: CustomFieldDropdownItem ->
            checkedValuesOnUnchecked(checkedValues, onValueChanged, item)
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
        // Keying by value ties each checkbox's remembered state to its item rather than to its
        // position in the list.
        dropdownItems?.forEach { dropdownItem ->
            key(dropdownItem.value) {
                val modifier = Modifier
                    .fillMaxWidth()
                    .focusable()
                    .kmpTestTag("choiceViewMultiSelect_${dropdownItem.displayValue}")

                // A null set shows every box unchecked.
                val isChecked = checkedValues.value?.contains(dropdownItem.value) ?: false

                // Keyed on every captured input, so ModusCheckbox gets the same lambda across
                // recompositions until one of them changes.
                val onCheckedChange = remember(focusRequester, onItemChecked, dropdownItem, onItemUnchecked) {
                    { isChecked: Boolean ->
                        toggleCheckBoxItem(
                            focusRequester = focusRequester,
                            onItemChecked = onItemChecked,
                            dropdownItem = dropdownItem,
                            onItemUnchecked = onItemUnchecked,
                            isChecked = isChecked
                        )
                    }
                }

                ModusCheckbox(
                    modifier = modifier,
                    text = dropdownItem.displayValue,
                    checked = isChecked,
                    onCheckedChange = onCheckedChange,
                )
            }
        }
    }
}

/*
 * Renders the body of a bottom sheet where the user picks coded-value sub-filters for one
 * FilterOption, then hands the edited option back. The main composable copies the incoming option
 * into local state once and keeps a separate list of sub-filter items that the rows edit. A
 * select-all tri-state is derived from that list. A shared reset flow, collected while the
 * composable is in composition, puts the selection back to the defaults with every item unchecked.
 * Pressing Done builds a summary description, stores the list in the option, then calls the apply
 * callback followed by the hide callback.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.data.repository.domainitem.SubFilterItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.CheckboxSize
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusTriStateCheckbox
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.flow.SharedFlow

@Composable
fun FilterByCodedValueBottomSheetContent(
    defaultFilterOption: FilterOption, editableFilterOption: FilterOption,
    selectionType: FilterByCodedValueSelectionType,
    resetFlow: SharedFlow<Unit>,
    onCodedValueFilterApplied: (updatedFilterOption: FilterOption) -> Unit,
    onHideBottomSheet: () -> Unit,
    raiseEvent: (moduleEvent: ModuleViewEvents) -> Unit,
) {
    // remember has no keys, so a later recomposition with a different editableFilterOption does
    // not reseed this state; only a reset or Done changes it.
    val editableFilterOptionState = remember { mutableStateOf(editableFilterOption) }
    // The set is copied into a List so rows keep an order for the lazy list and can be replaced
    // one by one. Null sub-filter items become an empty list, which hides the checkbox and the
    // list but still shows Done.
    val subFilterItemsState = remember {
        mutableStateOf(editableFilterOptionState.value.subFilterItems?.toList() ?: listOf())
    }
    // The state is On when every item is checked, Off when none are, and Indeterminate otherwise.
    // An empty list gives On, because all is true on an empty list, but the checkbox is not shown
    // in that case.
    val triState by derivedStateOf {
        val isAllSelected = subFilterItemsState.value.all { it.isChecked }
        val isAllUnSelected = subFilterItemsState.value.none { it.isChecked }
        when {
            isAllSelected -> ToggleableState.On
            isAllUnSelected -> ToggleableState.Off
            else -> ToggleableState.Indeterminate
        }
    }

    // Keyed on Unit, so a single collector starts on first composition and runs until the
    // composable leaves composition.
    LaunchedEffect(Unit) {
        resetFlow.collect {
            //Reset editableFilterOptionState to the values of the default FilterOption.
            editableFilterOptionState.value = editableFilterOptionState.value.copy(
                isFilterApplied = false,
                description = defaultFilterOption.description,
                isSearchEnabled = defaultFilterOption.isSearchEnabled,
                subFilterItems = defaultFilterOption.subFilterItems?.map {
                    // Default items are copied unchecked, whatever their own isChecked values are.
                    it.copy(isChecked = false)
                }?.toSet()
            )
            // The list must be refreshed as well, because it drives the rows, the tri-state and
            // Done. Updating only the option would leave the old checks on screen.
            subFilterItemsState.value = editableFilterOptionState.value.subFilterItems?.toList() ?: listOf<SubFilterItem>()
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().background(ModusTheme.colors.surface).kmpTestTag("Coded Value Filter SubList"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Column(
            modifier = Modifier.fillMaxSize().kmpTestTag("Coded Values Filter SubList Container"),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            if(subFilterItemsState.value.isNotEmpty()){
                if(selectionType == FilterByCodedValueSelectionType.MULTI_SELECTION){
                    // Select-all is offered only for multi-selection.
                    ModusTriStateCheckbox(
                        modifier = Modifier.kmpTestTag("CodedValueFilter_SelectAll_CheckBox").fillMaxWidth().height(56.dp),
                        size = CheckboxSize.XLARGE,
                        text = text(SharedRes.strings.filter_option_status_select_all),
                        state = triState,
                        onClick = {
                            val newCheckedState = triState != ToggleableState.On
                            subFilterItemsState.value = subFilterItemsState.value.map {
                                // Clicking when the state is On clears every item. From Off or
                                // Indeterminate it checks all of them, so 2 of 5 checked becomes 5
                                // of 5.
                                it.copy(isChecked = newCheckedState)
                            }
                        }
                    )
                }

                //Sub filters list
                Column(
                    modifier = Modifier.fillMaxSize().weight(1f).padding(start = 24.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    val listState = rememberLazyListState()
                    LazyListScrollable(
                        modifier = Modifier.weight(1f),
                        state = listState,
                        contentPadding = PaddingValues(bottom = 56.dp),
                        content = {
                            items(subFilterItemsState.value) { filterItem ->
                                FilterItemRow(
                                    filterItem = filterItem,
                                    selectionType = selectionType,
                                    raiseEvent = raiseEvent,
                                    onSubFilterChecked = { item ->
                                        subFilterItemsState.value = subFilterItemsState.value.map {
                                            // Entries are matched by whole-item equality, and the
                                            // clicked item's own value is flipped. Any entries
                                            // equal to it are all replaced.
                                            if (it == item) item.copy(isChecked = !item.isChecked) else it
                                        }
                                    }
                                )
                            }
                        }
                    )
                }
            }
            Divider()
            // Single-selection is read from the editableFilterOption parameter, not the state.
            // With single-selection, the first checked item's text is used, or "(0)" when none is
            // checked. With multi-selection, 3 of 3 checked gives the default description and 2 of
            // 3 gives "(2)". An empty list also gives the default description, because 0 equals 0.
            DoneButton(
                onClick = {
                    val checkedItemsCount = subFilterItemsState.value.count {
                        it.isChecked
                    }
                    val filterText =
                        if (editableFilterOption.isFilterSingleSelection == true) {
                            val checkedItem = subFilterItemsState.value.firstOrNull() {
                                it.isChecked
                            }
                            checkedItem?.text ?: "(${checkedItemsCount.toString()})"
                        } else {
                            if (subFilterItemsState.value.size == checkedItemsCount) defaultFilterOption.description else "(${checkedItemsCount.toString()})"
                        }
                    editableFilterOptionState.value = editableFilterOptionState.value.copy(
                        description = filterText,
                        subFilterItems = subFilterItemsState.value.toSet()
                    )
                    onCodedValueFilterApplied.invoke(editableFilterOptionState.value)
                    onHideBottomSheet.invoke()
                }
            )
        }
    }
}

@Composable
private fun DoneButton(
    onClick: () -> Unit
) {
    // A full-width secondary button that only forwards the click to the caller.
    ModusButton(
        text = text(SharedRes.strings.done),
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = 16.dp,
                top = 12.dp,
                end = 16.dp,
                bottom = 6.dp
            )
            .kmpTestTag("Coded Values Filter Done Button"),
        style = ButtonStyle.SECONDARY,
        onClick = onClick
    )
}

@Composable
private fun Divider() {

    // A 1dp full-width line that separates the list from the Done button.
    HorizontalDivider(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp),
        color = ModusTheme.colors.outlineVariant
    )
}

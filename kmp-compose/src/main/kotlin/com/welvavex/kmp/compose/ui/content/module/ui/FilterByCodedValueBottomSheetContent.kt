/*
 * Renders the body of a bottom sheet for editing a coded-value filter. It shows a header with
 * reset and close actions, an optional select-all tri-state checkbox, a scrollable list of
 * sub-items drawn as checkboxes or radio buttons by selection type, and a Done button. All edits
 * go into local Compose state, a working copy of the filter plus a separate sub-item list, so the
 * caller sees nothing until Done runs. Done folds the checked items into a summary description,
 * writes them into the filter copy, passes it to onCodedValueFilterApplied and then calls
 * onHideBottomSheet, in that order. Reset restores both states from defaultFilterOption without
 * applying anything.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeContent
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.unit.dp

import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.CheckboxSize
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusCheckbox
import com.welvavex.kmp.compose.modus.ModusRadioButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.modus.ModusTriStateCheckbox
import com.welvavex.kmp.compose.modus.RadioButtonSize
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * editableFilterOption seeds the working state on first composition only. The state is remembered
 * without keys, so a later editableFilterOption does not replace the user's edits, although onDone
 * still reads its single-selection flag. defaultFilterOption is what Reset falls back to, and it
 * supplies the description used when every item is checked.
 */
@Composable
internal fun FilterByCodedValueBottomSheetContent(
    defaultFilterOption: FilterOption,
    editableFilterOption: FilterOption,
    selectionType: FilterByCodedValueSelectionType,
    onCodedValueFilterApplied: (FilterOption) -> Unit,
    onHideBottomSheet: () -> Unit,
    raiseEvent: (ModuleViewEvents) -> Unit
) {
    /* State variables within the composable block */
    val editableFilterOptionState = remember { mutableStateOf(value = editableFilterOption) }
    // Sub-items live in their own state, apart from the filter copy, so each toggle replaces only
    // this list. A null subFilterItems becomes an empty list, which hides the whole selection area
    // below.
    val subFilterItemsState = remember {
        mutableStateOf(
            value = editableFilterOptionState.value.subFilterItems?.toList()
                ?: listOf()
        )
    }

    // Recomputes the select-all state from the current items on each read: On when every item is
    // checked, Off when none is, Indeterminate otherwise. For example, three items with one
    // checked give Indeterminate.
    val triState = derivedStateOf {
        val allChecked = subFilterItemsState.value.all { it.isChecked == true }
        val noneChecked = subFilterItemsState.value.none { it.isChecked == true }
        when {
            // For an empty list both "all" and "none" hold, and this first branch wins, giving On;
            // the checkbox is not shown in that case.
            allChecked -> ToggleableState.On
            noneChecked -> ToggleableState.Off
            else -> ToggleableState.Indeterminate
        }
    }
    // Falls back to the shared "all filters" string when the filter has no display name.
    val sheetTitle = editableFilterOptionState.value.displayName ?: text(SharedRes.strings.all_filters)
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.fillMaxSize().background(ModusTheme.colors.surface)
            .kmpTestTag("Coded Value Filter SubList")
    ) {
        // Reset copies the default sub-items into a fresh list and swaps the working filter for
        // the default one. It does not notify the caller, so the reset only reaches the caller if
        // Done is pressed afterwards. The lambda is keyed on defaultFilterOption, so a new default
        // replaces the captured one.
        val onReset: () -> Unit = remember(defaultFilterOption) {
            {
                subFilterItemsState.value = defaultFilterOption.subFilterItems?.toList() ?: emptyList()
                editableFilterOptionState.value = defaultFilterOption
            }
        }
        SheetHeaderView(
            sheetTitle = sheetTitle,
            onReset = onReset,
            onHideBottomSheet = onHideBottomSheet
        )
        Divider()
        Column(
            modifier = Modifier.fillMaxSize().kmpTestTag("Coded Values Filter SubList Container"),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // With no sub-items, neither the select-all row nor the list is composed, leaving only
            // the dividers and the Done button.
            if (subFilterItemsState.value.isNotEmpty()) {
                when (selectionType) {
                    FilterByCodedValueSelectionType.MULTI_SELECTION -> {
                        // The select-all row is highlighted whenever at least one item is checked,
                        // that is, for both On and Indeterminate.
                        val bgColor = when (triState.value) {
                            ToggleableState.Off -> ModusTheme.colors.surface
                            else -> ModusTheme.colors.primaryContainer
                        }
                        val onSelectAll: () -> Unit = remember(triState) {
                            {
                                // Pressing select-all checks everything unless all items are
                                // already checked. From Off or Indeterminate it checks every item;
                                // from On it clears every item. For example, 2 of 5 checked
                                // becomes 5 of 5, and pressing again gives 0 of 5.
                                val newCheckedState = triState.value != ToggleableState.On
                                subFilterItemsState.value = subFilterItemsState.value.map {
                                    it.copy(isChecked = newCheckedState)
                                }
                            }
                        }
                        ModusTriStateCheckbox(
                            modifier = Modifier
                                .kmpTestTag("CodedValueFilter_SelectAll_CheckBox")
                                .fillMaxWidth()
                                .height(56.dp)
                                .background(bgColor),
                            size = CheckboxSize.LARGE,
                            text = text(SharedRes.strings.filter_option_status_select_all),
                            state = triState.value,
                            onClick = onSelectAll
                        )
                    }
                    else -> {}
                }
                Column(
                    modifier = Modifier.fillMaxSize().weight(1f)
                ) {
                    val scrollState = rememberLazyListState()
                    // The list takes the remaining height through weight and gets a bottom content
                    // padding of 56.dp, the same as one row's height.
                    LazyListScrollable(
                        Modifier.weight(1f),
                        scrollState,
                        PaddingValues(bottom = 56.dp)
                    ) {
                        // Every row reads the same list state. A toggle produces a new list, which
                        // recomposes both the rows and the select-all state derived from it.
                        items(subFilterItemsState.value) { subFilterItem ->
                            when (selectionType) {
                                FilterByCodedValueSelectionType.MULTI_SELECTION -> {
                                    // Checked rows use the primary container background, matching
                                    // the select-all row's highlight.
                                    val bgColor = when {
                                        subFilterItem.isChecked -> ModusTheme.colors.primaryContainer
                                        else -> ModusTheme.colors.surface
                                    }
                                    // Toggling maps over the whole list and flips each item equal
                                    // to the clicked one, matched with ==, so any other equal item
                                    // flips as well. All other items keep their state, so any
                                    // number of items, including none, may be checked.
                                    ModusCheckbox(
                                        modifier = Modifier
                                            .height(56.dp)
                                            .background(bgColor)
                                            .kmpTestTag("CodedValueFilterCheckBox_${subFilterItem.text}")
                                            .fillMaxWidth(),
                                        size = CheckboxSize.LARGE,
                                        text = subFilterItem.text,
                                        checked = subFilterItem.isChecked,
                                        onCheckedChange = { _ ->
                                            subFilterItemsState.value = subFilterItemsState.value.map { item ->
                                                if (item == subFilterItem) item.copy(isChecked = !item.isChecked) else item
                                            }
                                        }
                                    )
                                }
                                else -> {
                                    // Clicking a radio row leaves checked only the items equal to
                                    // the clicked one and clears the rest. Only Reset can clear
                                    // the selection once one exists. A null item text is shown as
                                    // an empty label.
                                    ModusRadioButton(
                                        modifier = Modifier.height(56.dp),
                                        size = RadioButtonSize.LARGE,
                                        text = subFilterItem.text ?: "",
                                        selected = subFilterItem.isChecked,
                                        onClick = {
                                            // Single selection: only the clicked item stays checked
                                            subFilterItemsState.value = subFilterItemsState.value.map { item ->
                                                item.copy(isChecked = item == subFilterItem)
                                            }
                                        }
                                    )
                                }
                            }
                        }
                    }
                }
            }
            /* Done Button */
            Divider()
            // Done is keyed on the incoming filters and callbacks, so it always uses their latest
            // values. The state holders it writes are remembered and stay the same across
            // recompositions.
            val onDone: () -> Unit = remember(
                editableFilterOption,
                defaultFilterOption,
                onCodedValueFilterApplied,
                onHideBottomSheet
            ) {
                {
                    val numOfCheckedItems = subFilterItemsState.value.count { it.isChecked }
                    // The description is chosen in this order. For a single-selection filter it is
                    // the first checked item's text, or the count in parentheses when none is
                    // checked or that text is null. Otherwise, when every item is checked,
                    // including the empty-list case, it is the default filter's description.
                    // Otherwise it is the count in parentheses; for example, 5 items with 2
                    // checked give "(2)". The single-selection test reads the filter's own flag,
                    // not selectionType.
                    val description = if (editableFilterOption.isFilterSingleSelection == true) {
                        subFilterItemsState.value.firstOrNull { it.isChecked }?.text ?: "($numOfCheckedItems)"
                    } else if (subFilterItemsState.value.size == numOfCheckedItems) {
                        defaultFilterOption.description
                    } else {
                        "($numOfCheckedItems)"
                    }
                    // The working filter is updated before the callback, so the caller receives
                    // the new description together with a copy of the sub-item list.
                    editableFilterOptionState.value = editableFilterOptionState.value.copy(
                        description = description,
                        subFilterItems = subFilterItemsState.value.toList()
                    )
                    onCodedValueFilterApplied(editableFilterOptionState.value)
                    // Hiding comes after applying, so the caller already has the result when the
                    // sheet is dismissed.
                    onHideBottomSheet()
                }
            }
            DoneButton(onClick = onDone)
            Spacer(
                modifier = Modifier.fillMaxWidth().height(
                    WindowInsets.safeContent.asPaddingValues()
                        .calculateTopPadding()
                )
            )
        }
    }
}

/**
 * Reset, title and close button are overlaid in one fixed-height box, aligned left, centre and
 * right, so the title stays centred whatever the button widths. The close button has empty text
 * and shows only its icon.
 */
@Composable
private fun SheetHeaderView(
    sheetTitle: String,
    onReset: () -> Unit,
    onHideBottomSheet: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
            .kmpTestTag("Coded Values Filter SubList Header"),
        contentAlignment = Alignment.TopStart
    ) {
        /* Reset Button */
        ModusButton(
            text = text(SharedRes.strings.reset),
            modifier = Modifier.align(Alignment.CenterStart).kmpTestTag("Coded Values Filter SubList Reset Button"),
            leadingIcon = null,
            style = ButtonStyle.TEXT_ONLY,
            onClick = onReset
        )
        /* Title */
        ModusText(
            text = sheetTitle,
            style = ModusTheme.typography.h5,
            modifier = Modifier.align(Alignment.Center),
            color = ModusTheme.colors.onSurface
        )
        /* Close Button */
        ModusButton(
            text = "",
            modifier = Modifier.align(Alignment.CenterEnd)
                .kmpTestTag("Coded Values Filter SubList BottomSheet Close Button"),
            leadingIcon = SharedRes.images.close,
            style = ButtonStyle.ICON_ONLY,
            size = ButtonSize.X_SMALL,
            onClick = onHideBottomSheet
        )
    }
}

/**
 * Full-width primary button with side padding that only forwards the click, here onDone.
 */
@Composable
private fun DoneButton(onClick: () -> Unit) {
    ModusButton(
        text = text(SharedRes.strings.done),
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 6.dp)
            .kmpTestTag("Coded Values Filter Done Button"),
        style = ButtonStyle.PRIMARY,
        onClick = onClick
    )
}

/**
 * Thin full-width rule in the outline-variant colour, placed under the header and above the Done
 * button.
 */
@Composable
private fun Divider() {
    HorizontalDivider(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp),
        color = ModusTheme.colors.outlineVariant
    )
}

/*
 * Renders a two-level filter inside a bottom sheet, where options are grouped by classification
 * and each group holds checkable sub-items. The composable keeps two pieces of local state: which
 * classification is open and the current search text. With no classification open it shows the
 * list of classifications and a Done button that applies the filter and closes the sheet. With one
 * open it shows a header with a checked count, a search field, an optional select-all checkbox and
 * the sub-item list. Every change to the options goes back to the caller through
 * onEditableOptionsChange rather than being stored here.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.unit.dp

import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.CheckboxSize
import com.welvavex.kmp.compose.modus.ModusTriStateCheckbox
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.SearchField
import com.welvavex.shared.resources.SharedRes

/**
 * Navigable grouped coded value filter with classification detail view.
 */
@Composable
private fun NavigableGroupedFilterContent(
    classificationNameIdMap: Map<String, String>,
    editableOptions: List<FilterOption>,
    onEditableOptionsChange: (List<FilterOption>) -> Unit,
    isSingleSelection: Boolean,
    onApplyAndClose: () -> Unit,
    onHideBottomSheet: () -> Unit,
) {
    // A null value means the classification list is shown, and any non-null id switches to the
    // detail view. The back arrow and the detail Done button both reset it to null.
    var selectedClassificationId by remember { mutableStateOf<String?>(null) }
    // Shared by both views and passed to the list builders as lambdas so they read the current
    // value. It is cleared whenever the detail view is left, so a filter typed in one
    // classification does not carry over to the list.
    var searchText by remember { mutableStateOf("") }

    // Regrouped only when editableOptions changes. Options whose groupKey or classificationId is
    // null all land under the null key.
    val grouped = remember(editableOptions) {
        editableOptions.groupBy { it.groupKey?.classificationId }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ModusTheme.colors.surface_0)
            .kmpTestTag("Grouped_Coded_Value_Filter"),
    ) {
        if (selectedClassificationId == null) {
            // Classification list view
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier
                    .fillMaxSize()
                    .kmpTestTag("Grouped_Coded_Value_Classification_List"),
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .weight(1f),
                ) {
                    // The 56.dp bottom padding keeps the last rows scrollable above the Done
                    // button.
                    LazyListScrollable(
                        state = rememberLazyListState(),
                        modifier = Modifier.weight(1f),
                        contentPadding = PaddingValues(bottom = 56.dp),
                    ) {
                        navigableGroupedFilterClassifications(
                            grouped = grouped,
                            classificationNameIdMap = classificationNameIdMap,
                            selectedClassificationId = { selectedClassificationId },
                            searchText = { searchText },
                            setSearchText = { searchText = it },
                            onClassificationSelected = { selectedClassificationId = it },
                        )
                    }
                }
                // In this view Done applies the options and closes the sheet. The Done button in
                // the detail view only returns to the list.
                GroupedFilterDoneButton(onClick = onApplyAndClose)
            }
        } else {
            // Detail view for selected classification
            val classOptions = grouped[selectedClassificationId] ?: emptyList()
            // An id missing from the map gives an empty title, which still shows the count suffix,
            // for example " (0/0)".
            val headerTitle = classificationNameIdMap[selectedClassificationId] ?: ""

            // Build title with sub-item selection count
            val allClassItems = classOptions.flatMap { it.subFilterItems?.toList() ?: emptyList() }
            // The count covers every sub-item in the classification and ignores the search text.
            // With 5 sub-items and 3 checked the title reads "Name (3/5)". Options with null
            // subFilterItems add nothing to the count.
            val checkedCount = allClassItems.count { it.isChecked }
            val totalCount = allClassItems.size
            val titleWithCount = "$headerTitle ($checkedCount/$totalCount)"

            DetailViewHeader(
                title = titleWithCount,
                onBack = {
                    selectedClassificationId = null
                    searchText = ""
                },
                onClose = onHideBottomSheet,
            )

            Divider()

            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier
                    .fillMaxSize()
                    .kmpTestTag("Grouped_Coded_Value_Detail_Container"),
            ) {
                SearchField(
                    searchText = searchText,
                    onSearchTextChanged = { searchText = it },
                    enabled = true,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                )

                // An empty search keeps every item. Otherwise the match is a case-insensitive
                // substring test, and items with null text are dropped.
                val filteredItems = allClassItems.filter { item ->
                    searchText.isEmpty() || item.text?.contains(searchText, ignoreCase = true) == true
                }

                // Select all for filtered items (only for multi-select)
                if (!isSingleSelection && filteredItems.isNotEmpty()) {
                    // The isNotEmpty guard matters here, because all() on an empty list returns
                    // true and would report the box as On.
                    val allFilteredChecked = filteredItems.all { it.isChecked }
                    val noneFilteredChecked = filteredItems.all { !it.isChecked }
                    // For example, 2 of 4 visible items checked gives Indeterminate. A click from
                    // Off or Indeterminate checks all visible items, and a click from On unchecks
                    // them.
                    val triStateValue = when {
                        allFilteredChecked -> ToggleableState.On
                        noneFilteredChecked -> ToggleableState.Off
                        else -> ToggleableState.Indeterminate
                    }
                    ModusTriStateCheckbox(
                        triStateValue = triStateValue,
                        onClick = {
                            val newChecked = triStateValue != ToggleableState.On
                            val filteredIds = filteredItems.map { it.id }.toSet()
                            val newOptions = editableOptions.map { opt ->
                                if (opt.groupKey?.classificationId == selectedClassificationId) {
                                    // Only sub-items whose id is among the visible ones change.
                                    // Items hidden by the search keep their state.
                                    opt.copy(
                                        subFilterItems = opt.subFilterItems?.map {
                                            if (filteredIds.contains(it.id)) it.copy(isChecked = newChecked) else it
                                        }?.toSet(),
                                    )
                                } else {
                                    // Options of other classifications are passed through
                                    // unchanged.
                                    opt
                                }
                            }
                            onEditableOptionsChange(newOptions)
                        },
                        checkboxSize = CheckboxSize.XLARGE,
                        label = com.welvavex.shared.resources.text(SharedRes.strings.filter_option_status_select_all),
                        modifier = Modifier
                            .kmpTestTag("GroupedCodedValue_Detail_SelectAll")
                            .fillMaxWidth()
                            .height(56.dp),
                    )
                }

                // The start padding indents the sub-item rows under the header and select-all row.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .weight(1f)
                        .padding(start = 24.dp),
                ) {
                    LazyListScrollable(
                        state = rememberLazyListState(),
                        modifier = Modifier.weight(1f),
                        contentPadding = PaddingValues(bottom = 56.dp),
                    ) {
                        // The builder receives editableOptions and the change callback so it can
                        // build a new option list when a single sub-item is toggled.
                        navigableGroupedFilterSubItems(
                            classOptions = classOptions,
                            searchText = { searchText },
                            selectedClassificationId = { selectedClassificationId },
                            isSingleSelection = isSingleSelection,
                            onEditableOptionsChange = onEditableOptionsChange,
                            editableOptions = editableOptions,
                        )
                    }
                }

                GroupedFilterDoneButton(
                    onClick = {
                        selectedClassificationId = null
                        searchText = ""
                    },
                )

                // Adds empty space at the bottom equal to the top safe-content inset.
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(WindowInsets.safeContent.asPaddingValues().calculateTopPadding()),
                )
            }
        }
    }
}

/*
 * Bottom-sheet body that holds an editable copy of a filter category group's options and shows one
 * of two grouped-filter layouts. Both layouts read the copy and send edits back through helpers
 * that receive the same state holder. Events from resetFlow trigger a reset, and applying passes
 * the copy to applyAndCloseFilter with both callbacks.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import com.welvavex.data.repository.domainitem.FilterOption
import kotlinx.coroutines.flow.SharedFlow

@Composable
fun FilterByGroupedCodedValueBottomSheetContent(
    classificationNameIdMap: Map<String, String>,
    categoryGroup: FilterCategoryGroup,
    resetFlow: SharedFlow<Unit>,
    onCodedValueFilterApplied: (List<FilterOption>) -> Unit,
    onHideBottomSheet: () -> Unit
) {
    // Remembered without keys, so if categoryGroup changes the copy keeps the old options until a
    // reset.
    val editableOptions = remember { mutableStateOf(categoryGroup.options) }
    // Only the first option's flag decides this; an empty list gives false.
    val isSingleSelection = categoryGroup.options.firstOrNull()?.isFilterSingleSelection == true
    // Only the exact value "template" picks the navigable layout; anything else picks the
    // expandable one.
    val isNavigableFilter = categoryGroup.groupAttribute == "template"

    val onReset = remember(categoryGroup) {
        { resetEditableOptions(categoryGroup, editableOptions) }
    }

    // The collector below calls the newest onReset without restarting the effect.
    val latestOnReset = rememberUpdatedState(onReset)

    // Collects reset events for the whole lifetime of the sheet
    LaunchedEffect(Unit) {
        resetFlow.collect { latestOnReset.value() }
    }

    // Rebuilt when either callback changes; editableOptions is the same holder across
    // recompositions.
    val onApplyAndClose = remember(onCodedValueFilterApplied, onHideBottomSheet) {
        {
            applyAndCloseFilter(
                onCodedValueFilterApplied,
                onHideBottomSheet,
                editableOptions
            )
        }
    }

    if (isNavigableFilter) {
        // The keyless change lambda is safe because it captures only the stable editableOptions
        // holder.
        NavigableGroupedFilterContent(
            classificationNameIdMap = classificationNameIdMap,
            options = currentEditableOptions(editableOptions),
            onOptionsChange = remember {
                { options -> onNavigableOptionsChanged(editableOptions, options) }
            },
            isSingleSelection = isSingleSelection,
            onApplyAndClose = onApplyAndClose,
            onHideBottomSheet = onHideBottomSheet
        )
    } else {
        // Unlike the navigable layout, this one receives no onHideBottomSheet.
        ExpandableGroupedFilterContent(
            classificationNameIdMap = classificationNameIdMap,
            options = currentEditableOptions(editableOptions),
            onOptionsChange = remember {
                { options -> onExpandableOptionsChanged(editableOptions, options) }
            },
            isSingleSelection = isSingleSelection,
            onApplyAndClose = onApplyAndClose,
        )
    }
}

/*
 * Lays out a full-screen bottom sheet for filtering by grouped coded values, with a scrolling list
 * of collapsible classification groups above a done button. It keeps the set of expanded groups as
 * local remembered state. That state, the editable options and their change callback are passed
 * into the list builder. Selection edits go back out through onEditableOptionsChange, and the
 * button calls onApplyAndClose.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme

@Suppress("LongParameterList", "LongMethod", "CyclomaticComplexMethod")
@Composable
private fun ExpandableGroupedFilterContent(
    classificationNameIdMap: Map<String, String>,
    editableOptions: List<FilterOption>,
    onEditableOptionsChange: (List<FilterOption>) -> Unit,
    isSingleSelection: Boolean,
    onApplyAndClose: () -> Unit,
) {
    // The expanded set lasts only while this composable stays in the composition and starts empty.
    // The state holder itself is handed down, so the builder can read and replace the set.
    val expandedClassifications = remember { mutableStateOf<Set<String>>(emptySet()) }
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .background(ModusTheme.colors.surface)
                .kmpTestTag("Grouped_Coded_Value_Filter"),
    ) {
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .kmpTestTag("Grouped_Coded_Value_Container"),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The weight makes this column take only the height left after the done button, so the
            // button stays on screen below the list.
            Column(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .weight(1f),
            ) {
                // Remembered so the scroll position survives recompositions when the options
                // change.
                val listState = rememberLazyListState()
                // Bottom padding keeps the last group clear of the done button
                LazyListScrollable(
                    Modifier.weight(1f),
                    listState,
                    PaddingValues(bottom = 56.dp),
                ) {
                    buildExpandableGroupedFilterItems(
                        editableOptions = editableOptions,
                        classificationNameIdMap = classificationNameIdMap,
                        expandedClassifications = expandedClassifications,
                        isSingleSelection = isSingleSelection,
                        onEditableOptionsChange = onEditableOptionsChange,
                    )
                }
            }
            GroupedFilterDoneButton(onApplyAndClose)
        }
    }
}

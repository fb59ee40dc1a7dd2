/*
 * Private helpers for a bottom sheet that lists saved queries grouped by classification:
 * dismissing the sheet, expanding or collapsing classifications, checking queries one at a time or
 * in bulk, and raising the clear-activities event. Expanded classification ids and checked query
 * ids are kept in shared Compose MutableState sets. Every change goes through the read and write
 * helpers and replaces the whole set with a new one, so anything reading that state sees the
 * change.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Hides the sheet and updates the expanded state once hiding has finished.
private fun groupedQueriesListBottomSheetContentOnDismiss(
    coroutineScope: CoroutineScope,
    sheetState: SheetState,
    isSheetExpanded: MutableState<Boolean>
) {
    // invokeOnCompletion also runs if the launched job is cancelled, and it then passes the cause
    // as it; after a normal finish it passes null.
    coroutineScope.launch { sheetState.hide() }.invokeOnCompletion {
        onDismissCompleted(isSheetExpanded, it)
    }
}

@Composable
private fun groupedQueriesSheetBody(
    classificationNameIdMap: Map<String, String>,
    groupedQueryListItems: Map<String, List<QueryState>>,
    raiseEvent: (ModuleViewEvents) -> Unit,
    isVisible: Boolean
) {
    GroupedManageQueriesContent(
        classificationNameIdMap = classificationNameIdMap,
        groupedQueryListItems = groupedQueryListItems,
        raiseEvent = raiseEvent
    )
}

private fun onClearActivities(
    raiseEvent: (ModuleViewEvents) -> Unit,
    selectedQueries: List<QueryState>
) {
    raiseEvent(ModuleViewEvents.showClearActivitiesDialog(selectedQueries))
}

private fun toggleClassificationExpanded(
    isExpanded: Boolean,
    classificationId: String,
    expandedClassifications: MutableState<Set<String>>
) {
    // Set arithmetic makes this idempotent: with {"a","b"} expanded, collapsing "a" leaves {"b"},
    // and adding an id that is already present changes nothing.
    writeExpandedClassifications(
        expandedClassifications,
        if (isExpanded) readExpandedClassifications(expandedClassifications) - classificationId
        else readExpandedClassifications(expandedClassifications) + classificationId
    )
}

private fun toggleAllEligibleQueries(
    hasEligibleQueries: Boolean,
    classTriState: ToggleableState,
    eligibleQueries: List<QueryState>,
    checkedQueryIds: MutableState<Set<Long>>
) {
    // With no eligible queries, the bulk checkbox does nothing.
    if (!hasEligibleQueries) return
    // Only a fully On group is cleared; Off and Indeterminate both lead to checking every eligible
    // query.
    val newChecked = classTriState != ToggleableState.On
    val ids = eligibleQueries.map { it.queryId }.toSet()
    // Only eligible ids are added or removed, so checks on the group's other queries stay as they
    // were.
    writeCheckedQueryIds(
        checkedQueryIds,
        if (newChecked) readCheckedQueryIds(checkedQueryIds) + ids
        else readCheckedQueryIds(checkedQueryIds) - ids
    )
}

private fun rotationValue(rotationState: State<Float>): Float = rotationState.value

@Composable
private fun LazyItemScope.queryItemContent(
    queryItem: QueryState,
    checkedQueryIds: MutableState<Set<Long>>
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The callback is remembered per queryItem and reads the current set at each call, so it
        // never writes back an outdated selection.
        ManageGroupedQueryRow(
            savedQuery = queryItem,
            isChecked = queryItem.queryId in readCheckedQueryIds(checkedQueryIds),
            onCheckedChange = remember(queryItem) {
                { isChecked: Boolean ->
                    writeCheckedQueryIds(
                        checkedQueryIds,
                        if (isChecked) readCheckedQueryIds(checkedQueryIds) + queryItem.queryId
                        else readCheckedQueryIds(checkedQueryIds) - queryItem.queryId
                    )
                }
            }
        )
        // The divider starts 40dp in from the leading edge.
        HorizontalDivider(
            modifier = Modifier.padding(start = 40.dp),
            color = ModusTheme.colors.outlineVariant
        )
    }
}

/*
 * Renders queries grouped by classification as collapsible sections, with a three-state checkbox
 * on each header, a checkbox on each query row, and a Clear button that hands the selected query
 * ids to the caller. GroupedManageQueriesContent holds expansion and selection in remembered sets,
 * and the header, row and button callbacks replace those sets with new copies so the content
 * recomposes. A query counts as selectable only when it is downloaded and its id is not -1;
 * ManageGroupedQueryRow applies the same test to enable its checkbox.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TriStateCheckbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.state.ToggleableState
import com.welvavex.data.repository.domainitem.DownloadStatus
import com.welvavex.data.repository.domainitem.QueryState

@Composable
fun GroupedManageQueriesContent(
    classificationNameIdMap: Map<String, String>,
    groupedQueryListItems: Map<String, List<QueryState>>,
    raiseEvent: (List<Long>) -> Unit
) {
    val clearWorkActivitiesEvent: (List<Long>) -> Unit = raiseEvent
    // Track which classifications are expanded
    var expandedClassifications by remember { mutableStateOf(setOf<String>()) }
    // Selection is one flat set of ids shared by all groups, so an id checked in one group reads
    // as checked in every group that lists it.
    var checkedQueryIds by remember { mutableStateOf(setOf<Long>()) }

    Column {
        LazyListScrollable {
            groupedQueryListItems.forEach { (classificationId, queries) ->
                val headerTitle = classificationNameIdMap[classificationId] ?: ""
                val isExpanded = expandedClassifications.contains(classificationId)
                // Only downloaded queries with a valid id can be selected
                val eligibleQueries = queries.filter {
                    it.downloadStatus == DownloadStatus.DOWNLOADED && it.queryId != -1L
                }
                val hasEligibleQueries = eligibleQueries.isNotEmpty()
                // The header reflects only eligible queries. With 3 eligible and 2 of them checked
                // the state is Indeterminate, with all 3 it is On, and with none it is Off. A
                // group with no eligible queries shows Off and is disabled.
                val classTriState = when {
                    eligibleQueries.isEmpty() -> ToggleableState.Off
                    eligibleQueries.count {
                        it.queryId in checkedQueryIds
                    } == eligibleQueries.size -> ToggleableState.On
                    eligibleQueries.count {
                        it.queryId in checkedQueryIds
                    } == 0 -> ToggleableState.Off
                    else -> ToggleableState.Indeterminate // mixed
                }
                // The "header" prefix keeps header keys apart from the row keys below, which also
                // start with "manage_".
                item(key = "manage_header_$classificationId") {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // isExpanded was read when this content was composed, so each
                                // click toggles the group against the state currently shown.
                                expandedClassifications = if (isExpanded) {
                                    expandedClassifications - classificationId
                                } else {
                                    expandedClassifications + classificationId
                                }
                            },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        TriStateCheckbox(
                            state = classTriState,
                            onClick = {
                                val eligibleIds = eligibleQueries.map { it.queryId }.toSet()
                                checkedQueryIds = if (classTriState == ToggleableState.On) {
                                    checkedQueryIds - eligibleIds
                                } else {
                                    checkedQueryIds + eligibleIds
                                }
                            },
                            enabled = hasEligibleQueries
                        )
                        Text(text = headerTitle)
                    }
                    Divider()
                }
                if (isExpanded) {
                    // Every query is listed, including ineligible ones, which render with a
                    // disabled checkbox.
                    queries.forEachIndexed { index, queryItem ->
                        item(key = "manage_${classificationId}_${queryItem.queryId}_$index") {
                            ManageGroupedQueryRow(
                                savedQuery = queryItem,
                                isChecked = queryItem.queryId in checkedQueryIds,
                                onCheckedChange = { checked ->
                                    checkedQueryIds = if (checked) {
                                        checkedQueryIds + queryItem.queryId
                                    } else {
                                        checkedQueryIds - queryItem.queryId
                                    }
                                }
                            )
                        }
                    }
                }
            }
        }
        Button(
            onClick = {
                if (checkedQueryIds.isNotEmpty()) {
                    // An empty selection sends no event. The selection is not reset after sending.
                    clearWorkActivitiesEvent(checkedQueryIds.toList())
                }
            }
        ) {
            Text(text = "Clear")
        }
    }
}

@Composable
private fun ManageGroupedQueryRow(
    savedQuery: QueryState,
    isChecked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // This enabled test must match the eligibleQueries filter; if they differ, a row could be
        // checked without the header counting it.
        Checkbox(
            checked = isChecked,
            onCheckedChange = { onCheckedChange(it) },
            enabled = savedQuery.downloadStatus == DownloadStatus.DOWNLOADED && savedQuery.queryId != -1L
        )
        Text(
            text = savedQuery.name,
            modifier = Modifier.semantics {
                // The query name is set as the content description of its text.
                contentDescription = savedQuery.name
            }
        )
    }
}

@Composable
private fun Divider() {
    HorizontalDivider()
}

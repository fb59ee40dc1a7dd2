/*
 * Renders one query row of a classification group as a column with a full-width divider beneath
 * it, and supplies the helpers that update selection and expansion state. Selection is kept as a
 * map from classification id to one QueryState, so picking a query in a group replaces only that
 * group's previous choice. Expanded groups are kept as a set of classification ids that each
 * toggle adds to or removes from. Download requests leave through the raiseEvent callback as a
 * ModuleViewEvents event.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents

// Holds the divider, the query selection and toggle handlers, and the
// composable that renders one query row inside a classification group.
internal object Layout {
    /**
     * Thickness of the divider drawn under each query row.
     */
    val DividerHeight = 1.dp
}

@Composable
private fun Divider() {
    HorizontalDivider(
        color = ModusTheme.colors.outlineVariant,
        modifier = Modifier
            .fillMaxWidth()
            .height(Layout.DividerHeight),
    )
}

// Preselects, per classification, the query with id -1, else the first query, else an empty one.
private fun selectDefaultQueries(
    groupedQueryListItems: Map<String, List<QueryState>>,
    selectedQueryPerClassification: MutableState<Map<String, QueryState>>,
) {
    // mapValues keeps every classification key, so an empty group still gets an entry holding a
    // default QueryState rather than being dropped.
    val defaultSelections = groupedQueryListItems.mapValues { (_, queries) ->
        queries.firstOrNull { it.queryId == -1L } ?: queries.firstOrNull() ?: QueryState()
    }
    writeSelectedQueries(selectedQueryPerClassification, defaultSelections)
}

private fun onDownloadSavedQuery(
    raiseEvent: (ModuleViewEvents) -> Unit,
    queryState: QueryState,
) {
    raiseEvent(ModuleViewEvents.OnDownloadSavedQueryEvent(queryState))
}

private fun onSheetDismiss(
    isSheetExpanded: MutableState<Boolean>,
    throwable: Throwable?,
) {
    setSheetExpanded(isSheetExpanded, false)
}

private fun onClassificationToggled(
    isExpanded: Boolean,
    classificationId: String,
    expandedClassifications: MutableState<Set<String>>,
) {
    val currentExpanded = readExpandedClassifications(expandedClassifications)
    // isExpanded is the state before the toggle, so an expanded id is removed and a collapsed one
    // is added; for example, {a, b} toggled on expanded b gives {a}.
    writeExpandedClassifications(
        expandedClassifications,
        if (isExpanded) {
            currentExpanded - classificationId
        } else {
            currentExpanded + classificationId
        },
    )
}

private fun rotationAngle(rotationState: State<Float>): Float = rotationState.value

private fun onQueryToggled(
    classificationId: String,
    selectedQueryPerClassification: MutableState<Map<String, QueryState>>,
    toggled: QueryState,
) {
    // Adding a pair to a map replaces any existing value for that key, so {x to q1} toggled with
    // q2 in x becomes {x to q2} while other classifications keep their picks.
    writeSelectedQueries(
        selectedQueryPerClassification,
        readSelectedQueries(selectedQueryPerClassification) + (classificationId to toggled),
    )
}

@Composable
private fun LazyItemScope.ClassificationQueryItem(
    queryItem: QueryState,
    classificationId: String,
    selectedQueryPerClassification: MutableState<Map<String, QueryState>>,
    selectedQuery: QueryState?,
    downloadQueryEvent: (QueryState) -> Unit,
) {
    Column {
        // The toggle lambda is remembered with classificationId as its only key, so it is rebuilt
        // only when that id changes; a null selection is passed as an empty QueryState so QueryRow
        // always receives a value.
        QueryRow(
            queryItem,
            remember(classificationId) {
                { toggled: QueryState -> onQueryToggled(classificationId, selectedQueryPerClassification, toggled) }
            },
            downloadQueryEvent,
            selectedQuery ?: QueryState(),
        )
        // Drawn after every row, including the last one in the group.
        Divider()
    }
}

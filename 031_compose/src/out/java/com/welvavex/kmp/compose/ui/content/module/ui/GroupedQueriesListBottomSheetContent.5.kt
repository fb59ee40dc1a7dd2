/*
 * Builds the lazy-list entries for a grouped query list: for each classification a header row that
 * expands or collapses it and, when expanded, one row per query. Two caller-owned MutableState
 * values drive it, the set of expanded classification ids and the map from classification id to
 * selected QueryState, read and written through thin accessors. Header clicks hand the current
 * expansion flag to the toggle helper, and selectGroupedQueryAndHide reports the current selection
 * map before hiding the sheet.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

// This file holds one slice of the bottom sheet's grouped query list: the header row
// for each classification, the query rows under an expanded header, and the state
// accessors used to read and write the sheet's expansion and selection.
// Members used here but declared elsewhere in the file:
//   @Composable private fun Divider()
//   private fun toggleClassificationExpanded(isExpanded: Boolean, classificationId: String, expandedClassifications: MutableState<Set<String>>)
//   QueryItemContent
@Composable
private fun LazyItemScope.QueryHeaderItem(
    isExpanded: Boolean,
    classificationId: String,
    headerTitle: String,
    expandedClassifications: MutableState<Set<String>>
) {
    // Animate rotation: 0° when collapsed, 180° when expanded
    val rotationAngle by animateFloatAsState(
        targetValue = if (isExpanded) 180f else 0f,
        label = "expandChevronRotation"
    )

    // Keyed on isExpanded and classificationId, so the lambda is rebuilt when either changes and a
    // click always passes the current expansion flag rather than a stale one.
    val onHeaderClick = remember(isExpanded, classificationId) {
        { toggleClassificationExpanded(isExpanded, classificationId, expandedClassifications) }
    }
    // The whole 56dp row is the click target. The test tag uses the title, which is empty when the
    // classification has no name.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .background(ModusTheme.colors.surface)
            .clickable(onClick = onHeaderClick)
            .kmpTestTag(testTag = "GroupedQueries_Header_$headerTitle"),
        contentAlignment = Alignment.TopStart
    ) {
        ModusText(
            text = headerTitle,
            style = ModusTheme.typography.h5,
            modifier = Modifier

                .align(Alignment.CenterStart)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            color = ModusTheme.colors.onSurface
        )
        // The same chevron image serves both states: rotationAngle turns it 180 degrees when
        // expanded, and only the content description switches wording.
        Icon(
            painter = painterResource(SharedRes.images.chevron_down),
            contentDescription = if (isExpanded) "Collapse" else "Expand",
            tint = ModusTheme.colors.onSurface,
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(end = 16.dp)
                .rotate(rotationAngle)
                .size(24.dp)
                .kmpTestTag(testTag = "expandAndCollapseIcon_$classificationId")
        )
    }
    // Every header is followed by a divider, whether or not its classification is expanded.
    Divider()
}

/**
 * Adds entries to the enclosing lazy list rather than returning a value. Expansion and selection
 * are read once per classification while the list content is built.
 */
private fun LazyListScope.addGroupedQueryItems(
    groupedQueryListItems: Map<String, List<QueryState>>,
    classificationNameIdMap: Map<String, String>,
    expandedClassifications: MutableState<Set<String>>,
    selectedQueryPerClassification: MutableState<Map<String, QueryState>>,
    downloadQueryEvent: (QueryState) -> Unit
) {
    // Headers appear in the map's iteration order. An empty map adds no entries, and an id missing
    // from classificationNameIdMap gets an empty title.
    groupedQueryListItems.forEach { (classificationId, items) ->
        val headerTitle =
            classificationNameIdMap[classificationId].orEmpty()
        val isClassExpanded =
            classificationId in readExpandedClassifications(expandedClassifications)
        // This holds the selected QueryState for this classification, or null when nothing has
        // been selected there yet.
        val selectedQueryIdForClass =
            readSelectedQueryPerClassification(selectedQueryPerClassification)[classificationId]

        // Lazy list keys must be unique across the whole list. The "query_header_" prefix keeps
        // header keys apart from row keys, and the row's index keeps two queries with the same
        // queryId (-1) in one classification apart.
        item(key = "query_header_$classificationId") {
            QueryHeaderItem(
                isExpanded = isClassExpanded,
                classificationId = classificationId,
                headerTitle = headerTitle,
                expandedClassifications = expandedClassifications,
            )
        }
        // A collapsed classification contributes only its header item.
        if (isClassExpanded) {
            // For example, classification "A" with a query whose queryId is 7 at index 0 gives the
            // key "query_A_7_0".
            items.forEachIndexed { index, queryListItem ->
                item(key = "query_${classificationId}_${queryListItem.queryId}_$index") {
                    // Each row gets both the current selection for its classification and the
                    // whole selection state, so it can compare against the first and write to the
                    // second.
                    QueryItemContent(
                        queryListItem = queryListItem,
                        classificationId = classificationId,
                        downloadQueryEvent = downloadQueryEvent,
                        selectedQueryIdPerClass = selectedQueryIdForClass,
                        selectedQueryPerClassification = selectedQueryPerClassification,
                        itemScope = this,
                    )
                }
            }
        }
    }
}

private fun selectGroupedQueryAndHide(
    onSelectGroupedQueryEvent: (Map<String, QueryState>) -> Unit,
    onHideBottomSheet: () -> Unit,
    selectedQueryPerClassification: MutableState<Map<String, QueryState>>
) {
    // The map is read at call time, so the callback sees the selection as it stands when the user
    // confirms.
    onSelectGroupedQueryEvent(readSelectedQueryPerClassification(selectedQueryPerClassification))
    // Hiding happens only after the selection has been reported.
    onHideBottomSheet()
}

/**
 * Each accessor only reads or assigns the state's value.
 */
private fun readExpandedClassifications(state: MutableState<Set<String>>): Set<String> =
    state.value

/**
 * Assignment replaces the whole set, so callers pass a new set rather than changing the old one.
 */
private fun writeExpandedClassifications(state: MutableState<Set<String>>, value: Set<String>) {
    state.value = value
}

private fun readSelectedQueryPerClassification(state: MutableState<Map<String, QueryState>>): Map<String, QueryState> =
    state.value

/**
 * As with the set, the whole map is replaced on each write.
 */
private fun writeSelectedQueryPerClassification(
    state: MutableState<Map<String, QueryState>>,
    value: Map<String, QueryState>
) {
    state.value = value
}

private fun readIsSheetExpanded(state: MutableState<Boolean>): Boolean =
    state.value

private fun writeIsSheetExpanded(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

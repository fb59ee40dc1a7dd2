/*
 * Renders a bottom sheet with a scrollable grouped query list, a divider and a primary clear
 * button pinned below them. Two remembered state holders are shared by both parts: the set of
 * expanded classification keys and the set of checked query ids. buildGroupedQueryList receives
 * both holders when it fills the list. The button hands the checked-id holder and a wrapper around
 * raiseListEvent to clearCheckedQueries.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlin.collections.toSet

// Lists the grouped queries above a divider and a button that clears the checked work activities.
@Suppress("FunctionNaming", "LongMethod")
@Composable
private fun GroupedManageQueriesContent(
    classificationNameIdMap: Map<String, String>,
    groupedQueryListItems: Map<String, List<QueryState>>,
    raiseEvent: (ModuleViewEvents) -> Unit,
) {
    // Keyed on raiseEvent, so the wrapper keeps the same identity across recompositions until a
    // new callback arrives. This lets onClear below stay stable too.
    val clearWorkActivitiesEvent = remember(raiseEvent) { { list: List<QueryState> -> raiseListEvent(raiseEvent, list) } }
    // Every group key starts expanded. remember has no keys here, so the initial set is taken from
    // groupedQueryListItems only once. Groups added later are not in the set unless other code
    // adds them.
    val expandedClassifications = remember { mutableStateOf(groupedQueryListItems.keys.toSet()) }
    // Starts empty. The same holder is given to the list builder and to the clear action, so both
    // see one selection.
    val checkedQueryIds = remember { mutableStateOf(emptySet<String>()) }

    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .background(color = ModusTheme.colors.surface_0)
                .kmpTestTag("GroupedManageQueriesBottomSheet"),
    ) {
        Column(
            modifier = Modifier.fillMaxSize().kmpTestTag("GroupedManageQueriesContentContainer"),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // weight(1f) gives this column only the height left after the divider and button, so
            // the button stays visible however long the list gets.
            Column(
                modifier = Modifier.fillMaxSize().weight(1f),
            ) {
                val listState = rememberLazyListState()
                // The lambda is rebuilt only when the items or the name-id map change. The state
                // holders are passed as objects, so changes to their values take effect without a
                // new lambda.
                val content =
                    remember(groupedQueryListItems, classificationNameIdMap) {
                        { scope: LazyListScope ->
                            buildGroupedQueryList(
                                groupedQueryListItems = groupedQueryListItems,
                                classificationNameIdMap = classificationNameIdMap,
                                expandedClassifications = expandedClassifications,
                                checkedQueryIds = checkedQueryIds,
                                scope = scope,
                            )
                        }
                    }
                // The 56dp bottom padding adds empty space after the last item inside the scroll
                // area.
                LazyListScrollable(
                    modifier = Modifier.weight(1f),
                    state = listState,
                    contentPadding = PaddingValues(bottom = 56.dp),
                    content = content,
                )
            }
            Divider()

            Column {
                val clearWorkActivitiesText = text(SharedRes.strings.clear_work_activities)
                // Keyed only on clearWorkActivitiesEvent. Because checkedQueryIds is the same
                // remembered holder each time, the click acts on the selection current at that
                // moment.
                val onClear = remember(clearWorkActivitiesEvent) { { clearCheckedQueries(clearWorkActivitiesEvent, checkedQueryIds) } }
                ModusButton(
                    text = clearWorkActivitiesText,
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 6.dp)
                            .kmpTestTag("GroupedManageQueriesClearButtonTag"),
                    trailingIcon = null,
                    style = ButtonStyle.PRIMARY,
                    onClick = onClear,
                )
            }
        }
    }
}

/*
 * Builds two private composable pieces of a feature-attribute screen, each drawn inside a box
 * whose size constraints are known. attributeEditorContent reads the box's maximum height and
 * passes it to AttributeEditorView together with the pager, state holders and callbacks. When a
 * display group is closed, it first moves focus to the given requester and then raises a close
 * event. scrollableColumn lays out a top-aligned column holding a weighted Scrollable, which hands
 * its content to scrollableContent. State reaches both pieces as State or MutableState holders
 * rather than as plain values.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemScreenEvents
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel
import com.welvavex.kmp.compose.ui.content.module.ui.Scrollable
import kotlinx.coroutines.CoroutineScope

object GISFeatureItemScreen {
    /**
     * Returns the holder's current value; a read during composition makes that composition
     * recompose when the value changes.
     */
    private fun currentDisplayGroup(state: State<DisplayGroupsDisplayItem>): DisplayGroupsDisplayItem = state.value

    @Composable
    private fun BoxWithConstraintsScope.attributeEditorContent(
        pagerState: PagerState,
        viewModel: GISFeatureItemViewModel,
        onValueChanged: (AttributeEditorUiEvent) -> Unit,
        scope: CoroutineScope,
        raiseEvent: (GISFeatureItemScreenEvents) -> Unit,
        attachmentsUiState: State<AttributesUiState>,
        selectedDisplayGroupItem: State<DisplayGroupsDisplayItem>,
        onUiEvent: MutableState<(AttributeEditorUiEvent) -> Unit>,
        focusRequester: FocusRequester,
    ) {
        with(this) {
            // Remembered with raiseEvent as its only key, so the lambda is rebuilt only when
            // raiseEvent changes and keeps the focusRequester it first captured.
            val onCloseDisplayGroup =
                remember(raiseEvent) {
                    {
                        // Focus moves before the close event is raised, so it has already shifted
                        // by the time the event's handler runs.
                        focusRequester.requestFocus()
                        raiseEvent(GISFeatureItemScreenEvents.OnCloseDisplayGroupEvent)
                    }
                }

            // The incoming constraint's maximum height from the BoxWithConstraints scope, so the
            // editor is sized to the space this box actually gets.
            val maxHeight = this.maxHeight
            AttributeEditorView(
                showTitle = true,
                showTitleActions = true,
                maxScreenHeight = maxHeight,
                pagerState = pagerState,
                attachmentsUiState = attachmentsUiState(attachmentsUiState)!!,
                onDisplayGroupSelected = remember(viewModel) { { item: DisplayGroupsDisplayItem -> onDisplayGroupSelected(viewModel, item) } },
                currentDisplayGroup = selectedDisplayGroupItem(selectedDisplayGroupItem),
                onUiEvent = onUiEvent(onUiEvent),
                onValueChanged = onValueChanged,
                scope = scope,
                onCloseDisplayGroup = onCloseDisplayGroup,
            )
        }
    }

    @Composable
    private fun BoxWithConstraintsScope.scrollableColumn(
        viewModel: GISFeatureItemViewModel,
        raiseEvent: (GISFeatureItemScreenEvents) -> Unit,
        scope: CoroutineScope,
        pagerState: PagerState,
        attachmentsUiState: State<AttributesUiState>,
        quickAction: MutableState<QuickAction?>,
        onQuickActionItemsClicked: MutableState<((QuickAction) -> Unit)?>,
        readOnlyUIState: State<Boolean>,
        onUiEvent: MutableState<(AttributeEditorUiEvent) -> Unit>,
    ) {
        with(this) {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // weight(1f) gives the Scrollable the height left in the column, which is all of
                // it since it is the column's only child.
                Scrollable(
                    modifier =
                        Modifier
                            .weight(1f),
                    state = rememberScrollState(),
                ) {
                    scrollableContent(
                        viewModel,
                        raiseEvent,
                        scope,
                        pagerState,
                        attachmentsUiState,
                        quickAction,
                        onQuickActionItemsClicked,
                        readOnlyUIState,
                        onUiEvent,
                    )
                }
            }
        }
    }
}

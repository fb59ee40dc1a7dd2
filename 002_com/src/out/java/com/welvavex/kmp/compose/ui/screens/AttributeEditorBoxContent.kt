/*
 * Adapts a BoxWithConstraints scope into a read-only AttributeEditorView. It feeds the editor the
 * current values of two State holders and routes the editor's callbacks either to the view model
 * or to the handlers passed in. The class keeps no state of its own, so recomposition follows the
 * State objects read inside invoke. Because attachmentsUiStateDelegate is read with a non-null
 * assertion, invoke may only run once that state holds a value.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemScreenEvents
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Read-only attribute editor shown inside a BoxWithConstraints, sized to the box's maximum height.
 *
 * Closing a display group moves focus back to [focusRequester] before raising
 * [GISFeatureItemScreenEvents.OnCloseDisplayGroupEvent].
 */
internal class AttributeEditorBoxContent(
    private val pagerState: PagerState,
    private val viewModel: GISFeatureItemViewModel,
    private val onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    private val onUiEvent: (AttributeEditorUiEvent) -> Unit,
    private val scope: CoroutineScope,
    private val raiseEvent: (GISFeatureItemScreenEvents) -> Unit,
    private val attachmentsUiStateDelegate: State<AttributesUiState?>,
    private val selectedDisplayGroupItemDelegate: State<DisplayGroupsDisplayItem?>,
    private val focusRequester: FocusRequester,
) {
    /**
     * Reading both delegates' values here subscribes this composition to them, so a change to
     * either one recomposes the editor.
     */
    @Composable
    operator fun invoke(boxWithConstraintsScope: BoxWithConstraintsScope) {
                // The height constraint of the enclosing box is what the editor receives as
                // maxScreenHeight.
                val maxScreenHeight = boxWithConstraintsScope.maxHeight
                // With isReadOnlyMode fixed to true, display-group selection is handled by
                // updateSelectedDisplayGroupInReadOnlyMode. If the attributes state is null at
                // this point, the !! throws NullPointerException.
                AttributeEditorView(
                    isReadOnlyMode = true,
                    isEnabled = true,
                    maxScreenHeight = maxScreenHeight,
                    componentPagerState = pagerState,
                    attributesUiState = attachmentsUiStateDelegate.value!!,
                    onUpdateSelectedDisplayGroupInReadOnlyMode = remember(viewModel) {
                        { updateItem ->
                            viewModel.updateSelectedDisplayGroupInReadOnlyMode(updateItem)
                        }
                    },
                    selectedDisplayGroupItem = selectedDisplayGroupItemDelegate.value,
                    onValueChanged = onValueChanged,
                    onUiEvent = onUiEvent,
                    scope = scope,
                    onCloseDisplayGroup = remember(raiseEvent) {
                        {
                            // The remembered lambda is keyed only on raiseEvent, so it keeps the
                            // focusRequester captured when it was first created until raiseEvent
                            // changes.
                            focusRequester.requestFocus()
                            // Focus is requested first and the close event is raised second, both
                            // synchronously and in this order on every close.
                            raiseEvent(GISFeatureItemScreenEvents.OnCloseDisplayGroupEvent)
                        }
                    },
                )
    }
}

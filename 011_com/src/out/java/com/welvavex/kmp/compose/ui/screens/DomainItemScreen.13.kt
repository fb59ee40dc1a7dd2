/*
 * Builds the details screen body inside a constraints box, stacking three layers that read the
 * same attribute state and event callback. A weighted column holds the scrollable details, the
 * attribute editor is drawn over it using the box height, and a panel at the bottom end slides in
 * and out with the editor flag. Closing the editor moves focus, hides the editor and then saves a
 * local draft, through events passed to raiseEvent.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeader
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.content.domainitem.FieldValueChanged
import com.welvavex.kmp.compose.ui.content.module.ui.Scrollable
import kotlinx.coroutines.CoroutineScope

class DomainItemScreen {

    // Lays out the details in a scrollable column, the attribute editor, and a bottom-end
    // panel that slides in while the editor is shown.
    @Composable
    private fun BoxWithConstraintsScope.AttributesEditorLayout(
        showAttributesEditorView: Boolean,
        autoScrollToPageWithValidationError: Boolean,
        pagerState: PagerState,
        attributesUiState: AttributesUiState,
        raiseEvent: (DomainItemEvents) -> Unit,
        selectedDisplayGroupItem: DisplayGroupsDisplayItem?,
        onFieldValueChanged: (FieldValueChanged) -> Unit,
        onUiEvent: (@Composable (ColumnScope.() -> Unit)?) -> Unit,
        scope: CoroutineScope,
        header: DetailsHeader,
        viewModel: DomainItemViewModel,
        onQuickActionItemsClicked: MutableState<Boolean>,
        isOpenInWebEnabled: MutableState<Boolean>,
        focusRequester: FocusRequester,
        showWeatherSheet: MutableState<Boolean>,
        weatherSheetState: SheetState,
        showDisplayGroupSheet: MutableState<Boolean>,
        displayGroupSheetState: SheetState,
        shouldShowWeatherWidget: MutableState<Boolean>,
        weatherInformationState: State<Any?>,
    ) {
        // Read from the box's constraints so the editor can be sized against the full available
        // height.
        val maxScreenHeight = maxHeight

        Column {
            // The remembered scroll state keeps the details' scroll position across recompositions
            // of this layout.
            val scrollState = rememberScrollState()
            // Weight 1f lets the scrollable details fill the column's remaining height instead of
            // sizing to their content.
            Scrollable(Modifier.weight(1f), scrollState) {
                DetailsScrollableContent(header, viewModel, onQuickActionItemsClicked, attributesUiState, scope, raiseEvent, pagerState, onFieldValueChanged, onUiEvent, isOpenInWebEnabled)
            }
        }

        // Keyed on raiseEvent, so the same lambda instance is reused until that callback changes,
        // which avoids handing AttributeEditorView a new callback on every recomposition.
        val onDisplayGroupItemClicked = remember(raiseEvent) {
            { item: DisplayGroupsDisplayItem -> handleDisplayGroupItemClicked(raiseEvent, item) }
        }
        // Attributes editor start
        val onDismissEditor = remember(raiseEvent) {
            {
                // Focus is requested first, before the events that hide the editor and save.
                focusRequester.requestFocus()
                // The event that hides the editor is raised before the draft-save event, so the
                // two events always arrive in this order.
                raiseEvent(DomainItemEvents.OnShowAttributesEditorViewEvent(false))
                raiseEvent(DomainItemEvents.OnSaveAsLocalDraftEvent)
            }
        }

        // Placed after the details column in the box, so it is drawn above the details when
        // visible.
        AttributeEditorView(
            showAttributesEditorView,
            autoScrollToPageWithValidationError,
            maxScreenHeight,
            pagerState,
            attributesUiState,
            onDisplayGroupItemClicked,
            selectedDisplayGroupItem,
            onFieldValueChanged,
            onUiEvent,
            scope,
            onDismissEditor = onDismissEditor,
        )

        // The panel column is pinned to the box's bottom-end corner, 80 dp above the bottom edge.
        Column(
            Modifier
                .align(Alignment.BottomEnd)
                .padding(bottom = 80.dp), verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The width is the box's maxWidth in dp converted to an Int, so 360.5 dp becomes 360.
            // The panel shows and hides on the same flag as the editor.
            HorizontalSlideAnimatedVisibility(
                visible = showAttributesEditorView,
                width = maxWidth.value.toInt()
            ) {
                // Receives the weather and display-group sheet flags and states, so showing or
                // hiding those sheets is decided by the caller's state.
                AttributesEditorPanel(viewModel, scope, showWeatherSheet, weatherSheetState, attributesUiState, showDisplayGroupSheet, displayGroupSheetState, raiseEvent, pagerState, selectedDisplayGroupItem, shouldShowWeatherWidget, weatherInformationState)
            }
        }
    }
}

/*
 * Lays out the feature edit view: an attribute editor in a focusable column, a display-group
 * navigation button pinned to the bottom end, and a modal bottom sheet for choosing a display
 * group. The editor, the button and the sheet all receive the same pager state. Field edits first
 * record the changed column name in a shared list, then forward the event. Saving moves focus to
 * the editor column before the save event goes out. The sheet's visibility is a saveable flag that
 * coroutine helpers set through callbacks.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
object FeatureEditScreen {
    /**
     * Route string under which this screen is addressed.
     */
    val route = "/feature-edit-screen"
    /**
     * Lives on the singleton object, so it outlasts any single composition or screen instance;
     * this screen only appends to it, and the contains check keeps each column name in it at most
     * once.
     */
    val updatedFields = mutableListOf<String>()

    /**
     * Composable responsible for laying out composable elements within feature edit UI view.
     *
     * @param maxScreenHeight dynamic height capturing view area that can be utilized by content.
     * @param attributesUiState container holding UI state which manage row and column data values displayed as view update.
     * @param selectedDisplayGroup last selected display group related to current GIS feature.
     * @param onUiEvent handle all events emitted from within and passed to content.
     * @param onDomainItemEvent all domain item events that are propagated to content.
     */
    @Composable
    fun FeatureEditScreenComposable(
        maxScreenHeight: Dp,
        attributesUiState: AttributesUiState?,
        selectedDisplayGroup: DisplayGroupsDisplayItem?,
        isCreate: Boolean = false,
        onUiEvent: (AttributeEditorUiEvent) -> Unit = {},
        onCancel: () -> Unit = {},
        onDomainItemEvent: (DomainItemEvents) -> Unit = {}
    ) {
        // Attached to the editor column below; the primary button requests focus here, moving
        // focus onto the column before the save event is emitted.
        val requester = remember { FocusRequester() }
        // Scope tied to this composition, used to launch the sheet show and hide coroutines and
        // handed to child views.
        val scope = rememberCoroutineScope()
        // Page count is the number of display groups, so three groups give three pages; it falls
        // back to 0 when the state or its list is null.
        val pagerState = rememberPagerState { attributesUiState?.displayGroupList?.size ?: 0 }
        // With partial expansion skipped, the sheet has only hidden and fully expanded states.
        val displayGroupSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // Saveable, so an open sheet stays open across activity recreation.
        var showDisplayGroupSheet by rememberSaveable { mutableStateOf(false) }

        Box {
            Column(
                modifier = Modifier.focusRequester(requester).focusable(),
            ) {
                // attributesUiState must be non-null by this point: the !! throws a
                // NullPointerException otherwise, although the pager count above tolerates null.
                AttributeEditorView(
                    column = true,
                    editMode = true,
                    maxScreenHeight = maxScreenHeight,
                    pagerState = pagerState,
                    uiState = attributesUiState!!,
                    onViewClick = { domainItem ->
                        onDomainItemEvent(DomainItemEvents.OnUpdateDisplayGroupEvent(domainItem))
                    },
                    displayGroupItem = selectedDisplayGroup,
                    onFieldValueSelected = { event ->
                        if (!updatedFields.contains(event.columnName))
                            updatedFields.add(event.columnName)
                        onUiEvent(event)
                    },
                    processFeature = onUiEvent,
                    scope = scope,
                    featureEditViewButtonText = if (isCreate) text(SharedRes.strings.create) else text(SharedRes.strings.save),
                    featureEditViewButtonStyle = ButtonStyle.PRIMARY,
                    primaryButtonClick = {
                        requester.requestFocus()
                        onUiEvent(AttributeEditorUiEvent.SaveGisFeature)
                    },
                    secondaryButtonClick = onCancel,
                    isCreate = isCreate,
                )
            }

            // Overlays the editor at the bottom end, raised 150 dp in create mode and 80 dp
            // otherwise.
            Column(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(bottom = if (isCreate) 150.dp else 80.dp)
            ) {
                // Only onViewClick does anything here, by opening the display group sheet; the
                // navigation button callback is a no-op.
                DomainItemScreen.DisplayGroupNavigationButton(
                    modifier = Modifier.padding(bottom = 4.dp),
                    scope = scope,
                    pagerState = pagerState,
                    attributesUiState = attributesUiState,
                    selectedDisplayGroup = selectedDisplayGroup,
                    onViewClick = {
                        scope.launch {
                            // The helper drives the sheet state and reports visibility through the
                            // callback, which writes the saveable flag.
                            showDisplayGroupSheetCoroutine(displayGroupSheetState) {
                                showDisplayGroupSheet = it
                            }
                        }
                    },
                    onNavigationButtonClick = {},
                )
            }

            // The sheet is composed only while the flag is true, so setting it false removes the
            // sheet from the tree.
            if (showDisplayGroupSheet) {
                DomainItemScreen.DisplayGroupSelection(
                    scope = scope,
                    attributesUiState = attributesUiState,
                    displayGroupSheetState,
                    pagerState,
                    onSheetToggle = { show ->
                        scope.launch {
                            // Toggle requests from the sheet go through this helper, which updates
                            // the sheet state and writes the resulting visibility back into the
                            // flag.
                            updateDisplayGroupSheetCoroutine(displayGroupSheetState, show) {
                                showDisplayGroupSheet = it
                            }
                        }
                    },
                    onDomainItemEvent = onDomainItemEvent
                )
            }
        }
    }
}

/*
 * Shows the attribute editor for one feature, with a display-group navigation button pinned
 * bottom-right and a modal bottom sheet for choosing a display group. Each edit first passes
 * through a wrapper that records the edited column name in the object's shared list, then goes on
 * to onUiEvent. The editor, button and sheet share one pager state sized by the number of display
 * groups, so they stay on the same page. A saveable flag controls whether the sheet is composed:
 * it is set before the sheet is shown and cleared only after it has hidden.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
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

/**
 * Because this is an object, updatedFields is a single list shared by every call of the
 * composable, and it lives outside composition.
 */
object FeatureEditScreen {

    val route = "/feature-edit-screen"

    /**
     * Holds edited column names in the order they were first edited, with no duplicates. It is not
     * Compose state, so changing it never triggers recomposition.
     */
    val updatedFields = mutableListOf<String>()

    @Composable
    fun FeatureEditScreenComposable(
        maxScreenHeight: Dp,
        attributesUiState: AttributesUiState?,
        selectedDisplayGroup: DisplayGroupsDisplayItem?,
        isCreate: Boolean = false,
        onUiEvent: (AttributeEditorUiEvent) -> Unit = {},
        onCancel: () -> Unit = {},
        onDomainItemEvent: (DomainItemEvents) -> Unit = {},
    ) {
        // onDone requests focus on the editor column before sending SaveGisFeature, so focus
        // leaves the active input first.
        val focusRequester = remember { FocusRequester() }
        val scope = rememberCoroutineScope()
        // The page count is the number of display groups, or 0 when the state or its list is null;
        // for example, three groups give three pages.
        val pagerState = rememberPagerState {
            attributesUiState?.displayGroupList?.size ?: 0
        }
        // Skipping the partial state means the sheet always opens fully expanded.
        val displayGroupSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // rememberSaveable keeps the sheet's visibility across activity recreation.
        var showDisplayGroupSheet by rememberSaveable { mutableStateOf(false) }

        Box(
            contentAlignment = Alignment.TopStart
        ) {
            Column(modifier = Modifier
                .focusRequester(focusRequester)
                .focusable()) {
                AttributeEditorView(
                    true,
                    true,
                    maxScreenHeight,
                    pagerState,
                    attributesUiState!!,
                    { displayGroup ->
                        onDomainItemEvent.invoke(
                            DomainItemEvents.OnUpdateDisplayGroupEvent(
                                selectedDisplayGroup = displayGroup
                            )
                        )
                    },
                    selectedDisplayGroup,
                    { event ->
                        // Remember each edited column once
                        if (!updatedFields.contains(event.columnName)) {
                            // Editing NAME twice and then TYPE once leaves the list as [NAME,
                            // TYPE].
                            updatedFields.add(event.columnName)
                        }
                        onUiEvent.invoke(event)
                    },
                    onUiEvent,
                    scope,
                    text(if (isCreate) SharedRes.strings.create else SharedRes.strings.save),
                    ButtonStyle.PRIMARY,
                    onDone = {
                        focusRequester.requestFocus()
                        onUiEvent.invoke(AttributeEditorUiEvent.SaveGisFeature)
                    },
                    onCancel = onCancel
                )
            }
            // The button sits 150dp above the bottom when creating and 80dp when saving.
            Column(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(bottom = if (isCreate) 150.dp else 80.dp)
            ) {
                // The open action sets the flag before calling show(), so the sheet is composed
                // before its show animation runs in the coroutine.
                DomainItemScreen.DisplayGroupNavigationButton(
                    modifier = Modifier.padding(bottom = 4.dp),
                    { scope.launch { showDisplayGroupSheet = true; displayGroupSheetState.show() } },
                    scope,
                    pagerState,
                    attributesUiState,
                    selectedDisplayGroup,
                    { }
                )
            }
            if (showDisplayGroupSheet) {
                DomainItemScreen.DisplayGroupSelection(
                    scope,
                    attributesUiState,
                    displayGroupSheetState,
                    pagerState,
                    { show ->
                        scope.launch {
                            // hide() suspends until the animation ends, so the flag changes, and
                            // the sheet can leave composition, only after it has fully hidden.
                            displayGroupSheetState.hide()
                            showDisplayGroupSheet = show
                        }
                    },
                    onDomainItemEvent
                )
            }
        }
    }
}

package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.CustomFieldPage
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.LocationStatus
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

/**
 * Slides the paged attribute editor in and out, keeps the selected display group in step with the
 * current page, and shows the Done and optional Cancel buttons below the pager.
 */
@Composable
fun AttributeEditorView(
    showAttributesEditorView: Boolean,
    autoScrollToPageWithValidationError: Boolean,
    maxScreenHeight: Float,
    pagerState: PagerState,
    attributesUiState: AttributesUiState,
    OnUpdateDisplayGroupEvent: (DisplayGroupsDisplayItem) -> Unit,
    selectedDisplayGroupItem: DisplayGroupsDisplayItem?,
    onFieldValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    scope: CoroutineScope,
    doneButtonText: String = text(SharedRes.strings.done),
    doneButtonStyle: ButtonStyle = ButtonStyle.SECONDARY,
    cancelButtonStyle: ButtonStyle = ButtonStyle.OUTLINE_SECONDARY,
    onDone: () -> Unit,
    onCancel: () -> Unit = {},
    showCancelButton: Boolean = false,
) {
    VerticalSlideAnimatedVisibility(
        showAttributesEditorView,
        maxHeight = maxScreenHeight.toInt(),
    ) {
        // Restarts when the pager state or selection changes, and reports the group of each page
        // the pager settles on.
        LaunchedEffect(pagerState, selectedDisplayGroupItem) {
            snapshotFlow { pagerState.currentPage }
                .collect { newPage ->
                    val item: CustomFieldPage? =
                        attributesUiState.getVisiblePageAtIndex(
                            index = newPage,
                        )
                    // A page index with no visible page is reported with an empty repeat key and
                    // title.
                    OnUpdateDisplayGroupEvent(
                        DisplayGroupsDisplayItem(
                            repeatKey = item?.repeatKey ?: "",
                            title = item?.displayGroupName ?: "",
                        ),
                    )
                }
        }
        LaunchedEffect(
            autoScrollToPageWithValidationError,
            selectedDisplayGroupItem,
        ) {
            // Only a true value starts a scroll, so it runs when the flag is set or the selection
            // changes while it is set.
            snapshotFlow { autoScrollToPageWithValidationError }
                .distinctUntilChanged()
                .filter { it }
                .collect {
                    // Position of the selected group among the grouped keys; a null or unmatched
                    // selection falls back to the first page.
                    val indexToScroll =
                        attributesUiState.attributesGroupUiState.attributesGroupedByDisplayGroups.keys.withIndex().find {
                            it.value == selectedDisplayGroupItem
                        }?.index
                            ?: 0
                    // Launched in the outer scope so the animation survives a restart of this
                    // effect, since scrolling changes the page, which reports a new display group
                    // and changes its key.
                    scope.launch {
                        // The index comes from the grouped keys, not the visible pages, so it is
                        // clamped to the visible page count before scrolling.
                        pagerState.animateScrollToPage(indexToScroll.coerceIn(0, attributesUiState.getVisiblePageCount()))
                    }
                }
        }
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Show the location status when the current page has a location field
            val showMap =
                attributesUiState
                    .getVisiblePageAtIndex(pagerState.currentPage)
                    ?.hasLocationField == true
            // Reading currentPage here makes the status row appear or disappear as the user
            // swipes.
            if (showMap) {
                LocationStatus(
                    Modifier
                        .fillMaxWidth()
                        .background(ModusTheme.colors.primaryContainer)
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                )
            }

            HorizontalPager(
                state = pagerState,
                modifier =
                    Modifier
                        .weight(1f)
                        .background(ModusTheme.colors.background),
            ) { pageIndex ->
                val attributesItemUiState = attributesUiState.getVisiblePageAtIndex(pageIndex)
                // An index with no visible page leaves that page blank.
                attributesItemUiState?.let {
                    AttributesEditorView(
                        attributesItemUiState,
                        onUiEvent,
                        onFieldValueChanged,
                    )
                }
            }
            //  ⚠️ The .weight() modifier can only be used within a Row, Column, or FlowRow
            Column(
                modifier = Modifier.background(ModusTheme.colors.surface),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                HorizontalDivider(
                    modifier = Modifier.background(ModusTheme.colors.outline),
                )
                ModusButton(
                    text = doneButtonText,
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 12.dp)
                            .kmpTestTag("Done"),
                    trailingIcon = null,
                    style = doneButtonStyle,
                    onClick = { onDone() },
                )
                if (showCancelButton) {
                    ModusButton(
                        text = text(SharedRes.strings.cancel),
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp, vertical = 12.dp)
                                .kmpTestTag("Cancel"),
                        trailingIcon = null,
                        style = cancelButtonStyle,
                        onClick = { onCancel() },
                    )
                }
            }
        }
    }
}

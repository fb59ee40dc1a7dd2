/*
 * Lays out an attribute editor with a horizontal pager of attribute pages above a footer that
 * holds a Done button and an optional Cancel button. Two launched effects connect the pager to the
 * surrounding state. The first passes the scope, pager state, UI state and display-group callback
 * to observeUpdateDisplayGroup. The second passes the auto-scroll flag and the selected group to
 * scrollToValidationError. The buttons only call the callbacks they are given.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.ExperimentalFoundationApi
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope

// Attribute editor layout: a pager of attribute pages above a footer with the Done and Cancel buttons.
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun AnimatedVisibilityScope.AttributeEditorView(
    attributesUiState: AttributesUiState,
    pagerState: PagerState,
    selectedDisplayGroupItem: DisplayGroupsDisplayItem?,
    scope: CoroutineScope,
    doneButtonText: String,
    autoScrollToPageWithValidationError: Boolean = true,
    showCancelButton: Boolean = false,
    doneButtonStyle: ButtonStyle = ButtonStyle.Primary,
    cancelButtonStyle: ButtonStyle = ButtonStyle.Secondary,
    OnUpdateDisplayGroupEvent: (DomainItemEvent.UpdateSelectedDisplayGroup) -> Unit,
    onFieldValueChanged: (CustomField) -> Unit,
    onDone: () -> Unit,
    onCancel: () -> Unit = {},
    onUiEvent: (DomainItemEvent) -> Unit
) {
    // Sync pager scroll position with the UI State data
    LaunchedEffect(pagerState, selectedDisplayGroupItem) {
        // This runs in the effect's coroutine, which is cancelled and restarted whenever
        // pagerState or selectedDisplayGroupItem changes. attributesUiState is not a key, so a new
        // state object on its own does not restart it, and the call keeps the instance it
        // captured.
        observeUpdateDisplayGroup(scope, pagerState, attributesUiState = attributesUiState, OnUpdateDisplayGroupEvent)
    }
    // Scroll to the page with a validation error when enabled
    LaunchedEffect(autoScrollToPageWithValidationError, selectedDisplayGroupItem) {
        // This is keyed on the flag and the selected group, so turning the flag on or off or
        // picking another group reruns it. The flag is passed through, which leaves the decision
        // to act to the callee.
        scrollToValidationError(
            autoScrollToPageWithValidationError,
            scope,
            pagerState,
            attributesUiState,
            selectedDisplayGroupItem
        )
    }

    Column {
        // This is read during composition, so it is recomputed when currentPage changes. Every
        // page lambda gets this same currentTab together with its own page index.
        val currentTab = attributesUiState.getVisiblePageAtIndex(pagerState.currentPage)
        // weight(1f) gives the pager all the height left after the footer column takes its natural
        // size, which keeps the buttons pinned at the bottom.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .weight(1f)
                .background(ModusTheme.colors.background)
        ) { page ->
            AttributeListView(
                page = page,
                customFieldPage = currentTab,
                attributesUiState = attributesUiState,
                onUiEvent = onUiEvent,
                onFieldValueChange = onFieldValueChanged,
                modifier = Modifier.background(ModusTheme.colors.background)
            )
        }
        Column(
            modifier = Modifier
                .background(ModusTheme.colors.surface),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            HorizontalDivider(
                modifier = Modifier
                    .background(ModusTheme.colors.outline)
            )
            ModusButton(
                text = doneButtonText,
                onClick = { onDone() },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp).kmpTestTag("Done"),
                buttonStyle = doneButtonStyle
            )

            // Cancel is composed only when showCancelButton is true, and its label is looked up
            // from shared string resources only in that case. onCancel defaults to a no-op, so
            // showing the button without a handler does nothing when it is clicked.
            if (showCancelButton) {
                val cancelButtonText = text(SharedRes.strings.cancel)
                ModusButton(
                    text = cancelButtonText,
                    onClick = { onCancel() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 12.dp).kmpTestTag("Cancel"),
                    buttonStyle = cancelButtonStyle
                )
            }
        }
    }
}

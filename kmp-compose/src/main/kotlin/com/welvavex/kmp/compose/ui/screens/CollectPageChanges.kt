/*
 * Turns the pager's current page into a flow and hands each distinct page index to
 * PageChangeCollector, which forwards the matching display group to the callback.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.snapshotFlow
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState

internal suspend fun collectPageChanges(
    pagerState: PagerState,
    attributesUiState: AttributesUiState,
    onUpdateDisplayGroupEvent: (DisplayGroupsDisplayItem) -> Unit,
) {
    val flow = snapshotFlow { pagerState.currentPage }
    // collect suspends for as long as the calling coroutine lives, because a snapshot flow never
    // completes on its own, so callers must run this in a cancellable scope.
    flow.collect(PageChangeCollector(attributesUiState, onUpdateDisplayGroupEvent))
}

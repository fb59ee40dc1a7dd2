/*
 * Moves the pager to the page holding a given display group, found by the group's position in the
 * attributes UI state's display group list.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.State
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState

internal suspend fun scrollToDisplayGroup(
    pagerState: PagerState,
    displayGroup: DisplayGroupsDisplayItem,
    attachmentsUiStateState: State<AttributesUiState?>
) {
    // With groups [A, B, C] and C requested, the index is 2; a null state or null list falls back
    // to page 0.
    val pageToScroll = attachmentsUiStateState.value
        ?.displayGroupList
        ?.indexOf(displayGroup) ?: 0

    // Jumps without animation and suspends until the pager is on that page.
    pagerState.scrollToPage(pageToScroll)
}

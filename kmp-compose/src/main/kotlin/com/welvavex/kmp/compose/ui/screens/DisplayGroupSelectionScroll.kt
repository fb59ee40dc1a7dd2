/*
 * Jumps the pager straight to the chosen display group's page without animating, then calls
 * updateDisplayGroupSheet with false.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.pager.PagerState
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState

internal suspend fun scrollToGroupAndCloseSheet(
    pagerState: PagerState,
    attributesUiState: AttributesUiState,
    selectedGroup: DisplayGroupsDisplayItem,
    updateDisplayGroupSheet: (Boolean) -> Unit
) {
    // The page equals the item's position in the list, and a null list falls back to page 0.
    val targetPage = attributesUiState.displayGroupList?.let {
        it.indexOf(selectedGroup)
    } ?: 0
    pagerState.scrollToPage(targetPage)
    // This runs only after scrollToPage has returned, so the jump comes before the sheet update.
    updateDisplayGroupSheet(false)
}

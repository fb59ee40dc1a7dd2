/*
 * Finds the position of the selected display group by matching ids and jumps the pager to that
 * page without animation.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.pager.PagerState
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState

internal suspend fun scrollToSelectedPage(
    pagerState: PagerState,
    attributesUiState: AttributesUiState,
    selectedDisplayGroupItem: DisplayGroupsDisplayItem?,
) {
    // The fallback to page 0 covers only a null group list; with ids a, b, c and b selected, the
    // page is 1.
    val selectedGroupPage = attributesUiState.displayGroupList?.indexOfFirst {
        it.id == selectedDisplayGroupItem?.id
    } ?: 0
    pagerState.scrollToPage(
        selectedGroupPage,
    )
}

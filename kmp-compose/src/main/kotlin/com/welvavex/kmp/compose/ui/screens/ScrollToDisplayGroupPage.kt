/*
 * Scrolls the pager, without animation, to the page whose index matches the item's position in the
 * display-group list.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.PagerState

import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState

@OptIn(ExperimentalFoundationApi::class)
internal class ScrollToDisplayGroupPage(
    private val pagerState: PagerState,
    private val attributesUiState: AttributesUiState,
    private val item: DisplayGroupsDisplayItem,
) {
    suspend operator fun invoke() {
        // A null list returns early without scrolling; otherwise the list position is used as the
        // page, so the third item gives page 2.
        val index = attributesUiState.displayGroupList?.indexOf(item) ?: return
        pagerState.scrollToPage(index)
    }
}

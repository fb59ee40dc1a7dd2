/*
 * Works out the pager page for the selected display group, stores it in the shared IntRef and
 * animates the pager to that page.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.pager.PagerState
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import kotlin.jvm.internal.Ref

private suspend fun scrollToSelectedDisplayGroup(
    selectedDisplayGroupIndex: Ref.IntRef,
    attributesUiState: AttributesUiState,
    selectedDisplayGroupItem: DisplayGroupsDisplayItem,
    pagerState: PagerState
) {
    // Page is the item's position in the list plus one, or 0 without a list
    selectedDisplayGroupIndex.element = attributesUiState.displayGroupList?.let {
        // An item missing from the list gives indexOf -1, so the page is also 0; index 2 gives
        // page 3.
        it.indexOf(selectedDisplayGroupItem) + 1
    } ?: 0
    // Suspends until the scroll animation ends; the caller can still read the page from the
    // IntRef.
    pagerState.animateScrollToPage(selectedDisplayGroupIndex.element)
}

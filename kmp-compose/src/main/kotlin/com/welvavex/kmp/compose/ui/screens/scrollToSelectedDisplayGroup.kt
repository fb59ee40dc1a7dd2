package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.pager.PagerState

import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState

import kotlin.jvm.internal.Ref

/**
 * Example: a match at list index 2 selects page 3.
 */
internal suspend fun scrollToSelectedDisplayGroup(
    selectedDisplayGroupIndex: Ref.IntRef,
    attributesUiState: AttributesUiState,
    pagerState: PagerState,
    selectedDisplayGroupItem: DisplayGroupsDisplayItem?
) {
    // Pager pages are offset by one from displayGroupList;
    // a missing list or no match selects page 0
    selectedDisplayGroupIndex.element =
        attributesUiState.displayGroupList?.indexOfFirst { it.id == selectedDisplayGroupItem?.id }?.plus(1) ?: 0

    // The index is stored before scrolling, so it keeps the target page even if the animation is
    // cancelled.
    pagerState.animateScrollToPage(selectedDisplayGroupIndex.element)
}

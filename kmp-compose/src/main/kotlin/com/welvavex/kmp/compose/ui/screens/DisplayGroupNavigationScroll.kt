/*
 * Animates a pager to the display group the user picked. It stores the chosen page in an integer
 * reference shared with the caller, so the caller can read the index after this suspend call
 * returns.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.pager.PagerState
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import kotlin.jvm.internal.Ref

internal suspend fun scrollToSelectedDisplayGroup(
    selectedDisplayGroupIndex: Ref.IntRef,
    attributesUiState: AttributesUiState,
    selectedDisplayGroupItem: DisplayGroupsDisplayItem,
    listState: PagerState
) {
    // The page is one less than the item's position in the group list, so an item at index 3 gives
    // page 2. A null list gives page 0.
    selectedDisplayGroupIndex.element = attributesUiState.displayGroupList?.run {
        indexOf(selectedDisplayGroupItem) - 1
    } ?: 0

    listState.animateScrollToPage(
        selectedDisplayGroupIndex.element
    )
}

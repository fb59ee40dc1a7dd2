/*
 * Jumps the pager, without animation, to the page at the given group's position in the display
 * group list.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.pager.PagerState
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState

internal suspend fun PagerState.scrollToDisplayGroup(
    attributesUiState: AttributesUiState,
    displayGroup: DisplayGroupsDisplayItem,
) {
    // indexOf compares by equals, so the first equal entry wins.
    this.scrollToPage(
        attributesUiState.displayGroupList.indexOf(displayGroup)
    )
}

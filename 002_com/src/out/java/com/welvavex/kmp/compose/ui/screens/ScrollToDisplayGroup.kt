/*
 * Moves the pager to the page whose index equals the display group's position in the attributes
 * state's display group list.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.pager.PagerState
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState

suspend fun scrollToDisplayGroup(
    pagerState: PagerState,
    attributesUiState: AttributesUiState,
    displayGroup: DisplayGroupsDisplayItem
) {
    val pageToMoveTo =
        attributesUiState.displayGroupList.indexOf(displayGroup)
    pagerState.scrollToPage(pageToMoveTo)
}

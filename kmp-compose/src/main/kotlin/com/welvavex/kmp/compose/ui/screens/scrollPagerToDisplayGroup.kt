/*
 * Scrolls a pager to the page whose index matches a display group's position in the current
 * attributes state.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.State

import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState

@OptIn(ExperimentalFoundationApi::class)
suspend fun scrollPagerToDisplayGroup(
    pagerState: PagerState,
    displayGroup: DisplayGroupsDisplayItem,
    attachmentsUiState: State<AttributesUiState?>,
) {
    // Example: list [A, B, C] and group C give page 2; a null state or list gives 0.
    val pagerIndex = attachmentsUiState.value?.displayGroupList?.indexOf(displayGroup) ?: 0
    pagerState.scrollToPage(pagerIndex)
}

/*
 * Scrolls the pager straight to the page of a given display group, with no animation.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.PagerState

import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState

@OptIn(ExperimentalFoundationApi::class)
suspend fun ScrollToDisplayGroupEffect(pagerState: PagerState, attributesUiState: AttributesUiState, displayGroup: DisplayGroupsDisplayItem) =
    pagerState.scrollToPage(attributesUiState.displayGroupList.indexOf(displayGroup))

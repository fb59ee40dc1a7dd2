/*
 * Holds the top app bar's display state as one immutable value. The defaults show no title, hide
 * create and search, and select the activities tab.
 */
package com.welvavex.kmp.compose.ui.content.module

import androidx.compose.runtime.Immutable

import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ui.TobBarTab

@Immutable
data class TopAppBarState(
    val topBarTitle: String? = null,
    val showCreateAction: Boolean = false,
    val showSearchView: Boolean = false,
    val searchQuery: String? = null,
    val selectedTab: String? = TobBarTab.ACTIVITIES.id,
    val tabs: List<DisplayGroupsDisplayItem> = emptyList(),
)

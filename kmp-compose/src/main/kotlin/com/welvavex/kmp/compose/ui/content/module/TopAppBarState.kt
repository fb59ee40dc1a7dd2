/*
 * Immutable value describing what the top app bar shows: title, back button, create action, search
 * view with its query, and tabs.
 */
package com.welvavex.kmp.compose.ui.content.module

import androidx.compose.runtime.Immutable
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ui.TobBarTab

/**
 * By default nothing is shown and tabs is empty, yet selectedTab already holds the ACTIVITIES tab
 * id.
 */
@Immutable
data class TopAppBarState(
  val topBarTitle: String? = null,
  val showCreateAction: Boolean = false,
  val showSearchView: Boolean = false,
  val searchQuery: String? = null,
  val selectedTab: String? = TobBarTab.ACTIVITIES.id,
  val tabs: List<DisplayGroupsDisplayItem> = emptyList(),
  val showBackButton: Boolean = false
)

/*
 * Holds the immutable display state of an app chooser screen: the item lists, the search text, the
 * scroll position, and the flags and messages for a progress dialog, a bottom sheet and a prompt.
 */
package com.welvavex.kmp.compose.ui.content.appchooser

import com.welvavex.data.repository.appchooser.AppListDisplayItem

/**
 * Every field has a default, so AppChooserUIState() is an empty, idle state; since all fields are
 * val, a changed state needs copy().
 */
data class AppChooserUIState(
    val isFromLoginScreen: Boolean = false,
    val appsList: List<AppListDisplayItem> = emptyList(),
    val showProgressDialog: Boolean = false,
    val progressMessage: String = "",
    val showBottomSheet: Boolean = false,
    val searchValue: String = "",
    val scrollPosition: Int = 0,
    val unfilteredAppsSize: Int = 0,
    val showPrompt: Boolean = false,
    val promptMessage: String = "",
    val selectedListItem: AppListDisplayItem? = null,
    val unfilteredProjects: List<AppListDisplayItem> = emptyList(),
    val totalDomainItemCount: Int? = null,
    val workflowsInCourtLimitToDisableSync: Int = 10
)

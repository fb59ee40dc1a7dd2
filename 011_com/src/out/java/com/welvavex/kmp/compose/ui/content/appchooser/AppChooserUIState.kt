/*
 * Holds one immutable snapshot of the app chooser screen: shown and unfiltered item lists, search
 * text, scroll position, and flags with messages for the progress dialog, bottom sheet and prompt.
 */
package com.welvavex.kmp.compose.ui.content.appchooser

import com.welvavex.data.repository.appchooser.AppListDisplayItem

/**
 * Every field has a default; workflowsInCourtLimitToDisableSync starts at 10, and a null
 * dialogProgress or totalDomainItemCount means no value is set.
 */
internal data class AppChooserUIState(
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
    val workflowsInCourtLimitToDisableSync: Int = 10,
    val dialogProgress: Int? = null
)

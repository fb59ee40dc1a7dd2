/*
 * Holds one immutable snapshot of the app chooser screen's state; the defaults give an empty list
 * and search, no dialogs, sheet or prompt, and a scroll position of zero.
 */
package com.welvavex.kmp.compose.ui.content.appchooser

import com.welvavex.data.repository.appchooser.AppListDisplayItem

/**
 * All fields are vals, so a change needs copy; the three nullable fields start as null, and
 * workflowsInCourtLimitToDisableSync defaults to 10.
 */
data class AppChooserUIState(
    val isFromLoginScreen: Boolean = false,
    val appsList: List<AppListDisplayItem> = listOf(),
    val showProgressDialog: Boolean = false,
    val showLoadingProjectsDialog: Boolean = false,
    val progressMessage: String = "",
    val showBottomSheet: Boolean = false,
    val searchValue: String = "",
    val scrollPosition: Int = 0,
    val unfilteredAppsSize: Int = 0,
    val showPrompt: Boolean = false,
    val promptMessage: String = "",
    val selectedListItem: AppListDisplayItem? = null,
    val unfilteredProjects: List<AppListDisplayItem> = listOf(),
    val totalDomainItemCount: Int? = null,
    val workflowsInCourtLimitToDisableSync: Int = 10,
    val dialogProgress: Int? = null,
    val showProjectsCountExceededNotification:Boolean = false,
    val projectsCountExceededAcknowledged:Boolean = false
)

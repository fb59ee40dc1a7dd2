/*
 * Holds the immutable state of the app chooser screen. Its defaults make a fresh instance mean: no
 * apps, no dialog, sheet or prompt shown, an empty search and no selected item.
 */
package com.welvavex.kmp.compose.ui.content.appchooser

import com.welvavex.data.repository.appchooser.AppListDisplayItem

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
)

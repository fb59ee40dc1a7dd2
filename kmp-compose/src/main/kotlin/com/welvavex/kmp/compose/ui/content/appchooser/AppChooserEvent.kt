/*
 * Defines the closed set of actions the app chooser screen can raise: logout, closing, search
 * edits and prompts, and selecting, syncing or inspecting an app list item. Because the class is
 * sealed, a when over these events can cover every case without an else branch.
 */
package com.welvavex.kmp.compose.ui.content.appchooser

import com.welvavex.data.repository.appchooser.AppListDisplayItem
import com.welvavex.kmp.compose.ui.content.projectDetails.ProjectAction
import com.welvavex.kmp.compose.ui.content.projectlist.ApplicationSheetState

sealed class AppChooserEvent constructor() {
    data object LogoutEvent : AppChooserEvent()

    /**
     * As a plain class, two AppSelectEvents with the same item compare by identity, not by value;
     * bottomBarInitialRoute stays null unless a route is given.
     */
    class AppSelectEvent constructor(
        val app: AppListDisplayItem,
        val bottomBarInitialRoute: String? = null,
    ) : AppChooserEvent()

    class OpenChildSelectionEvent constructor(val appId: String) : AppChooserEvent()

    class OpenAppDetailsEvent constructor(val app: AppListDisplayItem) : AppChooserEvent()

    data object CloseEvent : AppChooserEvent()

    data class SearchChanged(val searchValue: String) : AppChooserEvent()

    data class ShowPrompt(
        val isShown: Boolean,
        val message: String,
    ) : AppChooserEvent()

    data class OpenBottomSheet(
        val screen: ApplicationSheetState,
        val selectedListItem: AppListDisplayItem,
    ) : AppChooserEvent()

    /**
     * selectedListItem defaults to null, so an action can be raised without any list item.
     */
    data class ProjectActionEvent(
        val projectAction: ProjectAction,
        val selectedListItem: AppListDisplayItem? = null,
    ) : AppChooserEvent()

    class View3DModelsEvent constructor(
        val app: AppListDisplayItem,
    ) : AppChooserEvent()

    data class LoadProjectImageAndLocation(val app: AppListDisplayItem) : AppChooserEvent()

    data class SyncProjectEvent(val app: AppListDisplayItem) : AppChooserEvent()
}

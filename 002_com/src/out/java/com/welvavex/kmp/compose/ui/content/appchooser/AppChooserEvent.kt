/*
 * Defines the closed set of events the app chooser screen raises, each carrying only the data its
 * handler needs, so a `when` over them can be exhaustive.
 */
package com.welvavex.kmp.compose.ui.content.appchooser

import com.welvavex.data.repository.appchooser.AppListDisplayItem
import com.welvavex.kmp.compose.ui.content.projectDetails.ProjectAction
import com.welvavex.kmp.compose.ui.content.projectlist.ApplicationSheetState

/**
 * Sealed class that contains the events raised on the app chooser screen.
 */
sealed class AppChooserEvent {

    data object LogoutEvent : AppChooserEvent()

    data object CloseEvent : AppChooserEvent()

    /**
     * As a plain class, this compares by identity, so two separate events for the same app are
     * unequal; the route is null unless given.
     */
    class AppSelectEvent(val app: AppListDisplayItem, val bottomBarInitialRoute: String? = null) : AppChooserEvent()

    class OpenChildSelectionEvent(val appId: String) : AppChooserEvent()

    class OpenAppDetailsEvent(val app: AppListDisplayItem) : AppChooserEvent()

    data class SearchChanged(val searchValue: String) : AppChooserEvent()

    /**
     * Being a data class, two prompts with equal flag and message compare equal.
     */
    data class ShowPrompt(val isShown: Boolean, val message: String) : AppChooserEvent()

    data class OpenBottomSheet(
        val screen: ApplicationSheetState,
        val selectedListItem: AppListDisplayItem
    ) : AppChooserEvent()

    /**
     * The list item defaults to null, so an action can be raised without a selected app.
     */
    data class ProjectActionEvent(val projectAction: ProjectAction,
        val selectedListItem: AppListDisplayItem? = null) : AppChooserEvent()

    class View3DModelsEvent(val app: AppListDisplayItem) : AppChooserEvent()

    data class LoadProjectImageAndLocation(val app: AppListDisplayItem) : AppChooserEvent()
}

/*
 * Lists the one-off events that the project details screen collects; only OpenProject and
 * LoadDocuments cause navigation there.
 */
package com.welvavex.kmp.compose.ui.content.projectDetails

/**
 *  UI Events to be triggered for ProjectDetailsScreen
 */
sealed class ProjectDetailsViewEvent {
    data object OpenProject : ProjectDetailsViewEvent()
    data object LoadDocuments : ProjectDetailsViewEvent()
    /**
     * The screen's else branch ignores this event, and the remaining objects below as well.
     */
    data object ZoomToLocation : ProjectDetailsViewEvent()
    data object DrivingDirections : ProjectDetailsViewEvent()
    data object HideNoInternetDialog : ProjectDetailsViewEvent()
}

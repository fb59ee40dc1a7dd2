/*
 * Asks the repository to load instance details for the app in a sync event.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserEvent

internal suspend fun ProjectListViewModel.syncProject(chooserEvent: AppChooserEvent) {
    // Other event types fail this cast.
    applicationRepository.loadInstanceDetailsForApplication(
        (chooserEvent as AppChooserEvent.SyncProjectEvent).app.appId,
    )
}

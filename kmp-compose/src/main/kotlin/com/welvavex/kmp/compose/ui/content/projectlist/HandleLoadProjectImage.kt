package com.welvavex.kmp.compose.ui.content.projectlist

import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserEvent
import com.welvavex.unity.api.model.ApplicationDetailsSyncStatus

/**
 * Handles loading project image.
 *
 * Queues the selected project for loading unless it is already synced.
 */
internal fun ProjectListViewModel.handleLoadProjectImage(chooserEvent: AppChooserEvent) {
    // Throws ClassCastException for any event type other than LoadProjectImageAndLocation.
    val application = (chooserEvent as AppChooserEvent.LoadProjectImageAndLocation).app

    // Check if already synced - if so, don't load
    if (application.syncStatus == ApplicationDetailsSyncStatus.SYNCED) {
        return
    }

    // Add to load queue
    loadQueue.trySend(application)
}

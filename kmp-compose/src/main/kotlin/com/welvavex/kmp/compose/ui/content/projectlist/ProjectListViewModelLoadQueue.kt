package com.welvavex.kmp.compose.ui.content.projectlist

import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserEvent
import com.welvavex.unity.api.model.ApplicationDetailsSyncStatus

private suspend fun ProjectListViewModel.enqueueIfNotSynced(event: AppChooserEvent.LoadProjectImageAndLocation) {
    val application = event.app

    // skip projects that are already in the cache
    if (application.syncStatus == ApplicationDetailsSyncStatus.SYNCED) {
        // Any status other than SYNCED is enqueued, so repeated events enqueue the same
        // application again.
        return
    }

    // add the project to the load queue
    loadQueue.send(application)
}

package com.welvavex.kmp.compose.ui.content.projectlist

import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserEvent
import com.welvavex.unity.api.model.ApplicationDetailsSyncStatus

/**
 * Queues a load request for the tapped item when it has not been synced.
 */
internal class ProjectListLoadSender(
    private val viewModel: ProjectListViewModel,
    private val event: AppChooserEvent
) {
    suspend fun send() {
        // Any other event type fails this cast, so only load events may be passed in.
        val selectedItem = (event as AppChooserEvent.LoadProjectImageAndLocation).app
        // Synced items are never queued.
        if (selectedItem.syncStatus == ApplicationDetailsSyncStatus.SYNCED) {
            return
        }

        viewModel.loadQueue.send(
            element = selectedItem
        )
    }
}

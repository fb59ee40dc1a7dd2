/*
 * Asks the application repository to load instance details for the app carried by a sync-project
 * event; any other event type fails the cast.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import com.welvavex.data.repository.application.ApplicationRepositoryInterface
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserEvent

suspend fun loadInstanceDetailsForSyncEvent(viewModel: ProjectListViewModel, event: AppChooserEvent) {
    viewModel.applicationRepository.loadInstanceDetailsForApplication((event as AppChooserEvent.SyncProjectEvent).app.appId)
}

/*
 * Starts a download of all instance details for the activity type carried by a
 * DownloadAllInstancesDetailsOfType event, and any other event type fails the cast. If the owner
 * reports that a sync cannot start, it emits true to the already-in-progress alert and stops.
 * Otherwise it flags the matching type as syncing in the UI state, then queues the fetch for its
 * classification id.
 */
package com.welvavex.kmp.compose.ui.content.module

import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.flow.update

internal class AllInstancesDownloadStarter(
    private val owner: ModuleViewModel,
    private val event: ModuleViewEvents,
) {
    suspend operator fun invoke() {
        if(!owner.canPerformDomainItemTypeSync()) {
            owner._syncAlreadyInProgressDialogAlert.emit(true)
            return
        }
        owner._uiState.update {
            val updatedActivityTypes = it.activityTypes.map { type ->
                if(type.classificationId == (event as ModuleViewEvents.DownloadAllInstancesDetailsOfType).activityTypeDisplayItem.classificationId){
                    type.copy(isSyncing = true)
                } else {
                    type
                }
            }.toImmutableList()
            it.copy(activityTypes = updatedActivityTypes)
        }

        val classificationId = (event as ModuleViewEvents.DownloadAllInstancesDetailsOfType).activityTypeDisplayItem.classificationId

        // With a null id this returns without queuing, after the syncing flag above has already
        // been set.
        owner.queueFetchAllInstanceDetailsOperation(classificationId ?: return)
    }
}

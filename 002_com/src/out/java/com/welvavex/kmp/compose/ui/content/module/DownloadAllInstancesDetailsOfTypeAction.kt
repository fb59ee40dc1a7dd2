/*
 * When a type sync is allowed, marks the chosen activity type as syncing in the UI state and
 * queues a fetch of all its instance details; otherwise it shows the already-in-progress alert.
 */
package com.welvavex.kmp.compose.ui.content.module

import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.flow.update

class DownloadAllInstancesDetailsOfTypeAction(
    private val viewModel: ModuleViewModel,
    private val event: ModuleViewEvents
) {

    suspend operator fun invoke() {
        // A refused sync leaves the UI state and the queue untouched.
        if (!viewModel.canPerformDomainItemTypeSync()) {
            viewModel._syncAlreadyInProgressDialogAlert.emit(true)
            return
        }
        // Flag the selected activity type as syncing before queueing the fetch
        viewModel._uiState.update { state ->
            state.copy(
                activityTypes = state.activityTypes.map {
                    // The event must be DownloadAllInstancesDetailsOfType or the cast throws; only
                    // entries with its classificationId change.
                    if (it.classificationId == (event as ModuleViewEvents.DownloadAllInstancesDetailsOfType).activityTypeDisplayItem.classificationId) {
                        it.copy(
                            isSyncing = true
                        )
                    } else {
                        it
                    }
                }.toImmutableList()
            )
        }
        // Queued after the state update, so the item already shows as syncing.
        viewModel.queueFetchAllInstanceDetailsOperation(activityTypeId = (event as ModuleViewEvents.DownloadAllInstancesDetailsOfType).activityTypeDisplayItem.classificationId)
    }
}

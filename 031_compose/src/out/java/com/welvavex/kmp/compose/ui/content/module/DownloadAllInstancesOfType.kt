package com.welvavex.kmp.compose.ui.content.module

import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.flow.update

/**
 * Entry point for queueing a full detail download for every instance of the event's activity type.
 *
 * Emits a sync-already-in-progress alert when another type sync can't be started;
 * otherwise shows a downloading indicator and queues the fetch for this type.
 */
internal suspend fun ModuleViewModel.downloadAllInstancesOfType(event: ModuleViewEvents) {
    // Prevent multiple concurrent downloads of different types
    if (!canPerformDomainItemTypeSync()) {
        // Returns before any UI change, so no item is marked as downloading.
        _syncAlreadyInProgressDialogAlert.emit(true)
        return
    }

    // Show downloading indicator on the specific instances type item
    _uiState.update { currentState ->
        currentState.copy(
            activityTypes = currentState.activityTypes.map { item ->
                if (item.classificationId == (event as ModuleViewEvents.DownloadAllInstancesDetailsOfType).activityTypeDisplayItem.classificationId) {
                    // Only the item whose classificationId matches the event's is flagged, and the
                    // flag is not cleared here.
                    item.copy(isDownloading = true)
                } else {
                    item
                }
            }.toImmutableList()
        )
    }

    // The event must be DownloadAllInstancesDetailsOfType, or the cast throws.
    val activityTypeId =
        (event as ModuleViewEvents.DownloadAllInstancesDetailsOfType).activityTypeDisplayItem.classificationId
    queueFetchAllInstanceDetailsOperation(activityTypeId)
}

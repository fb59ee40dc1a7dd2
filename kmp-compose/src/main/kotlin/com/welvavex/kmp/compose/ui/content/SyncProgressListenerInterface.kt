package com.welvavex.kmp.compose.ui.content

import com.welvavex.data.sync.common.SyncStatus

/**
 * Functionality related to the update of the syncing progress bar
 */
interface SyncProgressListenerInterface {

    /**
     * Update the current view state of the progress bar during sync
     */
    fun updateSyncProgressView(
        syncProgressViewState: SyncProgressState?,
        syncSnackbarState: SyncSnackbarState?,
        syncStatus: SyncStatus?
    )

    /**
     * Clear the progress state for syncing.
     */
    fun clearSyncProgressStates(syncProgressState: SyncProgressState = SyncProgressState())
}

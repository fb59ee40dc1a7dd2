package com.welvavex.kmp.compose.ui.content

import com.welvavex.data.sync.common.SyncStatus

/**
 * All three update arguments are nullable and arrive together; clearing defaults to a freshly
 * built SyncProgressState, so callers can reset without supplying one.
 */
interface SyncProgressListenerInterface {
    /**
     * Updates the sync progress view state, snackbar state, and sync status.
     *
     * @param syncProgressViewState The new sync progress view state.
     * @param syncSnackbarState The new sync snackbar state.
     * @param syncStatus The new sync status.
     */
    fun updateSyncProgressView(
        syncProgressViewState: SyncProgressState?,
        syncSnackbarState: SyncSnackbarState?,
        syncStatus: SyncStatus?
    )

    /**
     * Clears all active sync progress states.
     *
     * @param syncProgressState Optional parameter to specify a custom sync progress state to clear.
     */
    fun clearSyncProgressStates(
        syncProgressState: SyncProgressState = SyncProgressState()
    )
}

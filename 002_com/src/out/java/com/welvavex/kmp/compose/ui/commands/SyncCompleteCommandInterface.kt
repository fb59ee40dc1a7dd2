package com.welvavex.kmp.compose.ui.commands

import kotlinx.coroutines.flow.Flow

/**
 * Interface definition for the sync complete command handler
 */
interface SyncCompleteCommandInterface {
    /**
     * Interface for the sync complete view state
     */
    interface ViewState<T : ViewState<T>> {
        val message: String
        val showProgressDialog: Boolean
        val username: String
        val ssoUsername: String
        /**
         * Parameters default to the current values, so callers name only the changed fields.
         * Returning T keeps the concrete state type for callers.
         */
        fun update(
            message: String = this.message,
            showProgressDialog: Boolean = this.showProgressDialog,
            username: String = this.username,
            ssoUsername: String = this.ssoUsername
        ): T
    }

    /**
     * Command action to trigger the sync complete process
     */
    suspend fun <T : ViewState<T>> execute(
        state: ViewState<T>, onNavigate: (String) -> Unit
    ): Flow<T>
}

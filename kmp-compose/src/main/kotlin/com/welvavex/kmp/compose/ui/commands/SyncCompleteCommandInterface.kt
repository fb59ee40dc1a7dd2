/*
 * Declares a sync-complete command that takes a self-typed view state with progress and username
 * fields and returns a flow of updated states, along with a navigation callback.
 */
package com.welvavex.kmp.compose.ui.commands

import kotlinx.coroutines.flow.Flow

interface SyncCompleteCommandInterface {
    interface ViewState<T : ViewState<T>> {
        val progressMessage: String
        val showProgressDialog: Boolean
        val username: String
        val ssoUsername: String

        /**
         * Each argument defaults to the current value, so callers pass only what changes.
         */
        fun update(progressMessage: String = this.progressMessage,
                   showProgressDialog: Boolean = this.showProgressDialog,
                   username: String = this.username,
                   ssoUsername: String = this.ssoUsername): T
    }

    suspend fun <T : ViewState<T>> execute(state: ViewState<T>, onNavigate: (String) -> Unit): Flow<T>
}

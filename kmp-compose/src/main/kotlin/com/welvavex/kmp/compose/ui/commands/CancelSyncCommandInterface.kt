/*
 * Sync-cancellation contract whose empty, self-typed view state fixes the element type of the flow
 * that execute returns.
 */
package com.welvavex.kmp.compose.ui.commands

import kotlinx.coroutines.flow.Flow

interface CancelSyncCommandInterface {
    interface ViewState<T : ViewState<T>>

    suspend fun <T : ViewState<T>> execute(state: ViewState<T>): Flow<T>
}

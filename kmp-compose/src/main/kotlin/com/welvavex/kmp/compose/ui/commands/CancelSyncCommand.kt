/*
 * Cancels any running sync when the returned flow is collected. The flow never emits a state, and
 * the passed state goes unused.
 */
package com.welvavex.kmp.compose.ui.commands

import com.welvavex.data.sync.common.SyncInterface
import kotlinx.coroutines.flow.flow

class CancelSyncCommand(
    private val syncManager: SyncInterface,
) : CancelSyncCommandInterface {
    override suspend fun <T : CancelSyncCommandInterface.ViewState<T>> execute(
        state: CancelSyncCommandInterface.ViewState<T>,
    ) = flow<T> { syncManager.cancelSync() }
}

/*
 * Listens to the shared sync event stream on the default dispatcher. For silent, background sync
 * events only, it reads the current screen route and passes it with the event status to
 * cancelAutoSyncIfNotWhitelisted, which decides whether the auto-sync is stopped.
 */
package com.welvavex.kmp.compose.ui

import com.welvavex.data.sync.common.SyncEventStatus
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.common.SyncProgress

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.firstOrNull

import moe.tlaster.precompose.navigation.Navigator

internal class SyncEventWatcher(private val navigator: Navigator,
                                private val coroutineScope: CoroutineScope,
                                private val syncManager: SyncInterface) {
    suspend operator fun invoke() {
        // invoke stays suspended until the sync flow completes or the caller's coroutine is
        // cancelled.
        withContext(Dispatchers.Default) {
            SyncProgress.syncEventFlow
                .collect { syncEvent: SyncEventStatus ->
                    val currentScreenRoute = navigator.currentEntry.firstOrNull()?.path
                    if (syncEvent.isRunSilently) {
                        // background sync must not run while the user is on a whitelisted screen
                        cancelAutoSyncIfNotWhitelisted(coroutineScope, syncEvent.status, currentScreenRoute, syncManager)
                    }
                }
        }
    }
}

package com.welvavex.kmp.compose.ui

import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.common.SyncProgress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withContext
import moe.tlaster.precompose.navigation.Navigator

/**
 * @param navigator The Navigator object that this MainView uses to navigate between pages.
 * @param coroutineScope Coroutine scope object
 * @param syncManager The Sync Manager object responsible of sync logic
 *
 * This class will observe the SyncProgress.syncEventFlow on the default dispatcher and will get the
 * navigator.currentEntry's path. If syncEvent.isRunSilently is true, the current auto sync is
 * cancelled unless the current screen is whitelisted.
 */
class SyncEventLauncher(
    private val navigator: Navigator,
    private val coroutineScope: CoroutineScope,
    private val syncManager: SyncInterface
) {

    suspend operator fun invoke(){
        // The whole collection runs on the default dispatcher, so each event's route lookup and
        // cancel check run there.
        withContext(Dispatchers.Default) {
            // The route is read fresh for every event. It is null when the current entry flow
            // yields nothing, and that null is passed on.
            SyncProgress.syncEventFlow.collect { syncEvent ->
                 val currentScreenRoute = navigator.currentEntry.firstOrNull()?.path
                // Events not marked as running silently are ignored here.
                if (syncEvent.isRunSilently) {
                    cancelAutoSyncIfNotWhitelisted(coroutineScope, syncEvent.status, currentScreenRoute, syncManager)
                }
            }
        }
    }
}

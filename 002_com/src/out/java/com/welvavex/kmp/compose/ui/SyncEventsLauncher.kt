package com.welvavex.kmp.compose.ui

import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.common.SyncProgress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import moe.tlaster.precompose.navigation.Navigator

/**
 * collect and process sync events on the default dispatcher
 *
 * @param navigator the navigator passed to the event handler
 * @param coroutineScope coroutine scope passed to the event handler
 * @param syncManager the sync manager passed to the event handler
 */
suspend fun launchSyncEventCollection(
    navigator: Navigator,
    coroutineScope: CoroutineScope,
    syncManager: SyncInterface,
) {
    withContext(Dispatchers.Default) {
        // handleSyncEvent is called once and the returned collector handles every event. This call
        // stays suspended while the flow is collected, and cancelling the calling coroutine stops
        // it.
        SyncProgress.syncEventFlow.collect(
            SyncEventHandler.handleSyncEvent(
                navigator,
                coroutineScope,
                syncManager
            )
        )
    }
}

/*
 * Turns each event from SyncProgress.syncEventFlow into progress-dialog and snackbar states and
 * pushes them to every registered listener. The collector starts when the object is first touched
 * and runs on Dispatchers.Default. It keeps the latest states in two fields that only it writes.
 * Screens call registerListener to receive updates and unregisterListener to stop. Unregistering
 * also clears that listener's shown states. A listener receives null for any part that an event
 * does not change.
 */
package com.welvavex.kmp.compose.ui.content

import com.welvavex.data.sync.common.SyncProgress
import com.welvavex.data.sync.common.SyncStatus
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import java.util.concurrent.CopyOnWriteArrayList

object SyncEventListeners : KoinComponent {

    /**
     * The state is copied forward from event to event. COMPLETE, FAILED and CANCELLED reset the
     * message to empty and hide the dialog.
     */
    private var syncProgessState: SyncProgressState = SyncProgressState()
    private var syncSnackbarState: SyncSnackbarState = SyncSnackbarState()

    // Screens register and leave on the UI thread while the collector below hands events out on another one.
    private val syncProgressEventListeners =
        CopyOnWriteArrayList<SyncProgressListenerInterface>()
    /**
     * Nothing cancels this scope, so the collector lives as long as the process.
     */
    private val listenerScope = CoroutineScope(Dispatchers.Default)


    init {
        listenerScope.launch {
            SyncProgress.syncEventFlow.collectLatest { event ->
                if (event.status == SyncStatus.INPROGRESS) {
                    // The dialog's visibility follows isRunSilently, so a silent sync still sends
                    // progress updates but keeps the dialog hidden.
                    syncProgessState = syncProgessState.copy(
                        message = event.message,
                        showProgressDialog = !event.isRunSilently,
                        percentComplete = event.percentComplete
                    )
                    updateListeners(syncProgessState)

                } else if ((event.status == SyncStatus.COMPLETE)
                    && !event.isRunSilently
                ) {
                    syncProgessState = syncProgessState.copy(
                        message = SharedRes.strings.empty_string.text(),
                        showProgressDialog = false,
                        percentComplete = event.percentComplete
                    )
                    updateListeners(syncProgessState, syncStatus = event.status)

                } else if (event.status == SyncStatus.FAILED) {
                    syncProgessState = syncProgessState.copy(
                        message = SharedRes.strings.empty_string.text(),
                        showProgressDialog = false,
                        percentComplete = event.percentComplete
                    )
                    // This state is built fresh rather than copied, so isError and
                    // isOptionalFailure take the constructor's defaults.
                    syncSnackbarState = SyncSnackbarState(
                        showSnackBar = true,
                        snackBarMessage = SharedRes.strings.failed_to_sync.text()
                    )
                    updateListeners(syncProgessState, syncSnackbarState, event.status)

                }
                else if (event.status == SyncStatus.CANCELLED) {
                    info("Sync has been cancelled.")
                    syncProgessState = syncProgessState.copy(
                        message = SharedRes.strings.empty_string.text(),
                        showProgressDialog = false,
                        percentComplete = event.percentComplete
                    )
                    updateListeners(syncProgessState, syncStatus = event.status)
                }

                // This check ignores status, so one event can notify listeners twice. For example,
                // a FAILED event carrying an optional message first sends the failure snackbar,
                // then the optional-failure one.
                if (event.optionalFailureMessage != null) {
                    syncSnackbarState = SyncSnackbarState(
                        showSnackBar = true,
                        isError = true,
                        isOptionalFailure = true,
                        snackBarMessage = event.optionalFailureMessage!!
                    )
                    // Only the snackbar is sent here; progress and status arrive as null.
                    updateListeners(syncSnackbarState = syncSnackbarState)
                }
            }
        }
    }

    private fun updateListeners(
        syncProgessState: SyncProgressState? = null,
        syncSnackbarState: SyncSnackbarState? = null,
        syncStatus: SyncStatus? = null

    ) {
        // Callbacks run on the collector's Default-dispatcher thread. The copy-on-write list
        // iterates over a snapshot, so registering or unregistering during delivery does not
        // disturb the loop.
        syncProgressEventListeners.forEach {
            it.updateSyncProgressView(syncProgessState, syncSnackbarState, syncStatus)
        }
    }

    fun registerListener(
        syncProgressListenerInterface: SyncProgressListenerInterface
    ) {
        // Registering the same listener again has no effect, so each listener is notified once per
        // update.
        if (!syncProgressEventListeners.contains(syncProgressListenerInterface)) {
            info("registering sync event listener $syncProgressListenerInterface")
            syncProgressEventListeners.add(syncProgressListenerInterface)
        }
    }

    fun unregisterListener(
        syncProgressListenerInterface: SyncProgressListenerInterface
    ) {
        info("unregister sync event listener $syncProgressListenerInterface")
        // States are cleared even when the listener was never registered, since remove then just
        // returns false.
        syncProgressListenerInterface.clearSyncProgressStates()
        syncProgressEventListeners.remove(syncProgressListenerInterface)
    }


}

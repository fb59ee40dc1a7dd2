/*
 * Selects a project as current and decides whether its workflow types must be refreshed. Both
 * execute overloads copy the project's id, name and root folder into the credentials service and
 * global state, then share one sync routine. That routine needs a user id and resets the project's
 * workflow-type sync status. Offline, it accepts a recent stored sync. Online, it fetches
 * workflows once the regular interval has passed and records a new sync row. The Boolean result
 * reports whether the project may be used.
 */
package com.welvavex.kmp.compose.ui.commands

import com.welvavex.data.GlobalPrefUtils
import com.welvavex.data.GlobalState
import com.welvavex.data.repository.ConfigDataRepositoryInterface
import com.welvavex.data.repository.appchooser.AppListDisplayItem
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.sync.ebuildersync.EbuilderDataRepositoryInterface
import com.welvavex.data.sync.unitysync.UnityApiConfiguration
import com.welvavex.di.DbClient
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.util.errorLog
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import tables.apps.Application
import tables.bootstrap.Config_Sync

/**
 * Command to fetch workflow types to start for a project
 */
class FetchWorkflowTypesToStartCommand(
    private val credentials: CredentialsServiceInterface,
    private val ebuilderDataRepository: EbuilderDataRepositoryInterface,
    private val connectivityUtil: ConnectivityUtil,
    private val configDataRepository: ConfigDataRepositoryInterface
) : FetchWorkflowTypesToStartCommandInterface, DbClient {

    override suspend fun <T : FetchWorkflowTypesToStartCommandInterface.ViewState<T>> execute(
        app: AppListDisplayItem
    ): Boolean {
        credentials.projectId = app.appId
        credentials.projectName = app.title
        credentials.projectRootFolderId = app.rootDocumentId
        GlobalState.setCurrentApplicationId(app.appId)

        return syncApplication(app.appId)
    }

    override suspend fun <T : FetchWorkflowTypesToStartCommandInterface.ViewState<T>> execute(
        app: Application
    ): Boolean {
        credentials.projectId = app.id
        credentials.projectName = app.description
        credentials.projectRootFolderId = app.documentRootId
        GlobalState.setCurrentApplicationId(app.id)

        return syncApplication(app.id)
    }

    private suspend fun syncApplication(appId: String): Boolean {
        var success = false

        // Without a user id, the call ends false before the reset or any sync lookup runs.
        val userId = credentials.getUserId() ?: return false
        try {
            ebuilderDataRepository.resetProjectWorkflowTypesSyncStatus(appId)

            if (!connectivityUtil.isConnected().value) {
                val sync = configDataRepository.queryLastConfigSync(false, userId, appId)
                    ?: return false

                // Offline: only usable when the last sync is recent enough
                val lastSyncDateTime = Instant.fromEpochSeconds(sync.timestamp)
                val now = Clock.System.now()
                // Whole hours truncate: a sync 2 h 59 min old gives 2 and succeeds, while one 3 h
                // old gives 3 and fails.
                if ((now - lastSyncDateTime).inWholeHours < 3) {
                       success = true
                }
            } else {
                val sync = configDataRepository.queryLastConfigSync(userId = userId, appId = appId)

                val lastSync = sync?.timestamp ?: 0L
                val syncInterval =
                    GlobalPrefUtils.getIntPref("pk_sync_regular_interval_secconds", 0)
                // Example: a last sync at 1000 s with an interval of 600 fetches only once the
                // clock passes 1600; a missing sync counts as 0.
                if (Clock.System.now().epochSeconds > (lastSync + syncInterval)) {
                    ebuilderDataRepository.fetchWorkflowsToStart()
                    val configSync = Config_Sync(
                        UnityApiConfiguration.baseURL,
                        "",
                        appId,
                        Clock.System.now().epochSeconds,
                        "",
                        userId
                    )
                    // Storing the current time makes later calls inside the interval skip the
                    // fetch.
                    configDataRepository.updateConfigSync(configSync = configSync)
                }

                // The online path counts as success even when the fetch was skipped.
                success = true
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the Throwable catch below does not swallow coroutine
            // cancellation.
            throw e
        } catch (e: Throwable) {
            // Any other Throwable is logged and ends as false, including ones thrown during the reset.
            errorLog("Error downloading files and folders: ${e.message}", e)
        }
        return success
    }
}

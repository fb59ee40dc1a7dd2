/*
 * Makes an application the current project and syncs its data. Both execute overloads copy the
 * app's id, name and root folder into the credentials service and global state, then call
 * syncApplication. When offline, reopening is allowed only if the last config sync is under three
 * hours old. When online and the regular sync interval has passed, workflows to start and the map
 * config are fetched in parallel, then the map is downloaded. A new sync time is recorded only
 * when that download succeeds.
 */
package com.welvavex.kmp.compose.ui.commands

import com.welvavex.data.GlobalPrefUtils
import com.welvavex.data.GlobalState
import com.welvavex.data.repository.ConfigDataRepositoryInterface
import com.welvavex.data.repository.appchooser.AppListDisplayItem
import com.welvavex.data.repository.application.ApplicationRepositoryInterface
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.sync.ebuildersync.EbuilderDataRepositoryInterface
import com.welvavex.data.sync.unitysync.UnityApiConfiguration
import com.welvavex.di.DbClient
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.util.errorLog
import kotlin.time.Clock
import kotlin.time.Duration
import kotlin.time.Instant
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import org.koin.core.Koin
import tables.apps.Application
import tables.bootstrap.Config_Sync

class FetchWorkflowTypesToStartCommand(
    private val credentials: CredentialsServiceInterface,
    private val ebuilderDataRepository: EbuilderDataRepositoryInterface,
    private val connectivityUtil: ConnectivityUtil,
    private val configDataRepository: ConfigDataRepositoryInterface,
    private val applicationRepository: ApplicationRepositoryInterface,
    private val authenticateAndDownloadMapCommand: AuthenticateAndDownloadMapCommandInterface,
) : FetchWorkflowTypesToStartCommandInterface, DbClient {

    /**
     * Credentials and the global application id are set before the sync, so they stay set even
     * when it returns false.
     */
    override suspend fun <T : FetchWorkflowTypesToStartCommandInterface.ViewState<T>> execute(app: AppListDisplayItem): Boolean {
        credentials.projectId = app.appId
        credentials.projectName = app.title
        credentials.projectRootFolderId = app.rootDocumentId
        GlobalState.currentApplicationId = app.appId
        return syncApplication(app.appId)
    }

    /**
     * Same as the list-item overload, but the description becomes the project name.
     */
    override suspend fun <T : FetchWorkflowTypesToStartCommandInterface.ViewState<T>> execute(app: Application): Boolean {
        credentials.projectId = app.id
        credentials.projectName = app.description
        credentials.projectRootFolderId = app.documentRootId
        GlobalState.currentApplicationId = app.id
        return syncApplication(app.id)
    }

    private suspend fun syncApplication(appId: String): Boolean {
        // Without a user id it returns false before any reset or network call.
        val userId = credentials.getUserId() ?: return false
        try {
            // The reset runs before the connectivity check, so it also happens offline.
            ebuilderDataRepository.resetProjectWorkflowTypesSyncStatus(appId)

            // If user isn't connected online, but app has performed a sync
            // that is less than 3 hours old, then allow user to "reopen"
            // the app.
            if (connectivityUtil.isConnected().value.not()) {
                // inWholeHours truncates: a sync 2h59m old gives 2 and passes, while one 3h00m old
                // gives 3 and fails. Without a sync record the result is false.
                return configDataRepository.queryLastConfigSync(false, userId, appId)?.let { lastSync ->
                    val millis = Instant.fromEpochSeconds(lastSync.timestamp)
                    val duration: Duration = Clock.System.now() - millis
                    val isSynchedLessThan3HoursAgo = duration.inWholeHours < 3

                    if (isSynchedLessThan3HoursAgo) {
                        applicationRepository.updateApplicationLastOpened(appId)
                    }
                    isSynchedLessThan3HoursAgo
                } ?: false
            }

            // With no record, lastSync is 0, so the sync runs whenever now exceeds the interval.
            // For example, lastSync 1000 and interval 3600 skip the sync until epoch second 4601.
            val lastSync = configDataRepository.queryLastConfigSync(userId = userId, appId = appId)?.timestamp ?: 0L

            val intervalSeconds = GlobalPrefUtils.getIntPref("pk_sync_regular_interval_secconds", 0)
            val lastSynchedTime = lastSync + intervalSeconds
            if (Clock.System.now().epochSeconds > lastSynchedTime) {
                // Fetch the workflows to start and the map config in parallel.
                coroutineScope {
                    val workflowsToStartTask = async { ebuilderDataRepository.fetchWorkflowsToStart() }
                    val mapConfigTask = async { ebuilderDataRepository.fetchAndStoreMapConfig() }
                    workflowsToStartTask.await()
                    mapConfigTask.await()
                }

                // A null or false result counts as failure. The sync timestamp then stays old, so
                // the next call tries again.
                val mapDownloaded = authenticateAndDownloadMapCommand.execute(appId) == true
                if (mapDownloaded) configDataRepository.updateConfigSync(
                    configSync = Config_Sync(
                        UnityApiConfiguration.baseURL,
                        uid = "",
                        appId = appId,
                        timestamp = Clock.System.now().epochSeconds,
                        token = "",
                        userId = userId
                    )
                )
            }

            // This also runs when the interval hasn't passed yet, so a skipped sync still counts
            // as an open.
            applicationRepository.updateApplicationLastOpened(appId)

            return true
        } catch (e: CancellationException) {
            // Rethrowing keeps coroutine cancellation from being turned into a false result.
            throw e
        } catch (e: Throwable) {
            // Any other error skips the last-opened update and reports failure.
            errorLog("Error downloading files and folders: ${e.message}", e)
            return false
        }
    }
}

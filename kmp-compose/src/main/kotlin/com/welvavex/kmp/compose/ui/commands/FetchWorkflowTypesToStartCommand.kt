/*
 * Selects an application as the current project and then refreshes its workflow types to start.
 * Both execute overloads copy the app's id, name and root folder into the credentials and the
 * global state, then run a shared sync routine. Offline, that routine allows the open only when a
 * stored config sync is under three hours old. Online, it fetches workflow types once the
 * configured interval has passed, records the sync time and marks the application as last opened.
 * Any failure other than cancellation is logged and reported as false.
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
import kotlin.coroutines.cancellation.CancellationException

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

import tables.apps.Application
import tables.bootstrap.Config_Sync

class FetchWorkflowTypesToStartCommand(
    private val credentials: CredentialsServiceInterface,
    private val ebuilderDataRepository: EbuilderDataRepositoryInterface,
    private val connectivityUtil: ConnectivityUtil,
    private val configDataRepository: ConfigDataRepositoryInterface,
    private val applicationRepository: ApplicationRepositoryInterface,
) : FetchWorkflowTypesToStartCommandInterface, DbClient {

    /**
     * Credentials and global state change before the sync runs, so they stay switched to this app
     * even when the result is false.
     */
    override suspend fun <T : FetchWorkflowTypesToStartCommandInterface.ViewState<T>> execute(app: Application): Boolean {
        credentials.projectId = app.id
        credentials.projectName = app.description
        credentials.projectRootFolderId = app.documentRootId
        GlobalState.currentApplicationId = app.id

        return syncApplication(app.id)
    }

    override suspend fun <T : FetchWorkflowTypesToStartCommandInterface.ViewState<T>> execute(
        app: AppListDisplayItem
    ): Boolean {
        credentials.projectId = app.appId
        credentials.projectName = app.title
        credentials.projectRootFolderId = app.rootDocumentId
        GlobalState.currentApplicationId = app.appId

        return syncApplication(app.appId)
    }

    private suspend fun syncApplication(appId: String): Boolean {
        val userId = credentials.userId ?: return false
        try {
            // The reset runs before the connectivity check, so it also happens offline, including
            // when the open is then refused.
            ebuilderDataRepository.resetProjectWorkflowTypesSyncStatus(appId)
            if (!connectivityUtil.isConnected().value) {
                val lastSync = configDataRepository.queryLastConfigSync(false, userId, appId)
                val lastSyncDateTime = lastSync?.timestamp?.let {
                    // Written below in epoch seconds.
                    Instant.fromEpochSeconds(it)
                } ?: return false
                val timeDifference = Clock.System.now() - lastSyncDateTime
                val hoursElapsed = timeDifference.inWholeHours
                // inWholeHours truncates: 2h59m gives 2 and the open is allowed, while exactly 3h
                // gives 3 and it is refused.
                if (hoursElapsed < 3) {
                    applicationRepository.updateApplicationLastOpened(appId)
                } else {
                    return false
                }
                return true
            }
            // fetch workflow types to start once the sync interval has passed
            val lastSyncMillis = configDataRepository.queryLastConfigSync(userId = userId, appId = appId)?.timestamp ?: 0L
            val currentTime = Clock.System.now().epochSeconds
            val intervalSeconds = GlobalPrefUtils.getIntPref("pk_sync_regular_interval_secconds", 0)
            // With a last sync of 1000 and an interval of 600, a time of 1601 fetches and 1600
            // does not. An interval of 0 fetches whenever the current second is past the stored
            // one.
            if (currentTime > lastSyncMillis + intervalSeconds) {
                ebuilderDataRepository.fetchWorkflowsToStart()

                // update database
                configDataRepository.updateConfigSync(
                    configSync = Config_Sync(
                        UnityApiConfiguration.baseURL,
                        "",
                        appId,
                        Clock.System.now().epochSeconds,
                        "",
                        userId
                    )
                )
            }
            // update application as last opened
            applicationRepository.updateApplicationLastOpened(appId)

        } catch (error: CancellationException) {
            // Rethrown so that coroutine cancellation propagates instead of becoming a false
            // result.
            throw error
        } catch (error: Throwable) {
            // Any other failure returns false, and the app is not marked as opened.
            errorLog("Error downloading files and folders: ${error.message}", error)
            return false
        }

        return true
    }
}

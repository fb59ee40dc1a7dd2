/*
 * Runs at most one sync at a time for the signed-in session and publishes its progress. Every way
 * to start a sync goes through start. start checks shouldSync, sets INPROGRESS and launches run on
 * scope, and the job is kept in syncJob, which shouldSync and cancelSync act on. run downloads and
 * writes configuration for any task set other than WORK, then syncs records through the Cityworks
 * or e-Builder syncer. It reports each step through report, which updates syncStatus and emits to
 * SyncProgress. The auto-sync loop in autoSyncJob is separate and only calls start on a timer.
 */
package com.welvavex.data.sync.common

import com.welvavex.data.PrefUtilsInterface
import com.welvavex.data.cache.ClearableCache
import com.welvavex.data.sync.cityworkssync.CityworksSync
import com.welvavex.data.sync.ebuildersync.EbuilderSync
import com.welvavex.data.sync.unitysync.UnityApiConfiguration
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.presenter.login.BackendSession
import com.welvavex.presenter.login.CONFIG_SYNC_TYPE
import com.welvavex.presenter.login.isCityworksBackend
import com.welvavex.presenter.login.isEbuilderBackend
import com.welvavex.presenter.settings.SettingsManagerInterface
import com.welvavex.unity.api.UnityPlatformApi
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import tables.bootstrap.Config_Sync

/** The setting (seconds) between two automatic work syncs. */
const val SYNC_INTERVAL_PREF = "pk_sync_regular_interval_secconds"

/** The setting that turns the automatic sync on or off. */
const val AUTO_SYNC_ENABLED_PREF = "pk_auto_sync_enable"

/** The setting that says when the automatic sync runs ([AutoSyncBehavior] name). */
const val AUTO_SYNC_BEHAVIOR_PREF = "pk_auto_sync_behavior"

/**
 * The sync of the signed-in session ([BackendSession]): config sync (platform configuration and the
 * back end's own configuration into the configuration database), then work sync (records both ways
 * with the back end). One sync runs at a time; it reports on [SyncProgress.syncEventFlow] and
 * [syncStatus], and [cancelSync] stops it.
 */
class SyncManager(
    private val session: BackendSession,
    private val credentials: CredentialsServiceInterface,
    private val preferences: PrefUtilsInterface,
    private val settings: SettingsManagerInterface,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) : SyncInterface, SyncState {

    /**
     * Written by start, report and resetSync.
     */
    private val _syncStatus = MutableStateFlow(SyncStatus.NOTSTARTED)
    override val syncStatus: StateFlow<SyncStatus> = _syncStatus.asStateFlow()

    /**
     * Read once from the preference when the manager is built. A missing or unknown name gives
     * AFTER_NAVIGATION.
     */
    private val _autoSync = MutableStateFlow(
        AutoSyncBehavior.entries.firstOrNull { it.name == preferences.getStringPref(AUTO_SYNC_BEHAVIOR_PREF) } ?: AutoSyncBehavior.AFTER_NAVIGATION,
    )
    override val autoSync: StateFlow<AutoSyncBehavior> = _autoSync.asStateFlow()

    /**
     * Volatile because these fields are read from scope's IO threads as well as from callers. The
     * check-and-set of syncJob happens inside the synchronized start.
     */
    @Volatile private var syncJob: Job? = null
    @Volatile private var autoSyncJob: Job? = null
    @Volatile private var paused = false

    override fun resetSync() {
        // Only resets when no job is active, so a running sync keeps showing INPROGRESS.
        if (syncJob?.isActive != true) _syncStatus.value = SyncStatus.NOTSTARTED
    }

    /**
     * A pause or an active job each blocks a new sync.
     */
    override fun shouldSync(userId: String): Boolean = !paused && syncJob?.isActive != true

    override suspend fun performSync(userId: String, isInitialSync: Boolean, syncTaskSet: SyncTaskSet) {
        // Returns at once when no sync was started. An initial sync returns right after launching;
        // otherwise the caller suspends until the job completes, fails or is cancelled.
        val job = start(userId, syncTaskSet, silent = false) ?: return
        if (!isInitialSync) job.join()
    }

    override fun cancelSync() {
        // run catches this CancellationException, reports CANCELLED and rethrows it.
        syncJob?.cancel(CancellationException("Sync cancelled"))
    }

    override fun startAutoSync() {
        // Stops a second loop from running next to the first.
        if (autoSyncJob?.isActive == true) return
        autoSyncJob = scope.launch {
            // A started auto sync syncs at once (leaving the record screen starts it again), then at the interval.
            while (isActive) {
                val userId = session.user?._id
                // A tick starts no sync when no user is signed in, the auto sync setting is off
                // (it defaults to on), syncing is paused, or a sync already runs.
                if (userId != null && preferences.getBooleanPref(AUTO_SYNC_ENABLED_PREF, true) && shouldSync(userId)) {
                    // Joining makes the interval count from the end of the sync, not from its
                    // start.
                    start(userId, SyncTaskSet.WORK, silent = true)?.join()
                }
                // The interval has a floor of 30 seconds. A setting of 10 gives 30 s, and the
                // default 900 gives 15 minutes.
                val seconds = preferences.getIntPref(SYNC_INTERVAL_PREF, DEFAULT_INTERVAL_SECONDS).coerceAtLeast(MIN_INTERVAL_SECONDS)
                delay(seconds * 1000L)
            }
        }
    }

    override fun cancelAutoSync() {
        autoSyncJob?.cancel()
        autoSyncJob = null
    }

    override fun scheduleUploadSync() {
        // Each call launches its own waiting coroutine. After 5 s, one that finds a sync running
        // or syncing paused starts nothing.
        scope.launch {
            delay(UPLOAD_DELAY_MS)
            val userId = session.user?._id ?: return@launch
            if (shouldSync(userId)) start(userId, SyncTaskSet.WORK, silent = true)
        }
    }

    override fun manualSync() {
        val userId = session.user?._id ?: return
        start(userId, SyncTaskSet.WORK, silent = false)
    }

    override fun configSyncForMaintain() {
        val userId = session.user?._id ?: return
        // Any task set other than WORK makes run download configuration first and then sync
        // records.
        start(userId, SyncTaskSet.CITYWORKS_CONFIG, silent = false)
    }

    override fun setPauseSync(pause: Boolean) {
        paused = pause
    }

    override fun syncData(immediate: Boolean) {
        // With immediate false nothing starts.
        if (immediate) manualSync()
    }

    /** Starts a sync unless one runs or syncing is paused; null when none was started. */
    @Synchronized
    private fun start(userId: String, taskSet: SyncTaskSet, silent: Boolean): Job? {
        // The check runs again inside the synchronized block, so two callers cannot both launch a
        // sync.
        if (!shouldSync(userId)) return null
        _syncStatus.value = SyncStatus.INPROGRESS
        val job = scope.launch { run(userId, taskSet, silent) }
        // A sync cancelled before it got going still ends as cancelled.
        job.invokeOnCompletion { cause ->
            if (cause is CancellationException && _syncStatus.value == SyncStatus.INPROGRESS) {
                report(SyncStatus.CANCELLED, taskSet, silent, "Sync cancelled", null)
            }
        }
        // The job is set before start returns.
        syncJob = job
        return job
    }

    private fun report(status: SyncStatus, taskSet: SyncTaskSet, silent: Boolean, message: String, percent: Float?, optionalFailure: String? = null) {
        _syncStatus.value = status
        SyncProgress.emit(SyncEventData(status, taskSet, silent, message, percent, optionalFailure))
    }

    private suspend fun run(userId: String, taskSet: SyncTaskSet, silent: Boolean) {
        report(SyncStatus.INPROGRESS, taskSet, silent, "Starting sync", 0f)
        try {
            val organisation = checkNotNull(session.organisation) { "No organisation is signed in" }
            val config = checkNotNull(session.configDatabase()) { "No user databases are open" }
            val work = checkNotNull(session.workDatabase()) { "No user databases are open" }
            // WORK gives records all of the bar. Otherwise configuration takes the first half and
            // records take the second half.
            val workShare = if (taskSet == SyncTaskSet.WORK) 1f else 0.5f
            if (taskSet != SyncTaskSet.WORK) {
                report(SyncStatus.INPROGRESS, taskSet, silent, "Downloading configuration", 0.05f)
                // use closes the API client once the configuration is fetched.
                val platformConfig = UnityPlatformApi(UnityApiConfiguration.baseURL).use { it.getConfiguration(organisation.name) }
                when {
                    // Cityworks and e-Builder write configuration through their own syncers. Other
                    // organisations get replaceConfiguration with no fallback app ids.
                    isCityworksBackend(organisation) -> cityworksSync()
                        .syncConfiguration(platformConfig, config)
                    isEbuilderBackend(organisation) -> ebuilderSync().syncConfiguration(platformConfig, config)
                    else -> config.replaceConfiguration(platformConfig)
                }
                // Records which config sync ran: the time in milliseconds, the configuration
                // version and the user.
                config.config_SyncQueries.insertOrReplace(
                    Config_Sync(UnityApiConfiguration.baseURL, CONFIG_SYNC_TYPE, "", System.currentTimeMillis(), platformConfig.version, userId),
                )
                // Cleared after the new configuration is written, so cached readers load the new
                // rows.
                ClearableCache.clearCaches()
                report(SyncStatus.INPROGRESS, taskSet, silent, "Configuration downloaded", 0.5f)
            }
            val base = 1f - workShare
            // Progress p maps to base + workShare × p × 0.99, so 1 is left for COMPLETE. With a
            // config sync and p = 1 this gives 0.5 + 0.5 × 0.99 = 0.995; with WORK and p = 0.5 it
            // gives 0.495.
            val progress: (Float) -> Unit = { report(SyncStatus.INPROGRESS, taskSet, silent, "Syncing records", base + workShare * it * 0.99f) }
            val sent = when {
                isCityworksBackend(organisation) -> cityworksSync().syncWork(config, work, progress)
                isEbuilderBackend(organisation) -> ebuilderSync().syncWork(config, work, progress)
                else -> 0
            }
            info("SYNC: $taskSet done, $sent record(s) sent")
            // The settings show the last sync of the open e-Builder project, else of the configuration.
            val module = credentials.projectId?.takeIf { isEbuilderBackend(organisation) } ?: LAST_SYNC_CONFIG
            // The timestamp is stored in seconds, under the project id or the config key.
            settings.setLastSyncTimestamp(userId, module, System.currentTimeMillis() / 1000)
            report(SyncStatus.COMPLETE, taskSet, silent, "Sync complete", 1f)
        } catch (e: CancellationException) {
            info("SYNC: $taskSet cancelled")
            report(SyncStatus.CANCELLED, taskSet, silent, "Sync cancelled", null)
            // Rethrown so the job still ends as cancelled.
            throw e
        } catch (e: Exception) {
            errorLog("SYNC: $taskSet failed", e)
            report(SyncStatus.FAILED, taskSet, silent, e.message ?: "Sync failed", null)
        }
    }

    /**
     * A new syncer is built on each call. A missing Cityworks client or user folder throws inside
     * run, where it is reported as FAILED.
     */
    private fun cityworksSync() = CityworksSync(
        checkNotNull(session.cityworks) { "Not signed in to Cityworks" },
        java.io.File(checkNotNull(session.userFolder()) { "No user is signed in" }, ATTACHMENT_FOLDER),
    )

    private fun ebuilderSync() = EbuilderSync(
        checkNotNull(session.ebuilder) { "Not signed in to e-Builder" },
        checkNotNull(credentials.userId) { "No user id" },
        checkNotNull(credentials.accountId) { "No account id" },
    )

    internal companion object {
        /** The folder (in the user's folder) that holds downloaded and added attachment files. */
        const val ATTACHMENT_FOLDER = "attachments"
        // The key the last-sync timestamp is stored under when there is no e-Builder project.
        const val LAST_SYNC_CONFIG = "config"
        // The default auto-sync interval in seconds, which is 15 minutes.
        const val DEFAULT_INTERVAL_SECONDS = 900
        // The lowest auto-sync interval in seconds; smaller settings are raised to it.
        const val MIN_INTERVAL_SECONDS = 30
        // How long scheduleUploadSync waits before it tries to start a work sync.
        const val UPLOAD_DELAY_MS = 5_000L
    }
}

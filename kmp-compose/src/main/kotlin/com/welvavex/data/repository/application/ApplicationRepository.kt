/*
 * Reads and updates project rows in the configuration database and runs the work sync that
 * downloads a project's records. Lookups go through find, which tries the row id first and then
 * the app id. The sync status column tracks a download: syncApplication sets SYNCING_INSTANCES,
 * runs the injected syncer's work sync, and then restores the earlier status unless the sync
 * changed it. The syncer, clock and user are functions read at each call; with the defaults no
 * sync runs and the status is restored at once.
 */
package com.welvavex.data.repository.application

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToOneOrNull
import com.welvavex.data.GlobalState
import com.welvavex.data.repository.SessionDatabases
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.common.SyncTaskSet
import com.welvavex.unity.api.model.ApplicationDetailsSyncStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import tables.apps.Application
import kotlin.time.Clock

/** One app or project of the configuration, its details and its sync. */
interface ApplicationRepositoryInterface {
    /**
     * Matches only on the row id, unlike find, which also tries the app id. It emits again
     * whenever the query's tables change, and emits null while no row exists.
     */
    fun getApplicationFlow(id: String): Flow<Application?>

    /** The project's location (Esri JSON), when it has one. */
    suspend fun getApplicationMapGeometry(id: String): String?

    /** The project's detail fields (of its form) with the project's values. */
    fun getFormAttributes(application: Application, attributeDefinitions: Collection<AttributeDefinitionData>): Map<AttributeDefinitionData, CustomFieldData>

    suspend fun updateApplicationLastOpened(appId: String)

    /** Downloads the project's records (a work sync of this project). */
    suspend fun syncApplication(appId: String)

    suspend fun stopApplicationSync(appId: String)

    /** Downloads the records of the project when they have not been yet. */
    suspend fun loadInstanceDetailsForApplication(appId: String)

    /** Asks for the project's details (image, location, fields) with the next sync. */
    suspend fun loadApplicationImageAndLocation(id: String)

    suspend fun fetchProjectDetails(id: String)
}

class ApplicationRepository(
    private val databases: SessionDatabases = SessionDatabases(),
    private val sync: () -> SyncInterface? = { null },
    private val now: () -> Long = { Clock.System.now().toEpochMilliseconds() },
    /** The signed-in user, whose work sync downloads the project. */
    private val userId: () -> String? = { null },
) : ApplicationRepositoryInterface {
    // Read from databases on each use rather than held.
    private val config get() = databases.config

    // The id may be the row id or the app id. A row id match wins; among several app-id matches
    // the first one listed is taken.
    private fun find(id: String): Application? =
        config.applicationQueries.findById(id).executeAsOneOrNull()
            ?: config.applicationQueries.findByAppId(id).executeAsList().firstOrNull()

    override fun getApplicationFlow(id: String): Flow<Application?> =
        config.applicationQueries.findById(id).asFlow().mapToOneOrNull(Dispatchers.IO)

    // A blank location counts as none, so callers get either null or non-blank text.
    override suspend fun getApplicationMapGeometry(id: String): String? = io { find(id)?.location?.takeIf { it.isNotBlank() } }

    override fun getFormAttributes(
        application: Application,
        attributeDefinitions: Collection<AttributeDefinitionData>,
    ): Map<AttributeDefinitionData, CustomFieldData> {
        // Keys are attribute definition column names; both "statusName" and "status" read
        // statusName. A definition whose column is not a key, or whose value is null, still gets
        // an entry with a null value.
        val values = mapOf(
            "title" to application.title, "description" to application.description,
            "statusName" to application.statusName, "status" to application.statusName,
            "startDate" to application.startDate, "targetDate" to application.targetDate,
            "location" to application.location, "projectId" to application.projectId,
        )
        return attributeDefinitions.associateWith { def ->
            CustomFieldData(def, values[def.columnName]?.let { def.baseAbstractType.fromStringJsonField(def, it) })
        }
    }

    // Stamps the clock's current milliseconds on the row matching appId, using appId as given
    // rather than resolving it through find.
    override suspend fun updateApplicationLastOpened(appId: String) = io {
        config.applicationQueries.updateLastOpened(now(), appId)
        Unit
    }

    private fun setStatus(appId: String, status: ApplicationDetailsSyncStatus) {
        config.applicationQueries.updateSyncStatus(status.name, appId)
    }

    override suspend fun syncApplication(appId: String) {
        // Kept so the status can be put back if the sync leaves the project mid-download. It may
        // be null, and then restoring it clears the column.
        val before = io { find(appId)?.syncStatus }
        io { setStatus(appId, ApplicationDetailsSyncStatus.SYNCING_INSTANCES) }
        // Set before the syncer and user are checked, so it changes even when no sync runs.
        GlobalState.currentApplicationId = appId
        val syncer = sync()
        val user = userId()
        if (syncer == null || user == null) {
            io { config.applicationQueries.updateSyncStatus(before, appId) }
            return
        }
        // The work sync marks the project SYNCED once it has read its records; a sync that failed, was
        // cancelled or could not start leaves the project as it was.
        try {
            // The finally block runs whether this returns, throws or is cancelled.
            syncer.performSync(user, isInitialSync = false, syncTaskSet = SyncTaskSet.WORK)
        } finally {
            // NonCancellable lets the restore finish even when the calling coroutine is being
            // cancelled, for example after stopApplicationSync.
            withContext(NonCancellable + Dispatchers.IO) {
                // A status other than SYNCING_INSTANCES is left alone. For example, with before =
                // NOT_SYNCED, a sync that wrote SYNCED keeps SYNCED, and a failed one goes back to
                // NOT_SYNCED.
                if (find(appId)?.syncStatus == ApplicationDetailsSyncStatus.SYNCING_INSTANCES.name) {
                    config.applicationQueries.updateSyncStatus(before, appId)
                }
            }
        }
    }

    // Cancels first, then resets only a project still shown as downloading. Any other status stays
    // as it is.
    override suspend fun stopApplicationSync(appId: String) {
        sync()?.cancelSync()
        io {
            if (find(appId)?.syncStatus == ApplicationDetailsSyncStatus.SYNCING_INSTANCES.name) {
                setStatus(appId, ApplicationDetailsSyncStatus.NOT_SYNCED)
            }
        }
    }

    override suspend fun loadInstanceDetailsForApplication(appId: String) {
        // Any status but SYNCED starts a sync, including null and a missing row.
        if (io { find(appId)?.syncStatus } != ApplicationDetailsSyncStatus.SYNCED.name) syncApplication(appId)
    }

    // Only a null or NOT_SYNCED status becomes LOADING; other states are left alone and a missing
    // row does nothing. The write uses the row's appId, whichever id found it.
    override suspend fun loadApplicationImageAndLocation(id: String) = io {
        val app = find(id) ?: return@io
        if (app.syncStatus == null || app.syncStatus == ApplicationDetailsSyncStatus.NOT_SYNCED.name) {
            setStatus(app.appId, ApplicationDetailsSyncStatus.LOADING)
        }
    }

    // Without a syncer only the status change happens.
    override suspend fun fetchProjectDetails(id: String) {
        loadApplicationImageAndLocation(id)
        sync()?.scheduleUploadSync()
    }

    // Runs the blocking database call on the IO dispatcher and returns its result.
    private suspend fun <T> io(block: () -> T): T = withContext(Dispatchers.IO) { block() }
}

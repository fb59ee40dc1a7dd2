package com.welvavex.data.sync.ebuildersync

import com.welvavex.data.repository.domainitem.DomainItemStatus
import com.welvavex.data.repository.domainitem.DomainItemSyncState
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.ebuilder.api.tryCallApi
import com.welvavex.kmp.util.errorLog
import com.welvavex.presenter.login.BackendSession
import com.welvavex.unity.api.model.ApplicationDetailsSyncStatus
import tables.DomainItem
import tables.apps.Application_WebMapConfig

/** e-Builder data fetched on demand (outside the regular sync). */
interface EbuilderDataRepositoryInterface {
    /** Marks the project [appId] as not synced, so its workflow types are fetched again. */
    suspend fun resetProjectWorkflowTypesSyncStatus(appId: String)

    /** Fetches the workflow types the user may start in the current project (credentials' project). */
    suspend fun fetchWorkflowsToStart()

    /** Stores the user's maps of e-Builder's GIS service for the project [appId]; [onProgress] hears 0..1. */
    suspend fun downloadOfflineMapsForUser(appId: String, onProgress: (Float) -> Unit)

    /**
     * Creates a BCF topic for the record [externalId] of type [domainItemTypeId] on the 3D model
     * service and returns the topic's address; null when it could not be created.
     */
    suspend fun createBCFTopicAndReferenceUrlService(domainItemTypeId: String, externalId: String): String?

    /**
     * A copy of the record [domainItemId] in its project: same workflow type, values and geometry,
     * kept as a draft on the device until it is saved; the sync then starts it on e-Builder as a new
     * workflow. Null when the record is not there (or no user databases are open).
     */
    suspend fun copy(domainItemId: Long): DomainItem?
}

/** Creates BCF topics on the 3D model service (bound by the map/3D module when it has one). */
fun interface BcfTopicCreator {
    suspend fun create(domainItemTypeId: String, externalId: String): String?
}

/** The e-Builder maps of the signed-in user. */
interface EBuilderMapRepositoryInterface {
    /** Fetches the user's maps and the account's default map into the web map configurations. */
    suspend fun fetchAndStoreMapData()

    suspend fun fetchAndStoreMapConfig()
}

class EbuilderDataRepository(
    private val session: BackendSession,
    private val credentials: CredentialsServiceInterface,
    private val bcfTopicCreator: BcfTopicCreator? = null,
) : EbuilderDataRepositoryInterface, EBuilderMapRepositoryInterface {

    override suspend fun resetProjectWorkflowTypesSyncStatus(appId: String) {
        session.configDatabase()?.applicationQueries?.updateSyncStatus(ApplicationDetailsSyncStatus.NOT_SYNCED.name, appId)
    }

    override suspend fun fetchWorkflowsToStart() {
        val api = checkNotNull(session.ebuilder) { "Not signed in to e-Builder" }
        val config = checkNotNull(session.configDatabase()) { "No user databases are open" }
        val projectId = checkNotNull(credentials.projectId) { "No project is open" }
        EbuilderSync(api, checkNotNull(credentials.userId), checkNotNull(credentials.accountId)).storeWorkflowTypes(projectId, config)
        config.applicationQueries.updateSyncStatus(ApplicationDetailsSyncStatus.SYNCED.name, projectId)
    }

    override suspend fun downloadOfflineMapsForUser(appId: String, onProgress: (Float) -> Unit) {
        onProgress(0f)
        storeMaps(appId)
        onProgress(1f)
    }

    override suspend fun createBCFTopicAndReferenceUrlService(domainItemTypeId: String, externalId: String): String? =
        bcfTopicCreator?.create(domainItemTypeId, externalId)

    override suspend fun copy(domainItemId: Long): DomainItem? {
        val work = session.workDatabase() ?: return null
        val queries = work.domainItemQueries
        return queries.transactionWithResult {
            val item = queries.findByInternalId(domainItemId).executeAsOneOrNull() ?: return@transactionWithResult null
            val now = System.currentTimeMillis()
            queries.insert(
                id = null, externalid = null, app_id = item.app_id, domainitemtype_id = item.domainitemtype_id,
                domainitemstatus_id = item.domainitemstatus_id, classification_id = item.classification_id,
                assignedtouser_id = item.assignedtouser_id, displayname = item.displayname, values_json = item.values_json,
                geometry = item.geometry, relateditemid1 = item.relateditemid1, relateditemtype = item.relateditemtype,
                feature_id = item.feature_id, commit_id = null, form_version = item.form_version,
                status = DomainItemStatus.DRAFT, sync_status = DomainItemSyncState.LOCAL, bursted = false, created = now, modified = now,
            )
            queries.findByInternalId(queries.lastInsertedId().executeAsOne()).executeAsOne()
        }
    }

    override suspend fun fetchAndStoreMapData() {
        val projects = session.configDatabase()?.applicationQueries?.selectAll()?.executeAsList().orEmpty()
        projects.forEach { storeMaps(it.id) }
    }

    override suspend fun fetchAndStoreMapConfig() = fetchAndStoreMapData()

    /** The user's maps (the account's default one first) as web map configurations of [appId]. */
    private suspend fun storeMaps(appId: String) {
        val gis = session.ebuilderGis ?: return
        val config = session.configDatabase() ?: return
        val userId = credentials.userId ?: return
        val maps = tryCallApi { gis.gis.getUserMaps(userId) }
        val list = maps.responseBody ?: run {
            errorLog("e-Builder maps could not be read: ${maps.code} ${maps.message}")
            return
        }
        val portal = session.organisation?.let { com.welvavex.presenter.login.OrganisationStore.remote(it) }?.gisUrl
        // A web map that the organisation's configuration secures keeps its portal and client id (its sign-in's).
        val securedMaps = config.application_WebMapConfigQueries.selectAll().executeAsList().filter { !it.clientId.isNullOrEmpty() }
        config.transaction {
            list.sortedByDescending { it.isDefault }.forEach { map ->
                val secured = securedMaps.firstOrNull { it.webmapid == map.webMapID }
                config.application_WebMapConfigQueries.insertOrReplace(
                    Application_WebMapConfig(appId, map.webMapID, map.mapName, map.mapName, secured?.portalurl ?: portal, secured?.clientId),
                )
            }
        }
    }
}

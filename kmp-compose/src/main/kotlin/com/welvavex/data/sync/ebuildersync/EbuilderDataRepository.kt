package com.welvavex.data.sync.ebuildersync

import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.ebuilder.api.tryCallApi
import com.welvavex.kmp.util.errorLog
import com.welvavex.presenter.login.BackendSession
import com.welvavex.unity.api.model.ApplicationDetailsSyncStatus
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
        config.transaction {
            list.sortedByDescending { it.isDefault }.forEach { map ->
                config.application_WebMapConfigQueries.insertOrReplace(
                    Application_WebMapConfig(appId, map.webMapID, map.mapName, map.mapName, portal, null),
                )
            }
        }
    }
}

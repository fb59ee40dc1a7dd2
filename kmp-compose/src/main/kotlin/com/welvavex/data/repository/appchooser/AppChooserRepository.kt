package com.welvavex.data.repository.appchooser

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import com.welvavex.data.GlobalState
import com.welvavex.data.repository.SessionDatabases
import com.welvavex.data.repository.domainitem.DomainItemSyncState
import com.welvavex.unity.api.model.ApplicationDetailsSyncStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import tables.apps.Application
import java.io.File

/** An app (workflow module) or project as the app chooser and the project list show it. */
data class AppListDisplayItem(
    val id: String = "",
    val appId: String = "",
    val title: String = "",
    val description: String? = null,
    val projectId: String? = null,
    val documentRootId: String? = null,
    val rootDocumentId: String? = null,
    val picturePath: String? = null,
    val appIconByteArray: ByteArray? = null,
    val statusName: String? = null,
    val startDate: String? = null,
    val targetDate: String? = null,
    val createdDate: String? = null,
    val lastOpened: Long? = null,
    val location: String? = null,
    val syncStatus: ApplicationDetailsSyncStatus = ApplicationDetailsSyncStatus.NOT_SYNCED,
    val syncedItemsCount: Int = 0,
    val badgeCount: Int = 0,
    val isEnabled: Boolean = true,
    val supportsGeometry: Boolean = location != null,
    val gnssComplete: Boolean = false,
    val casbSystem: String? = null,
    val workflowsInCourt: Int = 0,
    val assignedUsersInfoExpanded: Boolean = false,
    val projectAppIdentifier: String? = null,
    val progressDisplayType: String? = null,
    val productName: String? = null,
    /** The form a project is created/edited with; null when the project has none (it then needs the network). */
    val appFormDefinitionId: String? = null,
    /** The app has projects under it: choosing it opens the project list. */
    val hasChildren: Boolean = false,
    /** The app is the current one ([com.welvavex.data.GlobalState.currentApplicationId]). */
    val isSelected: Boolean = false,
) {
    val name: String get() = title
}

/** The apps of the signed-in user and, under the construction back end, their projects. */
interface AppChooserRepositoryInterface {
    suspend fun getApplicationsList(userId: String): List<AppListDisplayItem>

    fun getApplicationsListFLow(userId: String): Flow<List<AppListDisplayItem>>

    /** The projects under the apps of product [productType] ("EB": construction). */
    suspend fun getChildApplications(userId: String, productType: String): List<AppListDisplayItem>

    /** The projects as they change; [picturesDirectory] holds their downloaded images (`<id>.png`). */
    fun getChildApplicationsFlow(userId: String, productType: String, picturesDirectory: String?): Flow<List<AppListDisplayItem>>

    /** How many of each app's records are synced, as it changes. */
    fun getSyncedDomainItemCountForApplicationId(applicationId: String): Flow<Map<String, Int>>?
}

class AppChooserRepository(
    private val databases: SessionDatabases = SessionDatabases(),
) : AppChooserRepositoryInterface {
    private val config get() = databases.config

    private fun Application.toDisplayItem(picturesDirectory: String? = null, hasChildren: Boolean = false): AppListDisplayItem {
        val picture = iconPath ?: picturesDirectory?.let { dir -> File(dir, "$id.png").takeIf { it.isFile }?.absolutePath }
        return AppListDisplayItem(
            id = id, appId = appId, title = title, description = description, projectId = projectId,
            documentRootId = documentRootId, rootDocumentId = rootDocumentId, picturePath = picture,
            statusName = statusName, startDate = startDate, targetDate = targetDate, createdDate = startDate,
            lastOpened = lastOpened, location = location,
            syncStatus = ApplicationDetailsSyncStatus.entries.firstOrNull { it.name == syncStatus } ?: ApplicationDetailsSyncStatus.NOT_SYNCED,
            appFormDefinitionId = formDefinitionId, hasChildren = hasChildren,
            isSelected = GlobalState.currentApplicationId != null && appId == GlobalState.currentApplicationId,
        )
    }

    private fun topLevel(rows: List<Application>) = rows.filter { it.parentAppId == null }

    private fun topLevelItems(rows: List<Application>): List<AppListDisplayItem> {
        val parents = rows.mapNotNull { it.parentAppId }.toSet()
        return topLevel(rows).map { it.toDisplayItem(hasChildren = it.appId in parents) }
    }

    private fun children(rows: List<Application>): List<Application> {
        val parents = topLevel(rows).map { it.appId }.toSet()
        return rows.filter { it.parentAppId != null && it.parentAppId in parents }
    }

    override suspend fun getApplicationsList(userId: String): List<AppListDisplayItem> =
        topLevelItems(config.applicationQueries.selectAll().executeAsList())

    override fun getApplicationsListFLow(userId: String): Flow<List<AppListDisplayItem>> =
        config.applicationQueries.selectAll().asFlow().mapToList(Dispatchers.IO).map { rows -> topLevelItems(rows) }

    override suspend fun getChildApplications(userId: String, productType: String): List<AppListDisplayItem> =
        children(config.applicationQueries.selectAll().executeAsList()).map { it.toDisplayItem() }

    override fun getChildApplicationsFlow(userId: String, productType: String, picturesDirectory: String?): Flow<List<AppListDisplayItem>> =
        config.applicationQueries.selectAll().asFlow().mapToList(Dispatchers.IO)
            .map { rows -> children(rows).map { it.toDisplayItem(picturesDirectory) } }

    override fun getSyncedDomainItemCountForApplicationId(applicationId: String): Flow<Map<String, Int>>? =
        databases.work.domainItemQueries.findByAppId(applicationId).asFlow().mapToList(Dispatchers.IO)
            .map { rows -> mapOf(applicationId to rows.count { it.sync_status == DomainItemSyncState.SYNCED }) }
}

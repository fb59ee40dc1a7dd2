package com.welvavex.data.repository.appchooser

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import com.welvavex.data.GlobalState
import com.welvavex.data.repository.SessionDatabases
import com.welvavex.data.repository.domainitem.DomainItemSyncState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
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
    val gnssComplete: Boolean? = null,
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

/** The app of the construction product, under which the e-Builder projects are listed. */
const val EB_APP_ID = "EB"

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

    /** An e-Builder project: the construction config sync stores each one as an app with its project id. */
    private fun Application.isProject() = parentAppId == null && projectId != null

    private fun topLevel(rows: List<Application>) = rows.filter { it.parentAppId == null && !it.isProject() }

    /** The apps; the projects stand under one app of the construction product ([EB_APP_ID]), which opens the project list. */
    private fun topLevelItems(rows: List<Application>): List<AppListDisplayItem> {
        val parents = rows.mapNotNull { it.parentAppId }.toSet()
        val apps = topLevel(rows).map { it.toDisplayItem(hasChildren = it.appId in parents) }
        if (rows.none { it.isProject() }) return apps
        return apps + AppListDisplayItem(
            id = EB_APP_ID, appId = EB_APP_ID, title = text(SharedRes.strings.projects), hasChildren = true,
            isSelected = rows.any { it.isProject() && it.appId == GlobalState.currentApplicationId },
        )
    }

    private fun children(rows: List<Application>): List<Application> {
        val parents = topLevel(rows).map { it.appId }.toSet()
        return rows.filter { (it.parentAppId != null && it.parentAppId in parents) || it.isProject() }
    }

    override suspend fun getApplicationsList(userId: String): List<AppListDisplayItem> =
        topLevelItems(config.applicationQueries.selectAll().executeAsList())

    override fun getApplicationsListFLow(userId: String): Flow<List<AppListDisplayItem>> =
        config.applicationQueries.selectAll().asFlow().mapToList(Dispatchers.IO).map { rows -> topLevelItems(rows) }

    /** A project's badge: how many of its workflows wait on the user (in the user's court, as the work sync marks them). */
    private fun AppListDisplayItem.withBadge(userId: String): AppListDisplayItem {
        val inCourt = databases.work.domainItemQueries.findByAppId(appId).executeAsList().count { it.assignedtouser_id == userId }
        return copy(badgeCount = inCourt, workflowsInCourt = inCourt)
    }

    override suspend fun getChildApplications(userId: String, productType: String): List<AppListDisplayItem> =
        children(config.applicationQueries.selectAll().executeAsList()).map { it.toDisplayItem().withBadge(userId) }

    override fun getChildApplicationsFlow(userId: String, productType: String, picturesDirectory: String?): Flow<List<AppListDisplayItem>> =
        config.applicationQueries.selectAll().asFlow().mapToList(Dispatchers.IO)
            .map { rows -> children(rows).map { it.toDisplayItem(picturesDirectory).withBadge(userId) } }

    override fun getSyncedDomainItemCountForApplicationId(applicationId: String): Flow<Map<String, Int>>? =
        databases.work.domainItemQueries.findByAppId(applicationId).asFlow().mapToList(Dispatchers.IO)
            .map { rows -> mapOf(applicationId to rows.count { it.sync_status == DomainItemSyncState.SYNCED }) }
}

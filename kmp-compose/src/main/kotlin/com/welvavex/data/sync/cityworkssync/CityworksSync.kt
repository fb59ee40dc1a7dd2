package com.welvavex.data.sync.cityworkssync

import com.welvavex.config.ConfigDatabase
import com.welvavex.data.MapLogicHelper
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.PositionMetadataInstance
import com.welvavex.data.repository.domainitem.DomainItemStatus
import com.welvavex.data.sync.common.replaceConfiguration
import com.welvavex.kmp.cityworks.api.ApiStatusCodes
import com.welvavex.kmp.cityworks.api.CityworksClient
import com.welvavex.kmp.cityworks.api.models.ActivityLink
import com.welvavex.kmp.cityworks.api.models.ActivityLinkActivityType
import com.welvavex.kmp.cityworks.api.models.ActivityLinkType
import com.welvavex.kmp.cityworks.api.models.CodeDesc
import com.welvavex.kmp.cityworks.api.models.activitylink.ByActivityIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.activitylink.LinkToRemove
import com.welvavex.kmp.cityworks.api.models.WorkOrderBase
import com.welvavex.kmp.cityworks.api.models.workorder.ByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.MoveWorkOrderApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.SearchApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.create.CreateWorkOrder
import com.welvavex.kmp.cityworks.api.models.workorder.create.UpdateWorkOrder
import com.welvavex.kmp.cityworks.api.models.inspection.CreateInspection
import com.welvavex.kmp.cityworks.api.models.inspection.UpdateInspection
import com.welvavex.kmp.cityworks.api.models.inspection.ByIdsApiRequest as InspectionByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.inspection.SearchApiRequest as InspectionSearchApiRequest
import com.welvavex.kmp.util.errorLog
import com.welvavex.unity.api.model.PlatformConfiguration
import com.welvavex.unity.api.model.DomainItemSyncStatus
import com.welvavex.data.sync.common.storeSavedQuery
import com.welvavex.work.WorkDatabase
import kotlinx.coroutines.ensureActive
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import tables.DomainItem
import tables.cityworks.CWCaseMapLogic
import tables.cityworks.CWMapLogic
import tables.forms.DomainValue
import tables.workflow.DomainItemType
import kotlin.coroutines.coroutineContext

/** Values of a work order record (`values_json`), by the column names of the work order form. */
internal fun WorkOrderBase.toValues(): JsonObject = JsonObject(
    listOf(
        "WorkOrderId" to workOrderId, "EntityType" to entityType, "WOTemplateId" to woTemplateId,
        "Description" to description, "Address" to address, "Comments" to comments,
        "Priority" to priority, "Status" to status,
    ).filter { it.second != null }.associate { (key, value) -> key to JsonPrimitive(value) } +
        // the work order's point (WGS 84, as the device sends it) as the form's Location field holds it
        listOfNotNull(x?.let { x -> y?.let { y -> "Location" to PositionMetaData(mutableListOf(PositionMetadataInstance(x, y))).toJsonElement() } }),
)

private fun JsonObject.text(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

/** The spatial reference of the device's positions (WGS 84), which work orders' X/Y are sent and read in. */
private const val WGS84 = 4326

/** Config and work sync of a Cityworks (Maintain) organisation. */
internal class CityworksSync(private val client: CityworksClient, attachmentFolder: java.io.File) {
    private val attachments = CityworksAttachments(client, attachmentFolder)


    /** The platform's configuration, with the work order codes as the Cityworks server has them. */
    suspend fun syncConfiguration(config: PlatformConfiguration, database: ConfigDatabase) {
        database.replaceConfiguration(config)
        coroutineContext.ensureActive()
        val workOrders = client.getWorkOrder()
        val codes = mapOf(
            "WO_STATUS" to workOrders.statuses().valueOrFail("statuses"),
            "WO_PRIORITY" to workOrders.priorities().valueOrFail("priorities"),
        )
        database.transaction {
            codes.forEach { (domain, values) ->
                database.domainValueQueries.deleteByDomainName(domain)
                values.forEachIndexed { index, code ->
                    val value = code.code ?: return@forEachIndexed
                    database.domainValueQueries.insertOrReplace(DomainValue("$domain:$value", domain, value, code.description, null, index.toLong(), null))
                }
            }
        }
    }

    /**
     * Sends the work orders and inspections changed on the device (new ones are created, others updated) and the files
     * attached to them, then reads every work order of the server, and the list of its attachments,
     * into the work database. Returns how many records were sent.
     */
    suspend fun syncWork(config: ConfigDatabase, work: WorkDatabase, onProgress: (Float) -> Unit): Int {
        val workOrderTypes = config.domainItemTypeQueries.selectAll().executeAsList()
            .filter { CityworksDomainItemSource.fromName(it.source) == CityworksDomainItemSource.CITYWORKS_WORKORDER }
        val typeIds = workOrderTypes.map { it._id }.toSet()
        val api = client.getWorkOrder()
        val unsynced = work.domainItemQueries.findBySyncStatus(UNSYNCED).executeAsList().filter { it.domainitemtype_id in typeIds }
        unsynced.forEach { item ->
            coroutineContext.ensureActive()
            val values = com.welvavex.data.repository.domainitem.ValuesJson.parse(item.values_json).valuesMap.orEmpty().let(::JsonObject)
            val position = PositionMetaData.parseMetadata(values["Location"]?.toString())?.latestPosition
            if (item.id == null) {
                val created = api.create(
                    CreateWorkOrder(entityType = values.text("EntityType") ?: "WMAIN", woTemplateId = values.text("WOTemplateId") ?: "GENERAL", x = position?.x, y = position?.y).apply {
                        wkid = position?.let { WGS84 }
                        address = values.text("Address")
                        comments = values.text("Comments")
                        priority = values.text("Priority")
                    },
                ).valueOrFail("create").firstOrNull()
                val id = created?.workOrderId ?: error("The work order was not created")
                work.domainItemQueries.updateServerId(id, item.internalid)
                // Cityworks' create takes no description: it follows as an update
                values.text("Description")?.let { api.update(UpdateWorkOrder(workOrderId = id, description = it)).valueOrFail("update") }
            } else {
                api.update(
                    UpdateWorkOrder(workOrderId = item.id, description = values.text("Description")).apply {
                        comments = values.text("Comments")
                        address = values.text("Address")
                        priority = values.text("Priority")
                        status = values.text("Status")
                    },
                ).valueOrFail("update")
                if (position != null) api.move(MoveWorkOrderApiRequest(wkid = WGS84, workOrderId = item.id?.toIntOrNull(), x = position.x, y = position.y)).valueOrFail("move")
                work.domainItemQueries.updateSyncStatus(DomainItemSyncStatus.SYNCED.name, item.internalid)
            }
            if (item.status == DomainItemStatus.DRAFT) work.domainItemQueries.updateStatus(DomainItemStatus.ACTIVE, item.internalid)
        }
        val inspectionsSent = syncInspections(config, work)
        sendWorkflowInstances(work, api)
        sendRelationships(work)
        attachments.uploadNew(work, typeIds)
        attachments.deleteRemoved(work)
        onProgress(0.5f)
        coroutineContext.ensureActive()
        val ids = (api.search(SearchApiRequest()).valueOrFail("search") + pendingDetailIds(work)).distinct()
        val workOrders = if (ids.isEmpty()) emptyList() else api.byIds(ByIdsApiRequest(ids)).valueOrFail("read")
        val type = workOrderTypes.firstOrNull()
        if (type != null) {
            val now = System.currentTimeMillis()
            work.transaction {
                workOrders.forEach { workOrder ->
                    val id = workOrder.workOrderId ?: return@forEach
                    val stored = work.domainItemQueries.findById(id).executeAsList().firstOrNull { it.domainitemtype_id in typeIds }
                    val display = workOrder.description ?: workOrder.comments ?: "Work order $id"
                    // a point the device captured itself keeps its receiver's details
                    val kept = PositionMetaData.parseMetadata(stored?.values_json?.let { com.welvavex.data.repository.domainitem.ValuesJson.parse(it).valuesMap?.get("Location") }?.toString())?.latestPosition
                    val server = workOrder.toValues().let { if (kept != null && kept.x == workOrder.x && kept.y == workOrder.y) JsonObject(it - "Location") else it }
                    storeServerRecord(work, stored, id, type, workOrder.status, display, server, now)
                }
            }
        }
        coroutineContext.ensureActive()
        val internalIds = workOrders.mapNotNull { wo -> wo.workOrderId?.let { id -> work.domainItemQueries.findById(id).executeAsList().firstOrNull { it.domainitemtype_id in typeIds }?.let { id to it.internalid } } }.toMap()
        attachments.listNew(work, internalIds)
        storeSavedQueries(config, work, api)
        storeMapLogic(work)
        onProgress(1f)
        return unsynced.size + inspectionsSent
    }

    /**
     * Sends the inspections changed on the device (new ones are created, then each is updated with the form's values
     * that Cityworks' inspection holds under the same name) and reads every inspection of the server into the work
     * database, keeping the form fields that Cityworks does not hold. Returns how many were sent.
     */
    private suspend fun syncInspections(config: ConfigDatabase, work: WorkDatabase): Int {
        val type = config.domainItemTypeQueries.selectAll().executeAsList()
            .firstOrNull { CityworksDomainItemSource.fromName(it.source) == CityworksDomainItemSource.CITYWORKS_INSPECTION } ?: return 0
        val api = client.getInspection()
        val unsynced = work.domainItemQueries.findBySyncStatus(UNSYNCED).executeAsList().filter { it.domainitemtype_id == type._id }
        unsynced.forEach { item ->
            coroutineContext.ensureActive()
            val values = com.welvavex.data.repository.domainitem.ValuesJson.parse(item.values_json).valuesMap.orEmpty().let(::JsonObject)
            val id = item.id ?: api.create(
                CreateInspection(inspTemplateId = values.text("InspTemplateId")?.toIntOrNull(), entityType = values.text("EntityType")),
            ).valueOrFail("inspection create").inspectionId?.toString() ?: error("The inspection was not created")
            api.update(
                UpdateInspection(inspectionId = id.toInt()).apply {
                    comments = values.text("Comments"); address = values.text("Address"); priority = values.text("Priority"); status = values.text("Status")
                },
            ).valueOrFail("inspection update")
            work.domainItemQueries.updateServerId(id, item.internalid)
            if (item.status == DomainItemStatus.DRAFT) work.domainItemQueries.updateStatus(DomainItemStatus.ACTIVE, item.internalid)
        }
        coroutineContext.ensureActive()
        val ids = api.search(InspectionSearchApiRequest()).valueOrFail("inspection search")
        val inspections = if (ids.isEmpty()) emptyList() else api.byIds(InspectionByIdsApiRequest(ids)).valueOrFail("inspection read")
        val now = System.currentTimeMillis()
        work.transaction {
            inspections.forEach { inspection ->
                val id = inspection.inspectionId?.toString() ?: return@forEach
                val stored = work.domainItemQueries.findById(id).executeAsList().firstOrNull { it.domainitemtype_id == type._id }
                val server = JsonObject(listOf(
                    "InspectionId" to id, "EntityType" to inspection.entityType, "InspTemplateId" to inspection.inspTemplateId?.toString(),
                    "Priority" to inspection.priority, "Status" to inspection.status,
                ).filter { it.second != null }.associate { (key, value) -> key to JsonPrimitive(value) })
                storeServerRecord(work, stored, id, type, inspection.status, stored?.displayname ?: "${type.name} $id", server, now)
            }
        }
        return unsynced.size
    }

    /**
     * Stores a record read from the server: a new one as synced; over a stored one (the server's fields over the
     * record's own, so form fields that Cityworks does not hold stay) unless it has local changes not sent yet.
     * The server's point (its Location) is the record's geometry, which the map draws.
     */
    private fun storeServerRecord(work: WorkDatabase, stored: DomainItem?, id: String, type: DomainItemType, status: String?, display: String, server: JsonObject, now: Long) {
        val values = JsonObject(stored?.values_json?.let { com.welvavex.data.repository.domainitem.ValuesJson.parse(it).valuesMap }.orEmpty() + server).toString()
        val geometry = PositionMetaData.parseMetadata(server["Location"]?.toString())?.geometry
        when {
            stored == null -> work.domainItemQueries.insert(
                id, id, type.app_id, type._id, status, type.domain_item_classification_id, null, display, values,
                geometry, null, null, null, null, null, "ACTIVE", DomainItemSyncStatus.SYNCED.name, false, now, now,
            )
            stored.sync_status != UNSYNCED && stored.sync_status != LOCAL -> {
                work.domainItemQueries.updateValues(values, geometry ?: stored.geometry, display, now, stored.internalid)
                if (stored.sync_status == PENDING_DETAILS) work.domainItemQueries.updateSyncStatus(DomainItemSyncStatus.SYNCED.name, stored.internalid)
            }
        }
    }

    /** Ids of the work orders whose details the device asked for (PENDING_DETAILS): read even when no search finds them. */
    private fun pendingDetailIds(work: WorkDatabase): List<String> =
        work.domainItemQueries.findBySyncStatus(PENDING_DETAILS).executeAsList().mapNotNull { it.id }

    /**
     * Sends the actions taken on the device (workflow instances waiting as UNSYNCED) in the order they were
     * taken: each sets its work order's status. Those of a record not on the server yet wait for it.
     */
    private suspend fun sendWorkflowInstances(work: WorkDatabase, api: com.welvavex.kmp.cityworks.api.services.ams.WorkOrderApi) {
        val queries = work.recordsQueries.workflowInstanceQueries
        queries.findBySyncStatus(UNSYNCED).executeAsList().forEach { instance ->
            coroutineContext.ensureActive()
            val workOrderId = work.domainItemQueries.findByInternalId(instance.domainitem_id).executeAsOneOrNull()?.id ?: return@forEach
            instance.tostatus_id?.let { status ->
                api.update(UpdateWorkOrder(workOrderId = workOrderId).apply { this.status = status }).valueOrFail("status update")
            }
            queries.updateSyncStatus(DomainItemSyncStatus.SYNCED.name, instance._id)
        }
    }

    /**
     * Sends the links between work orders made or removed on the device (relationships waiting as UNSYNCED) as
     * Cityworks activity links (parent to child). A link waits while either work order is not on the server yet,
     * or its parent is a draft kept on the device (LOCAL); a removed link's row goes once the server has dropped it.
     */
    private suspend fun sendRelationships(work: WorkDatabase) {
        val links = client.getActivityLink()
        val queries = work.domainItemRelationshipQueries
        queries.findBySyncStatus(UNSYNCED).executeAsList().forEach { relationship ->
            coroutineContext.ensureActive()
            val parent = work.domainItemQueries.findByInternalId(relationship.parent_domainitem_id).executeAsOneOrNull()
            val child = work.domainItemQueries.findByInternalId(relationship.child_domainitem_id).executeAsOneOrNull()
            if (relationship.status == "DELETED") {
                if (parent?.id != null && child?.id != null) {
                    val known = links.byActivityIds(ByActivityIdsApiRequest(listOf(parent.id!!), ActivityLinkActivityType.WorkOrder)).valueOrFail("link list")
                    known.filter { it.sourceId == parent.id && it.destId == child.id }.mapNotNull { it.activityLinkId }
                        .forEach { links.delete(LinkToRemove(it.toLong())).valueOrFail("link delete") }
                }
                queries.deleteById(relationship._id)
                return@forEach
            }
            if (parent == null || child == null || parent.sync_status == LOCAL || parent.id == null || child.id == null) return@forEach
            links.add(
                ActivityLink(
                    sourceId = parent.id, sourceType = ActivityLinkActivityType.WorkOrder, destId = child.id,
                    destType = ActivityLinkActivityType.WorkOrder, linkType = ActivityLinkType.Parent,
                ),
            ).valueOrFail("link")
            queries.updateSyncStatus(DomainItemSyncStatus.SYNCED.name, relationship._id)
        }
    }

    /**
     * The saved queries of the configuration into the work database (SavedQuery, keeping its download state),
     * each with the records that its work order search finds on the server (SavedQueryDomainItem).
     */
    private suspend fun storeSavedQueries(config: ConfigDatabase, work: WorkDatabase, api: com.welvavex.kmp.cityworks.api.services.ams.WorkOrderApi) {
        config.savedQueryDefinitionQueries.selectAll().executeAsList().forEach { definition ->
            coroutineContext.ensureActive()
            val search = SEARCH_JSON.decodeFromString(SearchApiRequest.serializer(), definition.search_json)
            val ids = api.search(search).valueOrFail("saved query ${definition.name}")
            work.storeSavedQuery(definition, ids)
        }
    }

    /**
     * The map logic of the business cases (the entity types a case must, or must not, lie on: the entity type is
     * the condition's `<EntityType>`, action [PROHIBITED_ACTION] forbids) into the work database. A server without
     * case map logic leaves the tables as they were.
     */
    private suspend fun storeMapLogic(work: WorkDatabase) {
        val api = client.getBusCaseMapLogic()
        val rules = api.all().takeIf { it.status == ApiStatusCodes.OK }?.value
        val cases = api.getAllCaseMapLogic().takeIf { it.status == ApiStatusCodes.OK }?.value
        if (rules == null || cases == null) {
            errorLog("Cityworks case map logic not read")
            return
        }
        work.transaction {
            work.cWMapLogicQueries.deleteAll()
            work.cWCaseMapLogicQueries.deleteAll()
            rules.forEach { rule ->
                val entityType = rule.condition.conditionXml?.let { ENTITY_TYPE.find(it)?.groupValues?.get(1)?.trim() }
                if (rule.mapLogicId == null || entityType.isNullOrEmpty()) return@forEach
                val kind = if (rule.mapLogicAction == PROHIBITED_ACTION) MapLogicHelper.PROHIBITED else MapLogicHelper.REQUIRED
                work.cWMapLogicQueries.insertOrReplace(CWMapLogic(rule.mapLogicId!!, entityType, kind, rule.userMessage))
            }
            cases.forEach { case ->
                work.cWCaseMapLogicQueries.insertOrReplace(CWCaseMapLogic(case.busCaseId ?: return@forEach, case.mapLogicId ?: return@forEach))
            }
        }
    }

    private fun <T> com.welvavex.kmp.cityworks.api.ApiResponse<T>.valueOrFail(what: String): T {
        val result = value
        if (status != ApiStatusCodes.OK || result == null) throw IllegalStateException("Cityworks $what failed (status $status)")
        return result
    }

    companion object {
        val UNSYNCED = com.welvavex.unity.api.model.DomainItemSyncStatus.UNSYNCED.name
        val LOCAL = DomainItemSyncStatus.LOCAL.name
        val PENDING_DETAILS = DomainItemSyncStatus.PENDING_DETAILS.name
        /** The map logic action that forbids the entity type (the others require it). */
        const val PROHIBITED_ACTION = 2L
        private val SEARCH_JSON = kotlinx.serialization.json.Json { ignoreUnknownKeys = true }
        private val ENTITY_TYPE = Regex("<EntityType>([^<]+)</EntityType>")
    }
}

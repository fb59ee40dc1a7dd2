package com.welvavex.data.sync.cityworkssync

import com.welvavex.config.ConfigDatabase
import com.welvavex.data.MapLogicHelper
import com.welvavex.data.sync.common.replaceConfiguration
import com.welvavex.kmp.cityworks.api.ApiStatusCodes
import com.welvavex.kmp.cityworks.api.CityworksClient
import com.welvavex.kmp.cityworks.api.models.CodeDesc
import com.welvavex.kmp.cityworks.api.models.WorkOrderBase
import com.welvavex.kmp.cityworks.api.models.workorder.ByIdsApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.SearchApiRequest
import com.welvavex.kmp.cityworks.api.models.workorder.create.CreateWorkOrder
import com.welvavex.kmp.cityworks.api.models.workorder.create.UpdateWorkOrder
import com.welvavex.kmp.util.errorLog
import com.welvavex.unity.api.model.PlatformConfiguration
import com.welvavex.unity.api.model.DomainItemSyncStatus
import com.welvavex.work.WorkDatabase
import kotlinx.coroutines.ensureActive
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import tables.cityworks.CWCaseMapLogic
import tables.cityworks.CWMapLogic
import tables.forms.DomainValue
import kotlin.coroutines.coroutineContext

/** Values of a work order record (`values_json`), by the column names of the work order form. */
internal fun WorkOrderBase.toValues(): JsonObject = JsonObject(
    listOf(
        "WorkOrderId" to workOrderId, "EntityType" to entityType, "WOTemplateId" to woTemplateId,
        "Description" to description, "Address" to address, "Comments" to comments,
        "Priority" to priority, "Status" to status,
    ).filter { it.second != null }.associate { (key, value) -> key to JsonPrimitive(value) },
)

private fun JsonObject.text(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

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
     * Sends the work orders changed on the device (new ones are created, others updated) and the files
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
            if (item.id == null) {
                val created = api.create(
                    CreateWorkOrder(entityType = values.text("EntityType") ?: "WMAIN", woTemplateId = values.text("WOTemplateId") ?: "GENERAL").apply {
                        address = values.text("Address")
                        comments = values.text("Comments")
                        priority = values.text("Priority")
                    },
                ).valueOrFail("create").firstOrNull()
                val id = created?.workOrderId ?: error("The work order was not created")
                work.domainItemQueries.updateServerId(id, item.internalid)
            } else {
                api.update(UpdateWorkOrder(workOrderId = item.id, description = values.text("Description") ?: values.text("Comments"))).valueOrFail("update")
                work.domainItemQueries.updateSyncStatus(DomainItemSyncStatus.SYNCED.name, item.internalid)
            }
        }
        attachments.uploadNew(work)
        onProgress(0.5f)
        coroutineContext.ensureActive()
        val ids = api.search(SearchApiRequest()).valueOrFail("search")
        val workOrders = if (ids.isEmpty()) emptyList() else api.byIds(ByIdsApiRequest(ids)).valueOrFail("read")
        val type = workOrderTypes.firstOrNull()
        if (type != null) {
            val now = System.currentTimeMillis()
            work.transaction {
                workOrders.forEach { workOrder ->
                    val id = workOrder.workOrderId ?: return@forEach
                    val values = workOrder.toValues().toString()
                    val stored = work.domainItemQueries.findById(id).executeAsList().firstOrNull()
                    val display = workOrder.description ?: workOrder.comments ?: "Work order $id"
                    when {
                        stored == null -> work.domainItemQueries.insert(
                            id, id, type.app_id, type._id, workOrder.status, type.domain_item_classification_id, null, display, values,
                            null, null, null, null, null, null, "ACTIVE", DomainItemSyncStatus.SYNCED.name, false, now, now,
                        )
                        // Local changes not sent yet win over the server's copy.
                        stored.sync_status != UNSYNCED -> work.domainItemQueries.updateValues(values, stored.geometry, display, now, stored.internalid)
                    }
                }
            }
        }
        coroutineContext.ensureActive()
        val internalIds = workOrders.mapNotNull { wo -> wo.workOrderId?.let { id -> work.domainItemQueries.findById(id).executeAsList().firstOrNull()?.let { id to it.internalid } } }.toMap()
        attachments.listNew(work, internalIds)
        storeMapLogic(work)
        onProgress(1f)
        return unsynced.size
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
        /** The map logic action that forbids the entity type (the others require it). */
        const val PROHIBITED_ACTION = 2L
        private val ENTITY_TYPE = Regex("<EntityType>([^<]+)</EntityType>")
    }
}

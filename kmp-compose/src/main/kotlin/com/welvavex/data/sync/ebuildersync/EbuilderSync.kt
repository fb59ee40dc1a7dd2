package com.welvavex.data.sync.ebuildersync

import com.welvavex.config.ConfigDatabase
import com.welvavex.data.repository.domainitem.DomainItemStatus
import com.welvavex.data.repository.domainitem.ValuesJson
import com.welvavex.data.sync.common.replaceConfiguration
import com.welvavex.kmp.ebuilder.api.EbuilderApi
import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowInstance
import com.welvavex.kmp.ebuilder.api.tryCallApi
import com.welvavex.unity.api.model.ApplicationDetailsSyncStatus
import com.welvavex.unity.api.model.DomainItemSyncStatus
import com.welvavex.unity.api.model.PlatformConfiguration
import com.welvavex.data.sync.common.storeSavedQuery
import com.welvavex.work.WorkDatabase
import com.welvavex.kmp.util.errorLog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import tables.DomainItem
import tables.apps.Application
import tables.forms.AttributeDefinition
import tables.forms.AttributeDisplayGroup
import tables.forms.DomainValue
import tables.forms.FormDefinition
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import tables.workflow.DomainItemType
import kotlin.coroutines.coroutineContext

/** Config and work sync of an e-Builder (Construct) organisation: projects are the apps, workflow types the record types. */
internal class EbuilderSync(
    private val api: EbuilderApi,
    private val userId: String,
    private val accountId: String,
) {
    private fun <T> com.welvavex.kmp.ebuilder.api.ApiResponse<T>.orFail(what: String): T =
        responseBody ?: throw IllegalStateException("e-Builder $what failed: ${code ?: ""} ${message ?: ""}".trim())

    /** The answer of a call the sync can do without (it is tried again at the next sync); null when it failed. */
    private fun <T> com.welvavex.kmp.ebuilder.api.ApiResponse<T>.orSkip(what: String): T? =
        responseBody ?: null.also { errorLog("e-Builder $what could not be read: ${code ?: ""} ${message ?: ""}") }

    /** The account's projects, the platform's forms and quick actions, and the workflow types of the projects. */
    suspend fun syncConfiguration(config: PlatformConfiguration, database: ConfigDatabase) {
        val projects = tryCallApi { api.project.getProjects(userId, accountId, null, null, null) }.orFail("project list")
        coroutineContext.ensureActive()
        database.transaction {
            val known = database.applicationQueries.selectAll().executeAsList().associateBy { it.id }
            database.applicationQueries.deleteAll()
            projects.forEach { project ->
                database.applicationQueries.insertOrReplace(
                    Application(
                        id = project.id, appId = project.id, title = project.name, description = project.description,
                        projectId = project.id, documentRootId = project.documentRootId, rootDocumentId = project.documentRootId,
                        formDefinitionId = PROJECT_FORM_ID, iconPath = null, statusName = project.statusName,
                        startDate = project.startDate?.toString(), targetDate = project.targetDate.toString(),
                        location = null, syncStatus = known[project.id]?.syncStatus ?: ApplicationDetailsSyncStatus.NOT_SYNCED.name, lastOpened = known[project.id]?.lastOpened, parentAppId = null,
                        applicationPicturePath = null, lastCustomFieldsSync = known[project.id]?.lastCustomFieldsSync,
                    ),
                )
            }
        }
        database.replaceConfiguration(config, projects.map { it.id })
        storeProjectForm(database)
        // The project list filters the projects by these statuses.
        val statuses = tryCallApi { api.project.getProjectStatuses(userId, accountId) }.orSkip("project statuses").orEmpty()
        database.transaction {
            statuses.forEachIndexed { index, status ->
                database.domainValueQueries.insertOrReplace(
                    DomainValue("$PROJECT_STATUS_DOMAIN:${status.id}", PROJECT_STATUS_DOMAIN, status.id.toString(), status.name, null, index.toLong(), null),
                )
            }
        }
        projects.forEach { project ->
            coroutineContext.ensureActive()
            storeWorkflowTypes(project.id, database)
        }
    }

    /** The form of the project details screen: one page with the project's fields. */
    private fun storeProjectForm(database: ConfigDatabase) = database.transaction {
        database.formDefinitionQueries.insertOrReplace(
            FormDefinition(PROJECT_FORM_ID, text(SharedRes.strings.project), null, null, null, 0, null, null, null, null, null, null, 0),
        )
        val page = "$PROJECT_FORM_ID:details"
        database.attributeDisplayGroupQueries.insertOrReplace(AttributeDisplayGroup(page, PROJECT_FORM_ID, text(SharedRes.strings.details), 0, false))
        listOf(
            "title" to SharedRes.strings.name, "description" to SharedRes.strings.description, "statusName" to SharedRes.strings.status,
            "startDate" to SharedRes.strings.filter_option_start_date, "targetDate" to SharedRes.strings.project_target_date,
        ).forEachIndexed { index, (column, label) ->
            database.attributeDefinitionQueries.insertOrReplace(
                AttributeDefinition(
                    "$PROJECT_FORM_ID:$column", PROJECT_FORM_ID, page, column, text(label), "STRING", null,
                    required = false, readonly = true, hidden = false, defaultvalue = null, displayorder = index.toLong(), config_json = null, parent_id = null,
                ),
            )
        }
    }

    /** The details of the projects not read yet (or read more than ten days ago): name, description, status and dates. */
    private suspend fun readProjectDetails(config: ConfigDatabase) {
        val now = kotlin.time.Clock.System.now()
        config.applicationQueries.selectAll().executeAsList().filter { project ->
            project.projectId != null && project.lastCustomFieldsSync?.let { now - kotlin.time.Instant.parse(it) > PROJECT_DETAILS_AGE } != false
        }.forEach { project ->
            coroutineContext.ensureActive()
            val details = tryCallApi { api.project.getProjectDetails(userId, project.id) }.orSkip("project details") ?: return@forEach
            config.applicationQueries.insertOrReplace(
                project.copy(
                    title = details.name, description = details.description, statusName = details.projectStatusDisplayName,
                    startDate = details.projectStartDate.toString(), targetDate = details.projectTargetDate.toString(),
                    formDefinitionId = PROJECT_FORM_ID, lastCustomFieldsSync = now.toString(),
                ),
            )
        }
    }

    /** The workflow types the user may start in [projectId]; those the platform does not describe get a record type of their own. */
    suspend fun storeWorkflowTypes(projectId: String, database: ConfigDatabase) {
        val types = tryCallApi { api.workflow.getWorkflowTypes(userId, projectId) }.orFail("workflow types")
        database.transaction {
            types.forEach { type ->
                val known = database.domainItemTypeQueries.findById(type.id).executeAsOneOrNull()
                database.domainItemTypeQueries.insertOrReplace(
                    known?.copy(name = type.name) ?: DomainItemType(
                        _id = type.id, name = type.name, description = type.name, formdefinition = null, initialstatus_id = null,
                        domain_item_classification_id = null, app_id = null, geometry_type = null, display_field = null,
                        source = EBUILDER_WORKFLOW_SOURCE,
                    ),
                )
            }
        }
    }

    /**
     * Starts on e-Builder the workflows created on the device (and submits their first step), then
     * reads the workflows of every project into the work database. Returns how many were sent. A record that e-Builder
     * refuses waits for the next sync while the others go on; the sync then fails with e-Builder's answers.
     */
    suspend fun syncWork(config: ConfigDatabase, work: WorkDatabase, onProgress: (Float) -> Unit): Int {
        val projects = config.applicationQueries.selectAll().executeAsList()
        val unsynced = work.domainItemQueries.findBySyncStatus(UNSYNCED).executeAsList()
        val actions = work.recordsQueries.workflowInstanceQueries
        val refused = mutableListOf<String>()
        suspend fun send(item: DomainItem, work: WorkDatabase, actionId: String?) = try {
            this.send(item, work, actionId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            errorLog("e-Builder refused ${item.displayname ?: item.internalid}: ${e.message}")
            refused += "${item.displayname ?: item.internalid}: ${e.message}"
        }
        unsynced.filter { it.id == null && it.app_id != null }.forEach { item ->
            coroutineContext.ensureActive()
            send(item, work, actions.findByDomainItem(item.internalid).executeAsList().firstOrNull { it.sync_status == UNSYNCED }?.action_id)
        }
        // The actions taken on records that e-Builder has (workflow instances still UNSYNCED), in the order taken.
        actions.findBySyncStatus(UNSYNCED).executeAsList().forEach { instance ->
            coroutineContext.ensureActive()
            val item = work.domainItemQueries.findByInternalId(instance.domainitem_id).executeAsOneOrNull()
            if (item?.id == null || item.app_id == null) return@forEach
            if (actions.findByDomainItem(item.internalid).executeAsList().any { it._id == instance._id && it.sync_status == UNSYNCED }) {
                send(item, work, instance.action_id)
            }
        }
        // Records that e-Builder has, edited on the device with no action waiting: their values are saved there (the step stays).
        work.domainItemQueries.findBySyncStatus(UNSYNCED).executeAsList().filter { it.id != null && it.app_id != null }.forEach { item ->
            coroutineContext.ensureActive()
            if (actions.findByDomainItem(item.internalid).executeAsList().none { it.sync_status == UNSYNCED }) {
                send(item, work, if (item.domainitemstatus_id == "DRAFT") "SaveDraft" else "Save")
            }
        }
        readProjectDetails(config)
        onProgress(0.3f)
        projects.forEachIndexed { index, project ->
            coroutineContext.ensureActive()
            val instances = workflows(project.id, "", "", "", "workflow list")
            val inCourt = tryCallApi { api.workflow.getWorkflowsInMyCourt(userId, accountId, project.id) }.orSkip("workflows in court")
            store(project.id, instances.toList(), work, inCourt.orEmpty().map { it.id }.toSet(), config)
            // The actions of one workflow per type and step are those of the others alike.
            inCourt.orEmpty().distinctBy { it.workflowType?.id to it.stepId }.forEach { storeActionSignatures(project.id, it.id, config) }
            readPendingDetails(project.id, work)
            config.applicationQueries.updateSyncStatus(ApplicationDetailsSyncStatus.SYNCED.name, project.id)
            onProgress(0.3f + 0.7f * (index + 1) / projects.size)
        }
        storeSavedQueries(config, work, projects.map { it.id })
        check(refused.isEmpty()) { refused.joinToString("; ") }
        return unsynced.size
    }

    /**
     * The saved queries of the configuration into the work database (SavedQuery, keeping its download state), each with
     * the workflows that e-Builder's workflow list gives for its search (`typeId`, `status`, `filter`: the list's
     * parameters) in its project, or in every project where it names none (SavedQueryDomainItem).
     */
    private suspend fun storeSavedQueries(config: ConfigDatabase, work: WorkDatabase, projectIds: List<String>) {
        config.savedQueryDefinitionQueries.selectAll().executeAsList().forEach { definition ->
            val search = ValuesJson.parse(definition.search_json).valuesMap.orEmpty()
            fun parameter(name: String) = (search[name] as? JsonPrimitive)?.contentOrNull.orEmpty()
            val ids = (definition.app_id?.let(::listOf) ?: projectIds).filter { it in projectIds }.flatMap { projectId ->
                coroutineContext.ensureActive()
                workflows(projectId, parameter("typeId"), parameter("status"), parameter("filter"), "saved query ${definition.name}")
                    .map { it.id }
            }
            work.storeSavedQuery(definition, ids)
        }
    }

    /** Every page of e-Builder's workflow list of [projectId] for the given search. */
    private suspend fun workflows(projectId: String, typeId: String, status: String, filter: String, what: String): List<WorkflowInstance> {
        val all = mutableListOf<WorkflowInstance>()
        var page = 1
        do {
            coroutineContext.ensureActive()
            val batch = tryCallApi { api.workflow.getWorkflows(userId, projectId, typeId, status, page++, PAGE_SIZE, filter) }.orFail(what).toList()
            all += batch
        } while (batch.size == PAGE_SIZE)
        return all
    }

    /**
     * Sends one record with the values kept on the device and [actionId] (else the first action of its
     * step): a workflow created on the device is started first, once (records are sent one at a time, and one that the
     * work queue and the sync both hold goes with the first), and a new record submitted on the device takes its step's
     * first action in place of a save. The record is then SYNCED (a local draft no longer).
     */
    suspend fun send(item: DomainItem, work: WorkDatabase, actionId: String? = null): Unit = SENDING.withLock {
        if (item.id == null && work.domainItemQueries.findByInternalId(item.internalid).executeAsOneOrNull()?.id != null) return@withLock
        val projectId = checkNotNull(item.app_id) { "The record has no project" }
        val values = ValuesJson.parse(item.values_json).valuesMap.orEmpty()
        val instance = if (item.id == null) {
            // one started at an earlier attempt that e-Builder refused is not started again
            item.externalid?.let { tryCallApi { api.workflow.getWorkflowInstanceDetails(userId, projectId, it) }.orFail("workflow read") }
                ?: tryCallApi { api.workflow.startWorkflow(userId, projectId, item.domainitemtype_id) }.orFail("workflow start")
                    .also { work.domainItemQueries.updateExternalId(it.workflowInstanceId, item.internalid) }
        } else {
            tryCallApi { api.workflow.getWorkflowInstanceDetails(userId, projectId, item.id!!) }.orFail("workflow read")
        }
        val filled = instance.copy(
            mainSections = instance.mainSections.map { section ->
                section.copy(values = section.values.map { value ->
                    (values[value.fieldId] as? JsonPrimitive)?.contentOrNull?.let { value.copy(value = it) } ?: value
                })
            },
            workflowAction = actionId?.takeUnless { item.id == null && it in SAVE_ACTIONS } ?: instance.actions?.firstOrNull()?.actionId,
        )
        work.uploadAttachments(api, userId, projectId, item, instance.attachmentsFolder)
        val answer = tryCallApi { api.workflow.submitWorkflow(userId, projectId, work.withAttachedDocuments(item, work.withLinks(item, filled))) }.orFail("workflow submit")
        work.transaction {
            work.domainItemQueries.updateServerId(instance.workflowInstanceId, item.internalid)
            if (item.status == DomainItemStatus.DRAFT) work.domainItemQueries.updateStatus(DomainItemStatus.ACTIVE, item.internalid)
            work.linksSent(item, filled)
            work.attachedDocumentsSent(item, answer)
            // The action taken on the device is on e-Builder now (the oldest waiting one of that action).
            work.recordsQueries.workflowInstanceQueries.findByDomainItem(item.internalid).executeAsList()
                .firstOrNull { it.sync_status == UNSYNCED && it.action_id == filled.workflowAction }
                ?.let { work.recordsQueries.workflowInstanceQueries.updateSyncStatus(DomainItemSyncStatus.SYNCED.name, it._id) }
        }
    }

    /**
     * The records of [projectId] whose details the device asked for (PENDING_DETAILS): the values of every
     * field of the workflow are read into the record, which is then SYNCED.
     */
    private suspend fun readPendingDetails(projectId: String, work: WorkDatabase) {
        work.domainItemQueries.findBySyncStatus(PENDING_DETAILS).executeAsList().filter { it.app_id == projectId && it.id != null }.forEach { item ->
            coroutineContext.ensureActive()
            val details = tryCallApi { api.workflow.getWorkflowInstanceDetails(userId, projectId, item.id!!) }.orFail("workflow read")
            val attachments = details.attachmentsFolder?.let { tryCallApi { api.document.getFolder(userId, projectId, it.folderId) }.orSkip("workflow attachments") }
            val values = ValuesJson.parse(item.values_json).valuesMap.orEmpty().toMutableMap()
            details.mainSections.flatMap { it.values }.forEach { value -> values[value.fieldId] = value.value?.let(::JsonPrimitive) ?: JsonNull }
            work.transaction {
                // a record edited on the device meanwhile keeps its edit (it is sent at the next sync)
                if (work.domainItemQueries.findByInternalId(item.internalid).executeAsOneOrNull()?.sync_status != PENDING_DETAILS) return@transaction
                work.domainItemQueries.updateValues(JsonObject(values).toString(), item.geometry, item.displayname, System.currentTimeMillis(), item.internalid)
                work.domainItemQueries.updateSyncStatus(DomainItemSyncStatus.SYNCED.name, item.internalid)
                work.storeLinks(item, details)
                work.storeAttachments(item, attachments?.files.orEmpty() + details.files.orEmpty())
            }
        }
    }

    /** Keeps which actions of a workflow waiting on the user require a document signature (e-Builder tells it in the workflow's details), and their e-Builder names where the platform gives no description. */
    private suspend fun storeActionSignatures(projectId: String, instanceId: String, config: ConfigDatabase) {
        val details = tryCallApi { api.workflow.getWorkflowInstanceDetails(userId, projectId, instanceId) }.orSkip("workflow actions") ?: return
        details.actions.orEmpty().forEach { action ->
            config.actionQueries.getById(action.actionId).executeAsOneOrNull()
                ?.let { config.actionQueries.insertOrReplace(it.copy(requiresSignature = action.requiresDocumentSignature, description = it.description ?: action.actionName)) }
        }
    }

    /**
     * Stores the workflows of [projectId] (of their record type's classification); those in [inCourt] wait on the user
     * (assigned to [userId]). The list gives only a workflow's subject, name, step and status (no date of its last change):
     * each one waits for its other fields (PENDING_DETAILS), which [readPendingDetails] reads, so that fields changed on
     * e-Builder alone reach the device too.
     */
    private fun store(projectId: String, instances: List<WorkflowInstance>, work: WorkDatabase, inCourt: Set<String>, config: ConfigDatabase) {
        val now = System.currentTimeMillis()
        work.transaction {
            instances.forEach { instance ->
                val listed = listOf("subject" to instance.subject, "name" to instance.name, "step" to instance.stepName, "status" to instance.workflowStatus)
                    .filter { it.second != null }.associate { (key, value) -> key to JsonPrimitive(value) }
                // a record refused after its workflow was started holds that workflow in `externalid` only
                val stored = work.domainItemQueries.findById(instance.id).executeAsList().firstOrNull()
                    ?: work.domainItemQueries.findBySyncStatus(UNSYNCED).executeAsList().firstOrNull { it.externalid == instance.id }
                val assignee = userId.takeIf { instance.id in inCourt }
                val typeId = instance.workflowType?.id ?: ""
                when {
                    stored == null -> work.domainItemQueries.insert(
                        instance.id, instance.id, projectId, typeId, instance.status?.name,
                        config.domainItemTypeQueries.findById(typeId).executeAsOneOrNull()?.domain_item_classification_id, assignee,
                        instance.title, JsonObject(listed).toString(), null, null, null, null, null, null, "ACTIVE", PENDING_DETAILS, false, now, now,
                    )
                    stored.sync_status != UNSYNCED && stored.sync_status != LOCAL -> {
                        val kept = ValuesJson.parse(stored.values_json).valuesMap.orEmpty()
                        work.domainItemQueries.updateValues(JsonObject(kept + listed).toString(), stored.geometry, instance.title, now, stored.internalid)
                        work.domainItemQueries.updateSyncStatus(PENDING_DETAILS, stored.internalid)
                        // the workflow's status on e-Builder (a step taken there, or the first one of a record sent from the device)
                        instance.status?.name?.let { work.domainItemQueries.updateDomainItemStatus(it, stored.internalid) }
                        if (stored.assignedtouser_id != assignee) work.domainItemQueries.insertOrReplace(
                            work.domainItemQueries.findByInternalId(stored.internalid).executeAsOne().copy(assignedtouser_id = assignee),
                        )
                    }
                }
            }
        }
    }

    companion object {
        val UNSYNCED = com.welvavex.unity.api.model.DomainItemSyncStatus.UNSYNCED.name
        val LOCAL = DomainItemSyncStatus.LOCAL.name
        val PENDING_DETAILS = DomainItemSyncStatus.PENDING_DETAILS.name
        /** The `source` of a record type that is an e-Builder workflow type. */
        const val EBUILDER_WORKFLOW_SOURCE = "EBUILDER_WORKFLOW"
        /** The domain of the e-Builder project statuses (the project list's status filter). */
        const val PROJECT_STATUS_DOMAIN = "ebuilder_project_status"
        /** The form of the project details screen. */
        const val PROJECT_FORM_ID = "EBUILDER_PROJECT"
        private val PROJECT_DETAILS_AGE = kotlin.time.Duration.parse("10d")
        private const val PAGE_SIZE = 200
        /** e-Builder's actions that save a workflow in its step. */
        private val SAVE_ACTIONS = setOf("Save", "SaveDraft")
        private val SENDING = Mutex()
    }
}

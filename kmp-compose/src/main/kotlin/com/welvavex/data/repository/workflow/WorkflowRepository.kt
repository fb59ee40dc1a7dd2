package com.welvavex.data.repository.workflow

import com.welvavex.data.repository.SessionDatabases
import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.domainitem.DomainItemDisplayItem
import com.welvavex.data.repository.domainitem.DomainItemStatus
import com.welvavex.di.DbClient
import tables.action.Action

/** The workflow of records: the actions a record's status offers and the status changes they make. */
interface WorkflowRepositoryInterface {
    /** The actions a record of [domainItemTypeId] in status [domainItemStatusId] offers. */
    fun getActions(domainItemTypeId: String?, domainItemStatusId: String?): List<ActionDisplayItem>

    fun getAction(actionId: String): Action?

    /**
     * The record types [actionId] creates under record [parentInternalDomainItemId], and the
     * classification to create in when it names no type.
     */
    fun getActionDomainItemTypes(
        actionId: String,
        filter: String?,
        parentInternalDomainItemId: Long,
    ): Pair<List<DomainItemTypeData>, String?>

    /** The record types of [classificationId] (all, when null). */
    fun getDomainItemTypesByClassificationAndChildItems(
        classificationId: String?,
        childDomainItems: List<DomainItemDisplayItem>?,
    ): List<DomainItemTypeData>

    /** Marks the record completed (no longer a draft). */
    fun updateItemStatusToComplete(domainItemInternalId: Long)

    /** Queues the record for upload. */
    fun updateItemStatusToUnsync(domainItemInternalId: Long)

    suspend fun getAttachmentListDisplayItems(domainItemId: Long): List<AttachmentListDisplayItem>
}

class WorkflowRepository(
    private val databases: SessionDatabases = SessionDatabases(),
    private val attachments: AttachmentRepositoryInterface? = null,
) : WorkflowRepositoryInterface {

    /** The UI's way: the databases of the signed-in user's session. */
    constructor(@Suppress("UNUSED_PARAMETER") dbClient: DbClient) : this(SessionDatabases())

    private val config get() = databases.config
    private val work get() = databases.work

    override fun getActions(domainItemTypeId: String?, domainItemStatusId: String?): List<ActionDisplayItem> {
        domainItemStatusId ?: return emptyList()
        return config.actionQueries.findByFromStatus(domainItemStatusId).executeAsList()
            // another record type may use the same status code: only the actions taken on this type (or on any)
            .filter { action -> domainItemTypeId == null || action.domainitemtype_ids?.split(',')?.contains(domainItemTypeId) != false }
            .map { it.toActionDisplayItem() }
            .sortedBy { it.name.lowercase() }
    }

    override fun getAction(actionId: String): Action? = config.actionQueries.getById(actionId).executeAsOneOrNull()

    override fun getActionDomainItemTypes(
        actionId: String,
        filter: String?,
        parentInternalDomainItemId: Long,
    ): Pair<List<DomainItemTypeData>, String?> {
        val types = config.action_DomainItemTypeQueries.findByActionId(actionId).executeAsList()
            .mapNotNull { config.domainItemTypeQueries.findById(it.domainitemtype_id).executeAsOneOrNull() }
            .map { it.toDomainItemTypeData() }
        if (types.isNotEmpty() || filter != ActionType.RELATED.value) return types to null
        // a related action with no type listed creates in the classification of its record
        val parent = work.domainItemQueries.findByInternalId(parentInternalDomainItemId).executeAsOneOrNull()
        return emptyList<DomainItemTypeData>() to parent?.classification_id
    }

    override fun getDomainItemTypesByClassificationAndChildItems(
        classificationId: String?,
        childDomainItems: List<DomainItemDisplayItem>?,
    ): List<DomainItemTypeData> {
        val types = if (classificationId == null) config.domainItemTypeQueries.selectAll().executeAsList()
        else config.domainItemTypeQueries.findByClassificationId(classificationId).executeAsList()
        return types.map { it.toDomainItemTypeData() }.sortedBy { it.name.lowercase() }
    }

    override fun updateItemStatusToComplete(domainItemInternalId: Long) {
        work.domainItemQueries.updateStatus(DomainItemStatus.COMPLETE, domainItemInternalId)
    }

    override fun updateItemStatusToUnsync(domainItemInternalId: Long) {
        work.domainItemQueries.setSyncStatusToUnsynced(domainItemInternalId)
    }

    override suspend fun getAttachmentListDisplayItems(domainItemId: Long): List<AttachmentListDisplayItem> =
        attachments?.getDomainItemAttachmentList(domainItemId).orEmpty()
}

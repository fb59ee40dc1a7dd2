package com.welvavex.data.sync.ebuildersync

import com.welvavex.data.repository.domainitem.DomainItemStatus
import com.welvavex.kmp.ebuilder.api.models.workflow.FieldType
import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowInstanceDetails
import com.welvavex.unity.api.model.DomainItemSyncStatus
import com.welvavex.work.WorkDatabase
import tables.DomainItem
import tables.DomainItemRelationship

// e-Builder links a workflow to another through a process lookup field of the first: the field's value names the
// linked workflow, its hidden value is the linked workflow's id. On the device a link is a relationship from the
// record holding the field (parent) to the linked record (child), with the field's id (the column of the form's
// attribute) as its link type, as the records' relation fields keep them.

/** The ids of the link fields (process lookups) of [this] workflow. */
private val WorkflowInstanceDetails.linkFieldIds: Set<String>
    get() = (mainSections + sections.orEmpty()).flatMap { it.fields.orEmpty() }
        .filter { it.inputType == FieldType.PROCESS_LOOKUP }.map { it.fieldId }.toSet()

/** The links of [item] made or removed on the device and not on e-Builder yet. */
private fun WorkDatabase.waitingLinks(item: DomainItem): List<DomainItemRelationship> =
    domainItemRelationshipQueries.findBySyncStatus(DomainItemSyncStatus.UNSYNCED.name).executeAsList()
        .filter { it.parent_domainitem_id == item.internalid }

/**
 * Replaces the links of [item] by those its workflow's [details] hold (to the records on the device). A field whose
 * links were changed on the device and not sent yet keeps the device's.
 */
internal fun WorkDatabase.storeLinks(item: DomainItem, details: WorkflowInstanceDetails) {
    val fields = details.linkFieldIds - waitingLinks(item).mapNotNull { it.linkType }.toSet()
    val queries = domainItemRelationshipQueries
    transaction {
        queries.findByParent(item.internalid).executeAsList().filter { it.linkType in fields }.forEach { queries.deleteById(it._id) }
        details.mainSections.flatMap { it.values }.filter { it.fieldId in fields }.forEach { value ->
            val linked = value.hiddenValue?.let { domainItemQueries.findById(it).executeAsList().firstOrNull() } ?: return@forEach
            queries.insert(item.internalid, linked.internalid, value.fieldId, DomainItemStatus.ACTIVE, DomainItemSyncStatus.SYNCED.name)
        }
    }
}

/**
 * [details] with each link field whose links were changed on the device set to the record's latest link of it to a
 * record e-Builder has (none left empties the field).
 */
internal fun WorkDatabase.withLinks(item: DomainItem, details: WorkflowInstanceDetails): WorkflowInstanceDetails {
    val changed = waitingLinks(item).mapNotNull { it.linkType }.toSet().takeIf { it.isNotEmpty() } ?: return details
    val links = domainItemRelationshipQueries.findByParent(item.internalid).executeAsList()
    return details.copy(mainSections = details.mainSections.map { section ->
        section.copy(values = section.values.map { value ->
            if (value.fieldId !in changed) return@map value
            val linked = links.filter { it.linkType == value.fieldId }
                .mapNotNull { domainItemQueries.findByInternalId(it.child_domainitem_id).executeAsOneOrNull() }.lastOrNull { it.id != null }
            value.copy(value = linked?.displayname, hiddenValue = linked?.id)
        })
    })
}

/** After [item] went to e-Builder as [details]: its links sent are SYNCED, those removed are gone (a link to a record e-Builder lacks waits). */
internal fun WorkDatabase.linksSent(item: DomainItem, details: WorkflowInstanceDetails) {
    val fields = details.linkFieldIds
    waitingLinks(item).filter { it.linkType in fields }.forEach { link ->
        when {
            link.status == DomainItemStatus.DELETED -> domainItemRelationshipQueries.deleteById(link._id)
            domainItemQueries.findByInternalId(link.child_domainitem_id).executeAsOneOrNull()?.id != null ->
                domainItemRelationshipQueries.updateSyncStatus(DomainItemSyncStatus.SYNCED.name, link._id)
        }
    }
}

package com.welvavex.data.repository.workflow

import tables.action.Action
import tables.workflow.DomainItemType

/** What a workflow action does: edits the record, moves it to another status, or creates a related record. */
enum class ActionType(val value: String) {
    EDIT("Edit"),
    STATUS("Status"),
    RELATED("RelatedDomainItemType"),
}

/** A workflow action offered on a record. */
data class ActionDisplayItem(
    val id: String,
    val name: String,
    val description: String? = null,
    val type: String = ActionType.STATUS.value,
    val toStatusId: String? = null,
    val requiresInternet: Boolean = false,
    val skipValidation: Boolean = false,
    /** The action is only taken once the record's documents are signed (construction workflows). */
    val requiresSignature: Boolean = false,
) {
    /** Signing asks the back end for the signing link, so an action that requires a signature needs the connection too. */
    val requiresConnection: Boolean get() = requiresInternet || requiresSignature
    /** The action's type is one this program can carry out (the actions sheet marks the others). */
    val isSupported: Boolean get() = ActionType.entries.any { it.value == type }
}

fun Action.toActionDisplayItem(): ActionDisplayItem = ActionDisplayItem(
    id = _id,
    name = name,
    description = description,
    type = when (filter) {
        ActionType.EDIT.value -> ActionType.EDIT.value
        ActionType.RELATED.value -> ActionType.RELATED.value
        null, ActionType.STATUS.value -> ActionType.STATUS.value
        else -> "Unsupported"
    },
    toStatusId = tostatus_id,
    requiresInternet = requiresInternet,
    // an edit keeps the record's status, so an unfinished form may still be edited
    skipValidation = filter == ActionType.EDIT.value,
    requiresSignature = requiresSignature,
)

/** A record type as the create dialogs list it. */
data class DomainItemTypeData(
    val id: String,
    val name: String,
    val description: String? = null,
    val domainItemClassificationId: String? = null,
    val formdefinition: String? = null,
    val initialStatusId: String? = null,
)

fun DomainItemType.toDomainItemTypeData(): DomainItemTypeData = DomainItemTypeData(
    id = _id,
    name = name,
    description = description,
    domainItemClassificationId = domain_item_classification_id,
    formdefinition = formdefinition,
    initialStatusId = initialstatus_id,
)

package com.welvavex.data.sync.common

import com.welvavex.work.WorkDatabase
import tables.records.SavedQuery
import tables.records.SavedQueryDomainItem
import tables.workflow.SavedQueryDefinition

/**
 * Stores the saved query [definition] in the work database (SavedQuery, keeping its download state) with the records
 * of the server ids [ids] that the device holds (SavedQueryDomainItem): what each back end's search found for it.
 */
internal fun WorkDatabase.storeSavedQuery(definition: SavedQueryDefinition, ids: List<String>) {
    val module = recordsQueries
    val known = module.savedQueryQueries.findByClassification(definition.classification_id).executeAsList().firstOrNull { it.query_id == definition.query_id }
    transaction {
        module.savedQueryQueries.insertOrReplace(
            SavedQuery(definition.query_id, definition.classification_id, definition.app_id, definition.name, null, false, known?.download_status ?: "DOWNLOAD"),
        )
        module.savedQueryDomainItemQueries.deleteByQuery(definition.query_id)
        ids.flatMap { domainItemQueries.findById(it).executeAsList() }.forEach { item ->
            module.savedQueryDomainItemQueries.insertOrReplace(SavedQueryDomainItem(definition.query_id, item.internalid))
        }
    }
}

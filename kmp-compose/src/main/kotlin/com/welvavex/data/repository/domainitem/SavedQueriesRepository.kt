/*
 * Builds the query list of the current classification and clears the records that saved queries
 * brought in. getQueriesDisplayItem puts the default query first and the saved queries after it,
 * with queryIndex counting from 1. The default query counts all of the classification's records,
 * and each saved query counts its rows in SavedQueryDomainItem. clearWorkActivities unlinks each
 * query's records and deletes the synced ones that no other query still links, together with their
 * relationships and attachments. It then resets the query to DOWNLOAD, and setDownloaded sets
 * queries back to DOWNLOADED.
 */
package com.welvavex.data.repository.domainitem

import com.welvavex.data.GlobalState
import com.welvavex.data.repository.SessionDatabases
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The queries of the current classification: "all records" ([DEFAULT_QUERY_ID]) and the saved
 * queries the sync downloaded (work tables SavedQuery and SavedQueryDomainItem).
 */
class SavedQueriesRepository(
    private val databases: SessionDatabases = SessionDatabases(),
    private val defaultQueryTitle: String = "All",
) : QueriesRepository() {
    private val module get() = databases.work.recordsQueries

    override fun getQueriesDisplayItem(): List<QueryState> {
        // With no current classification the list is empty; even the default query is left out.
        val classificationId = GlobalState.currentClassificationId ?: return emptyList()
        val all = module.recordsQueries.findByClassification(classificationId).executeAsList().size
        val default = QueryState(
            queryId = DEFAULT_QUERY_ID, title = defaultQueryTitle, count = all.toString(),
            classificationId = classificationId,
        )
        // A stored download_status that names no DownloadStatus entry reads as DOWNLOAD.
        val saved = module.savedQueryQueries.findByClassification(classificationId).executeAsList()
            .mapIndexed { index, query ->
                QueryState(
                    queryId = query.query_id,
                    title = query.name,
                    count = module.savedQueryDomainItemQueries.countByQuery(query.query_id).executeAsOne().toString(),
                    classificationId = classificationId,
                    layerId = query.layer_id,
                    queryIndex = index + 1,
                    isGisQuery = query.is_gis,
                    downloadStatus = DownloadStatus.entries.firstOrNull { it.name == query.download_status } ?: DownloadStatus.DOWNLOAD,
                )
            }
        return listOf(default) + saved
    }

    override fun setDownloaded(queryIds: List<Long>) =
        queryIds.forEach { module.savedQueryQueries.updateDownloadStatus(DownloadStatus.DOWNLOADED.name, it) }

    override suspend fun clearWorkActivities(queryIds: List<Long>) = withContext(Dispatchers.IO) {
        val work = databases.work
        // All the queries' deletions run in one transaction, so a failure part way rolls back
        // every one of them.
        work.domainItemQueries.transaction {
            queryIds.forEach { queryId ->
                val ids = module.savedQueryDomainItemQueries.findDomainItemIdsByQuery(queryId).executeAsList()
                // The links go before the count below, so only other queries' links keep a record.
                // For example, a record in queries 5 and 7 stays when 5 is cleared (count 1), but
                // is deleted when 7 is cleared.
                module.savedQueryDomainItemQueries.deleteByQuery(queryId)
                ids.filter { module.savedQueryDomainItemQueries.countByDomainItem(it).executeAsOne() == 0L }
                    .mapNotNull { work.domainItemQueries.findByInternalId(it).executeAsOneOrNull() }
                    // records with changes not uploaded yet stay
                    .filter { it.sync_status == DomainItemSyncState.SYNCED }
                    .forEach { item ->
                        work.domainItemRelationshipQueries.deleteByDomainItem(item.internalid)
                        // Relationships and attachments are removed before the record row so none
                        // are left pointing at it.
                        module.domainItemAttachmentQueries.deleteByRelated(item.internalid, "DomainItem")
                        work.domainItemQueries.deleteByInternalId(item.internalid)
                    }
                // The query shows as needing a download again.
                module.savedQueryQueries.updateDownloadStatus(DownloadStatus.DOWNLOAD.name, queryId)
            }
        }
    }
}

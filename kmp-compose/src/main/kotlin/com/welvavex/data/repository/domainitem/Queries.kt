package com.welvavex.data.repository.domainitem

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.Serializable

/** The id of the query that lists every record of a classification. */
const val DEFAULT_QUERY_ID = -1L

/** A query of a classification's records as the query list shows it. */
data class QueryState(
    val queryId: Long = DEFAULT_QUERY_ID,
    val title: String = "",
    val name: String = title,
    val displayName: String = title,
    val count: String = "",
    val classificationId: String? = null,
    val columnName: String? = null,
    val groupKey: String? = null,
    val layerId: String? = null,
    val queryIndex: Int = 0,
    val showCountText: Boolean = true,
    @get:JvmName("getIsGisQuery")
    val isGisQuery: Boolean = false,
    val isCleared: Boolean = false,
    val clearActivityInProgress: Boolean = false,
    val downloadStatus: DownloadStatus = DownloadStatus.DOWNLOADED,
) {
    val isDefaultQuery: Boolean get() = queryId == DEFAULT_QUERY_ID
    fun isGisQuery(): Boolean = isGisQuery
}

/** The queries of the current classification. */
data class QueryListState(val queryStateList: List<QueryState> = emptyList())

/** The parameters a record list is queried with. */
data class QueryMap(
    val classificationId: String? = null,
    val queryId: Long = DEFAULT_QUERY_ID,
    val searchQuery: String? = null,
)

/** One checkable value of a filter (a coded value, a status). */
@Serializable
data class SubFilterItem(
    val id: String,
    val text: String,
    val isChecked: Boolean = false,
    val order: Int = 0,
)

/**
 * A filter of a classification's record list on one column: checked values ([subFilterItems]), a
 * date range ([fromDate]..[toDate], epoch milliseconds) or a text ([value], contained).
 */
@Serializable
data class FilterOption(
    val id: String = "",
    val classification: String? = null,
    val columnName: String,
    val displayName: String = columnName,
    val description: String? = null,
    val fieldType: FieldType = FieldType.CODED_VALUES,
    val subFilterItems: List<SubFilterItem>? = null,
    val fromDate: Long? = null,
    val toDate: Long? = null,
    val dateQuickFilter: String? = null,
    val value: String? = null,
    val groupKey: String? = null,
    val categoryGroupId: String? = null,
    val isEditable: Boolean = true,
    val isFilterSingleSelection: Boolean = false,
    val isSearchEnabled: Boolean = false,
) {
    /** True when this filter restricts anything. */
    val isActive: Boolean
        get() = subFilterItems.orEmpty().any { it.isChecked } || fromDate != null || toDate != null || !value.isNullOrEmpty()
}

/** A way to sort a classification's record list, by one column. */
data class SortOptionsListState(
    val columnName: String,
    val displayName: String = columnName,
    val isAscending: Boolean = true,
    val isSelected: Boolean = false,
    val allowDirectionChange: Boolean = true,
    val ascendingDescription: String? = null,
    val descendingDescription: String? = null,
)

/** The queries of a classification and which one is selected. */
interface QueriesRepositoryInterface {
    /** The classification's queries, the default one ("all records") first, with their counts. */
    fun getQueriesDisplayItem(): List<QueryState>

    /** Removes the synced records that only the given queries brought in, and empties the queries. */
    suspend fun clearWorkActivities(queryIds: List<Long>)

    /** Keeps [queryIds] as downloaded (their records came with a sync), so they stay selectable. */
    fun setDownloaded(queryIds: List<Long>)
}

/** The queries of the current classification ([QueriesRepositoryInterface.getQueriesDisplayItem]). */
val QueriesRepositoryInterface.queriesDisplayItem: List<QueryState> get() = getQueriesDisplayItem()

/**
 * The selected query, shared by the record list and the map: [selectedQueryId] and, per
 * classification, the query chosen for it ([getQueryIdMap]).
 */
abstract class QueriesRepository : QueriesRepositoryInterface {
    companion object {
        private val queryIdMap = MutableStateFlow<Map<String, Long>>(emptyMap())

        @get:JvmName("selectedQueryIdValue")
        var selectedQueryId: Long = DEFAULT_QUERY_ID
            private set

        fun getSelectedQueryId(): Long = selectedQueryId

        /** Selects [queryId] for [classificationId] (and as the current query). */
        fun setSelectedQueryId(queryId: Int, classificationId: String?) {
            selectedQueryId = queryId.toLong()
            classificationId?.let { id -> queryIdMap.value = queryIdMap.value + (id to queryId.toLong()) }
        }

        /** The query chosen per classification, as it changes. */
        fun getQueryIdMap(): StateFlow<Map<String, Long>> = queryIdMap.asStateFlow()
    }
}

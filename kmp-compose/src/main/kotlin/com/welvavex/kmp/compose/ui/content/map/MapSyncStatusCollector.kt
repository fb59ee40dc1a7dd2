/*
 * Listens to sync events and, once a COMPLETE status arrives for the one task set it checks,
 * refreshes the map data source and then the web map list.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.sync.common.SyncEventStatus
import com.welvavex.data.sync.common.SyncStatus
import com.welvavex.data.sync.common.SyncTaskSet
import kotlinx.coroutines.flow.FlowCollector

class MapSyncStatusCollector(private val viewModel: MapViewModel) : FlowCollector<SyncEventStatus> {
    override suspend fun emit(value: SyncEventStatus) {
        // An event with any other status or task set is ignored.
        if (value.status == SyncStatus.COMPLETE && value.syncTaskSet == SyncTaskSet.CITYWORKS_CONFIG) {
            viewModel.setOrUpdateMapDatasource()
            viewModel.updateWebMaps()
        }
    }
}

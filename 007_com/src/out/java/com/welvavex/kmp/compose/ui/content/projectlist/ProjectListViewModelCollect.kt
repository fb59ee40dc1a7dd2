package com.welvavex.kmp.compose.ui.content.projectlist

import com.welvavex.data.repository.appchooser.AppListDisplayItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun ProjectListViewModel.collectProjectList(
    collector: FlowCollector<Unit>,
    applications: List<AppListDisplayItem>
) {
    // Create a flow of the applications provided
    val appListFlow = flowOf(applications)
    
    // Create a flow for each application's synced items count
    val syncedItemFlows: List<Flow<Map<String, Int>>> = applications.map { app ->
        repository.getSyncedDomainItemCountForApplicationId(app.appId) ?: flowOf<Map<String, Int>>(
            emptyMap()
        )
    }
    
    // Combine all the synced item flows into a single flow
    val combinedSyncedItemsFlow: Flow<Map<String, Int>> =
        if (syncedItemFlows.isEmpty()) flowOf(emptyMap()) else combine(syncedItemFlows) { results: Array<Map<String, Int>> ->
            results.toList().fold(mutableMapOf<String, Int>()) { combinedSyncedMap, map ->
                combinedSyncedMap.putAll(map)
                combinedSyncedMap
            }
        }
    
    // Combine the app list flow and the synced items flow
    val finalFlow = combine(
        appListFlow, combinedSyncedItemsFlow
    ) { syncedApps: List<AppListDisplayItem>, syncedItems: Map<String, Int> ->
        updateProjectList(
            syncedApps, syncedItems
        )
    }
    
    // Each new value from either flow reruns updateProjectList with the latest of both and emits
    // Unit.
    collector.emitAll(finalFlow)
}

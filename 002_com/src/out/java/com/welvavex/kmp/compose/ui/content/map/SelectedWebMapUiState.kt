/*
 * Holds mutable UI state for the chosen web map: its id, data source (online by default), portal
 * URL and offline area item id.
 */
package com.welvavex.kmp.compose.ui.content.map

data class SelectedWebMapUiState(
    var selectedWebMapId: String? = null,
    var mapDataSource: MapDataSource = MapDataSource.DEFAULT_ONLINE,
    var portalUrl: String? = null,
    var offlineMapAreaItemId: String? = null
)

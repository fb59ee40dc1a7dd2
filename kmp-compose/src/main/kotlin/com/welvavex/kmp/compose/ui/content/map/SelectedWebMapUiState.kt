package com.welvavex.kmp.compose.ui.content.map

/**
 * Represents the state of the currently selected web map. This is used to load the selected web map.
 */
data class SelectedWebMapUiState(
    /**
     * ID of the web map, not null when using default online/offline map. In this case, whenever
     * the id changes, we request the MapView.Model to clear cache and load the new web map.
     */
    var selectedWebMapId: String? = null,
    /**
     * Title of the web map, set to null when not using default online/offline map
     */
    var selectedWebMapTitle: String? = "",
    /**
     * the data source for the selected map, default to the default online map
     */
    var mapDataSource: MapDataSource = MapDataSource.DEFAULT_ONLINE,
    /**
     * the portal URL, e.g. https://portal.example/sharing/rest
     * not null when using esri shared map
     */
    var portalUrl: String? = null,
    /**
     * the offline map area item Id, not null when using offline web map otherwise it should be
     * set to null
     */
    var offlineMapAreaItemId: String? = null
)

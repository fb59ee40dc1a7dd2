package com.welvavex.presenter.map

/**
 * One row of the map's layer list: an operational layer of the web map, or a graphics overlay of
 * records ([isGraphicLayer]), with the user's choices (shown, searchable) and its place in the list.
 */
data class MapLayerSelectionModel(
    val name: String,
    val description: String?,
    val id: String,
    val isVisible: Boolean,
    val isSearchable: Boolean,
    val isGraphicLayer: Boolean = false,
    val order: Int = 0,
    /** The layers of a group layer, listed under it. */
    val children: List<MapLayerSelectionModel> = emptyList(),
) {
    val layerId: String get() = id
    val layerDisplayName: String get() = name
    val sortOrder: Int get() = order
}

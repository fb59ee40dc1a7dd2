package com.welvavex.kmp.compose.ui.content.map

/**
 * Represents the source of map data being used.
 */
enum class MapDataSource {
    /**
     * Map data from a web map.
     */
    WEBMAP,

    /**
     * Default online map data.
     */
    DEFAULT_ONLINE,

    /**
     * Map data from an offline web map.
     */
    OFFLINE_WEBMAP
}

/*
 * Enumerates map modes, each fixed at declaration with a flag saying whether identify is enabled;
 * seven modes enable it, while the draw, view-assets and GIS-feature modes do not.
 */
package com.welvavex.kmp.compose.ui.content.map

enum class MapMode(private val identifyEnabled: Boolean) {
    FEATURE_SELECTION_MODE(identifyEnabled = true),
    DRAW_MODE(identifyEnabled = false),
    VIEW_ASSETS_MODE(identifyEnabled = false),
    VIEW_ASSOCIATED_ASSETS_MODE(identifyEnabled = true),
    DOMAIN_ITEM_MAP_MODE(identifyEnabled = true),
    ADD_CHILD_MAP_MODE(identifyEnabled = true),
    ADVANCE_LOCATE_MODE(identifyEnabled = true),
    GIS_FILTER_MAP_MODE(identifyEnabled = true),
    GIS_FEATURE_MAP_MODE(identifyEnabled = false),
    APPLICATION_MAP_MODE(identifyEnabled = true);

    /**
     * Read-only access to that per-constant flag.
     */
    fun isIdentifyEnabled(): Boolean {
        return identifyEnabled
    }
}

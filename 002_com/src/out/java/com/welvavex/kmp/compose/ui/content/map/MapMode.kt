/*
 * Lists the map's interaction modes, each flagging whether identify is enabled; only
 * ADD_CHILD_MAP_MODE and ADVANCE_LOCATE_MODE also set the private child-items flag.
 */
package com.welvavex.kmp.compose.ui.content.map

enum class MapMode(val identifyEnabled: Boolean, private val showChildItems: Boolean = false, private val reticleEnabled: Boolean = false) {
    FEATURE_SELECTION_MODE(true),
    DRAW_MODE(false),
    VIEW_ASSETS_MODE(false),
    VIEW_ASSOCIATED_ASSETS_MODE(true),
    DOMAIN_ITEM_MAP_MODE(true),
    ADD_CHILD_MAP_MODE(true, true),
    ADVANCE_LOCATE_MODE(true, true),
    GIS_FEATURE_MAP_MODE(false)
}

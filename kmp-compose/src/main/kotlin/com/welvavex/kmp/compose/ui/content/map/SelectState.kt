package com.welvavex.kmp.compose.ui.content.map

/**
 * Entries carry no data, so ordinal and values() follow declaration order and valueOf() follows
 * the exact names; reordering or renaming entries changes those results.
 */
enum class SelectState {
    /**
     * Represents that we are in normal selection mode
     */
    NORMAL,

    /**
     * Represents that we are in select mode to select multiple geotechnical assets that intersect
     * with a polyline or polygon drawn on the map
     */
    SELECT_ASSETS_IN_DRAW_MODE,

    /**
     * Represents that the domainItem of a different domainType currently selected is a parent
     * DomainItem and hence we need to search child domain items in the parent's partition & the
     * corresponding selectable layer
     */
    SEARCH_CHILD_DOMAIN_ITEMS,

    /**
     * Represents that we are in select mode to select multiple geotechnical assets that are in or
     * near the extents of the area of the map currently showing
     */
    SELECT_ASSETS_IN_TEXT_SEARCH_MODE
}

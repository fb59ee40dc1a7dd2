/*
 * Switches the basemap for a selected display item id. A default, offline or null id restores the
 * stored default basemap once one is recorded. Any other non-blank id switches to the matching
 * basemap in the loaded list.
 */
package com.welvavex.kmp.compose.ui.map

import com.welvavex.kmp.compose.ui.content.map.BaseMapDisplayItem

internal class ZoomToExtentBaseMapSelectAction(
    private val model: DesktopMapViewModel
) {
    suspend operator fun invoke(itemId: String?) {
        if (
            (
                itemId == BaseMapDisplayItem.DEFAULT_MAP_ID ||
                    itemId == null ||
                    itemId == BaseMapDisplayItem.OFFLINE_MAP_ID
                ) &&
            model.platformMapUiState.defaultBaseMap.value != null
        ) {
            model.loadDefaultBaseMap()
        } else if (!itemId.isNullOrBlank()) {
            val baseMaps = model.platformMapUiState.baseMaps.value
            if (!baseMaps.isNullOrEmpty()) {
                // An id with no match, or an empty list, changes nothing.
                val selectedBaseMap = baseMaps.find { it.item?.itemId == itemId }
                selectedBaseMap?.let {
                    model.changeBasemap(it) {}
                }
            }
        }
    }
}

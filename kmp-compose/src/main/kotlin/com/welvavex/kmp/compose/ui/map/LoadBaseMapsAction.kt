/*
 * Applies the user's saved basemap when a basemap list arrives, or else re-applies the map's
 * current basemap. It then publishes the list as display items. Before switching, it stores the
 * current basemap as the default, which ZoomToExtentBaseMapSelectAction later restores.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.mapping.Basemap
import com.welvavex.data.UserPrefUtils

internal class LoadBaseMapsAction(
    private val model: DesktopMapViewModel
) {
    suspend operator fun invoke(baseMaps: List<Basemap>?) {
        // A null or empty list leaves the map and the stored default unchanged.
        if (baseMaps.isNullOrEmpty()) return

        val userSelectedBasemapId = UserPrefUtils.getStringPref(
            "pk_selected_basemap",
            ""
        )

        val selectedBaseMap = baseMaps.find {
            it.item?.itemId == userSelectedBasemapId
        }

        // Only the first capture counts, so later calls never replace the default with a
        // user-chosen basemap.
        if (model.platformMapUiState.defaultBaseMap.value == null) {
            model.platformMapUiState.defaultBaseMap.value = model.platformMapUiState.mapFlow.value?.basemap
        }

        // A blank saved id, or one not found in the list, falls back to the current basemap.
        val baseMap = if (userSelectedBasemapId.isNotBlank() && selectedBaseMap != null) {
            selectedBaseMap
        } else {
            model.platformMapUiState.mapFlow.value?.basemap
        }
        baseMap?.let {
            model.changeBasemap(it) {}
        }
        model.updateBaseMapDisplayItems(baseMaps, true)
    }
}

/*
 * Orders layer models by ascending sortOrder using compareValues, so equal orders give 0.
 */
package com.welvavex.kmp.compose.ui.content.maplayer

import com.welvavex.presenter.map.MapLayerSelectionModel

class LayerListSortComparator : Comparator<MapLayerSelectionModel> {
    override fun compare(a: MapLayerSelectionModel, b: MapLayerSelectionModel): Int =
        compareValues(a.sortOrder, b.sortOrder)
}

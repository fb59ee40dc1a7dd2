/*
 * Draws one row of the layer list for a given index. It looks up that layer model, passes it to
 * LayerCell with both toggle callbacks already bound to it, and then draws a divider in the theme
 * background colour.
 */
package com.welvavex.kmp.compose.ui.content.maplayer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.presenter.map.MapLayerSelectionModel

class LayerListItemContent(
    private val items: List<MapLayerSelectionModel>,
    private val onSelectableToggle: (MapLayerSelectionModel) -> Unit,
    private val onVisibilityToggle: (MapLayerSelectionModel) -> Unit
) {

    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be below items.size, or this lookup throws IndexOutOfBoundsException.
        val layerDisplayItem: MapLayerSelectionModel = items[index]
        LayerCell(
            layerDisplayItem,
            onSelectableToggle = { onSelectableToggle(layerDisplayItem) },
            onVisibilityToggle = { onVisibilityToggle(layerDisplayItem) }
        )
        Divider(color = ModusTheme.colors.background)
    }

}

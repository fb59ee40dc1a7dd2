/*
 * Renders one row of a lazy layer list: it looks up the layer by index, binds both callbacks to
 * that layer, draws its cell and then a divider in the theme's background colour.
 */
package com.welvavex.kmp.compose.ui.content.maplayer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.presenter.map.MapLayerSelectionModel

class LayerListItemContent(
    private val items: List<MapLayerSelectionModel>,
    private val onSelectableToggle: (MapLayerSelectionModel) -> Unit,
    private val onVisibilityToggle: (MapLayerSelectionModel) -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index comes from the lazy list and must lie within items, or the lookup throws.
        val item = items[index]
        // Keyed on the callback and the item, this lambda survives recompositions and is rebuilt
        // only when either changes, giving the cell a stable click handler.
        val onSelectableToggleClick = remember(onSelectableToggle, item) {
            { onSelectableToggle(item) }
        }
        val onVisibilityToggleClick = remember(onVisibilityToggle, item) {
            { onVisibilityToggle(item) }
        }
        LayerCell(
            layerDisplayItem = item,
            onSelectableToggle = onSelectableToggleClick,
            onVisibilityToggle = onVisibilityToggleClick
        )
        // Drawn after every cell, the last included, as a row separator.
        Divider(
            color = ModusTheme.colors.background,
        )
    }
}

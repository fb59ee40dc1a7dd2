/*
 * Draws the show-or-hide-all icon for a layer list, choosing one of three images by how many
 * layers are visible, and fills its parent.
 */
package com.welvavex.kmp.compose.ui.content.maplayer

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.welvavex.presenter.map.MapLayerSelectionModel
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

class VisibleAllToggleIcon(private val layerDisplayItemList: List<MapLayerSelectionModel>) {
    @Composable
    fun invoke(visible: Boolean){
        val modifier = Modifier.fillMaxSize()
        // All is tested before any: 3 of 3 visible gives the visible icon, 1 of 3 the partial
        // icon, 0 of 3 the invisible one, and an empty list counts as all visible.
        val painter = when {
            layerDisplayItemList.all { it.isVisible } -> {
                painterResource(SharedRes.images.ic_map_visible)
            }
            layerDisplayItemList.any { it.isVisible } -> {
                painterResource(SharedRes.images.ic_map_partial_select_all)
            }
            else -> {
                painterResource(SharedRes.images.ic_map_inVisible)
            }
        }
        Image(painter = painter, modifier = modifier, contentDescription = "")
    }
}

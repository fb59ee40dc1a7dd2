/*
 * Holds one layer's display state; layerId defaults to -1 and both flags to true.
 */
package com.welvavex.kmp.compose.ui.content.maplayer

data class LayerDisplayItem(
    var layerId: Int = -1,
    var key: String,
    val name: String,
    var isVisible: Boolean = true,
    var isSelectable: Boolean = true
)

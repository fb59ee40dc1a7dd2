/*
 * Lists the three map configuration entries, each pairing a numeric id with a title and icon from
 * the shared resources.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.ImageResource

/**
 * Titles are resolved once, when the enum class is first initialized.
 */
enum class ConfigurationItem(val id: Int, val title: String, val icon: ImageResource) {
    LAYER(0, SharedRes.strings.layers.text(), SharedRes.images.ic_map_layers),
    BASEMAP(1, SharedRes.strings.base_maps.text(), SharedRes.images.ic_map_basemaps),
    LEGEND(2, SharedRes.strings.legend.text(), SharedRes.images.ic_map_legend)
}

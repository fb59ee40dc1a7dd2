/*
 * Holds a layer's legend entries and nested child layers as a tree.
 */
package com.welvavex.kmp.compose.ui.content.map.legend

data class LayerLegend(
    val id: String,
    val name: String,
    val legend: List<LegendItem>,
    val sortOrder: Int = 0,
    val children: List<LayerLegend> = emptyList()

)

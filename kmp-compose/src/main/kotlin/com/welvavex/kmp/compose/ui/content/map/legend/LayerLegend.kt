/*
 * Groups a layer's id and name with its list of legend items.
 */
package com.welvavex.kmp.compose.ui.content.map.legend

class LayerLegend (val id:String, val name : String, val legend:List<LegendItem>)

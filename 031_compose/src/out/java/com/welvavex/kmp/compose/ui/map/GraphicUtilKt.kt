/*
 * Selects and deselects map graphics by the id stored in their attributes. Selection sets a marker
 * attribute and the selected flag, and raises zIndex so the graphic draws above the others.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.mapping.view.Graphic
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay

/**
 * Only graphics already marked selected in each overlay are cleared.
 */
fun resetSelectedGraphics(graphicsOverlays: List<GraphicsOverlay>) {
    graphicsOverlays.forEach { graphicsOverlay ->
        graphicsOverlay.selectedGraphics.forEach { graphic ->
            graphic.select(false)
        }
    }
}

/**
 * Mutates the given list: overlays that hold a match are moved to its end. The returned list holds
 * every matched graphic across all overlays.
 */
fun selectGraphicsInGraphicOverlay(graphicsOverlays: MutableList<GraphicsOverlay>, graphicDomainItemIds: List<Long>): MutableList<Graphic> {
    val selectedGraphics = mutableListOf<Graphic>()
    val overlayIndicesWithSelection = mutableSetOf<Int>()
    graphicsOverlays.forEachIndexed { index, graphicsOverlay ->
        graphicsOverlay.graphics.forEach { graphic ->
            if (graphicDomainItemIds.contains(graphic.attributes["__id"])) {
                graphic.select(true)
                selectedGraphics.add(graphic)
                overlayIndicesWithSelection.add(index)
            }
        }
    }
    // Move overlays holding a selection to the top of the drawing order
    for (index in overlayIndicesWithSelection.sortedDescending()) {
        val overlay = graphicsOverlays.removeAt(index)
        graphicsOverlays.add(overlay)
    }
    return selectedGraphics
}

fun Graphic.select(select: Boolean) {
    when (select) {
        true -> {
            attributes["__selected"] = true
            isSelected = true
            zIndex = Int.MAX_VALUE
        }
        false -> {
            attributes["__selected"] = false
            isSelected = false
            zIndex = 0
        }
    }
}

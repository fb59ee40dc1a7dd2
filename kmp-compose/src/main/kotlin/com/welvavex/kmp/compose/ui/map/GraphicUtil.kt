package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.mapping.view.Graphic
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay

/**
 * Reset any selected graphics in the [graphicsOverlays]
 * @param graphicsOverlays a set of [GraphicsOverlay]s
 */
internal fun resetSelectedGraphics(graphicsOverlays: List<GraphicsOverlay>) {
    graphicsOverlays.forEach { graphicsOverlay ->
        graphicsOverlay.selectedGraphics.forEach { graphic ->
            graphic.select(false)
        }
    }
}

/**
 *
 * Finds the matching graphic in the overlay with [graphicDomainItemId],
 * and selects it. If it finds the graphic,
 * it reorders [graphicsOverlays] moving the selected overlay to the end.
 *
 * @param graphicsOverlays The set of overlays to search for the [graphicDomainItemId]
 * @param graphicDomainItemId The domainItemId of the graphic to select
 * @return The [Graphic] that was selected, null if no item was selected
 */
internal fun selectGraphicInGraphicOverlay(
    graphicsOverlays: MutableList<GraphicsOverlay>,
    graphicDomainItemId: Long,
    ): Graphic? {
    var selectedGraphicOverlayIndex: Int? = null
    var selectedGraphic: Graphic? = null

    // Every matching graphic is selected, but if several overlays match, only the last one's
    // graphic and index are kept.
    graphicsOverlays.forEachIndexed { overlayCounter, graphicsOverlay ->
        graphicsOverlay.graphics.firstOrNull {
            // Compared with equals, so the attribute must be stored as a Long to match.
            it.attributes["__id"] == graphicDomainItemId
        }?.let { graphic ->
            graphic.select(true)
            selectedGraphicOverlayIndex = overlayCounter
            selectedGraphic = graphic
        }
    }

    // See if there is a graphic that was selected.
    selectedGraphicOverlayIndex?.let {
        // Remove the overlay so then it's at the end of the list
        val selectedGraphicsOverlay = graphicsOverlays.removeAt(it)
        // Re add it, as it's now guaranteed to be at the end of the list
        graphicsOverlays.add(selectedGraphicsOverlay)
    }

    return selectedGraphic
}

internal fun Graphic.select(select: Boolean) {
    if (select) {
        (this.attributes as MutableMap<String, Any>)["__selected"] = true
        this.isSelected = true
        // Draws the selected graphic above the others in its overlay. Deselecting resets this to
        // 0, dropping any earlier zIndex.
        this.zIndex = Int.MAX_VALUE
    } else {
        (this.attributes as MutableMap<String, Any>)["__selected"] = false
        this.isSelected = false
        this.zIndex = 0
    }
}

/*
 * Drives the ArcGIS graphics overlays held in the shared DesktopMapUiState, which is the only
 * state these methods share. Highlighting passes every child-domain graphic to select with false,
 * then passes the one whose "__id" attribute equals the given id with true, and can emit a new
 * view point for it on a flow. A private builder makes one renderer-styled overlay per map layer
 * from display items. Refreshing clears the graphics of all current domain overlays before
 * re-adding the items and setting the initial extent and highlight.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.esri.arcgisruntime.symbology.Renderer
import com.welvavex.data.repository.map.DesktopMapHelper
import com.welvavex.data.repository.map.EsriWktUtils
import com.welvavex.data.repository.map.GraphicOverlayDisplayItem
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.MapLayerDomainModel
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.MapViewPoint
import com.welvavex.kmp.util.errorLog
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope

class DesktopMapViewModel(platformMapUiState: DesktopMapUiState) : MapViewModel() {

    private val platformMapUiState: DesktopMapUiState = platformMapUiState

    companion object

    /**
     *  description: highlight child domain item
     *  parameters: featureItemId: Long?, updateViewPoint: Boolean
     */
    @Deprecated(message = "Use selectGraphicInGraphicOverlay instead")
    override fun highlightChildDomainItem(featureItemId: Long?, updateViewPoint: Boolean) {
        val childDomainGraphicsOverlay =
            platformMapUiState.getChildDomainItemGraphicsOverlay().value
        // Every graphic gets false first, so after a call only the matched graphic has been given
        // true.
        childDomainGraphicsOverlay.graphics.forEach {
            select(it, false)
        }
        val selectedGraphic =
            childDomainGraphicsOverlay.graphics.find { it.attributes["__id"] == featureItemId }
        if (selectedGraphic != null) {
            select(selectedGraphic, true)
            selectedGraphic.geometry?.let {
                if (updateViewPoint) {
                    // Emitting suspends but this method does not, so the view point is sent later
                    // on viewModelScope.
                    viewModelScope.launch {
                        getPlatformMapUiState().getUpdateMapViewPointFlow().emit(
                            MapViewPoint(
                                MapGeometry.create(
                                    EsriWktUtils.convert(selectedGraphic.geometry),
                                    EsriWktUtils.convert(selectedGraphic.geometry.spatialReference)
                                ),
                                null,
                                false
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * @param graphicOverlayDisplayItems
     *
     * @return domain items graphics overlay
     */
    private fun makeDomainItemGraphicsOverlays(
        graphicOverlayDisplayItems: List<GraphicOverlayDisplayItem>
    ): Map<MapLayerDomainModel, GraphicsOverlay> {
        val graphicsOverlays = mutableMapOf<MapLayerDomainModel, GraphicsOverlay>()

        for (mapOverlay in graphicOverlayDisplayItems) {
            // Only the first display item for each layer gets an overlay; items with a null layer
            // never hit this check and never reach the map.
            if (
                graphicsOverlays.containsKey(
                    mapOverlay.mapLayerSelectionDomainModel?.maplayer
                )
            ) {
                continue
            }

            val fallBackRendererJson = mapOverlay.fallBackRendererJson

            val renderer: Renderer? = (mapRepository.getMapHelperInterface() as DesktopMapHelper)
                .getRendererFromJson(mapOverlay.rendererJson, fallBackRendererJson)

            // A missing renderer is only logged; the overlay is still created with a null
            // renderer.
            if (renderer == null) {
                errorLog("No renderer found for work order layerUrl ${mapOverlay.layerUrl}")
            }

            GraphicsOverlay().apply {
                this.renderer = renderer
                mapOverlay.mapLayerSelectionDomainModel?.maplayer?.let {
                    graphicsOverlays[it] = this
                }
            }
        }

        return graphicsOverlays
    }

    /**
     * Clears and re-adds the domain items in the graphics overlays, then sets the initial map extent and highlight
     */
    override suspend fun updateDomainItemsInMap() {
        // Clearing before re-adding keeps graphics from piling up on repeated calls; a null
        // overlay map skips this step.
        platformMapUiState.getDomainItemGraphicalOverlayFlow().value?.values?.forEach {
            it.graphics.clear()
        }

        addDomainItemsToGraphicsOverlay(
            this,
            platformMapUiState.getMapFlow().value,
            platformMapUiState.getDomainItemGraphicalOverlayFlow().value
        )
        setInitialMapExtentAndHighlight(null)
    }
}

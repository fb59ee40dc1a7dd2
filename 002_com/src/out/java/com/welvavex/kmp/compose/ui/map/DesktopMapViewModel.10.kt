/*
 * Supplies the desktop ArcGIS side of the map view model. It builds a graphics overlay whose
 * renderer comes from the repository's renderer JSON, and picture-marker symbols read from
 * classpath images for unique-value renderers. It computes a bounding envelope from the child-item
 * graphics and the selected parent item, in the map's spatial reference. Both the map and that
 * spatial reference are read from `platformMapUiState.mapFlow`, so basemap changes are skipped
 * while no map is set.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.mapping.Basemap
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol
import com.esri.arcgisruntime.symbology.UniqueValueRenderer
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.map.DesktopMapHelper
import com.welvavex.data.repository.map.EsriWktUtils
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.CompassInfo
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.util.info
import java.io.File
import javafx.scene.image.Image
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope

class DesktopMapViewModel constructor(
    private val platformMapUiState: DesktopMapUiState
) : MapViewModel() {

    private fun makeGisFilteredGraphicsOverlay(): GraphicsOverlay {
        val overlay = GraphicsOverlay()

        // The same renderer JSON is passed as both arguments to the desktop helper, and only the
        // resulting renderer is kept.
        mapRepository.gisFilteredRendererJson
            .let { it to (mapRepository.mapHelperInterface as DesktopMapHelper).getRendererFromJson(it, it) }
            .let { (_, it) ->
                overlay.renderer = it
            }
        return overlay
    }

    fun createSymbol(value: String, resID: String, offsetY: Float = 0f): UniqueValueRenderer.UniqueValue {
        val pictureMarker = createMarker(resID, offsetY)
        val result = UniqueValueRenderer.UniqueValue()
        result.values.add(value)
        result.symbol = pictureMarker
        return result
    }

    private fun createMarker(resourceId: String, offsetY: Float = 0f): PictureMarkerSymbol {
        val imageFileStream = File(resourceId)
        // The `File` only supplies the path string, which is looked up as a resource on the system
        // class loader rather than on disk.
        val imageAsStream = ClassLoader.getSystemResourceAsStream("${imageFileStream.path}")
        // `use` closes the resource stream once `Image` has read it.
        val image = imageAsStream.use { Image(it) }
        val pictureMarker = PictureMarkerSymbol(image)
        // Every marker gets this fixed 90 by 72 size, and `offsetY` shifts it vertically from the
        // point.
        pictureMarker.height = 90F
        pictureMarker.width = 72F
        pictureMarker.offsetY = offsetY
        return pictureMarker
    }

    override fun createEnvelopeForParentAndChildDomainItems(
        includeParent: Boolean,
        includeChildren: Boolean
    ): MapGeometry? {
        // `result` starts empty and grows with each merge, while `resultNode` is reused as scratch
        // space for each geometry's extent.
        val result = com.esri.core.geometry.Envelope()
        val resultNode = com.esri.core.geometry.Envelope()
        var parentItem: DomainItemData? = null
        val spatialReference = platformMapUiState.mapFlow.value?.spatialReference
        if (includeChildren) {
            // Grow the envelope by the extent of every child graphic
            platformMapUiState.childDomainItemGraphicsOverlay.value.graphics.forEach { graphic ->
                val esriG = EsriWktUtils.convert(graphic.geometry)
                esriG?.queryEnvelope(resultNode)
                result.merge(resultNode)
            }
        }

        if (includeParent) {
            // The parent is the filtered list entry whose id equals `domainItemId`. If the list is
            // null or has no match, only the children contribute.
            parentItem =
                (uiState.value as CommonMapUiState).filteredDomainItemList.value.let { allDomainItemListItems ->
                    allDomainItemListItems?.firstOrNull { domainItem ->
                        domainItem.id == domainItemId
                    }?.domainItem
                }

            //project the FilteredSelected DomainItem, Parent, to be part of the envelope
            parentItem?.let { domainItemData ->
                domainItemData.geometry?.let { geometryJson ->
                    val env = mapRepository.mapHelperInterface.project(
                        MapGeometry.parseJsonGeometry(geometryJson),
                        EsriWktUtils.convert(spatialReference)
                    )
                    env?.geometry?.queryEnvelope(resultNode)
                    result.merge(resultNode)
                }
            }
        }

        val spatialReferenceGeometry = EsriWktUtils.convert(spatialReference)
        // If neither flag is set, `result` stays an empty envelope.
        val envelope = MapGeometry.create(result, spatialReferenceGeometry)
        info("createEnvelopeForParentAndChildDomainItems: parent: $includeParent children: $includeChildren ${envelope?.formatJsonGeometry()}")
        return envelope
    }

    public suspend fun changeBasemap(basemap: Basemap, postSetBaseMap: suspend () -> Unit) {
        // When no map is set, the basemap is left alone and `postSetBaseMap` is not called.
        if (hasMap()) {
            platformMapUiState.mapFlow.value?.basemap = basemap
            postSetBaseMap()
        }
    }

    private fun hasMap(): Boolean {
        return platformMapUiState.mapFlow.value != null
    }

    private fun onCompassEvent(info: CompassInfo) {
        // Runs in `viewModelScope`, so the compass handling is cancelled when the view model is
        // cleared.
        viewModelScope.launch {
            compassEventCoroutine(info)
        }
    }

    companion object
}

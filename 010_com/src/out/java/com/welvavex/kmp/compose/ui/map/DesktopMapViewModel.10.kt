package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.geometry.Envelope
import com.esri.arcgisruntime.geometry.Geometry
import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.mapping.Basemap
import com.esri.arcgisruntime.mapping.view.Graphic
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol
import com.esri.arcgisruntime.symbology.UniqueValueRenderer
import com.welvavex.data.repository.map.DesktopMapGeometry
import com.welvavex.data.repository.map.DesktopMapHelper
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.convert
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import java.io.File
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DesktopMapViewModel : MapViewModel() {


    private val platformMapUiState = DesktopMapUiState()
    private val mutex = Mutex()


    private suspend fun addSavedQueryItemsToGraphicOverlay(): MapGeometry? {

        // Old saved-query graphics are cleared before the lock is taken, because the loop below
        // only adds graphics.
        clearSavedQueryGraphics()

        return mutex.withLock {

            // If the map or its spatial reference is null, no item is drawn and the method returns
            // null.
            val spatialRef = (platformMapUiState.mapFlow.value)?.spatialReference
            var queryItemsExtent: Envelope? = null

            (uiState.value as CommonMapUiState).savedQueriesFeaturesFlow.value.forEach { item ->

                val geometry = item.mapGeometry

                // Items are only drawn when the map has a spatial reference to project into
                spatialRef?.let {
                    var projectedGeometry: Geometry? = (geometry as? DesktopMapGeometry)?.nativeGeometry?.let { naive ->
                        GeometryEngine.project(naive, spatialRef) ?: run {
                            errorLog("BaseMapActivity.addSavedQueryItemsToGraphicOverlay: Cannot project $geometry to spatial reference $spatialRef")
                            // This skips only the item that failed to project; the loop goes on
                            // with the next one.
                            return@forEach
                        }
                    }

                    //Point query -> we have to add marker
                    mapRepository.mapHelperInterface.getCenterForGeometry(
                        MapGeometry.create(
                            projectedGeometry.convert(),
                            projectedGeometry?.spatialReference.convert()
                        )
                    )?.let {
                        // When the helper yields a centre, the item is drawn as a point at that
                        // centre, so every such query shows as a marker.
                        projectedGeometry = Point(it.x, it.y, projectedGeometry?.spatialReference)
                    }

                    projectedGeometry?.let { projectedGeometry ->
                        if (!projectedGeometry.isEmpty && projectedGeometry.extent.center.x != 0.0 && projectedGeometry.extent.center.y != 0.0) {

                            // Only non-empty geometries whose centre is non-zero on both axes
                            // widen the extent; the rest are still drawn below.
                            queryItemsExtent = queryItemsExtent?.let {
                                // If combining returns null, the running extent becomes this
                                // item's extent alone.
                                GeometryEngine.combineExtents(it, projectedGeometry) ?: projectedGeometry.extent
                            } ?: run {
                                projectedGeometry.extent
                            }
                        }

                        var mutableMap = item.attributes?.let {
                            it
                        } ?: emptyMap()
                        val attributes = mutableMap.toMutableMap()
                        // The feature id must parse as a Long. Otherwise toLong throws, which ends
                        // the whole loop, and withLock still releases the mutex.
                        attributes["__id"] = item.featureId.toString().toLong()
                        val interActedGraphic = Graphic(projectedGeometry, attributes)
                        platformMapUiState.savedQueryGraphicsOverlay.value.graphics?.add(
                            interActedGraphic
                        )
                    }
                }
            }

            queryItemsExtent?.let {
                info("Calculated queryItemsExtent: $it")
                return@withLock MapGeometry.create(it.convert(), it.spatialReference.convert())
            }

            // Null when no item widened the extent, e.g. an empty list.
            return@withLock null

        }
    }

    private fun makeChildDomainItemGraphicsOverlay(): GraphicsOverlay {

        val graphicsOverlay = GraphicsOverlay()
        val assetName =
            mapRepository.associatedAssetRendererJson
        // This cast throws if the helper is not a DesktopMapHelper. The same JSON is passed as
        // both arguments.
        graphicsOverlay.renderer = (mapRepository.mapHelperInterface as DesktopMapHelper).getRendererFromJson(
            assetName,
            assetName
        )

        return graphicsOverlay
    }

    private fun makeSavedQueryGraphicsOverlay(): GraphicsOverlay {
        val graphicsOverlay = GraphicsOverlay()
        val assetName =
            mapRepository.savedQueryRendererJson
        graphicsOverlay.renderer = (mapRepository.mapHelperInterface as DesktopMapHelper).getRendererFromJson(
            assetName,
            assetName
        )

        return graphicsOverlay
    }

    fun createSymbol(
        value: String,
        resID: String,
        offsetY: Float = 0f
    ): UniqueValueRenderer.UniqueValue {
        val symbol = createMarker(resID, offsetY)
        val symbolOne =
            UniqueValueRenderer.UniqueValue()
        symbolOne.values.add(value)
        symbolOne.symbol = symbol
        return symbolOne
    }

    private fun createMarker(resourceId: String, offsetY: Float = 0f): PictureMarkerSymbol {

        val imgPath = ClassLoader.getSystemResourceAsStream(File(resourceId).path)

        val symbol = PictureMarkerSymbol(javafx.scene.image.Image(imgPath))
        // Every marker gets the same fixed 72 by 90 size, whatever the source image is.
        symbol.height = 90f
        symbol.width = 72f
        symbol.offsetY = offsetY

        return symbol
    }

    override fun createEnvelopeForParentAndChildDomainItems(
        includeParent: Boolean,
        includeChildren: Boolean
    ): MapGeometry? {
        // tempEnvelope is reused for each query. When a query is skipped because a value is null,
        // the merge uses whatever tempEnvelope last held.
        val jsurEnvelope = com.esrieditorapi.Envelope()
        val tempEnvelope = com.esrieditorapi.Envelope()

        val spatialRef = (platformMapUiState.mapFlow.value)?.spatialReference

        if (includeChildren) {

            //add child envelope
            platformMapUiState.childDomainItemGraphicsOverlay.value.graphics.forEach { it ->
                it.geometry.convert()?.queryEnvelope(tempEnvelope)
                jsurEnvelope.merge(tempEnvelope)
            }

        }

        if (includeParent) {
            //add parent envelope
            val website =
                (uiState.value as CommonMapUiState).filteredDomainItemList.value?.let { domainItemWebsiteList ->
                    domainItemWebsiteList.firstOrNull { it.id == getDomainItemId() }?.domainItem
                }
            website?.let { domainItem ->
                domainItem.geometry?.let { geometry ->
                    mapRepository.mapHelperInterface.project(
                        MapGeometry.parseJsonGeometry(geometry),
                        spatialRef.convert()
                    )
                        ?.geometry?.queryEnvelope(tempEnvelope)
                    jsurEnvelope.merge(tempEnvelope)
                }
            }
        }

        // With both flags false, the envelope stays as constructed.
        val iGeometry: com.welvavex.data.repository.map.MapGeometry? =
            MapGeometry.create(jsurEnvelope, spatialRef.convert())

        info("createEnvelopeForParentAndChildDomainItems: parent: $includeParent children: $includeChildren ${iGeometry?.formatJsonGeometry()}")
        return iGeometry
    }

    internal suspend fun changeBasemap(basemap: Basemap, postSetBaseMap: suspend () -> Unit) {
        // With no map loaded, the basemap is not set and postSetBaseMap is never called.
        if (hasMap()) {
            (platformMapUiState.mapFlow.value)?.basemap = basemap
            postSetBaseMap()
        }
    }

    private fun hasMap(): Boolean {
        return platformMapUiState.mapFlow.value != null
    }

    companion object
}

/*
 * Builds the desktop map's ArcGIS graphics for saved-query features and child domain items, works
 * out extents to zoom to, swaps basemaps and makes picture-marker symbols from classpath images.
 * The map and its overlays live in platformMapUiState, which all the map-related methods read.
 * Saved-query features flow from the shared UI state, are projected into the map's spatial
 * reference and reduced to center points. They are then added as graphics carrying an "__id"
 * attribute, and their combined extent is returned as a MapGeometry. The mutex keeps a
 * clear-and-refill of the saved-query overlay from interleaving with another.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.geometry.Envelope
import com.esri.arcgisruntime.geometry.Geometry
import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.SpatialReference
import com.esri.arcgisruntime.layers.FeatureLayer
import com.esri.arcgisruntime.layers.GroupLayer
import com.esri.arcgisruntime.layers.Layer
import com.esri.arcgisruntime.mapping.Basemap
import com.esri.arcgisruntime.mapping.view.Graphic
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol
import com.esri.arcgisruntime.symbology.Symbol
import com.esri.arcgisruntime.symbology.UniqueValueRenderer
import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.map.DesktopMapGeometry
import com.welvavex.data.repository.map.DesktopMapHelper
import com.welvavex.data.repository.map.EsriWktUtils
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.content.map.CompassInfo
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import java.io.File
import javafx.scene.image.Image
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import moe.tlaster.precompose.viewmodel.viewModelScope

class DesktopMapViewModel : MapViewModel() {
    // UI State objects
    private val platformMapUiState = DesktopMapUiState()
    /**
     * Guards addSavedQueryItemsToGraphicOverlay so that clearing and re-adding saved-query
     * graphics run as one step per caller.
     */
    private val mutex = Mutex()

    companion object

    /**
     * Add saved query features to the saved query graphics overlay.
     *
     * @param shouldClearExisting True if existing graphics shall be cleared first.
     * @return MapGeometry, a geometry that has an extent encompassing all the saved query features.
     */
    private suspend fun addSavedQueryItemsToGraphicOverlay(
        shouldClearExisting: Boolean,
    ): MapGeometry? {
        // withLock returns the lambda's value, so the computed extent leaves the lock as the
        // function result.
        return mutex.withLock {
            if (shouldClearExisting) {
                clearSavedQueryGraphics()
            }
            // Spatial reference of the map, used to reproject the saved query geometries.
            val mapSpatialReference: SpatialReference? =
                platformMapUiState.mapFlow.value?.spatialReference

            // Stays null until the first usable geometry; that geometry's extent seeds it and
            // later geometries widen it.
            var queryItemsExtent: Envelope? = null

            // Reads the current snapshot of saved-query features; items added to the flow later
            // are not drawn by this call.
            uiState.value.savedQueriesFeaturesFlow.value.forEach { item: FeatureItem ->
                var itemGeometry: Geometry? = null
                // Only a DesktopMapGeometry supplies the native geometry that gets projected
                // below.
                val mapGeometry: MapGeometry? = item.mapGeometry

                // Without a map spatial reference (no map yet), nothing is added and the function
                // returns null.
                if (mapSpatialReference != null) {
                    (mapGeometry as? DesktopMapGeometry)?.nativeGeometry?.let { geometry: Geometry ->
                        itemGeometry = GeometryEngine.project(geometry, mapSpatialReference)
                        // A failed projection skips just this item; return@forEach works like
                        // continue.
                        if (itemGeometry == null) {
                            errorLog("BaseMapActivity.addSavedQueryItemsToGraphicOverlay: Cannot project $mapGeometry to spatial reference $mapSpatialReference")
                            return@forEach
                        }
                    }
                    // When the helper finds a center, the projected shape is replaced by a Point
                    // at that center, so each item is drawn as a marker.
                    mapRepository.mapHelperInterface.getCenterForGeometry(
                        MapGeometry.create(
                            EsriWktUtils.convert(itemGeometry),
                            EsriWktUtils.convert(itemGeometry?.spatialReference)
                        )
                    )?.let {
                        // Center of the feature.
                        itemGeometry = Point(
                            it.x,
                            it.y,
                            itemGeometry?.spatialReference
                        )
                    }

                    // An item whose center is (0.0, 5.0) is left out of the extent, but its
                    // graphic is still added, because the add sits outside this check.
                    itemGeometry?.let { ig: Geometry ->
                        // Skip empty geometries and those with a zero x or y, as every other
                        // extent calculation does
                        if (!ig.isEmpty && (ig.extent.center.x != 0.0) && (ig.extent.center.y != 0.0)) {
                            // Falls back to this item's own extent when combineExtents returns
                            // null.
                            queryItemsExtent = queryItemsExtent?.let { die: Envelope ->
                                GeometryEngine.combineExtents(die, ig) ?: ig.extent
                            } ?: run { ig.extent }
                        }

                        val updatedAttributes =
                            (item.attributes ?: mapOf()).toMutableMap().apply {
                                // The id goes through toString().toLong(), so a featureId whose
                                // text is not a whole number throws NumberFormatException here.
                                put("__id", item.featureId.toString().toLong())
                            }
                        val graphic = Graphic(ig, updatedAttributes)
                        platformMapUiState.savedQueryGraphicsOverlay.value.graphics?.add(graphic)
                    }
                }
            }
            // Null when no item passed the extent check, for example an empty saved-query list.
            return@withLock queryItemsExtent?.let { extent: Envelope ->
                info("Calculated queryItemsExtent: $extent")
                MapGeometry.create(
                    EsriWktUtils.convert(extent),
                    EsriWktUtils.convert(extent.spatialReference)
                )
            }
        }
    }

    /**
     * The cast throws ClassCastException if the repository's helper is not a DesktopMapHelper; the
     * renderer comes from the repository's associated-asset JSON.
     */
    private fun makeChildDomainItemGraphicsOverlay(): GraphicsOverlay {
        val graphicsOverlay = GraphicsOverlay()
        val rendererJson = mapRepository.associatedAssetRendererJson

        graphicsOverlay.renderer = (mapRepository.mapHelperInterface as DesktopMapHelper)
            .getRendererFromJson(
                rendererJson = rendererJson,
                idField = rendererJson
            )
        return graphicsOverlay
    }

    /**
     * Same construction as the child overlay, but the renderer comes from the saved-query renderer
     * JSON.
     */
    private fun makeSavedQueryGraphicsOverlay(): GraphicsOverlay {
        val graphicsOverlay = GraphicsOverlay()
        val rendererJson = mapRepository.savedQueryRendererJson
        graphicsOverlay.renderer = (mapRepository.mapHelperInterface as DesktopMapHelper)
            .getRendererFromJson(
                rendererJson = rendererJson,
                idField = rendererJson
            )

        return graphicsOverlay
    }

    /**
     * Builds one unique-value class that matches a single attribute value and draws it with the
     * image at resID.
     */
    fun createSymbol(
        value: String,
        resID: String,
        offsetY: Float = 0.0f
    ): UniqueValueRenderer.UniqueValue {
        val symbol: Symbol = createMarker(resID, offsetY)
        val uv = UniqueValueRenderer.UniqueValue()
        uv.values.add(value)
        uv.symbol = symbol
        return uv
    }

    /**
     * Create a symbol for use with the renderer.
     *
     * @param resourceId path of the image resource on the class path.
     * @return a point symbol.
     */
    private fun createMarker(resourceId: String, offsetY: Float = 0.0f): PictureMarkerSymbol {
        // use closes the stream once the JavaFX Image has read it.
        val inputStream = ClassLoader.getSystemResourceAsStream(File(resourceId).path)
        val symbolImage: Image = inputStream.use { Image(it) }
        return PictureMarkerSymbol(symbolImage).apply {
            // Every marker gets the same 72 by 90 size whatever the image's own size; offsetY
            // shifts it vertically.
            height = 90.0f
            width = 72.0f
            this.offsetY = offsetY
        }
    }


    override fun createEnvelopeForParentAndChildDomainItems(
        includeParent: Boolean,
        includeChildren: Boolean
    ): MapGeometry? {
        // env starts empty and only grows through merge. tmp is a reused scratch envelope, so when
        // a geometry yields no envelope, the previous one is merged again, which leaves env
        // unchanged.
        val env = com.esri.core.geometry.Envelope()
        var tmp = com.esri.core.geometry.Envelope()

        val mapSpatialReference = platformMapUiState.mapFlow.value?.spatialReference
        if (includeChildren) {
            // Each child graphic's runtime geometry is converted to the core geometry type before
            // its envelope is taken.
            platformMapUiState.childDomainItemGraphicsOverlay.value.graphics.forEach { g: Graphic ->
                EsriWktUtils.convert(g.geometry)?.queryEnvelope(tmp)
                env.merge(tmp)
            }
        }

        if (includeParent) {
            // The parent is found by domainItemId in the filtered list; if it is absent, nothing
            // is merged for it.
            val item: DomainItemData? =
                uiState.value.filteredDomainItemList.value?.firstOrNull { it.id == domainItemId }
                    ?.domainItem

            // The parent's stored JSON geometry is parsed and projected into the map's spatial
            // reference before its envelope is merged.
            item?.geometry?.let { gj: String ->
                // Project to the spatial reference of the map.
                mapRepository.mapHelperInterface.project(
                    MapGeometry.parseJsonGeometry(gj),
                    EsriWktUtils.convert(mapSpatialReference)
                )?.let { mg: MapGeometry ->
                    mg.geometry?.queryEnvelope(tmp)
                }

                env.merge(tmp)
            }
        }
        // With both flags false, this wraps the still-empty envelope.
        val mapGeometry: MapGeometry? =
            MapGeometry.create(env, EsriWktUtils.convert(mapSpatialReference))
        info("createEnvelopeForParentAndChildDomainItems: parent: $includeParent children: $includeChildren ${mapGeometry?.formatJsonGeometry()}")
        return mapGeometry
    }

    suspend fun changeBasemap(
        basemap: Basemap,
        postSetBaseMap: suspend () -> Unit
    ) {
        // postSetBaseMap runs only when a map exists; otherwise the call does nothing.
        if (hasMap()) {
            platformMapUiState.mapFlow.value?.apply {
                this.basemap = basemap
            }
            postSetBaseMap()
        }
    }

    private fun hasMap(): Boolean {
        return platformMapUiState.mapFlow.value != null
    }

    private fun onCompassInfo(info: CompassInfo) {
        // The update is launched in viewModelScope, so it completes after this method returns.
        viewModelScope.launch { updateCompassInfo(info, this@DesktopMapViewModel) }
    }

    /**
     * Searches the layers recursively. A FeatureLayer matches when its id equals
     * selectedQueryLayerId. A GroupLayer is searched only when its id equals layerKey, and other
     * layer types are ignored. Example: [Group "A" holding Feature "q"] with layerKey "A" and id
     * "q" gives true; with layerKey "B" it gives false.
     */
    private fun findMatchingLayer(
        layerKey: String,
        selectedQueryLayerId: String,
        layers: List<Layer>
    ): Boolean {
        for (layer: Layer in layers) {
            if (layer is FeatureLayer) {
                if (selectedQueryLayerId == layer.id) {
                    return true
                }
                continue
            }

            if (layer is GroupLayer) {
                if (layerKey == layer.id) {
                    if (findMatchingLayer(layerKey, selectedQueryLayerId, layer.layers)) {
                        return true
                    }
                }
                continue
            }
        }
        return false
    }

    /**
     * Utility function to be used when selecting a level id.
     *
     * @param levelId the level id to match.
     * @return a String for use with a where clause. We always want to include a blank levelId.
     */
    private fun whereClauseForLevelId(levelId: String): CharSequence {
        // Quotes are doubled so the id stays a single SQL string literal.
        val escapedLevelId = levelId.replace("'", "''")
        // For levelId L'1 this yields LEVEL_ID = 'L''1' OR LEVEL_ID = '' OR LEVEL_ID IS NULL, so
        // rows with no level also match.
        return "LEVEL_ID = '$escapedLevelId' OR LEVEL_ID = '' OR LEVEL_ID IS NULL"
    }
}

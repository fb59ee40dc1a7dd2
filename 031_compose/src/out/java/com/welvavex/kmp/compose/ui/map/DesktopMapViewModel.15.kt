/*
 * Keeps the desktop ArcGIS map, its renderers and its graphics overlays in one platform UI state,
 * and builds those overlays from renderer JSON held by the map repository. Saved-query features
 * are placed on their overlay as centre points, and the extent they cover is computed. Envelopes
 * are also computed over child graphics and the parent domain item. Saved-query placement runs
 * under a mutex, so one caller's clearing and adding of graphics cannot interleave with another's.
 * Results go back to shared code as MapGeometry, converted from Esri types through EsriWktUtils.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.runtime.mutableStateOf
import com.esri.arcgisruntime.geometry.Envelope
import com.esri.arcgisruntime.geometry.Geometry
import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.layers.FeatureLayer
import com.esri.arcgisruntime.layers.GroupLayer
import com.esri.arcgisruntime.layers.Layer
import com.esri.arcgisruntime.mapping.Basemap
import com.esri.arcgisruntime.mapping.view.Graphic
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol
import com.esri.arcgisruntime.symbology.Renderer
import com.esri.arcgisruntime.symbology.UniqueValueRenderer
import com.esri.arcgisruntime.symbology.UniqueValueRenderer.UniqueValue
import com.esri.core.geometry.Envelope as EsriEnvelope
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
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import moe.tlaster.precompose.viewmodel.viewModelScope
import org.koin.core.component.KoinComponent

class DesktopMapViewModel : MapViewModel(), KoinComponent {
    /**
     * Held only around the saved-query graphics update, so concurrent refreshes run one after
     * another.
     */
    private val mutex = Mutex()

    /**
     * Built during construction, so the overlay factories read renderer JSON from mapRepository
     * before any map exists. mapFlow starts as null, so hasMap is false until a map is stored. The
     * selected-parent overlay is held directly, while the other overlays are wrapped in flows.
     */
    private val platformMapUiState = DesktopMapUiState(
        mapFlow = MutableStateFlow(null),
        symbolsMap = HashMap<String, UniqueValue>(),
        savedQueryRenderer = UniqueValueRenderer(),
        savedQueryGraphicsOverlay = MutableStateFlow(makeSavedQueryGraphicsOverlay()),
        childDomainItemGraphicsOverlay = MutableStateFlow(makeChildDomainItemGraphicsOverlay()),
        selectedChildDomainItemGraphicsOverlay = MutableStateFlow(createSelectedGraphicsOverlay()),
        selectedParentDomainItemGraphicsOverlay = createSelectedGraphicsOverlay(),
        identifyResultGraphicsOverlay = MutableStateFlow(GraphicsOverlay()),
        mapType = mutableStateOf(""),
    )

    companion object {
    }


    /**
     * Returns null when no item adds to the extent. This includes the case where no map is set,
     * since every item is then skipped. For example, two items whose centres are (10, 20) and (30,
     * 40) produce an envelope from 10,20 to 30,40.
     */
    private suspend fun addSavedQueryItemsToGraphicOverlay(shouldClearExisting: Boolean): MapGeometry? {
        var queryItemsExtent: Envelope? = null
        return mutex.withLock {

            if (shouldClearExisting) clearSavedQueryGraphics()

            // The spatial reference is read once, before the loop. When it is null, the check
            // inside the loop skips every item, and no graphic is added.
            val spatialReference = platformMapUiState.mapFlow.value?.spatialReference
            for (featureItem in uiState.value.savedQueriesFeaturesFlow.value) {
                val mapGeometry = featureItem.mapGeometry
                var itemGeometry: Geometry? = null
                if (spatialReference == null) {
                    continue
                }
                // Only a DesktopMapGeometry carrying a native geometry is projected. Any other
                // item reaches the centre lookup with a null geometry and is dropped at the null
                // check unless that lookup returns a point.
                val nativeGeometry = (mapGeometry as? DesktopMapGeometry)?.nativeGeometry
                if (nativeGeometry != null) {
                    itemGeometry = GeometryEngine.project(nativeGeometry, spatialReference)
                    if (itemGeometry == null) {
                        errorLog("BaseMapActivity.addSavedQueryItemsToGraphicOverlay: Cannot project $mapGeometry to spatial reference $spatialReference")
                        continue
                    }
                }
                // Replaces the geometry with a Point at its centre, in the same spatial reference.
                // A projected polygon is therefore drawn as one point. When the helper returns
                // null, the projected geometry is kept.
                itemGeometry = mapRepository.mapHelperInterface.getCenterForGeometry(
                    MapGeometry.create(
                        EsriWktUtils.convert(itemGeometry),
                        EsriWktUtils.convert(itemGeometry?.spatialReference)
                    )
                )
                    ?.let { Point(it.x, it.y, itemGeometry?.spatialReference) } ?: itemGeometry

                if (itemGeometry == null) {
                    continue
                }

                // Centres with x or y exactly 0.0 are still drawn but do not widen the extent. A
                // centre at (0, 5), for example, adds a graphic and leaves queryItemsExtent
                // unchanged.
                if (!itemGeometry.isEmpty &&
                    itemGeometry.extent.center.x != 0.0 &&
                    itemGeometry.extent.center.y != 0.0
                ) {
                    // If combineExtents yields null, the running extent is replaced by this item's
                    // extent alone.
                    if (queryItemsExtent != null) {
                        queryItemsExtent =
                            GeometryEngine.combineExtents(queryItemsExtent, itemGeometry)
                                ?: itemGeometry.extent
                    } else {
                        queryItemsExtent = itemGeometry.extent
                    }
                }
                val attrs = (featureItem.attributes ?: emptyMap()).toMutableMap()
                // The id passes through a string to a Long. A non-numeric featureId throws, which
                // ends the loop, and withLock releases the mutex.
                attrs["__id"] = featureItem.featureId.toString().toLong() //used to identify the feature for identify

                val graphic = Graphic(itemGeometry, attrs)
                platformMapUiState.savedQueryGraphicsOverlay.value.graphics?.add(graphic)
            }
            // Converts the accumulated Esri envelope, with its spatial reference, into a
            // MapGeometry for shared code.
            return@withLock queryItemsExtent?.let {
                info("Calculated queryItemsExtent: $it")
                MapGeometry.create(
                    EsriWktUtils.convert(it),
                    EsriWktUtils.convert(it.spatialReference)
                )
            }
        }
    }

    /**
     * The same JSON string is passed as both renderer arguments. The cast fails unless the helper
     * is a DesktopMapHelper. A null renderer leaves the overlay with its default rendering.
     */
    private fun makeChildDomainItemGraphicsOverlay(): GraphicsOverlay {
        val overlay = GraphicsOverlay()
        val rendererString = mapRepository.associatedAssetRendererJson
        val renderer: Renderer? =
            (mapRepository.mapHelperInterface as DesktopMapHelper).getRendererFromJson(
                rendererString,
                rendererString
            )
        overlay.renderer = renderer
        return overlay
    }

    /**
     * Built like the child overlay, but from the saved-query renderer JSON.
     */
    private fun makeSavedQueryGraphicsOverlay(): GraphicsOverlay {
        val overlay = GraphicsOverlay()
        val rendererString = mapRepository.savedQueryRendererJson
        val renderer: Renderer? =
            (mapRepository.mapHelperInterface as DesktopMapHelper).getRendererFromJson(
                rendererString,
                rendererString
            )
        overlay.renderer = renderer
        return overlay

    }

    /**
     * Produces a renderer entry that draws features whose value matches the given value with the
     * picture marker loaded from resID.
     */
    fun createSymbol(value: String, resID: String, offsetY: Float = 0f): UniqueValue {
        val pictureMarkerSymbol = createMarker(resID, offsetY)
        val uniqueValue = UniqueValue()
        uniqueValue.values.add(value)
        uniqueValue.symbol = pictureMarkerSymbol
        return uniqueValue
    }

    /**
     * Loads the image through the system class loader and closes the stream after decoding. Every
     * marker gets a fixed 72 by 90 size, and offsetY shifts it vertically.
     */
    private fun createMarker(resourceId: String, offsetY: Float = 0f): PictureMarkerSymbol {
        val path = File(resourceId).path
        val image = ClassLoader.getSystemResourceAsStream(path).use { Image(it) }
        val pictureMarkerSymbol = PictureMarkerSymbol(image)
        pictureMarkerSymbol.height = 90f
        pictureMarkerSymbol.width = 72f
        pictureMarkerSymbol.offsetY = offsetY
        return pictureMarkerSymbol
    }



    /**
     * Starts from an empty envelope and merges each child graphic's envelope, then the parent's
     * envelope, into it. If both flags are false, the empty envelope is what gets returned. The
     * parent is the filtered list entry whose id equals domainItemId; its JSON geometry is parsed
     * and projected to the map's spatial reference before merging.
     */
    override fun createEnvelopeForParentAndChildDomainItems(
        includeParent: Boolean,
        includeChildren: Boolean
    ): MapGeometry? {
        val enveloper = EsriEnvelope()
        val tmpEnveloper = EsriEnvelope()
        val sr = platformMapUiState.mapFlow.value?.spatialReference
        if (includeChildren) {
            //calculate the envelope for all child graphics
            platformMapUiState.childDomainItemGraphicsOverlay.value.graphics.forEach { g ->
                val simpleGeometry = EsriWktUtils.convert(g.geometry)
                simpleGeometry?.queryEnvelope(tmpEnveloper)
                enveloper.merge(tmpEnveloper)
            }
        }
        if (includeParent) {
            //then add our parent geometry to the envelope
            val parentDomainItem =
                uiState.value.filteredDomainItemList.value?.firstOrNull { it.id == domainItemId }?.domainItem
            parentDomainItem?.geometry?.let { geomString ->
                val projectedParentGeom = mapRepository.mapHelperInterface.project(
                    MapGeometry.parseJsonGeometry(geomString),
                    EsriWktUtils.convert(sr)
                )
                projectedParentGeom?.geometry?.queryEnvelope(tmpEnveloper)
                enveloper.merge(tmpEnveloper)
            }
        }

        // sr is null when no map is set, so the spatial reference is converted from null in that
        // case.
        val envelopeGeometry = MapGeometry.create(enveloper, EsriWktUtils.convert(sr))
        info("createEnvelopeForParentAndChildDomainItems: parent: $includeParent children: $includeChildren ${envelopeGeometry?.formatJsonGeometry()}")
        return envelopeGeometry

    }
    /**
     * Change the map's base map. Calls the postSetBaseMap function when finished.
     */
    internal suspend fun changeBasemap(
        basemap: Basemap,
        postSetBaseMap: suspend () -> Unit,
    ) {
        // Without a map, the basemap is not applied and postSetBaseMap is not called.
        if (hasMap()) {
            platformMapUiState.mapFlow.value?.basemap = basemap
            postSetBaseMap()
        }
    }

    /**
     * Convenience method to check if we have a map set.
     */
    private fun hasMap(): Boolean {
        return platformMapUiState.mapFlow.value != null
    }

    /**
     * Handles a compass event by launching its update in the view model scope.
     */
    private fun CompassInfo.onCompassEvent(self: DesktopMapViewModel) {
        // The update runs in a launched coroutine, so this returns before the compass info is
        // updated.
        self.viewModelScope.launch {
            this@onCompassEvent.updateCompassInfo(self)
        }
    }


    /**
     * Searches depth-first. A feature layer matches on featureItemLayerId, while a group layer is
     * only searched when its own id equals featureItemKey. For example, a feature layer "L1"
     * inside group "K" is found for key "K" but not for key "X".
     */
    private fun findMatchingLayer(featureItemKey: String, featureItemLayerId: String, layerList: List<Layer>): Boolean {
        layerList.forEach { layer ->
            if (layer is FeatureLayer && featureItemLayerId == layer.id) {
                return true
            } else if (layer is GroupLayer && featureItemKey == layer.id) {
                if (findMatchingLayer(featureItemKey, featureItemLayerId, layer.layers)) {
                    return true
                }
            }
        }
        return false
    }


    // Single quotes are doubled so the level id stays a literal inside the clause
    private fun whereClauseForLevelId(levelId: String) =
        "LEVEL_ID = '${levelId.replace("'", "''")}' OR LEVEL_ID = '' OR LEVEL_ID IS NULL"

}

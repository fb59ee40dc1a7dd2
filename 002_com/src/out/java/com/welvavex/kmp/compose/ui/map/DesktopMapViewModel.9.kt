/*
 * Draws a selection of child domain items onto a dedicated ArcGIS graphics overlay for the desktop
 * map and returns the extent they cover. The view model keeps its platform state in
 * DesktopMapUiState flows: the map, its view, two graphics overlays and a combined extent. The
 * drawing routine reads the child items and the selection from the shared CommonMapUiState and
 * takes the spatial reference from the map flow. It projects each item's geometry into that
 * reference and adds graphics to the child overlay, all while holding a mutex so that concurrent
 * calls don't interleave their additions.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.mapping.ArcGISMap
import com.esri.arcgisruntime.mapping.view.Graphic
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.esri.arcgisruntime.symbology.SimpleLineSymbol
import com.esri.core.geometry.Envelope
import com.esri.core.geometry.Geometry
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.map.DesktopMapGeometry
import com.welvavex.data.repository.map.DesktopMapHelper
import com.welvavex.data.repository.map.EsriWktUtils
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.util.debug
import com.welvavex.kmp.util.errorLog
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.collections.emptyMap

/**
 * Both parameters are passed straight to MapViewModel; what their null defaults mean is left to
 * the superclass.
 */
class DesktopMapViewModel(
    connectionListViewModelParameter: ConnectionListViewModel? = null,
    mapRepositoryParameter: MapRepository? = null,
) : MapViewModel(
    connectionListViewModelParameter,
    mapRepositoryParameter
) {
    /**
     * Serialises addChildDomainItemsToGraphicOverlay so that two calls cannot add graphics to the
     * child overlay at the same time.
     */
    private val mutex = Mutex()

    /**
     * Both overlays are built here at construction, before the symbol fields below are
     * initialised; makeChildDomainItemGraphicsOverlay does not read those fields.
     */
    private val platformMapUiState =
        DesktopMapUiState(
            mapFlow = MutableStateFlow(null),
            mapView = MutableStateFlow(null),
            domainItemsGraphicsOverlay = MutableStateFlow(makeDomainItemGraphicsOverlay()),
            combinedExtent = MutableStateFlow(null),
            childDomainItemGraphicsOverlay = MutableStateFlow(makeChildDomainItemGraphicsOverlay())
        )


    // Draws the child domain items into the child overlay and returns their combined extent.
    private suspend fun addChildDomainItemsToGraphicOverlay(): MapGeometry? =
        mutex.withLock {
            // Flattens the grouped lists; when an id is selected, only items with that internalid
            // remain, so three items with one match give a one-item list. A null or empty map ends
            // the function with null, and withLock still releases the mutex on that return.
            val childDomainItems = (uiState.value as CommonMapUiState).childDomainItems.value
                ?.takeIf { it.isNotEmpty() }
                ?.let { domainItems ->
                    (uiState.value as CommonMapUiState).selectedChildDomainItemId?.let { selectedId ->
                        domainItems.values.flatten().filter { it.domainItem.internalid == selectedId }
                    } ?: domainItems.values.flatten()
                } ?: return null

            debug("addChildWorkOrderGraphics: ${childDomainItems.size}")
            // Without an ArcGISMap there is no target spatial reference, so nothing is drawn and
            // null is returned.
            val spatialReference = (platformMapUiState.mapFlow.value as? ArcGISMap)?.spatialReference ?: return null
            val groupStatus = domainItemRepository.domainItemStatusGroups
            // env accumulates the union of every merged extent; tmp is reused as the scratch
            // envelope that queryEnvelope fills for each geometry.
            val env = Envelope()
            val tmp = Envelope()
            debug("  Iterating over child work orders: ${childDomainItems.size}")
            childDomainItems.forEach { childWorkOrder ->

                val attributes = childWorkOrder.domainItem
                    .takeIf { it.relateditemtype == "GeoServices" }?.let {
                        // Feature attributes are looked up only for GeoServices items; for other
                        // items attributes and featureAttributes stay null, and the second drawing
                        // block is skipped.
                        domainItemRepository.getFeatureAttributesOfChildDomainItem(it)
                    }
                val featureAttributes = attributes?.mapKeys { it.key.columnName }

                // we have a Geoservices associated domain item, lets try to get its location from its feature attributes
                var featureAttributesPositionMapGeometry: MapGeometry? = null
                // Takes the first attribute whose field type is position metadata; a value that is
                // not PositionMetaData leaves the position geometry null.
                attributes?.let { classNameToValueMap ->
                    classNameToValueMap.entries.firstOrNull{
                        it.key.fieldType == FieldType.FieldTypePositionMetaData
                    }?.value?.let{ positionMetaData ->
                        featureAttributesPositionMapGeometry = (positionMetaData as? PositionMetaData)?.toMapGeometry()
                    }
                }

                // GeoServices items ask the repository for the asset geometry and pass along the
                // position from the feature attributes; other items parse their own JSON geometry,
                // if they have one.
                val associatedAssetGeometry : MapGeometry? = if(childWorkOrder.domainItem.relateditemtype == "GeoServices"){
                    domainItemRepository.getAssetGeometry(
                        childWorkOrder.domainItem,
                        featureAttributesPositionMapGeometry,
                    )
                }
                else{
                    childWorkOrder.domainItem.geometry?.let { MapGeometry.parseJsonGeometry(it) }
                }

                associatedAssetGeometry?.let {
                    // Projecting first keeps the envelope and the graphic in the map's
                    // coordinates.
                    val projectedGeometry = mapRepository.mapHelperInterface.project(
                        associatedAssetGeometry,
                        EsriWktUtils.convert(spatialReference),
                    ) as DesktopMapGeometry?
                    if (projectedGeometry == null) {
                        errorLog("Cannot project $associatedAssetGeometry to spatial reference $spatialReference")
                        // Skipping with return@forEach also skips this item's feature-attribute
                        // graphic and leaves env unchanged.
                        return@forEach
                    }
                    projectedGeometry.geometry.queryEnvelope(tmp)
                    env.merge(tmp)
                    val attrs: HashMap<String, Any?> = hashMapOf()
                    val domainItemStatusGroup = domainItemRepository.getRelatedDomainItemStatus(
                        childWorkOrder.domainItem,
                        groupStatus,
                    )

                    // The status group name and the internal id travel with the graphic as its
                    // attributes.
                    attrs.put("domainItemStatusGroup", domainItemStatusGroup.name)

                    if (!attrs.containsKey("__id")) {
                        attrs["__id"] = childWorkOrder.domainItem.internalid
                    }
                    val graphic = Graphic(projectedGeometry.nativeGeometry, attrs)
                    // The selection flag is true only when an id is selected and it equals this
                    // item's internalid.
                    select(
                        graphic,
                        (uiState.value as CommonMapUiState).selectedChildDomainItemId != null &&
                                (uiState.value as CommonMapUiState).selectedChildDomainItemId == childWorkOrder.domainItem.internalid,
                    )

                    (platformMapUiState.childDomainItemGraphicsOverlay.value as GraphicsOverlay).graphics.add(graphic)
                }
                featureAttributes?.let{
                    // The geometry type is read before projection and chooses the symbol below.
                    val assetGeometry = (featureAttributesPositionMapGeometry?.geometry?.type)
                    val projectedAssetGeometry = mapRepository.mapHelperInterface.project(
                        featureAttributesPositionMapGeometry,
                        EsriWktUtils.convert(spatialReference),
                    ) as DesktopMapGeometry?

                    projectedAssetGeometry?.geometry?.queryEnvelope(tmp)

                    // tmp keeps the previous extent when the position could not be projected
                    env.merge(tmp)

                    var z = 0
                    // Polygons and envelopes get z 0 and polylines get z 5, so lines sit above
                    // areas. Any other type, or a missing position geometry, draws nothing here,
                    // even though its envelope may already have been merged.
                    val materialsGraphic = when (assetGeometry) {
                        Geometry.Type.POLYGON,
                        Geometry.Type.ENVELOPE,
                        -> {
                            z = 0
                            Graphic(
                                projectedAssetGeometry?.nativeGeometry,
                                emptyMap<String, Object>(),
                                CHILD_WORK_ORDER_POLYGON_SYMBOL,
                            )
                        }

                        Geometry.Type.POLYLINE,
                        Geometry.Type.MULTIPOLYLINE,
                        -> {
                            z = 5
                            Graphic(
                                projectedAssetGeometry?.nativeGeometry,
                                emptyMap<String, Object>(),
                                CHILD_WORK_ORDER_LINE_SYMBOL,
                            )
                        }

                        else -> null
                    }
                    materialsGraphic?.let {
                        it.zIndex = z
                        (
                                platformMapUiState.childDomainItemGraphicsOverlay.value
                                        as GraphicsOverlay
                                ).graphics.add(it)
                    }
                }
            }

            // A non-empty list yields env as a MapGeometry in the map's reference, even if nothing
            // projected and env stayed empty; a list that filtering left empty yields null.
            if (childDomainItems.isNotEmpty()) {
                MapGeometry.create(env, EsriWktUtils.convert(spatialReference))
            } else {
                null
            }
        }

    /**
     * A solid line of width 2 whose colour is given as an ARGB int; used for polyline and
     * multipolyline positions.
     */
    private val CHILD_WORK_ORDER_LINE_SYMBOL =
        SimpleLineSymbol(
            SimpleLineSymbol.Style.SOLID,
            0xFF43AD17.toInt(),
            2f,
        )

    /**
     * Used for polygon and envelope positions; it is a line symbol with the same style, colour and
     * width as the line symbol above.
     */
    private val CHILD_WORK_ORDER_POLYGON_SYMBOL =
        SimpleLineSymbol(
            SimpleLineSymbol.Style.SOLID,
            0xFF43AD17.toInt(),
            2f,
        )

    private fun makeChildDomainItemGraphicsOverlay(): GraphicsOverlay =
        GraphicsOverlay().apply {
            // The repository's associated-asset renderer JSON is passed as both arguments of
            // getRendererFromJson, after the helper is cast to DesktopMapHelper.
            val rendererJson = mapRepository.associatedAssetRendererJson
            renderer =
                (
                        mapRepository.mapHelperInterface
                                as DesktopMapHelper
                        ).getRendererFromJson(
                    rendererJson,
                    rendererJson,
                )
        }

    companion object

}

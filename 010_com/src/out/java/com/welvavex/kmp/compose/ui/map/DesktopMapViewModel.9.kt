/*
 * Draws the child domain items held in the UI state onto the desktop child graphics overlay and
 * returns their combined extent. Items are narrowed to the selected child id when one is set. Each
 * item's geometry comes from its feature attributes or its stored JSON. It is projected to the
 * map's spatial reference and added as a point graphic that carries its status group and id.
 * GeoServices assets with line or polygon geometry also get an outline graphic, and every
 * projected envelope is merged into the returned extent.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.SpatialReference
import com.esri.arcgisruntime.mapping.ArcGISMap
import com.esri.arcgisruntime.mapping.view.Graphic
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.esri.arcgisruntime.symbology.SimpleLineSymbol
import com.esri.arcgisruntime.symbology.Symbol
import com.esri.core.geometry.Envelope
import com.esri.core.geometry.Geometry
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.map.DesktopMapGeometry
import com.welvavex.data.repository.map.EsriWktUtils
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.util.debug
import com.welvavex.kmp.util.errorLog
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DesktopMapViewModel : MapViewModel() {
    /**
     * Held for the whole of addChildDomainItemsToGraphicOverlay, so concurrent calls add their
     * graphics one call after another rather than interleaved.
     */
    private val mutex = Mutex()

    override val platformMapUiState = DesktopMapUiState()

    /**************************** DOMAIN ITEMS - Notebook element child data ***********************************/

    private val CHILD_WORK_ORDER_LINE_SYMBOL = SimpleLineSymbol(
        SimpleLineSymbol.Style.DASH_DOT_DOT,
        0xFFFF0000.toInt(),
        5f
    )

    /**
     * Outline for Polygon and Envelope asset geometries; it is drawn at zIndex 0, beneath line
     * assets at zIndex 5.
     */
    private val CHILD_WORK_ORDER_POLYGON_SYMBOL = SimpleLineSymbol(
        SimpleLineSymbol.Style.SOLID,
        0xFFFFFFFF.toInt(),
        1.5f
    )

    companion object

    // Adds the child domain items to the child graphics overlay and returns the envelope of the added geometries.
    private suspend fun addChildDomainItemsToGraphicOverlay(): MapGeometry? = mutex.withLock {

        // A null or empty group map returns null at once. With a selected id, only items whose
        // internalid matches remain; three groups of two items with one match leave a one-item
        // list. An empty result still runs on and ends with null.
        val domainItemDisplayItems = uiState.value.childDomainItems.value?.let { domainItemGroups ->
            if (domainItemGroups.isEmpty()) return null
            if ((uiState.value as CommonMapUiState).selectedChildDomainItemId != null) domainItemGroups?.values?.flatten()?.filter { it.domainItem.internalid ==  (uiState.value as CommonMapUiState).selectedChildDomainItemId}
                else domainItemGroups.values.flatten()
        } ?: return null

        debug("addChildWorkOrderGraphics: ${domainItemDisplayItems.size}")

        // Without a loaded map or spatial reference nothing is drawn and null is returned.
        val spatialReference: SpatialReference = (platformMapUiState.mapFlow.value as ArcGISMap?)?.spatialReference ?: return null
        val groupStatus = domainItemRepository.domainItemStatusGroups

        // Begin calculating the extent of all of the work orders
        val returnEnv = Envelope()
        // Reused as scratch: each geometry's envelope is queried into it and then merged into
        // returnEnv.
        val tempEnv = Envelope()

        debug("  Iterating over child work orders: " + domainItemDisplayItems.size)
        domainItemDisplayItems.forEach { ft ->

            var assetMapGeometry: MapGeometry? = null
            var assetAttributes: Map<String, Any?>? = null

            // assetAttributes becomes non-null whenever feature attributes exist, even if no
            // PositionMetaData field yields a geometry; the outline step below depends on that.
            if (ft.domainItem.relateditemtype == "GeoServices") {
                domainItemRepository.getFeatureAttributesOfChildDomainItem(ft.domainItem)?.let { featureAttr ->
                    assetAttributes = featureAttr.mapKeys { it.key.columnName }
                    featureAttr.keys.firstOrNull{ it.fieldType == FieldType.FieldTypePositionMetaData }
                        ?.let {featureAttr[it] as? PositionMetaData }
                        ?.toMapGeometry()?.let {
                            assetMapGeometry =  it
                        }
                }
            }

            // GeoServices items get their geometry from the repository, which is given the
            // position-metadata geometry; other items parse their stored JSON geometry. A null
            // result skips the point graphic.
            val localAssetGeometry =
                if (ft.domainItem.relateditemtype == "GeoServices") domainItemRepository.getAssetGeometry(ft.domainItem, assetMapGeometry) else
                    ft.domainItem.geometry?.let { MapGeometry.parseJsonGeometry(it)}

            localAssetGeometry?.let { adjustedAssetGeometry ->
                (mapRepository.getMapHelperInterface().project(adjustedAssetGeometry,  EsriWktUtils.convert (spatialReference)) as DesktopMapGeometry?).let { projectedGeometry ->

                    if (projectedGeometry == null) {
                        errorLog("Cannot project $adjustedAssetGeometry to spatial reference $spatialReference")
                        // Skips the rest of this item, including its asset outline.
                        return@forEach
                    }

                    // Growing the Envelope to accommodate the new geometry
                    projectedGeometry.geometry.queryEnvelope(tempEnv)
                    returnEnv.merge(tempEnv)

                    val attributes = HashMap<String, Any>()
                    val status = domainItemRepository.getRelatedDomainItemStatus(ft.domainItem,
                        groupStatus
                    )
                    attributes["domainItemStatusGroup"] = status.name
                    // The item's internalid is stored under __id on the graphic.
                    attributes["__id"] = ft.domainItem.internalid.takeIf { !attributes.containsKey("__id") } ?: attributes["__id"]!!

                    // Non-point geometries are reduced to their center point in the same spatial
                    // reference id; a null center leaves the graphic without geometry.
                    val geom =
                        if (projectedGeometry.geometry.type != Geometry.Type.Point)  mapRepository.getMapHelperInterface()
                            .getCenterForGeometry(projectedGeometry)
                            ?.let { Point(it.x, it.y, SpatialReference.create(projectedGeometry.spatialReference.id)) } else projectedGeometry.nativeGeometry

                    val childWorkOrderGraphic = Graphic(geom, attributes)

                    // Highlighted only when a selected id is set and equals this item's
                    // internalid.
                    select(graphic = childWorkOrderGraphic, isSelected = (uiState.value as CommonMapUiState).selectedChildDomainItemId != null && (uiState.value as CommonMapUiState).selectedChildDomainItemId == ft.domainItem.internalid)

                    (platformMapUiState.childDomainItemGraphicsOverlay.value as GraphicsOverlay).graphics.add(childWorkOrderGraphic)
                }
            }

            // The asset geometry is projected separately and added to the extent. If projection
            // fails, tempEnv still holds the previous envelope, which was already merged.
            assetAttributes?.let {
                val geometryType = assetMapGeometry?.geometry?.type
                var graphicSymbol: Symbol? = null
                var graphicZIndex = -1

                val projectedAssetGeometry = mapRepository.getMapHelperInterface().project(assetMapGeometry,  EsriWktUtils.convert(spatialReference))
                        as DesktopMapGeometry?
                projectedAssetGeometry?.geometry?.queryEnvelope(tempEnv)
                returnEnv.merge(tempEnv)

                // Symbology based on geometry type of the associated asset
                when (geometryType ) {
                    // Polygon assets take the thin solid outline. Geometry types not listed here,
                    // such as points, get no outline graphic.
                    Geometry.Type.Polygon, Geometry.Type.Envelope -> {
                        graphicSymbol = CHILD_WORK_ORDER_POLYGON_SYMBOL
                        graphicZIndex = 0
                    }
                    // Line assets use the dashed red symbol at zIndex 5, so they draw above
                    // polygon outlines.
                    Geometry.Type.Line, Geometry.Type.Polyline -> {
                        graphicSymbol = CHILD_WORK_ORDER_LINE_SYMBOL
                        graphicZIndex = 5
                    }
                }

                if (graphicSymbol != null) {
                    Graphic(
                        projectedAssetGeometry?.nativeGeometry,
                        mapOf(),
                        graphicSymbol
                    ).apply {
                        zIndex = graphicZIndex
                        (platformMapUiState.childDomainItemGraphicsOverlay.value as GraphicsOverlay).graphics.add(this)
                    }
                }
            }
        }

        // Any listed item yields the merged extent, even when every projection failed and the
        // envelope stayed empty; an empty list yields null.
        if (domainItemDisplayItems.isNotEmpty())
            MapGeometry.create(returnEnv,  EsriWktUtils.convert(spatialReference) ) else  null
    }
}

/*
 * Draws the child domain items of the current map onto a desktop graphics overlay and returns the
 * combined extent of what it drew. For each item, a geometry is taken either from the repository,
 * for "GeoServices" items using position metadata found among their feature attributes, or by
 * parsing the item's stored JSON geometry. That geometry is then projected into the map's spatial
 * reference. Each projected geometry adds a marker graphic, and items with feature attributes also
 * get an outline graphic of the asset geometry. A mutex serializes whole passes, and the map must
 * already be present in the shared UI state, or nothing is drawn.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.SpatialReference
import com.esri.arcgisruntime.mapping.view.Graphic
import com.esri.arcgisruntime.symbology.SimpleLineSymbol
import com.esri.core.geometry.Envelope
import com.esri.core.geometry.Geometry
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.map.DesktopMapGeometry
import com.welvavex.data.repository.map.EsriWktUtils
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.util.debug
import com.welvavex.kmp.util.errorLog
import java.awt.Color
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DesktopMapViewModel(): MapViewModel() {

    /**
     * The cast requires the inherited UI state to be a DesktopMapUiState; otherwise construction
     * throws ClassCastException.
     */
    private val platformMapUiState: DesktopMapUiState = mapUiState as DesktopMapUiState

    companion object {
    }

    /**
     * Used for polyline and multipoint asset outlines, drawn at zIndex 5.
     */
    private val CHILD_WORK_ORDER_LINE_SYMBOL = SimpleLineSymbol(
        SimpleLineSymbol.Style.SOLID,
        0xFF00a851.toInt(),
        15f
    )

    /**
     * Although this is a line symbol, it outlines polygon and envelope assets, drawn at zIndex 0
     * beneath line outlines.
     */
    private val CHILD_WORK_ORDER_POLYGON_SYMBOL = SimpleLineSymbol(
        SimpleLineSymbol.Style.SOLID,
        Color.green.rgb,
        15f
    )

    /**
     * Kotlin's Mutex is not reentrant, so nothing inside the locked block may call this method
     * again.
     */
    private val mutex = Mutex()


    @Suppress("UNCHECKED_CAST")
    private suspend fun addChildDomainItemsToGraphicOverlay(): MapGeometry? = mutex.withLock {
        val allChildDomainItems =
            uiState.value.childDomainItems.value ?: return@withLock null
        if(allChildDomainItems.isEmpty()) {
            return@withLock null
        }

        // Grouped lists are flattened into one list, and a selected id narrows it to that item;
        // for example, three items in two groups with one selected leaves one item.
        val childDomainItems = if (uiState.value.selectedChildDomainItemId != null) {
            allChildDomainItems.values.flatten().filter { it.domainItem.internalid == uiState.value.selectedChildDomainItemId }
        }else {
            allChildDomainItems.values.flatten()
        }

        debug("addChildWorkOrderGraphics: ${childDomainItems.size}")
        val spatialReference =
            platformMapUiState.mapFlow.value?.spatialReference ?: run {
                return@withLock null
            }

        val domainItemStatusGroupData = getDomainItemRepository().domainItemStatusGroups
        // overallExtent accumulates across items, while geometryExtent is scratch space
        // overwritten by each queryEnvelope call.
        val overallExtent = Envelope()
        val geometryExtent = Envelope()

        debug("  Iterating over child work orders: ${childDomainItems.size}")

        childDomainItems.forEach { childDomainItem ->
            var positionMetadata: PositionMetaData? = null
            // Only "GeoServices" items fetch feature attributes; the first key whose field type is
            // position metadata supplies the value, and as? yields null if it is another type.
            val rawComponentData = if (childDomainItem.domainItem.relateditemtype == "GeoServices") {
                getDomainItemRepository().getFeatureAttributesOfChildDomainItem(
                    childDomainItem.domainItem
                )?.also { fieldAttributes ->
                    val attributeData =
                        fieldAttributes.keys.find { it.fieldType == FieldType.FieldTypePositionMetaData }
                    if (attributeData != null) {
                        val positionMetaData = fieldAttributes[attributeData]
                        positionMetadata = if (positionMetaData != null) {
                            positionMetaData as? PositionMetaData
                        }else {
                            null
                        }
                    }
                }
            }else {
                null
            }
            // Keys become column names; if two fields share a column name, mapKeys keeps the last
            // one.
            val featureAttributes = rawComponentData?.mapKeys { it.key.columnName }
            val assetMapGeometry = positionMetadata?.toMapGeometry()

            // GeoServices items get their geometry from the repository, which is handed the
            // metadata geometry; other items parse their stored JSON.
            val domainItemMapGeometry = if (childDomainItem.domainItem.relateditemtype == "GeoServices") {
                getDomainItemRepository().getAssetGeometry(childDomainItem.domainItem, assetMapGeometry)
            } else {
                childDomainItem.domainItem.geometry?.let { MapGeometry.parseJsonGeometry(it) }
            }

            domainItemMapGeometry?.also { mapGeometry ->
                val geometry = getMapRepository().mapHelperInterface.project(
                    mapGeometry,
                    EsriWktUtils.convert(spatialReference)
                ) as DesktopMapGeometry?

                if (geometry == null
                ) {
                    errorLog("Cannot project ${domainItemMapGeometry} to spatial reference ${spatialReference}")
                    // This skips the rest of the current item only, including its outline step
                    // below.
                    return@forEach
                }

                // The per-geometry envelope is written into scratch space and then merged into the
                // running total.
                geometry.geometry.queryEnvelope(geometryExtent)
                overallExtent.merge(geometryExtent)

                val attributes = HashMap<String, Any>()
                attributes["domainItemStatusGroup"] =
                    getDomainItemRepository().getRelatedDomainItemStatus(
                        domainItem = childDomainItem.domainItem,
                        domainItemStatusGroupData
                    ).name

                if (!attributes.containsKey("__id")) {
                    attributes["__id"] = childDomainItem.domainItem.internalid
                }

                // Non-point geometries are shown by their center point
                val graphic = if (geometry.geometry.type != Geometry.Type.Point) {
                    Graphic(
                        getMapRepository().mapHelperInterface.getCenterForGeometry(geometry as MapGeometry)
                            ?.let {
                                // The center is rebuilt as a Point using the projected geometry's
                                // wkid; if no center is found, the graphic has no geometry.
                                Point(it.x, it.y, SpatialReference.create(geometry.spatialReference.id))
                            },
                        attributes
                    )
                } else {
                    Graphic(
                        geometry.nativeGeometry,
                        attributes
                    )
                }

                // select receives true only for the item whose internalid matches the selected id.
                select(
                    graphic,
                    uiState.value.selectedChildDomainItemId == childDomainItem.domainItem.internalid
                )

                platformMapUiState.childDomainItemGraphicsOverlay.value.graphics.add(
                    graphic
                )
            }


            // Outline of the asset geometry taken from the position metadata
            if (featureAttributes != null) {
                // The type is read from the unprojected metadata geometry; without metadata it is
                // null, the else branch applies, and no outline is added.
                val geometryType = assetMapGeometry?.geometry?.type
                val projectedAssetGeometry = getMapRepository().mapHelperInterface.project(
                    assetMapGeometry,
                    EsriWktUtils.convert(spatialReference)
                ) as DesktopMapGeometry?

                projectedAssetGeometry?.geometry?.queryEnvelope(geometryExtent)
                overallExtent.merge(geometryExtent)

                val graphic = when (geometryType) {
                    Geometry.Type.Polyline,
                    Geometry.Type.Multipoint -> {
                        Graphic(projectedAssetGeometry?.nativeGeometry, mapOf(), CHILD_WORK_ORDER_LINE_SYMBOL).also { it.zIndex = 5 }
                    }

                    Geometry.Type.Polygon,
                    Geometry.Type.Envelope -> {
                        Graphic(projectedAssetGeometry?.nativeGeometry, mapOf(), CHILD_WORK_ORDER_POLYGON_SYMBOL).also { it.zIndex = 0 }
                    }

                    else -> {
                        null
                    }
                }

                if(graphic != null) {
                    platformMapUiState.childDomainItemGraphicsOverlay.value.graphics.add(
                        graphic
                    )
                }
            }
        }


        if(childDomainItems.isNotEmpty()) {
            // An extent is returned whenever any item passed the filter, however many were
            // actually drawn.
            return@withLock MapGeometry.create(overallExtent, EsriWktUtils.convert(spatialReference))
        }
        return@withLock null
    }


}

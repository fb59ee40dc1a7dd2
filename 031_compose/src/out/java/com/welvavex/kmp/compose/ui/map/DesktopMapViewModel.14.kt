/*
 * Builds map graphics for child domain items on the desktop map and returns the envelope that
 * covers them. The one method reads the items and the current selection from the shared UI state.
 * It gets each item's geometry either from the repository, for "GeoServices" items, or by parsing
 * the item's stored JSON. It projects that geometry to the map's spatial reference and adds a
 * marker graphic to the child overlay. For GeoServices items whose asset shape is a polygon or
 * line, it also adds an outline graphic.
 */
package com.welvavex.kmp.compose.ui.map

import com.esri.arcgisruntime.geometry.Geometry
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.SpatialReference
import com.esri.arcgisruntime.mapping.view.Graphic
import com.esri.arcgisruntime.symbology.SimpleLineSymbol
import com.esri.core.geometry.Envelope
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
import org.koin.core.component.KoinComponent

class DesktopMapViewModel : MapViewModel(), KoinComponent {

    companion object

    /**
     * The cast requires the base class's state to be a DesktopMapUiState; it is read once at
     * construction, so later replacement of uiState.value is not seen here.
     */
    private val platformMapUiState = uiState.value as DesktopMapUiState

    /**
     * The polygon outline symbol is drawn wider than the line symbol below.
     */
    private val CHILD_WORK_ORDER_POLYGON_SYMBOL = SimpleLineSymbol(
        SimpleLineSymbol.Style.SOLID,
        0x33D82FF7, 4f
    )
    private val CHILD_WORK_ORDER_LINE_SYMBOL = SimpleLineSymbol(
        SimpleLineSymbol.Style.SOLID, 0x66D82FF7, 2f
    )

    /**
     * Serializes runs of the method so that additions to the overlay from overlapping calls do not
     * interleave.
     */
    private val mutex = Mutex()

    /**
     * Adds the child domain items to the child domain item graphics overlay and returns
     * the envelope of their geometries, or null if there is nothing to add.
     */
    private suspend fun addChildDomainItemsToGraphicOverlay(): MapGeometry? = mutex.withLock {
        // A null or empty item map returns null before any graphic is added.
        val dispalyItems = (uiState.value as CommonMapUiState).childDomainItems.value ?: return@withLock null
        if (dispalyItems.isEmpty()) return@withLock null
        // A null or empty selection shows every item; otherwise only the selected IDs are shown,
        // e.g. selection {7} over items 5 and 7 keeps only 7.
        val childWorkOrdersToDisplay =
            (uiState.value as CommonMapUiState).selectedChildDomainItemIds?.let { selectedDomainItemIds ->
                if (selectedDomainItemIds.isEmpty()) {
                    dispalyItems.values.flatten()
                } else {
                    dispalyItems.values.flatten().filter { selectedDomainItemIds.contains(it.domainItem.internalid) }
                }
            } ?: dispalyItems.values.flatten()

        debug("addChildWorkOrderGraphics: ${childWorkOrdersToDisplay.size}")
        //iterate over all the child work orders and add them to map.
        val sr = platformMapUiState.mapFlow.value?.spatialReference ?: return@withLock null
        // Load the domain statuses
        val domainItemStatuses = domainItemRepository.getDomainItemStatusGroups()
        // singleEnvelope is a reused buffer that queryEnvelope overwrites for each geometry, and
        // cumulativeEnvelope grows by merging each one into it.
        val cumulativeEnvelope = Envelope()
        val singleEnvelope = Envelope()
        //iterating over child work orders

        debug("  Iterating over child work orders: ${childWorkOrdersToDisplay.size}")
        for (item in childWorkOrdersToDisplay) {
            // These stay null for non-GeoServices items, which skips the outline block further
            // down.
            var attributes : Map<String, Any?>? = null
            var assetMapGeometry : MapGeometry? = null
            if(item.domainItem.relateditemtype == "GeoServices") {
                val rawAttributes = domainItemRepository.getFeatureAttributesOfChildDomainItem(item.domainItem)
                // Re-keys the feature attributes by column name, leaving the values unchanged.
                attributes = rawAttributes?.mapKeys { it.key.columnName }

                // Takes the value of the first attribute whose field type is position metadata;
                // the result is null when there is no such field or its value is not
                // PositionMetaData.
                assetMapGeometry = (rawAttributes?.let { attributeMap ->
                    attributeMap[attributeMap.keys.find { it.fieldType == FieldType.FieldTypePositionMetaData }]
                } as? PositionMetaData)?.toMapGeometry()
            }
            // GeoServices items ask the repository for the asset geometry, passing the metadata
            // shape; other items parse their own JSON geometry, if any.
            val geometry = if(item.domainItem.relateditemtype == "GeoServices") {
                domainItemRepository.getAssetGeometry(item.domainItem, assetMapGeometry)
            } else {
                item.domainItem.geometry?.let { MapGeometry.parseJsonGeometry(it) }
            }
            // Add geometry
            if (geometry != null) {

                // project geometry to the spatial reference of map view only
                val convertedGeometry =
                    mapRepository.getMapHelperInterface().project(
                        geometry,
                        EsriWktUtils.convert(sr)
                    ) as DesktopMapGeometry? ?: run {
                        errorLog("Cannot project $geometry to spatial reference $sr")
                        // Skips the rest of this item, including its outline graphic.
                        continue
                    }
                convertedGeometry.geometry.queryEnvelope(singleEnvelope)
                cumulativeEnvelope.merge(singleEnvelope)

                //check if geometry type is point and do not use center of the geometry.

                val attributes = HashMap<String, Any>()

                val relatedDomainItemStatus = domainItemRepository.getRelatedDomainItemStatus(
                    item.domainItem,
                    domainItemStatuses
                )
                // Stores the resolved status name on the graphic under this key.
                attributes["domainItemStatusGroup"] = relatedDomainItemStatus.name

                // Every graphic carries the internal ID of its domain item
                if(!attributes.containsKey("__id")) {
                    attributes["__id"] = item.domainItem.internalid
                }

                // Shapes that are not points are shown as a point at their center; if no center is
                // found, the graphic gets a null geometry.
                val geometryForGraphic: Geometry? = if (convertedGeometry.geometry.type != com.esri.core.geometry.Geometry.Type.Point) {
                    mapRepository.getMapHelperInterface().getCenterForGeometry(convertedGeometry)?.let {
                        Point(it.x, it.y, SpatialReference.create(convertedGeometry.spatialReference.id))
                    }
                } else {
                    convertedGeometry.nativeGeometry
                }


                val pointGraphic = Graphic(
                    geometryForGraphic,
                    attributes
                )
                // A null selection leaves the graphic unselected, and so does an empty one, so
                // that case shows all items but selects none.
                val isSelected = (uiState.value as CommonMapUiState).selectedChildDomainItemIds?.contains(item.domainItem.internalid) ?: false
                pointGraphic.select(isSelected)

                platformMapUiState.childDomainItemGraphicsOverlay.value.graphics.add(pointGraphic)

            }
            // Adds a second, symbolized graphic for the asset shape of GeoServices items.
            if(attributes != null) {
                val geometryType =  assetMapGeometry?.geometry?.type

                val convertedGeometry = mapRepository.getMapHelperInterface().project(
                            assetMapGeometry,
                            EsriWktUtils.convert(sr)
                        ) as DesktopMapGeometry?
                convertedGeometry?.geometry?.queryEnvelope(singleEnvelope)
                cumulativeEnvelope.merge(singleEnvelope)

                // Pairs the symbol with a z-index: polygons and envelopes get 0 and polylines and
                // lines get 5, so lines draw above fills; other types get no outline.
                val geometrySymbol = when (geometryType) {
                    com.esri.core.geometry.Geometry.Type.Polygon, com.esri.core.geometry.Geometry.Type.Envelope -> {
                        Pair(CHILD_WORK_ORDER_POLYGON_SYMBOL, 0)
                    }

                    com.esri.core.geometry.Geometry.Type.Polyline, com.esri.core.geometry.Geometry.Type.Line -> {
                        Pair(CHILD_WORK_ORDER_LINE_SYMBOL, 5)
                    }

                    else -> {
                        Pair(null, -1)
                    }
                }

                if (geometrySymbol.first != null) {
                    val graphic =
                        Graphic(
                            convertedGeometry?.nativeGeometry,
                            emptyMap(),
                            geometrySymbol.first
                        )
                    graphic.zIndex = geometrySymbol.second
                    platformMapUiState.childDomainItemGraphicsOverlay.value.graphics.add(graphic)
                }
            }
        }
        // A non-empty item list yields the merged envelope in the map's spatial reference.
        if (childWorkOrdersToDisplay.isNotEmpty()) {
            MapGeometry.create(cumulativeEnvelope, EsriWktUtils.convert(sr))
        } else {
            null
        }
    }



}

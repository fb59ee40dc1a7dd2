/*
 * Holds the map screen's state in a shared CommonMapUiState flow and a snackbar flow, and offers
 * feature lookup, local feature identification and screen setup entry points.
 * identifyLocalFeatures reads the filtered domain items from the UI state, keeps those that pass
 * the active layer filter and interact with a search area, and groups them into FeatureItems keyed
 * by classification alias. identifyGISFeatures and anyInteraction are open defaults, returning an
 * empty map and always true, so a subclass can supply real spatial behaviour. initWithData and
 * initCompassNavigation each switch the map mode and write state before sending the event or
 * opening the sheet that follows.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.esri.core.geometry.Geometry
import com.welvavex.data.FeatureItem
import com.welvavex.data.FeatureType
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.domainitem.DomainItemListItem
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ui.common.expandablelist.NavFeatureItem
import com.welvavex.kmp.util.info
import com.welvavex.location.UnityLocationManagerInterface
import com.welvavex.presenter.map.MapLayerSelectionModel
import com.welvavex.presenter.map.MapRepository
import com.welvavex.shared.resources.SharedRes
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import moe.tlaster.precompose.viewmodel.ViewModel

open class MapViewModel constructor(
    private val mapRepository: MapRepository,
    private val locationManager: UnityLocationManagerInterface,
    private val domainItemRepository: DomainItemRepositoryInterface
) : ViewModel() {

    /**
     * Starts as a default SnackbarState; initWithData replaces it with a warning when digitization
     * is disabled.
     */
    private var _snackBarState = MutableStateFlow(SnackbarState())

    /**
     * The private uiState below is a read-only view of this same flow, so writes made through
     * either reach the same CommonMapUiState object.
     */
    internal val _uiState = MutableStateFlow(CommonMapUiState())

    private val uiState = _uiState.asStateFlow()
    private val _advancedLocateButtonState: MutableStateFlow<Boolean> = MutableStateFlow(false)
    var featureItem: FeatureItem? = null
    /**
     * Starts at NotDetermined and is only read, in initWithData, where it is compared against
     * Granted.
     */
    private val locationPermissionState: StateFlow<LocationPermissionState> =
        MutableStateFlow(LocationPermissionState.NotDetermined)

    private fun getLayerName(attributeId: String): String? {
        return domainItemRepository.getAttributeAliasNameForAttributeId(attributeId)
    }

    /**
     * Depth-first search for the item whose featureId and layerName match navFeatureItem,
     * returning the first hit in list order, or null for a null or empty list.
     */
    fun findFeatureItemForFeatureId(
        navFeatureItem: NavFeatureItem,
        featureItemList: List<FeatureItem>?,
        parentFeatureId: String? = null,
        parentLayerName: String? = null
    ): FeatureItem? {
        featureItemList?.forEach { featureItem ->
            val currentFeatureItem =
                if (featureItem.featureId == navFeatureItem.featureId && featureItem.layerName == navFeatureItem.featureLayerName) {
                    featureItem
                } else {
                    null
                }

            // With a parentFeatureId, a match whose parent id or parent layer name differs is
            // rejected and its related items are searched instead; for example, a match with
            // parent "B" when "A" was asked for is skipped. Without a parentFeatureId,
            // parentLayerName is ignored.
            val result = if (currentFeatureItem != null &&
                parentFeatureId != null && (currentFeatureItem.parentFeatureId != parentFeatureId ||
                currentFeatureItem.parentFeatureLayerName != parentLayerName)
            ) {
                findFeatureItemForFeatureId(
                    navFeatureItem = navFeatureItem,
                    featureItemList = featureItem.relatedFeatureItems.toList(),
                    parentFeatureId = parentFeatureId,
                    parentLayerName = parentLayerName
                )
            } else {
                currentFeatureItem ?: findFeatureItemForFeatureId(
                    navFeatureItem = navFeatureItem,
                    featureItemList = featureItem.relatedFeatureItems.toList(),
                    parentFeatureId = parentFeatureId,
                    parentLayerName = parentLayerName
                )
            }

            // Returning here stops the search at the first match; otherwise the next sibling and
            // its subtree are tried.
            if (result != null) {
                return result
            }
        }
        return null
    }

    /*
    * Collects the filtered local domain items that interact with the area,
    * grouped by the alias of their classification.*/
    private suspend fun identifyLocalFeatures(area: MapGeometry): Map<String, List<FeatureItem>> {
        val filteredQueryResults: MutableMap<String, List<FeatureItem>> =
            mutableMapOf()

        //Local
        val localList =
            mutableListOf<DomainItemListItem>()
        // A null list leaves localList empty, so the result is an empty map.
        val list = uiState.value.filteredDomainItemList.value
        list?.forEach { domainItem ->
            val projectedDomainItemGeometry =
                mapRepository.mapHelperInterface.project(domainItem.geometry, area.spatialReference)
            val anyInteraction = anyInteraction(area, projectedDomainItemGeometry)
            // With a GIS filter selected, the item's map layer must be searchable; otherwise
            // includeDomainItem decides against the current map layers.
            if (mapRepository.isGisFilterSelected()) {
                val layerId: String? = mapRepository.getMapLayerId(domainItem.classificationId)
                val mapLayerModels = uiState.value.gisFilterMapLayers.value
                val layer: MapLayerSelectionModel? = mapLayerModels?.get(layerId)

                // An item with no layer id, or whose layer is absent from the filter map, is left
                // out.
                if (layer?.isSearchable() == true && anyInteraction) {
                    localList.add(domainItem)
                }
            } else {
                if (mapRepository.includeDomainItem(
                        domainItem,
                        uiState.value.mapLayers.value
                    ) && anyInteraction
                ) {
                    localList.add(domainItem)
                }
            }

        }

        if (localList.isNotEmpty()) {
            // groupBy keeps groups in the order their classification first appears.
            val groupedItems = localList.groupBy { it.classificationId }

            groupedItems.keys.forEach { classificationId ->
                val title =
                    (mapRepository.configCacheInterface.domainItemClassificationCache.get(classificationId))?.alias

                val groupedItemsList = groupedItems[classificationId]?.map {
                    val domainItemTypeName =
                        (mapRepository.configCacheInterface.domainItemTypeCache.get(it.domainItemTypeId))?.description

                    FeatureItem(
                        featureId = it.id.toString(),
                        featureTitle = title,
                        featureLayerName = domainItemTypeName ?: it.domainItemTypeId,
                        title = it.title,
                        parentGeometry = it.geometry,
                        tableLayerName = it.title,
                        tableFeatureType = FeatureType.DOMAINITEM,
                        isDomainItemDraft = it.isDraft
                    )
                }
                // Two classifications that share an alias write to the same key, so the later
                // group replaces the earlier one.
                if (title != null && !groupedItemsList.isNullOrEmpty()) {
                    filteredQueryResults[title] = groupedItemsList
                }
            }
        }

        return filteredQueryResults
    }

    /**
     * Returns an empty map here; a subclass overrides it to query GIS layers.
     */
    open suspend fun identifyGISFeatures(
        area: MapGeometry,
        currentScale: Double,
    ): Map<String, List<FeatureItem>> {
        return mutableMapOf()
    }

    /**
     * Reports whether the two geometries interact. This implementation always reports an interaction.
     * @param geometry1   this is assumed to be the search window
     * @param geometry2   for local items, this is the geometry of the item.
     */
    open suspend fun anyInteraction(
        geometry1: MapGeometry,
        geometry2: MapGeometry?,
    ): Boolean {
        return true
    }


    fun initWithData(
        collectGeometryType: Geometry.Type,
        selectedGeometry: String?,
        collectGeometryTitle: String?,
        isDisableDigitization: Boolean,
    ) {
        // Writes go through uiState.value, which is the same object as _uiState.value.
        uiState.value.collectGeometryType = collectGeometryType
        if (!selectedGeometry.isNullOrEmpty()) {
            // Metadata is parsed only for a non-empty string; otherwise any existing drawing
            // geometry is kept.
            uiState.value.drawingGeometryWithMetadata = PositionMetaData.parseMetadata(selectedGeometry)
        }
        uiState.value.collectGeometryTitle = collectGeometryTitle
        uiState.value.isDisableDigitization().value = isDisableDigitization
        _uiState.value.mapMode.update { MapMode.DRAW_MODE }

        // Add location is turned on only for point collection with digitization allowed; this
        // method never turns it off.
        if (collectGeometryType == Geometry.Type.Point && !isDisableDigitization) {
            uiState.value.enableAddLocation.value = true
        }

        // Reads back the flag set above, so the warning shows exactly when isDisableDigitization
        // was true.
        if (uiState.value.isDisableDigitization().value) {
            info("MapViewModel - Digitization is disabled")
            _snackBarState.update {
                SnackbarState(
                    snackBarTextResourceId = SharedRes.strings.digitization_disabled,
                    snackBarType = SnackbarType.WARNING
                )
            }
        }
        // Sent after the collect settings are stored in the state.
        onMapEvent(MapEvent.OpenCollectFeatureBottomSheet)

        // Panning starts if permission is granted or the location manager reports
        // isTMMEnabledAndActive.
        if (locationPermissionState.value == LocationPermissionState.Granted
            || locationManager.isTMMEnabledAndActive()
        ) {
            _uiState.value.panToLocationMode.update { PanToLocationMode.PAN_TO_LOCATION }
        }
    }



    fun initCompassNavigation(destinationGeometry: MapGeometry?) {
        // Compass navigation always pans to the current location and stores the destination, which
        // may be null.
        _uiState.value.mapMode.update { MapMode.ADVANCE_LOCATE_MODE }
        _uiState.value.panToLocationMode.update { PanToLocationMode.PAN_TO_LOCATION }
        uiState.value.destinationLocation = destinationGeometry
        _advancedLocateButtonState.value = true
        openMainBottomSheet()
    }

    /**
     * Passes the id straight to setSelectedDomainItemId.
     */
    fun setHighlightDomainItemId(domainItemId: Long) {
        setSelectedDomainItemId(domainItemId)
    }



}

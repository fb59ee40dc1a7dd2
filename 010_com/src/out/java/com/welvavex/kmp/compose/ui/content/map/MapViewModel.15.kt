/*
 * Keeps the map screen's state and sets it up for each way the map is opened: drawing a geometry
 * to collect, compass navigation toward a destination, or showing a domain item with an optional
 * highlighted child. It also finds which visible domain items touch a given area and groups them
 * by classification. Every entry point writes into the one CommonMapUiState held by _uiState,
 * changing its fields in place rather than emitting a new object. Snackbar, locate-button and
 * location-permission values are kept in separate flows.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.esri.core.geometry.Geometry
import com.welvavex.data.FeatureItem
import com.welvavex.data.FeatureType
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.domainitem.DomainItemListItem
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.util.info
import com.welvavex.location.UnityLocationManagerInterface
import com.welvavex.presenter.map.MapRepository
import com.welvavex.shared.resources.SharedRes
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

open class MapViewModel(
    private val mapRepository: MapRepository,
    private val locationManager: UnityLocationManagerInterface,
) : ViewModel() {

    // Collects the visible domain items that interact with the given area and groups them,
    // as feature items, by the alias of their classification.
    private suspend fun identifyLocalFeatures(area: MapGeometry): Map<String, List<FeatureItem>> {
        val identifiedDomainItems = mutableListOf<DomainItemListItem>()
        val queryResults = mutableMapOf<String, List<FeatureItem>>()
        // If the filtered list is null, nothing is added and an empty map is returned.
        uiState.value.filteredDomainItemList.value?.let { domainItemListItems ->
            domainItemListItems.forEach { domainItemListItem ->
                val geometry = mapRepository.mapHelperInterface
                    .project(domainItemListItem.geometry, area.spatialReference)
                val isAnyInteraction = anyInteraction(area, geometry)
                // With a GIS filter selected, whether an item is included depends only on whether
                // its layer is searchable. A layer missing from gisFilterMapLayers counts as not
                // searchable. Without a filter, includeDomainItem decides.
                if (mapRepository.isGisFilterSelected()) {
                    val mapLayerId = mapRepository.getMapLayerId(domainItemListItem.classificationId)
                    val isLayerSearchable =
                        uiState.value.gisFilterMapLayers.value?.get(mapLayerId)?.isSearchable ?: false
                    if (isLayerSearchable && isAnyInteraction) {
                        identifiedDomainItems.add(domainItemListItem)
                    }
                } else if (mapRepository.includeDomainItem(domainItemListItem) && isAnyInteraction) {
                    identifiedDomainItems.add(domainItemListItem)
                }
            }
        }
        if (identifiedDomainItems.isNotEmpty()) {
            // groupBy keeps the order in which classifications are first met, and that order
            // decides which group is written last below.
            val domainItemsByClassification = identifiedDomainItems.groupBy { it.classificationId }
            domainItemsByClassification.keys.forEach { key ->
                val classification =
                    mapRepository.configCacheInterface.domainItemClassificationCache[key]?.alias
                val featureItems = domainItemsByClassification[key]?.map { domainItemListItem ->
                    val domainItemType = mapRepository.configCacheInterface
                        .domainItemTypeCache[domainItemListItem.domainItemTypeId]?.description
                    FeatureItem(
                        id = domainItemListItem.id.toString(),
                        layerName = classification,
                        typeName = domainItemType ?: domainItemListItem.domainItemTypeId,
                        title = domainItemListItem.title,
                        geometry = domainItemListItem.geometry,
                        featureType = FeatureType.DOMAINITEM,
                        isDraft = domainItemListItem.isDraft,
                    )
                }
                // Groups whose classification has no cached alias are dropped. Two classifications
                // with the same alias share one key, so the later group replaces the earlier one.
                if (!featureItems.isNullOrEmpty() && classification != null) {
                    queryResults[classification] = featureItems
                }
            }
        }
        return queryResults
    }

    fun initWithData(
        collectGeometryType: Geometry.Type,
        selectedGeometry: String?,
        collectGeometryTitle: String?,
        isDisableDigitization: Boolean,
    ) {
        uiState.value.collectGeometryType = collectGeometryType
        // A null or empty selectedGeometry leaves originalMetaData and drawingGeometryWithMetadata
        // as they were.
        selectedGeometry?.let {
            if (it.isNotEmpty()) {
                uiState.value.originalMetaData = PositionMetaData.parseMetadata(selectedGeometry)
                uiState.value.let { state ->
                    state.drawingGeometryWithMetadata = PositionMetaData().apply {
                        if (uiState.value.originalMetaData?.geometry != null && uiState.value.collectGeometryType != Geometry.Type.Point) {
                            geometry = uiState.value.originalMetaData?.geometry
                            data = uiState.value.originalMetaData?.data ?: arrayListOf()
                        }
                    }
                }
            }
        }
        uiState.value.collectGeometryTitle = collectGeometryTitle
        uiState.value.isDisableDigitization.value = isDisableDigitization

        // Draw mode is set before the collect bottom sheet is opened below.
        _uiState.value.mapMode.update { MapMode.DRAW_MODE }
        // Adding a location is turned on only for point collection while digitization is allowed.
        if (collectGeometryType == Geometry.Type.Point && !isDisableDigitization) {
            uiState.value.enableAddLocation.value = true
        }
        if (uiState.value.isDisableDigitization.value) {
            info("MapViewModel - Digitization is disabled")
            _snackBarState.update { SnackbarState(message = SharedRes.strings.digitization_disabled, type = SnackbarType.WARNING) }
        }
        onMapEvent(MapEvent.OpenCollectFeatureBottomSheet)
        // The map pans to the user's location when permission is Granted or when the location
        // manager reports TMM enabled and active.
        if (locationPermissionState.value == LocationPermissionState.Granted || locationManager.isTMMEnabledAndActive()) {
            _uiState.value.panToLocationMode.update { PanToLocationMode.PAN_TO_LOCATION }
        }
    }

    fun initCompassNavigation(destinationGeometry: MapGeometry?) {
        // Switches to advanced-locate mode with panning turned on. The destination may be null.
        _uiState.value.mapMode.update { MapMode.ADVANCE_LOCATE_MODE }
        _uiState.value.panToLocationMode.update { PanToLocationMode.PAN_TO_LOCATION }
        uiState.value.destinationLocation = destinationGeometry
        _advancedLocateButtonState.value = true
        openMainBottomSheet()
    }


    fun setHighlightDomainItemId(domainItemId: Long) {
        // Overwritten by initDomainItemMap, which sets this even when its id is null.
        selectedDomainItemId = domainItemId
    }

    private var selectedDomainItemId: Long? = null

    fun initDomainItemMap(
        domainItemId: Long?,
        highlightChildDomainItemId: Long? = null,
        bottomSheetIsClosable: Boolean = false,
        uiState: MapActivityUiState = getInitialMapActivityValue() as MapActivityUiState,
        showChildDomainItems: Boolean = true,
        showDomainItemCard: Boolean = true,
        gisAssetModelString: String?,
    ) {
        // With an id of 5 and a child of 9, the pair is (9, true). With no child it is (5, false).
        // If domainItemId is null, the highlight is left unchanged even when a child is given.
        if (domainItemId != null) {
            if (highlightChildDomainItemId != null) {
                uiState.defaultHighlightDomainItem = Pair(highlightChildDomainItemId, true)
            } else {
                uiState.defaultHighlightDomainItem = Pair(domainItemId, false)
            }
        }
        // These fields are set inside a coroutine, so callers reading them right after this
        // returns may still see the old values. The parameter uiState shadows the property, so the
        // writes go to the passed-in MapActivityUiState.
        viewModelScope.launch {
            uiState.isBottomSheetClosable = bottomSheetIsClosable
            uiState.showChildDomainItems = showChildDomainItems
            uiState.showDomainItemCard = showDomainItemCard
            selectedDomainItemId = domainItemId
            if (highlightChildDomainItemId != null) {
                initChildDomainItemMap(highlightChildDomainItemId)
            }
        }
    }

    /**
     * With a null id, the header and actions are not fetched, but the bottom sheet still switches
     * to the expanded child header.
     */
    suspend fun initChildDomainItemMap(domainItemId: Long?) {
        domainItemId?.let {
            detailsHeader =
                getDetailsHeader(domainItemId = domainItemId, type = FeatureType.CHILDDOMAINITEM)
            uiState.value.actions =
                getActions(domainItemId = domainItemId)
        }
        updateBottomSheetState(
            BottomSheetContent.ChildDomainItemHeaderContent(
                isCollapsed = false
            )
        )
    }

    private val _uiState = MutableStateFlow(CommonMapUiState())
    /**
     * Read-only view of _uiState. Its nested flows, such as mapMode, are what carry changes.
     */
    val uiState: StateFlow<CommonMapUiState> = _uiState.asStateFlow()

    /**
     * Private and mutable. initWithData posts the digitization-disabled warning here.
     */
    private val _snackBarState: MutableStateFlow<SnackbarState> = MutableStateFlow(SnackbarState())

    /**
     * Set to true by initCompassNavigation.
     */
    private val _advancedLocateButtonState = MutableStateFlow(false)

    /**
     * Starts as NotDetermined. initWithData checks it for Granted before panning.
     */
    private val locationPermissionState: StateFlow<LocationPermissionState> =
        MutableStateFlow(LocationPermissionState.NotDetermined)

}

/*
 * Holds the map screen's state in a precompose view model. A CommonMapUiState flow's nested flows
 * and mutable fields are changed in place by init methods that set up draw, compass-navigation,
 * domain-item and GIS-feature modes. identifyLocalFeatures keeps domain items whose projected
 * geometry interacts with a query area and groups them as FeatureItems by classification alias.
 * identifyGISFeatures and anyInteraction are open hooks with default results for subclasses.
 * identifyFeaturesHelper and gisFeatureEventHandler are lateinit and must be assigned before
 * initGisFeatureMap runs.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.esri.core.geometry.Geometry
import com.welvavex.data.FeatureItem
import com.welvavex.data.FeatureType
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.domainitem.DomainItemListItem
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.util.json
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.expandablelist.GisFeatureEventHandler
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.common.expandablelist.NavFeatureItem
import com.welvavex.location.UnityLocationManagerInterface
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.domainitem.GisAssetModel
import com.welvavex.presenter.map.MapRepository
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

open class MapViewModel(
    private val mapRepository: MapRepository,
    private val locationManager: UnityLocationManagerInterface,
    private val createDomainItemHelper: CreateDomainItemHelperInterface,
) : ViewModel() {

    private val _uiState: MutableStateFlow<CommonMapUiState> = MutableStateFlow(CommonMapUiState())
    /**
     * Read-only view of the same flow; fields of its current value are still written through it,
     * because CommonMapUiState exposes mutable members.
     */
    private val uiState: StateFlow<CommonMapUiState> = _uiState

    private val _advancedLocateButtonState: MutableStateFlow<Boolean> = MutableStateFlow(false)
    /**
     * Held only as a StateFlow with no mutable reference kept, so within this class its value
     * stays NotDetermined.
     */
    private val locationPermissionState: StateFlow<LocationPermissionState> =
        MutableStateFlow(LocationPermissionState.NotDetermined)

    /**
     * Reading either property before it is assigned throws UninitializedPropertyAccessException;
     * initGisFeatureMap reads both.
     */
    lateinit var identifyFeaturesHelper: IdentifyFeaturesHelper
    lateinit var gisFeatureEventHandler: GisFeatureEventHandler

    var featureItem: FeatureItem? = null

    /**
     * Depth-first search for the item with the nav item's featureId and layerName, in list order.
     * For list [A with related [B]] and a target of B, A fails to match, the search recurses into
     * [B], and B is returned. A null or empty list gives null.
     */
    fun findFeatureItemForFeatureId(
        navFeatureItem: NavFeatureItem,
        featureItemList: List<FeatureItem>?,
        parentFeatureId: String? = null,
        parentLayerName: String? = null,
    ): FeatureItem? {
        featureItemList?.forEach { featureItemListItem ->
            var result: FeatureItem? = featureItemListItem.takeIf {
                it.featureId == navFeatureItem.featureId
                        && it.layerName == navFeatureItem.featureLayerName
            }
            //only need to match parentGISItem if available for this item
            if (result == null || (parentFeatureId != null && (result?.parentFeatureId != parentFeatureId || result?.parentFeatureLayerName != parentLayerName))) {
                result = findFeatureItemForFeatureId(
                    navFeatureItem,
                    featureItemListItem.relatedFeatureItems.toList(),
                    parentFeatureId,
                    parentLayerName
                )
            }
            if (result != null) return result
        }
        return null
    }

    /**
     * Base result is an empty map, so no GIS features are identified unless a subclass overrides
     * this.
     */
    open suspend fun identifyGISFeatures(
        area: MapGeometry,
        currentScale: Double
    ): Map<String, List<FeatureItem>?> {
        return mutableMapOf()
    }

    /**
     * Base result is true, so every projected domain item counts as a hit unless overridden.
     */
    open suspend fun anyInteraction(a: MapGeometry, b: MapGeometry?): Boolean {
        return true
    }

    private suspend fun identifyLocalFeatures(area: MapGeometry): MutableMap<String, List<FeatureItem>> {
        val identifiedDomainItems = mutableListOf<DomainItemListItem>()
        val queryResults = mutableMapOf<String, List<FeatureItem>>()//classification alias->list of items

        // A null filtered list skips the loop and yields an empty map.
        uiState.value.filteredDomainItemList.value?.forEach {
            if (mapRepository.includeDomainItem(it)) {
                //the geo filter does not have the guaranteed spatial reference of the
                //target of the query because collection may be in a CRS but the filter area
                // could be in a different one
                val projected =
                    mapRepository.mapHelperInterface.project(it.geometry, area.spatialReference)
                if (anyInteraction(area, projected)) {
                    identifiedDomainItems.add(it)
                }
            }
        }
        if (identifiedDomainItems.isNotEmpty()) {
            // Items are grouped by classificationId, and the cached classification supplies the
            // alias used as the result key.
            identifiedDomainItems.groupBy { it.classificationId }.forEach { (s, u) ->
                //get the alias for this type, this one should be cached
                val classification =
                    mapRepository.configCacheInterface.domainItemClassificationCache[s]
                val classificationAlias = classification?.alias
                val mapped =
                    u!!.map {
                        val diType =
                            mapRepository.configCacheInterface.domainItemTypeCache[it.domainItemTypeId]
                        FeatureItem(
                            id = it.id.toString(),
                            alias = classificationAlias,
                            FeatureType = FeatureType.DOMAINITEM,
                            type = diType?.description
                                ?: it.domainItemTypeId, //use the name for the type(Task etc)
                            title = it.title,
                            geom = it.geometry,
                            isDraft = it.isDraft
                        )
                    }
                // Groups with no alias are dropped. If two classifications share an alias, the
                // later group overwrites the earlier one.
                if (!mapped.isNullOrEmpty() && classificationAlias != null) {
                    queryResults[classificationAlias!!] = mapped
                }
            }
        }
        return queryResults
    }


    /**
     * Sets up collect-geometry draw mode, opens the collect bottom sheet, and then decides whether
     * to pan to the user's location.
     */
    fun initWithData(
        collectGeometryType: Geometry.Type,
        selectedGeometry: String?,
        collectGeometryTitle: String?
    ) {
        // Metadata is parsed only for a non-empty string, so originalMetaData keeps its previous
        // value otherwise.
        if (selectedGeometry.isNullOrEmpty().not()) {
            val metaData = PositionMetaData.parseMetadata(selectedGeometry)
            uiState.value.originalMetaData = metaData
        }
        uiState.value.collectGeometryType = collectGeometryType
        uiState.value.collectGeometryTitle = collectGeometryTitle
        _uiState.value.mapMode.update { MapMode.DRAW_MODE }


        // Adding the current location is enabled only when a point is being collected.
        if (collectGeometryType == Geometry.Type.Point) {
            uiState.value.enableAddLocation.value = true
        }
        onMapEvent(MapEvent.OpenCollectFeatureBottomSheet)

        // With the permission state fixed at NotDetermined, panning here depends on
        // locationManager.isTMMEnabledAndActive.
        if (locationPermissionState.value == LocationPermissionState.Granted || locationManager.isTMMEnabledAndActive) {
            _uiState.value.panToLocationMode.update { PanToLocationMode.PAN_TO_LOCATION }
        }
    }

    /**
     * Switches to advanced-locate mode, pans to the user's location, stores the destination, sets
     * the locate button state and opens the main bottom sheet.
     */
    fun initCompassNavigation(destinationGeometry: MapGeometry?) {
        _uiState.value.mapMode.update { MapMode.ADVANCE_LOCATE_MODE }
        _uiState.value.panToLocationMode.update { PanToLocationMode.PAN_TO_LOCATION }
        uiState.value.destinationLocation = destinationGeometry
        _advancedLocateButtonState.value = true
        openMainBottomSheet()
    }


    /**
     * The uiState parameter shadows the property of the same name. The highlight is set on this
     * MapActivityUiState, not on the flow's value.
     */
    fun initDomainItemMap(
        domainItemId: Long?,
        highlightChildDomainItemId: Long? = null,
        bottomSheetIsClosable: Boolean = false,
        uiState: MapActivityUiState = getInitialMapActivityValue(),
        showChildDomainItems: Boolean = true,
        showDomainItemCard: Boolean = true,
        gisAssetModelString: String?,
    ) {
        // A child id is highlighted with flag true, otherwise the item itself with false. When
        // domainItemId is null, no default highlight is set.
        domainItemId?.let {
            if (highlightChildDomainItemId != null) {
                uiState.defaultHighlightDomainItem =
                    Pair(
                        highlightChildDomainItemId, true
                    )
            } else {
                uiState.defaultHighlightDomainItem =
                    Pair(domainItemId, false)
            }
        }
        // Launched in viewModelScope, so the setup is cancelled together with the view model.
        viewModelScope.launch {
            initDomainItemMapCoroutine(
                domainItemId,
                showDomainItemCard,
                highlightChildDomainItemId,
                gisAssetModelString,
                this@MapViewModel,
                uiState,
                showChildDomainItems,
                bottomSheetIsClosable
            )
        }
    }

    /**
     * Header and actions load only for a non-null id. The child header bottom sheet is shown in
     * both cases.
     */
    suspend fun initChildDomainItemMap(domainItemId: Long?) {
        domainItemId?.let {
            val header =
                getDetailsHeader(
                    domainItemId = it,
                    type = FeatureType.CHILDDOMAINITEM
                )
            detailsHeader = header
            uiState.value.actions = getActions(it)
        }
        updateBottomSheetState(
            BottomSheetContent.ChildDomainItemHeaderContent(
                false
            )
        )
    }

    /**
     * Converts the feature to a GIS asset model, serialises it to JSON, and picks a feature mode
     * before delegating to the string-based overload.
     */
    private fun initGisFeatureMap(
        featureItem: FeatureItem,
    ) {
        val featureItems = createDomainItemHelper.convertFeatureItemsToGisModels(listOf(featureItem))
        // Returns without changing the map when the conversion gives no models. Only the first
        // model is used.
        if (featureItems.isNullOrEmpty()) return
        val gisAsset = featureItems.first()
        val gisAssetModelString = json.encodeToString(
            GisAssetModel.serializer(), gisAsset
        )
        val isEnabled = gisFeatureEventHandler.featureItemEnabled(identifyFeaturesHelper, featureItem, uiState.value.filteredDomainItemList.value, uiState.value.childDomainItems.value)
        // In add-child mode, the enabled check decides between the normal and the disabled
        // add-child mode. Any other map mode gets the plain GIS feature mode.
        val gisFeatureMode = if(uiState.value.mapMode.value == MapMode.ADD_CHILD_MAP_MODE){
            if(isEnabled)
                GISFeatureMode.ADD_CHILD_MODE
            else
                GISFeatureMode.ADD_CHILD_MODE_DISABLED
        } else {
            GISFeatureMode.GIS_FEATURE_MODE
        }
        // Passes the JSON, a null second argument, the chosen mode, true, and a fresh
        // selected-activity state.
        initGisFeatureMap(
            gisAssetModelString,
            null,
            gisFeatureMode,
            true,
            initSelectedMapActivityState())
    }

}

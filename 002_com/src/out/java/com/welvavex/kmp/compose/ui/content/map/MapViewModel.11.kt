package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.util.fastAny
import com.welvavex.data.BasemapItem
import com.welvavex.data.FeatureItem
import com.welvavex.data.FeatureType
import com.welvavex.data.GlobalState
import com.welvavex.data.repository.map.BasemapListItem
import com.welvavex.data.repository.map.getTiledServiceUrl
import com.welvavex.kmp.util.info
import com.welvavex.kmp.util.warn
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.DialogTag
import com.welvavex.presenter.domainitem.DialogType
import com.welvavex.presenter.map.MapRepository
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import tables.map.OnlineBaseMapDefinition

class MapViewModel : ViewModel() {
    val mapRepository: MapRepository = mapModule().mapRepository
    val uiState: StateFlow<CommonMapUiState> = MutableStateFlow(CommonMapUiState())
    private var mapModified = mutableStateOf(false)
    internal var _baseMapListState = mutableStateOf<PersistentList<BasemapListItem>>(persistentListOf())

    internal var _onlyFeatureItems = mutableStateMapOf<String, List<FeatureItem>>()
    internal var _startWaypointFeatureItems = mutableStateMapOf<String, List<FeatureItem>>()

    // The following states hold pre-filtered feature items.
    internal var _allFeatureItems = mutableStateMapOf<String, List<FeatureItem>>()
    internal var _allIconFeatureItems = mutableStateMapOf<String, List<FeatureItem>>()
    internal var _allIconFlatFeatureItems = mutableStateMapOf<String, List<FeatureItem>>()
    internal var _allIconFlatFeatureItemsWithoutScaleRange =
        mutableStateMapOf<String, List<FeatureItem>>()
    internal var _allFlatFeatureItems = mutableStateMapOf<String, List<FeatureItem>>()
    /**
     * derivedStateOf recomputes only when Compose snapshot state read inside the block changes.
     * Each of these follows mapFeaturesMap as read through uiState.value.
     */
    internal val allFlatFeatureItemsWithoutScaleRange by derivedStateOf {
        filterFlatGisItemsWithoutScaleRange(
            uiState.value.mapFeaturesMap
        )
    }
    internal val allFlatFeatureItems by derivedStateOf {
        filterFlatWaypointItems(
            uiState.value.mapFeaturesMap
        )
    }
    internal val allIconFlatFeatureItemsWithoutScaleRange by derivedStateOf {
        filterIconFlatGISFeatures(
            uiState.value.mapFeaturesMap
        )
    }
    internal val allIconFlatFeatureItems by derivedStateOf {
        filterIconFlatWaypointItems(
            uiState.value.mapFeaturesMap
        )
    }
    internal val allIconFeatureItems by derivedStateOf {
        filterIconItems(
            uiState.value.mapFeaturesMap
        )
    }
    internal val allFeatureItems by derivedStateOf {
        filterMapFeatures(
            uiState.value.mapFeaturesMap
        )
    }
    internal val onlyFeatureItems by derivedStateOf {
        filterToGisFeature(
            uiState.value.mapFeaturesMap
        )
    }
    internal val startWaypointFeatureItems by derivedStateOf {
        filterWaypointsOnly(
            uiState.value.mapFeaturesMap
        )
    }

    fun onMapEvent(mapEvent: MapEvent) {
        viewModelScope.launch {
            // Handling runs in viewModelScope, so pending events stop when that scope is
            // cancelled. Events launched separately may finish in any order.
            handleMapEvent(mapEvent, this@MapViewModel)
        }
    }

    fun showExitConfirmationDialog(onBack: () -> Unit) {
        // The dialog is shown only in draw mode with unsaved changes. Any other case goes back at
        // once.
        val isDrawMode = uiState.value.mapMode.value == MapMode.DRAW_MODE
        if (isDrawMode && mapModified.value) {
            val discardChangesDialog = DialogState(
                tag = DialogTag.DISCARD_SELECT_GEOMETRY_CHANGES,
                type = DialogType.TEXT_INFO_CONTENT,
                title = SharedRes.strings.discard_changes.text(),
                message = SharedRes.strings.discard_selected_geometry_message.text(),
                positive = SharedRes.strings.discard.text(),
                negative = SharedRes.strings.cancel.text(),
            )
            // onBack is not called in this branch, so leaving depends on how the dialog is
            // answered.
            updateDiscardChangesDialogState(discardChangesDialog)
        } else {
            onBack()
        }
    }

    /**
     * Updates the basemap layer items based on the current configuration
     */
    fun updateBasemapList() {
        viewModelScope.launch {
            val selectedBasemapLayerId = mapRepository.getAlreadySelectedBasemapValue()
            val mapLayerId =
                selectedBasemapLayerId ?: mapRepository.getDefaultBaseMapLayerDomainModel()?.id
            val basemapListItems = mapRepository.getBasemapListItems(mapLayerId)
            // The list is replaced as a whole, never merged with earlier items.
            this@MapViewModel._baseMapListState.value = basemapListItems.toPersistentList()
        }
    }

    suspend fun updateBasemap() {
        // The function returns as soon as this job is launched. The emission happens later on
        // Dispatchers.Default, inside viewModelScope.
        viewModelScope.launch(Dispatchers.Default) {
            val basemapModel = createBasemapInfo()
            // A null definition is always replaced here, so the emitted item never lacks a
            // definition.
            val basemapItem = if (basemapModel.basemapDefinition == null) {
                info("No basemap definition provided for map screen. Defaulting to World Street Map.")
                basemapModel.copy(
                    basemapDefinition = OnlineBaseMapDefinition(
                        "https://server.arcgisonline.com/ArcGIS/rest/services/World_Street_Map/MapServer",
                        3857L,
                        "meters",
                        0.0,
                        0.0,
                        -2.0037507067161843E7,
                        -1.99718688804086E7,
                        2.0037507067161843E7,
                        1.9971868880408484E7,
                        "World Street Map",
                        "Esri",
                        "Sources: Esri, HERE, Garmin, USGS, Intermap, INCREMENT P, NRCan, Esri Japan, METI, Esri China (Hong Kong), Esri Korea, Esri (Thailand), NGCC, (c) OpenStreetMap contributors, and the GIS User Community",
                        1L,
                        null
                    )
                )
            } else {
                basemapModel
            }
            info("UpdateBasemap called")
            val basemapDefinition = basemapItem.basemapDefinition
            val isFileBased = basemapDefinition?.basemapurl?.startsWith("file://") == true
            val updatedBasemapItem = basemapItem.copy(isFileBased = isFileBased)
            uiState.value.basemapModelFlow.emit(updatedBasemapItem)
        }
    }

    /**
     * Queries the module map layers for the config map layer id, then creates a basemap info for that module.
     * Falls back to the previous basemap, or else the default base map layer, if the basemap definition
     * can't be loaded from the module layer.
     */
    private suspend fun createBasemapInfo(): BasemapItem {
        // A missing selection becomes "", which fails toLongOrNull below, so the module lookup is
        // skipped.
        val selectedMapLayerId = mapRepository.getAlreadySelectedBasemapValue() ?: ""
        val basemapLayerSelection =
            if (selectedMapLayerId.toLongOrNull() != null) {
                mapRepository.getModuleMapLayerSelections().find { it.maplayer?.id == selectedMapLayerId }
            } else null
        // The current emitted model is read before anything is built, so it can serve as the
        // fallback.
        val previousBaseLayerModel = uiState.value.basemapModelFlow.value
        var basemapModel = BasemapItem(basemapLayerId = selectedMapLayerId)

        if (basemapLayerSelection != null) {
            val mapLayerUrl = basemapLayerSelection.maplayer?.let { getTiledServiceUrl(it) } ?: ""
            val basemapDefinition = mapRepository.queryOnlineBasemapDefinition(
                url = mapLayerUrl
            )
            basemapModel = basemapModel.copy(
                basemapDefinition = basemapDefinition,
                baseMapLayer = basemapLayerSelection.maplayer
            )
            // Default to the default basemap if the basemap definition of the module is null for some reason.
            if (basemapModel.basemapDefinition == null || basemapModel.baseMapLayer == null) {
                // This only logs. A model with a definition but a null layer is still kept,
                // because only a null definition triggers the fallback below.
                warn("MapLayer ID ${basemapLayerSelection.id} does not exist for module ${GlobalState.currentApplicationId}. Using default basemap instead.")
            }
        }

        // If the basemap definition is still null after querying the service, fall back to the previous basemap layer model or the default basemap layer if possible.
        if (basemapModel.basemapDefinition == null) {
            // The previous model is reused as a whole, so its own basemapLayerId replaces
            // selectedMapLayerId.
            basemapModel = if (previousBaseLayerModel != null) {
                previousBaseLayerModel
            } else {
                mapRepository.getDefaultBaseMapLayerDomainModel()?.let { defaultBaseMapLayerDomainModel ->
                    val basemapDefinition = mapRepository.queryOnlineBasemapDefinition(
                        url = getTiledServiceUrl(defaultBaseMapLayerDomainModel) ?: ""
                    )
                    BasemapItem(
                        basemapLayerId = defaultBaseMapLayerDomainModel.id,
                        basemapDefinition = basemapDefinition,
                        baseMapLayer = defaultBaseMapLayerDomainModel
                    )
                } ?: basemapModel
            }
        }
        return basemapModel
    }

    /**
     * Retrieves feature items filtered by a specific feature type from a given map feature collection.
     *
     * This function returns the entries of the map that hold at least one feature item matching
     * the specified feature type. If no feature type is specified, it returns the entries that hold
     * at least one feature item not of the GISFEATURE type.
     *
     * @param featureType The type of feature to filter by. If null, entries holding only GISFEATURE items are excluded.
     * @param featureItemMap The map of feature items.
     * @return A map of the filtered entries, or null if the input map is null.
     */
    private fun getFeatureItemsForType(
        featureType: FeatureType?,
        featureItemMap: Map<String, List<FeatureItem>>?
    ): Map<String, List<FeatureItem>>? {
        // A null map gives null rather than an empty map, so callers can tell "no data yet" apart
        // from "nothing matched".
        if (featureItemMap == null) return null
        return if (featureType != null) {
            // Whole entries are kept or dropped. One matching item keeps the entire list,
            // including items of other types.
            featureItemMap.filter { entry ->
                entry.value.fastAny { it.featureType == featureType }
            }
        } else {
            // With no type given, an entry survives if any item is not GISFEATURE. A mixed list
            // keeps its GISFEATURE items, and a list of only GISFEATURE items is dropped.
            featureItemMap.filter { entry ->
                entry.value.fastAny { it.featureType != FeatureType.GISFEATURE }
            }
        }
    }
}

/*
 * Backs a Compose map screen: it forwards map events and basemap changes into flows held by one
 * CommonMapUiState, and decides whether leaving the screen needs a discard prompt. updateBasemap
 * resolves the basemap through createBasemapInfo, which tries the stored selection, then the model
 * already in the state, then the repository default, and finally a built-in online definition.
 * updateBasemapList rebuilds the list of choices from the same repository. Results reach the UI
 * through emitted flows and observed state, not return values.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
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

/**
 * mapRepository comes in with the view model and uiState holds its state from creation, so both
 * are set before any method here runs.
 */
open class MapViewModel(
    val mapRepository: MapRepository,
) : ViewModel() {

    /**
     * Created once with the view model; callers reach the nested event and basemap flows through
     * its value, which this class never replaces.
     */
    val uiState: StateFlow<CommonMapUiState> = MutableStateFlow(CommonMapUiState())

    /**
     * Starts false; the exit prompt appears only while this is true in draw mode.
     */
    private var mapModified: MutableState<Boolean> = mutableStateOf(false)

    private var _baseMapListState: MutableState<PersistentList<BasemapListItem>> = mutableStateOf(persistentListOf())

    fun onMapEvent(mapEvent: MapEvent) {
        // Emission is launched in viewModelScope, so the call returns at once and a suspended emit
        // cannot block the caller.
        viewModelScope.launch {
            uiState.value.mapEventFlow.emit(mapEvent)
        }
    }

    fun showExitConfirmationDialog(onBack: () -> Unit) {
        // Both conditions must hold: in any other mode, or in draw mode with no change, onBack
        // runs at once with no dialog.
        if (uiState.value.mapMode.value == MapMode.DRAW_MODE && mapModified.value) {
            val dialogState = DialogState(
                dialogTag = DialogTag.DISCARD_SELECT_GEOMETRY_CHANGES,
                dialogType = DialogType.TEXT_INFO_CONTENT,
                title = text(SharedRes.strings.discard_changes),
                positiveButtonText = text(SharedRes.strings.discard),
                negativeButtonText = text(SharedRes.strings.cancel),
                message = text(SharedRes.strings.discard_selected_geometry_message)
            )
            updateDiscardChangesDialogState(dialogState)
        } else {
            onBack()
        }
    }

    internal fun updateBasemapList() {
        viewModelScope.launch {
            val selectedBasemapLayerId = mapRepository.getAlreadySelectedBasemapValue()
            // A stored selection wins; if none is stored, the repository default id is used, and a
            // null from both is passed on as is.
            val mapLayerId = selectedBasemapLayerId ?: mapRepository.defaultBaseMapLayerDomainModel?.id
            val basemapListItems = mapRepository.getBasemapListItems(mapLayerId)
            _baseMapListState.value = basemapListItems.toPersistentList()
        }
    }

    suspend fun updateBasemap() {
        // The work runs in a new scope on the Default dispatcher, not in viewModelScope, so this
        // function returns once the job is launched and the result arrives only through
        // basemapModelFlow.
        CoroutineScope(Dispatchers.Default).launch {
            var basemapModel = createBasemapInfo()
            // Reached only when no definition came from the selection, the previous model or the
            // default layer; the item keeps its id and layer but gets a built-in online
            // definition.
            if (basemapModel.basemapDefinition == null) {
                info("No basemap definition provided for map screen. Defaulting to World Street Map.")
                basemapModel = basemapModel.copy(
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
            }
            info("UpdateBasemap called")
            // Basemaps served from local files are flagged as offline
            basemapModel = if (basemapModel.basemapDefinition?.basemapurl?.startsWith("file://") == true) {
                basemapModel.copy(isOffline = true)
            } else {
                basemapModel.copy(isOffline = false)
            }
            uiState.value.basemapModelFlow.emit(basemapModel)
        }
    }

    private suspend fun createBasemapInfo(): BasemapItem {
        // No stored selection becomes an empty string, which fails the numeric check below and
        // goes straight to the fallbacks.
        val selectedMapLayerId = mapRepository.getAlreadySelectedBasemapValue() ?: ""
        // Only ids that parse as Long are looked up, e.g. "42" is matched against the module
        // selections while "" or "abc" gives null.
        val basemapLayerSelection = if (selectedMapLayerId.toLongOrNull() != null) {
            mapRepository.moduleMapLayerSelections.firstOrNull { it.maplayer?.id == selectedMapLayerId }
        } else {
            null
        }
        val previousBaseLayerModel = uiState.value.basemapModelFlow.value
        var basemapModel = BasemapItem(selectedMapLayerId)
        if (basemapLayerSelection != null) {
            val tiledServiceUrl = basemapLayerSelection.maplayer?.getTiledServiceUrl() ?: ""
            val baseMapDefinition = mapRepository.queryOnlineBasemapDefinition(tiledServiceUrl = tiledServiceUrl)
            basemapModel = basemapModel.copy(
                basemapDefinition = baseMapDefinition,
                baseMapLayer = basemapLayerSelection.maplayer
            )
            // The warning fires if either part is missing, but only a missing definition triggers
            // the fallback below; a definition without a layer is kept.
            if (basemapModel.basemapDefinition == null || basemapModel.baseMapLayer == null) {
                warn(
                    "MapLayer ID ${basemapLayerSelection.id} does not exist for module " +
                        "${GlobalState.currentApplicationId}. Using default basemap instead."
                )
            }
        }
        if (basemapModel.basemapDefinition == null) {
            // A model already emitted is preferred over the default layer, so a failed lookup
            // keeps the current basemap rather than resetting it.
            if (previousBaseLayerModel != null) {
                basemapModel = previousBaseLayerModel
            } else {
                val defaultBaseMapLayerDomainModel = mapRepository.defaultBaseMapLayerDomainModel
                if (defaultBaseMapLayerDomainModel != null) {
                    val tiledServiceUrl = defaultBaseMapLayerDomainModel.getTiledServiceUrl() ?: ""
                    val baseMapDefinition = mapRepository.queryOnlineBasemapDefinition(tiledServiceUrl = tiledServiceUrl)
                    basemapModel = BasemapItem(
                        defaultBaseMapLayerDomainModel.id,
                        baseMapDefinition,
                        defaultBaseMapLayerDomainModel
                    )
                }
            }
        }
        // May still carry a null definition when there is no previous model and no default layer,
        // or the default query returns null; updateBasemap fills that case.
        return basemapModel
    }

    private fun getFeatureItemsForType(
        featureType: FeatureType?,
        featureItemMap: Map<String, List<FeatureItem>>?
    ): Map<String, List<FeatureItem>>? {
        if (featureItemMap == null) return null
        // An entry is kept when any one of its items qualifies, so a list like [GISFEATURE, other]
        // passes both the null-type filter and a filter for GISFEATURE.
        return if (featureType != null) {
            featureItemMap.filter { (_, value) ->
                value.any { it.featureType == featureType }
            }
        } else {
            featureItemMap.filter { (_, value) ->
                value.any { it.featureType != FeatureType.GISFEATURE }
            }
        }
    }
}

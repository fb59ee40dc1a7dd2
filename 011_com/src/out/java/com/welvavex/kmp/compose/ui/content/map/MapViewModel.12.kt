/*
 * Drives the map screen's basemap choice, exit confirmation and event dispatch. Map events and
 * basemap list refreshes run as coroutines in the view model scope, while updateBasemap builds a
 * BasemapItem on the Default dispatcher and emits it into the basemap flow held by the shared UI
 * state. createBasemapInfo resolves that item from the saved selection, then the previously
 * emitted model, then the repository's module default. If no definition remains after that,
 * updateBasemap supplies a hardcoded online street map. _baseMapListState must be assigned before
 * updateBasemapList runs.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.util.fastAny
import com.welvavex.data.BasemapItem
import com.welvavex.data.FeatureItem
import com.welvavex.data.FeatureType
import com.welvavex.data.GlobalState
import com.welvavex.data.repository.map.BasemapListItem
import com.welvavex.data.repository.map.MapLayerSelectionDomainModel
import com.welvavex.data.repository.map.tiledServiceUrl
import com.welvavex.kmp.util.info
import com.welvavex.kmp.util.warn
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.DialogTag
import com.welvavex.presenter.domainitem.DialogType
import com.welvavex.presenter.map.MapRepository
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import tables.map.OnlineBaseMapDefinition

/**
 * uiState supplies both the map mode read by the exit check and the basemap flow that
 * updateBasemap reads from and emits into.
 */
open class MapViewModel(
    val mapRepository: MapRepository,
    val uiState: StateFlow<CommonMapUiState>
) : ViewModel() {

    private var mapModified: MutableState<Boolean> = mutableStateOf(false) // Flag to show if a map edit has been completed but not yet saved

    /**
     * Being lateinit, reading or writing its value before assignment throws, so updateBasemapList
     * must only run after this is set.
     */
    lateinit var _baseMapListState: MutableState<PersistentList<BasemapListItem>>

    fun onMapEvent(mapEvent: MapEvent) {
        viewModelScope.launch {
            // Each event gets its own coroutine, so this returns before handleMapEvent finishes.
            handleMapEvent(mapEvent, this@MapViewModel)
        }
    }

    fun showExitConfirmationDialog(onBack: () -> Unit) {
        // Asks for confirmation only while drawing with unsaved edits. Otherwise it goes back at
        // once.
        if (uiState.value.mapMode.value == MapMode.DRAW_MODE && mapModified.value) {
            val dialogState = DialogState(
                tag = DialogTag.DISCARD_SELECT_GEOMETRY_CHANGES,
                type = DialogType.TEXT_INFO_CONTENT,
                title = text(SharedRes.strings.discard_changes),
                text = text(SharedRes.strings.discard_selected_geometry_message),
                positiveButtonTitle = text(SharedRes.strings.discard),
                negativeButtonTitle = text(SharedRes.strings.cancel)
            )

            // onBack is not called on this path; the dialog is shown instead.
            updateDiscardChangesDialogState(dialogState)
        } else {
            onBack()
        }
    }

    internal fun updateBasemapList() {
        viewModelScope.launch {
            val currentlySelectedBasemapMapLayerId = mapRepository.getAlreadySelectedBasemapValue()

            // The saved selection wins; without one the module default's id is used, and this
            // stays null if neither exists.
            val selectedBasemapId =
                currentlySelectedBasemapMapLayerId
                    ?: mapRepository.defaultBaseMapLayerDomainModel?.id

            _baseMapListState.value =
                mapRepository.getBasemapListItems(
                    selectedBasemapId
                ).toPersistentList()
        }
    }

    suspend fun updateBasemap() {
        // The work runs in a new scope on the Default dispatcher, so this function returns right
        // after launching, before the model is emitted.
        CoroutineScope(Dispatchers.Default).launch {
            var basemapModel = createBasemapInfo()

            // Reached when neither the saved selection, the previous model nor the module default
            // yielded a definition.
            if (basemapModel.basemapDefinition == null) {
                info("No basemap definition provided for map screen. Defaulting to World Street Map.")

                val defaultBaseMapLayer =
                    OnlineBaseMapDefinition(
                        "https://server.arcgisonline.com/ArcGIS/rest/services/World_Street_Map/MapServer",
                        3857L,
                        "meters",
                        0.0,
                        0.0,
                        -20037507.067161843,
                        -19971868.8804086,
                        20037507.067161843,
                        19971868.880408484,
                        "World Street Map",
                        "Esri",
                        "Sources: Esri, HERE, Garmin, USGS, Intermap, INCREMENT P, NRCan, Esri Japan, METI, Esri China (Hong Kong), Esri Korea, Esri (Thailand), NGCC, (c) OpenStreetMap contributors, and the GIS User Community",
                        1L,
                        null
                    )

                basemapModel = basemapModel.copy(basemapDefinition = defaultBaseMapLayer)
            }

            info("UpdateBasemap called")

            basemapModel =
                if (basemapModel.basemapDefinition?.basemapurl?.startsWith("file://") == true) {
                    basemapModel.copy(wasSavedMapDefinitionLoaded = true)
                } else {
                    basemapModel.copy(wasSavedMapDefinitionLoaded = false)
                }

            uiState.value.basemapModelFlow.emit(basemapModel)
        }
    }

    private suspend fun createBasemapInfo(): BasemapItem {
        var baseMapLayer: MapLayerSelectionDomainModel? = null

        // A missing saved selection becomes an empty id, which fails the numeric check below and
        // skips the lookup.
        val basemapId: String = mapRepository.getAlreadySelectedBasemapValue() ?: ""

        // Only numeric ids are searched: "42" parses and is matched against map layer ids as a
        // string, while "" or "abc" leave baseMapLayer null.
        if (basemapId.toLongOrNull() != null) {
            //Use basemap layer selected matching basemap id
            baseMapLayer = mapRepository.moduleMapLayerSelections.firstOrNull { it.maplayer?.id == basemapId }
        }

        val previousBasemapModel = uiState.value.basemapModelFlow.value

        var basemapModel = BasemapItem(basemapId = basemapId)

        baseMapLayer?.let {
            val url = it.maplayer?.tiledServiceUrl ?: ""
            val definition = mapRepository.queryOnlineBasemapDefinition(tileService = url)
            basemapModel =
                basemapModel.copy(basemapDefinition = definition, baseMapLayer = it.maplayer)
            // The model keeps its null definition or layer here; the fallback below replaces it
            // when the definition is null.
            if (basemapModel.basemapDefinition == null || basemapModel.baseMapLayer == null) {
                warn(
                    "MapLayer ID ${it.id} does not exist for module ${GlobalState.currentApplicationId}. Using default basemap instead."
                )
            }
        }

        if (basemapModel.basemapDefinition == null) {
            // The previous model is taken whole even if its own definition is null. Otherwise the
            // module default is queried, and if there is none the id-only model is returned.
            basemapModel =
                previousBasemapModel
                    ?: mapRepository.defaultBaseMapLayerDomainModel?.let { moduleDefaultMapLayer ->
                        val url = moduleDefaultMapLayer.tiledServiceUrl ?: ""
                        val definition =
                            mapRepository.queryOnlineBasemapDefinition(tileService = url)

                        BasemapItem(
                            basemapId = moduleDefaultMapLayer.id, basemapDefinition = definition,
                            baseMapLayer = moduleDefaultMapLayer
                        )
                    }
                    ?: basemapModel
        }

        return basemapModel
    }

    private fun getFeatureItemsForType(
        featureType: FeatureType?,
        featureItemMap: Map<String, List<FeatureItem>>?
    ): Map<String, List<FeatureItem>>? {
        if (featureItemMap == null) {
            return null
        }

        // A null type keeps features whose layer is selected, SELECTED uses each feature's own
        // selection flag, and any other type matches featureType.
        val predicate: (FeatureItem) -> Boolean = when (featureType) {
            null -> { featureItem -> featureItem.featureLayerItem?.selected == true }

            FeatureType.SELECTED -> { featureItem -> featureItem.isSelected.value }

            else -> { featureItem -> featureItem.featureType == featureType }
        }

        // Whole groups are kept, not filtered. For {"a":[x selected, y], "b":[z]} with SELECTED
        // the result is {"a":[x, y]}, and empty lists are always dropped.
        return featureItemMap.filterValues { featureList ->
            featureList.fastAny(predicate)
        }
    }
}

/*
 * Helpers used by the map screen. Most of them read the current value of a Compose State for the
 * level picker, split view, map actions or launch sheet. Those that handle user actions forward
 * them to MapViewModel, mostly as MapEvent objects passed to onMapEvent. updateLayerVisibility is
 * the only helper that branches: it either rebuilds the GIS filter layer map or saves layer
 * preferences, and then always reports the change as an event.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.text.style.TextAlign
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.expandablelist.FeatureTypeData
import com.welvavex.kmp.compose.ui.content.map.FacilityLevelData
import com.welvavex.kmp.compose.ui.content.map.IdentifyButtonState
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.PanToLocationMode
import com.welvavex.kmp.compose.ui.content.map.legend.LayerLegend
import com.welvavex.kmp.util.info
import com.welvavex.presenter.map.MapLayerSelectionModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * The object holds no state of its own, so every value comes from the State arguments or the view
 * model passed to each call.
 */
object MapScreen {

    // State readers backing the level picker chip
    private fun levelPickerIsFloorPickerVisible(
        isFloorPickerVisibleState: State<Boolean>
    ): Boolean = isFloorPickerVisibleState.value

    /**
     * Like the other readers here, it only reads State.value. When it is called during
     * composition, that read is tracked, so the calling composable recomposes when the list
     * changes.
     */
    private fun levelPickerAvailableFloors(
        availableFloorsState: State<List<Int>>
    ): List<Int> = availableFloorsState.value

    private fun levelPickerAvailableLevels(
        availableLevelsState: State<List<FacilityLevelData>>
    ): List<FacilityLevelData> = availableLevelsState.value

    private fun levelPickerSelectedLevelId(
        selectedLevelIdState: State<String>
    ): String = selectedLevelIdState.value

    // Label of the level picker chip: "Select" until a level id is chosen
    @Composable
    private fun LevelPickerChipLabel(selectedLevel: FacilityLevelData?, selectedLevelId: String) {
        // "Select" is shown while the selected level id is empty or has no matching level. Any
        // other id shows the level's short name.
        ModusText(text = if (selectedLevelId.isEmpty()) "Select" else selectedLevel?.shortName?.toString() ?: "Select", style = ModusTheme.typography.button1, color = ModusTheme.colors.onSurface, textAlign = TextAlign.Center)
    }

    // State readers backing the split view
    private fun splitViewMapLegend(
        mapLegendState: State<List<LayerLegend>>
    ): List<LayerLegend> = mapLegendState.value

    private fun splitViewModuleSplitContent(
        moduleSplitContentState: State<ModuleSplitContent>
    ): ModuleSplitContent = moduleSplitContentState.value

    private fun splitViewRememberedMapViewEnabled(
        rememberedMapViewEnabledState: State<Boolean>
    ): Boolean = rememberedMapViewEnabledState.value

    // State readers backing the map actions
    private fun mapActionsIdentifyButtonState(
        identifyButtonState: State<IdentifyButtonState>
    ): IdentifyButtonState = identifyButtonState.value

    private fun mapActionsAdvancedLocateButtonState(
        advancedLocateButtonState: State<Boolean>
    ): Boolean = advancedLocateButtonState.value

    private fun mapActionsMapMode(
        mapModeState: State<MapMode>
    ): MapMode = mapModeState.value

    private fun mapActionsPanToLocateMode(
        panToLocateModeState: State<PanToLocationMode>
    ): PanToLocationMode = panToLocateModeState.value

    private fun mapActionsCompassHeading(
        compassHeadingState: State<Double>
    ): Double = compassHeadingState.value

    /**
     * The view model's button state is toggled without an argument, while the event carries isOn.
     * The caller's isOn therefore determines what the event reports, independent of the toggle.
     */
    private fun identifyToggled(mapViewModel: MapViewModel, isOn: Boolean) {
        // This runs before the event is sent, so the button's UI state is already updated when
        // onMapEvent handles ToggleIdentifyFeaturesEvent.
        mapViewModel.toggleIdentifyButtonState()
        mapViewModel.onMapEvent(MapEvent.ToggleIdentifyFeaturesEvent(isOn))
    }

    private fun advancedLocateToggled(mapViewModel: MapViewModel, isOn: Boolean) {
        // The advanced locate UI flag is set to isOn before the main bottom sheet opens. Whatever
        // the sheet shows already sees the new value.
        mapViewModel.updateAdvancedLocateButtonUiState(isOn)
        mapViewModel.openMainBottomSheet()
    }

    private fun launchSelectFeaturesType(
        mapViewModel: MapViewModel,
        it: FeatureTypeData
    ) {
        mapViewModel.onMapEvent(MapEvent.SelectFeaturesType(it))
    }

    private fun launchTrackCreateClicked(it: String) {
        info("Track Analytics: Create button clicked from LaunchAsBottomSheetScaffold on MapScreen")
    }

    /**
     * Both navigation callbacks go into the event unchanged, so the view model decides whether and
     * how to navigate for the chosen action.
     */
    private fun launchDomainItemAction(
        mapViewModel: MapViewModel,
        onNavigate: (String) -> Unit,
        onNavigateForResult: (String, String?) -> String?,
        actionId: String
    ) {
        // The action id is logged before dispatch, so the log entry exists even if handling the
        // event fails.
        info("Action selected: $actionId")
        mapViewModel.onMapEvent(
            MapEvent.DomainItemActionEvent(
                actionId = actionId,
                onNavigate = onNavigate,
                onNavigateForResult = onNavigateForResult
            )
        )
    }

    private fun launchAddPoint(
        mapViewModel: MapViewModel,
        message: String
    ) {
        // The message string is passed through untouched in AddPointEvent.
        mapViewModel.onMapEvent(MapEvent.AddPointEvent(message))
    }

    private fun launchUpdateSheetHeight(
        mapViewModel: MapViewModel,
        sheetHeight: Int
    ) {
        // The sheet height is forwarded as given, with no range check here.
        mapViewModel.onMapEvent(MapEvent.UpdateCollectFeatureBottomSheetHeight(sheetHeight))
    }

    private fun launchShowActionButtons(
        showActionButtonsState: State<Boolean>
    ): Boolean = showActionButtonsState.value

    private fun launchIsAddLocationEnabled(
        disableLocateSwitchOffState: State<Boolean>
    ): Boolean = disableLocateSwitchOffState.value

    private fun launchIsAddPointEnabled(
        isAddPointEnabledState: State<Boolean>
    ): Boolean = isAddPointEnabledState.value

    private fun launchPanToLocationMode(
        panToLocationModeState: State<PanToLocationMode>
    ): PanToLocationMode = panToLocationModeState.value

    private fun launchIsDisableDigitization(
        isDisableDigitizationEnabledState: State<Boolean>
    ): Boolean = isDisableDigitizationEnabledState.value

    private fun launchMapMode(
        mapModeState: State<MapMode>
    ): MapMode = mapModeState.value

    /**
     * Layer toggles are handled in one of two ways. In GIS filter mode the layer map is rebuilt
     * and sent to the bottom sheet content. Otherwise the single updated layer is saved as a
     * preference. In either case the change is then broadcast as an event.
     */
    private fun updateLayerVisibility(
        mapViewModel: MapViewModel,
        mapLayers: Map<String, MapLayerSelectionModel>?,
        scope: CoroutineScope,
        updatedItem: MapLayerSelectionModel
    ) {
        if (mapViewModel.isGisFilterMapMode()) {
            // In GIS Filter mode we need to replace the layer with the toggled one.
            val updatedGisFilterMapLayers = (mapLayers ?: mapOf()).toMutableMap()
            // The entry is keyed by layerId, so an existing layer is replaced and an unknown id is
            // added. For example, {A: on, B: off} with B toggled on becomes {A: on, B: on}. A null
            // mapLayers becomes {B: on}.
            updatedGisFilterMapLayers[updatedItem.layerId] = updatedItem
            // The call runs inside the caller's coroutine scope, so it may still be pending when
            // the event below is dispatched.
            scope.launch {
                mapViewModel.modalBottomSheetContentGisFilterLayers(updatedGisFilterMapLayers)
            }
        } else {
            // Only the toggled layer is saved, wrapped in a one-item list, on the view model's own
            // scope rather than the scope passed in.
            mapViewModel.saveLayerPreferences(mapViewModel.viewModelScope, listOf(updatedItem))
        }

        // This runs after both branches, so the event is sent whether or not the GIS filter update
        // has finished.
        mapViewModel.onMapEvent(MapEvent.LayerVisibilityOrSearchabilityChanged(updatedItem))
    }
}

/*
 * Draws the map screen's top-right column of floating action buttons. It reads button and mode
 * state from the MapViewModel's flows and sends taps back to it, mostly as MapEvent values through
 * onMapEvent. The buttons are stacked with 16dp spacers. Some buttons appear only for a given map
 * mode, pan-to-location mode, platform setting or view-model check. Toggle buttons take their on
 * state from the view model rather than holding it locally, so each tap only asks the view model
 * to change that state.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.deviceType
import com.welvavex.kmp.compose.DeviceType
import com.welvavex.kmp.compose.isWindows
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.FloatingActionButtonStyle
import com.welvavex.kmp.compose.modus.ModusFloatingActionIconButton
import com.welvavex.kmp.compose.modus.ModusFloatingActionToggleableIconButton
import com.welvavex.kmp.compose.ui.onScreenKeyboardEnabled
import com.welvavex.kmp.compose.ui.common.compass.NorthRelativeCompass
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.PanToLocationMode
import com.welvavex.shared.resources.SharedRes

class MapScreen {

    @Composable
    private fun BoxScope.MapActions(mapViewModel: MapViewModel) {
        val identifyButtonState by mapViewModel.identifyButtonState.collectAsState()
        val advancedLocateButtonState by mapViewModel.advancedLocateButtonState.collectAsState()
        // The current uiState value is cast to CommonMapUiState to reach its mapMode and
        // panToLocationMode flows, so any other state type at this point throws a
        // ClassCastException.
        val mapMode by (mapViewModel.uiState.value as CommonMapUiState).mapMode.collectAsState()
        val panToLocateMode by
            (mapViewModel.uiState.value as CommonMapUiState).panToLocationMode.collectAsState()
        val compassHeading by mapViewModel.compassHeadingFlow.collectAsState()
        // Phones count as compact. The value is also a key of the layer and more-actions remember
        // calls, so their lambdas are rebuilt when it changes instead of sending a stale flag.
        val isCompactScreen = deviceType() == DeviceType.PHONE

        Column(
            modifier = Modifier
                .wrapContentSize()
                .align(Alignment.TopEnd)
                .padding(top = 15.dp, end = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The identify toggle is hidden entirely, not just disabled, when the current map mode
            // does not allow identify.
            if (mapMode.isIdentifyEnabled()) {
                ModusFloatingActionToggleableIconButton(
                    icon = SharedRes.images.ic_map_identify_rectangle,
                    isOn = identifyButtonState,
                    modifier = Modifier.kmpTestTag("mapIdentifyRectangleButton"),
                    onToggleCallback = remember(mapViewModel) {
                        { isOn: Boolean ->
                            mapViewModel.onMapEvent(MapEvent.IdentifyModeEnabled(isOn))
                            // The warning for selection is set up only when identify is switched
                            // on, and only after the enable event has been sent.
                            if (isOn) mapViewModel.setupWarningMessageForSelection()
                        }
                    }
                )
            }
            Spacer(Modifier.height(16.dp))
            // Opens layer selection, passing whether the screen is compact so the view model can
            // choose how to present it.
            ModusFloatingActionIconButton(
                icon = SharedRes.images.ic_map_layers,
                style = FloatingActionButtonStyle.TERTIARY,
                modifier = Modifier.kmpTestTag("basemapIconListButton"),
                onClickHandler = remember(mapViewModel, isCompactScreen) { { mapViewModel.onMapEvent(MapEvent.ViewLayerSelectionEvent(isCompactScreen)) } }
            )
            Spacer(Modifier.height(16.dp))
            ModusFloatingActionIconButton(
                icon = when (panToLocateMode) {
                    PanToLocationMode.DO_NOT_PAN ->  SharedRes.images.ic_map_navigation_outlined
                    PanToLocationMode.PAN_TO_LOCATION -> SharedRes.images.ic_map_navigation_filled
                    PanToLocationMode.PAN_TO_LOCATION_AND_COMPASS -> SharedRes.images.ic_map_locked_navigation_filled
                },
                style = when (panToLocateMode) {
                    // Only DO_NOT_PAN uses the TERTIARY style, so both panning modes share the
                    // QUATERNARY look that marks the button as active.
                    PanToLocationMode.DO_NOT_PAN -> FloatingActionButtonStyle.TERTIARY
                    else -> FloatingActionButtonStyle.QUATERNARY
                },
                modifier = Modifier.kmpTestTag("mapNavigationButton"),
                onClickHandler = remember(mapViewModel) { {  mapViewModel.onMapEvent(MapEvent.TogglePanToLocationMode) } }
            )
            // The compass is shown only in the compass-locked pan mode, and it takes the collected
            // heading converted to Float as its rotation.
            if(panToLocateMode == PanToLocationMode.PAN_TO_LOCATION_AND_COMPASS) {
                Spacer(Modifier.height(16.dp))
                NorthRelativeCompass(compassRotation = compassHeading.toFloat())
            }
            // Currently this is enabled for windows platform
            if (isWindows() && onScreenKeyboardEnabled.current) {
                Spacer(Modifier.height(16.dp))
                // Zoom in and zoom out are sent as events, and the view model applies the actual
                // change.
                ModusFloatingActionIconButton(
                    icon = SharedRes.images.zoom_in,
                    style = FloatingActionButtonStyle.TERTIARY,
                    modifier = Modifier.kmpTestTag("mapZoomInButton"),
                    onClickHandler = remember(mapViewModel) { { mapViewModel.onMapEvent(MapEvent.ZoomInEvent) } }
                )
                Spacer(Modifier.height(16.dp))
                ModusFloatingActionIconButton(
                    icon = SharedRes.images.zoom_out,
                    style = FloatingActionButtonStyle.TERTIARY,
                    modifier = Modifier.kmpTestTag("mapZoomOutButton"),
                    onClickHandler = remember(mapViewModel) { { mapViewModel.onMapEvent(MapEvent.ZoomOutEvent) } }
                )
            }
            // The advanced-locate toggle exists only in ADVANCE_LOCATE_MODE, and its on state
            // comes from advancedLocateButtonState.
            if(mapMode == MapMode.ADVANCE_LOCATE_MODE){
                Spacer(Modifier.height(16.dp))
                // A toggle in either direction first sends AdvancedLocateEnabled with the new
                // value and then turns identify off, whatever isOn is.
                ModusFloatingActionToggleableIconButton(
                    icon = SharedRes.images.ic_compass,
                    isOn = advancedLocateButtonState,
                    modifier = Modifier.kmpTestTag("mapAdvancedLocateButton"),
                    onToggleCallback = remember(mapViewModel) {
                        { isOn: Boolean ->
                            mapViewModel.onMapEvent(MapEvent.AdvancedLocateEnabled(isOn))
                            // reset the identify button to its default unselected state
                            mapViewModel.onMapEvent(MapEvent.IdentifyModeEnabled(false))
                        }
                    }
                )
            }
            // This spacer is always added, so the 16dp gap stays at the bottom of the column even
            // when the more button below is hidden.
            Spacer(Modifier.height(16.dp))
            // The view model decides here, during composition, whether the more-actions button
            // appears. When shown, the button passes the compact flag, just as layer selection
            // does.
            if (mapViewModel.shouldShowWebmapActions()) {
                ModusFloatingActionIconButton(
                    icon = SharedRes.images.ic_more_horizontal,
                    style = FloatingActionButtonStyle.TERTIARY,
                    modifier = Modifier.kmpTestTag("mapMoreButton"),
                    onClickHandler = remember(mapViewModel, isCompactScreen) { { mapViewModel.onMapEvent(MapEvent.ViewMoreMapActionsEvent(isCompactScreen)) } }
                )
            }
        }
    }

}

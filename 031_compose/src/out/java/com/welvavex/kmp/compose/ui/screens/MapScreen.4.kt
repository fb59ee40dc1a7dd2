/*
 * Builds the vertical stack of floating map controls that sits at the top end of a map box. It
 * collects several state flows from MapViewModel, so it recomposes when identify, advanced-locate,
 * map mode, pan mode or compass heading change, and those values decide which buttons appear and
 * how they look. Clicks become MapEvent values passed to onMapEvent, or calls to the toggle
 * helpers. Click lambdas are remembered and keyed on the view model, plus the screen-size flag
 * where the event carries it, so they are rebuilt only when those keys change.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.DeviceType
import com.welvavex.kmp.compose.deviceType
import com.welvavex.kmp.compose.isWindows
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.FloatingActionButtonStyle
import com.welvavex.kmp.compose.modus.ModusFloatingActionIconButton
import com.welvavex.kmp.compose.modus.ModusFloatingActionToggleableIconButton
import com.welvavex.kmp.compose.ui.OnScreenKeyboardEnabled
import com.welvavex.kmp.compose.ui.common.compass.NorthRelativeCompass
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.IdentifyButtonState
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.PanToLocationMode
import com.welvavex.shared.resources.SharedRes

class MapScreen {

    // Column of floating action buttons shown at the top end of the map.
    @Composable
    private fun BoxScope.MapActions(
        mapViewModel: MapViewModel,
        shouldShowMapMoreActionsBtn: Boolean
    ) {
        // collectAsState subscribes to each flow for as long as this composable is in the
        // composition, and every new emission triggers a recomposition.
        val identifyButtonState by mapViewModel.identifyButtonState.collectAsState()
        val advancedLocateButtonState by mapViewModel.advancedLocateButtonState.collectAsState()
        // The current uiState value is cast to CommonMapUiState, so this composable expects that
        // state type; its mapMode and panToLocationMode flows are then collected like the others.
        val mapMode by (mapViewModel.uiState.value as CommonMapUiState).mapMode.collectAsState()
        val panToLocateMode by (mapViewModel.uiState.value as CommonMapUiState).panToLocationMode.collectAsState()
        // The heading is collected in every mode, but it is only drawn when the compass is shown
        // below.
        val compassHeading by mapViewModel.compassHeadingFlow.collectAsState()

        // Only a phone counts as compact; the flag travels inside the layer-selection and
        // more-actions events.
        val isCompactScreen = deviceType() == DeviceType.PHONE

        Column(
            modifier = Modifier
                .statusBarsPadding()
                .wrapContentSize()
                .align(Alignment.TopEnd)
                .padding(end = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The identify button exists only when the map mode allows identify. Inside that,
            // DISABLED hides it and only ON shows it checked, so any other state shows a visible,
            // unchecked button.
            if (mapMode.isIdentifyEnabled()) {
                ModusFloatingActionToggleableIconButton(
                    modifier = Modifier.kmpTestTag("mapIdentifyRectangleButton"),
                    icon = SharedRes.images.ic_map_identify_rectangle,
                    visible = identifyButtonState != IdentifyButtonState.DISABLED,
                    onClick = remember(mapViewModel) {
                        { isOn ->
                            mapActionsIdentifyToggled(mapViewModel, isOn)
                        }
                    },
                    checked = identifyButtonState == IdentifyButtonState.ON
                )
            }
            // The spacer is emitted even when the identify button is absent, so a 16dp gap always
            // sits above the layers button.
            Spacer(Modifier.height(16.dp))
            ModusFloatingActionIconButton(
                modifier = Modifier.kmpTestTag("basemapIconListButton"),
                icon = SharedRes.images.ic_map_layers,
                style = FloatingActionButtonStyle.TERTIARY,
                onClick = remember(mapViewModel, isCompactScreen) {
                    {
                        mapViewModel.onMapEvent(
                            MapEvent.ViewLayerSelectionEvent(
                                isCompactScreen
                            )
                        )
                    }
                }
            )
            Spacer(Modifier.height(16.dp))
            ModusFloatingActionIconButton(
                modifier = Modifier.kmpTestTag("mapNavigationButton"),
                icon = when (panToLocateMode) {
                    PanToLocationMode.DO_NOT_PAN -> SharedRes.images.ic_map_navigation_outlined
                    PanToLocationMode.PAN_TO_LOCATION -> SharedRes.images.ic_map_navigation_filled
                    PanToLocationMode.PAN_TO_LOCATION_AND_COMPASS -> SharedRes.images.ic_map_locked_navigation_filled
                },
                style = if (panToLocateMode == PanToLocationMode.DO_NOT_PAN) {
                    FloatingActionButtonStyle.TERTIARY
                } else {
                    FloatingActionButtonStyle.QUATERNARY
                },
                onClick = remember(mapViewModel) { { mapViewModel.onMapEvent(MapEvent.TogglePanToLocationMode) } }
            )

            // In PAN_TO_LOCATION_AND_COMPASS mode a compass is added under the navigation button;
            // the heading is converted to Float for it.
            if (panToLocateMode == PanToLocationMode.PAN_TO_LOCATION_AND_COMPASS) {
                Spacer(Modifier.height(16.dp))
                NorthRelativeCompass(compassHeading = compassHeading.toFloat())
            }

            // Zoom buttons depend on the OnScreenKeyboardEnabled composition local only on
            // Windows. On every other platform they are never shown.
            val showOnScreenZoomButtons =
                if (isWindows) {
                    OnScreenKeyboardEnabled.current
                } else {
                    false
                }

            if (showOnScreenZoomButtons) {
                Spacer(Modifier.height(16.dp))
                ModusFloatingActionIconButton(
                    modifier = Modifier.kmpTestTag("mapZoomInButton"),
                    icon = SharedRes.images.zoom_in,
                    style = FloatingActionButtonStyle.TERTIARY,
                    onClick = remember(mapViewModel) { { mapViewModel.onMapEvent(MapEvent.ZoomInEvent) } }
                )
                Spacer(Modifier.height(16.dp))
                ModusFloatingActionIconButton(
                    modifier = Modifier.kmpTestTag("mapZoomOutButton"),
                    icon = SharedRes.images.zoom_out,
                    style = FloatingActionButtonStyle.TERTIARY,
                    onClick = remember(mapViewModel) { { mapViewModel.onMapEvent(MapEvent.ZoomOutEvent) } }
                )
            }

            if (mapMode == MapMode.ADVANCE_LOCATE_MODE) {
                Spacer(Modifier.height(16.dp))
                // advancedLocateButtonState is used directly as the checked flag of the toggle
                // button.
                val isAdvancedLocateOn = advancedLocateButtonState
                ModusFloatingActionToggleableIconButton(
                    modifier = Modifier.kmpTestTag("mapAdvancedLocateButton"),
                    icon = SharedRes.images.ic_compass,
                    onClick = remember(mapViewModel) {
                        { isOn ->
                            mapActionsAdvancedLocateToggled(mapViewModel, isOn)
                        }
                    },
                    checked = isAdvancedLocateOn,
                )
            }
            // This spacer is emitted even when the more button is hidden, which leaves a trailing
            // 16dp gap at the bottom of the column.
            Spacer(Modifier.height(16.dp))
            if (shouldShowMapMoreActionsBtn) {
                ModusFloatingActionIconButton(
                    modifier = Modifier.kmpTestTag("mapMoreButton"),
                    icon = SharedRes.images.ic_more_horizontal,
                    style = FloatingActionButtonStyle.TERTIARY,
                    onClick = remember(mapViewModel, isCompactScreen) {
                        {
                            // Like the layers button, this event carries whether the device is a
                            // phone.
                            mapViewModel.onMapEvent(
                                MapEvent.ViewMoreMapActionsEvent(
                                    isCompactScreen
                                )
                            )
                        }
                    }
                )
            }
        }
    }
}

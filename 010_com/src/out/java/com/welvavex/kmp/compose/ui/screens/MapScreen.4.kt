/*
 * Draws a column of floating map controls in the top end corner of a map Box, driven by state
 * flows that MapViewModel exposes. Each control reads its look from those flows and reports clicks
 * back as MapEvent values sent to onMapEvent, so the view model owns every mode change. The column
 * then redraws from the updated flows. Which buttons appear depends on the map mode, the
 * pan-to-location mode, the platform and the caller's flag.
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
import com.welvavex.kmp.compose.ui.common.compass.NorthRelativeCompass
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.PanToLocationMode
import com.welvavex.kmp.compose.ui.onScreenKeyboardEnabled
import com.welvavex.shared.resources.SharedRes

class MapScreen(
    private val isEncroachable: Boolean = false
) {
    /**
     * Set of vertical buttons aligned to top end that needs to be displayed on top of Map
     * Map Identify Button *Top End*
     * Map Basemap list Button *Top End*
     * Map Pan to location Button *Top End*
     * Map Advanced location Button *Top End*
     * Map More Actions Button *Top End*
     */
    @Composable
    private fun BoxScope.MapActions(
        mapViewModel: MapViewModel,
        shouldShowMapMoreActionsBtn: Boolean
    ) {
        // Each collectAsState call subscribes to its flow and recomposes MapActions when the value
        // changes, so the toggle buttons take isOn from the view model rather than keeping their
        // own state.
        val identifyButtonState by mapViewModel.identifyButtonState.collectAsState()
        val advancedLocateButtonState by mapViewModel.advancedLocateButtonState.collectAsState()
        // The mapMode and panToLocationMode flows are taken from whatever uiState holds at the
        // time of composition.
        val mapMode by mapViewModel.uiState.value.mapMode.collectAsState()
        val panToLocateMode by mapViewModel.uiState.value.panToLocationMode.collectAsState()
        val compassHeading by mapViewModel.compassHeadingFlow.collectAsState()
        // True only for phones. It is passed inside the layer-selection and more-actions events,
        // so tablets and desktops send false.
        val isCompactScreen = deviceType() == DeviceType.PHONE
        // align(Alignment.TopEnd) needs the BoxScope receiver, so MapActions can only be called
        // inside a Box. statusBarsPadding keeps the column below the status bar.
        val modifier = Modifier
            .statusBarsPadding()
            .wrapContentSize()
            .align(Alignment.TopEnd)

        Column(
            modifier = modifier.padding(end = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // When the map mode does not allow identify, the button is left out of the column. Its
            // onToggle passes the new on/off value to onIdentifyToggled.
            if (mapMode.isIdentifyEnabled()) {
                ModusFloatingActionToggleableIconButton(
                    modifier = Modifier.kmpTestTag("mapIdentifyRectangleButton"),
                    isOn = identifyButtonState,
                    iconResource = SharedRes.images.ic_map_identify_rectangle,
                    onToggle = { onIdentifyToggled(mapViewModel, it) },
                )
            }

            // This spacer is emitted even when the identify button is hidden, so the layer button
            // then starts 16dp below the top.
            Spacer(modifier = Modifier.height(16.dp))

            ModusFloatingActionIconButton(
                modifier = Modifier.kmpTestTag("basemapIconListButton"),
                icon = SharedRes.images.ic_map_layers,
                style = FloatingActionButtonStyle.TERTIARY,
                onClick = { mapViewModel.onMapEvent(MapEvent.ViewLayerSelectionEvent(isCompactScreen)) }
            )

            Spacer(modifier = Modifier.height(16.dp))

            // Only PAN_TO_LOCATION gets TERTIARY. Both DO_NOT_PAN and PAN_TO_LOCATION_AND_COMPASS
            // get QUATERNARY, and the icon below tells those two apart.
            val panStyle =
                if (panToLocateMode == PanToLocationMode.PAN_TO_LOCATION) {
                    FloatingActionButtonStyle.TERTIARY
                } else {
                    FloatingActionButtonStyle.QUATERNARY
                }
            // This when has no else branch, so it must cover every PanToLocationMode value. Adding
            // a new mode stops it compiling until an icon is chosen for it.
            val icon = when (panToLocateMode) {
                PanToLocationMode.DO_NOT_PAN -> SharedRes.images.ic_map_navigation_outlined
                PanToLocationMode.PAN_TO_LOCATION -> SharedRes.images.ic_map_navigation_filled
                PanToLocationMode.PAN_TO_LOCATION_AND_COMPASS ->
                    SharedRes.images.ic_map_locked_navigation_filled
            }

            // The click does not change the mode here. The view model moves to the next mode,
            // which comes back through panToLocationMode and updates both the icon and the style.
            ModusFloatingActionIconButton(
                modifier = Modifier.kmpTestTag("mapNavigationButton"),
                icon = icon,
                style = panStyle,
                onClick = { mapViewModel.onMapEvent(MapEvent.TogglePanToLocationMode) }
            )

            // The compass is drawn only while the map is locked to location and compass. It takes
            // the latest collected heading as a Float.
            if (panToLocateMode == PanToLocationMode.PAN_TO_LOCATION_AND_COMPASS) {
                Spacer(modifier = Modifier.height(16.dp))
                NorthRelativeCompass(heading = compassHeading.toFloat())
            }

            // Both conditions must hold for the zoom buttons to appear: the app runs on Windows
            // and onScreenKeyboardEnabled is currently true. Otherwise zooming is left to the map
            // itself.
            if (isWindows()) {
                if (onScreenKeyboardEnabled.current) {
                    Spacer(modifier = Modifier.height(16.dp))
                    ModusFloatingActionIconButton(
                        modifier = Modifier.kmpTestTag("mapZoomInButton"),
                        icon = SharedRes.images.zoom_in,
                        style = FloatingActionButtonStyle.TERTIARY,
                        onClick = { mapViewModel.onMapEvent(MapEvent.ZoomInEvent) }
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    ModusFloatingActionIconButton(
                        modifier = Modifier.kmpTestTag("mapZoomOutButton"),
                        icon = SharedRes.images.zoom_out,
                        style = FloatingActionButtonStyle.TERTIARY,
                        onClick = { mapViewModel.onMapEvent(MapEvent.ZoomOutEvent) }
                    )
                }
            }
            // The advanced locate toggle exists only in ADVANCE_LOCATE_MODE. Its on/off state
            // comes from advancedLocateButtonState, and changes go through
            // onAdvancedLocateToggled.
            if (mapMode == MapMode.ADVANCE_LOCATE_MODE) {
                Spacer(modifier = Modifier.height(16.dp))
                ModusFloatingActionToggleableIconButton(
                    modifier = Modifier.kmpTestTag("mapAdvancedLocateButton"),
                    isOn = advancedLocateButtonState,
                    iconResource = SharedRes.images.ic_compass,
                    onToggle = { onAdvancedLocateToggled(mapViewModel, it) },
                )
            }
            // This spacer is emitted whether or not the more-actions button follows, so the column
            // always ends with 16dp of space.
            Spacer(modifier = Modifier.height(16.dp))
            // The caller decides through shouldShowMapMoreActionsBtn whether this button appears.
            // Its event carries isCompactScreen, just like the layer-selection event.
            if (shouldShowMapMoreActionsBtn) {
                ModusFloatingActionIconButton(
                    modifier = Modifier.kmpTestTag("mapMoreButton"),
                    icon = SharedRes.images.ic_more_horizontal,
                    style = FloatingActionButtonStyle.TERTIARY,
                    onClick = { mapViewModel.onMapEvent(MapEvent.ViewMoreMapActionsEvent(isCompactScreen)) }
                )
            }
        }
    }
}

/*
 * Builds the column of floating map buttons pinned to the top-end corner of a map box, with each
 * button calling back into a MapViewModel. The view model's flows (identify and advanced-locate
 * toggle states, map mode, pan-to-location mode and compass heading) are collected as Compose
 * state, so each new value recomposes the column and shows, hides or restyles buttons. Clicks go
 * back to the view model as method calls or MapEvents, which in turn produce the next flow values.
 * Which buttons appear depends on map mode, pan mode, platform, the on-screen keyboard setting and
 * the caller's flag.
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
import com.welvavex.kmp.compose.ui.common.compass.NorthRelativeCompass
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.PanToLocationMode
import com.welvavex.kmp.compose.ui.onScreenKeyboardEnabled
import com.welvavex.shared.resources.SharedRes

class MapScreen {

    // Floating action buttons of the map: identify, basemap, navigation,
    // compass, zoom, advanced locate and more.
    @Composable
    private fun BoxScope.MapActions(mapViewModel: MapViewModel, shouldShowMapMoreActionsBtn: Boolean) {
        val identifyButtonState by mapViewModel.identifyButtonState.collectAsState()
        val advancedLocateButtonState by mapViewModel.advancedLocateButtonState.collectAsState()
        // uiState is read once through .value, not collected, so only the flows inside the state
        // object current at this composition are observed; the cast throws if that object is not a
        // CommonMapUiState.
        val mapMode by (mapViewModel.uiState.value as CommonMapUiState).mapMode.collectAsState()
        val panToLocateMode by (mapViewModel.uiState.value as CommonMapUiState).panToLocationMode.collectAsState()
        val compassHeading by mapViewModel.compassHeadingFlow.collectAsState()
        // Only phones count as compact. The flag goes into the layer-selection and more-actions
        // events, and it keys their remembered lambdas so they are rebuilt when it changes.
        val isCompactScreen: Boolean = deviceType() == DeviceType.PHONE
        // align(TopEnd) is available because this is a BoxScope extension, so MapActions can only
        // be called inside a Box; statusBarsPadding keeps the column below the status bar.
        val modifier = Modifier
            .statusBarsPadding()
            .wrapContentSize()
            .align(Alignment.TopEnd)
            .padding(end = 10.dp)
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            if (mapMode.isIdentifyEnabled) {
                // Keyed on mapViewModel, so the same lambda instance is reused across
                // recompositions until the view model changes.
                val onIdentifyToggled = remember(mapViewModel) { { isOn: Boolean -> mapViewModel.onIdentifyButtonToggled(isOn) } }
                ModusFloatingActionToggleableIconButton(
                    modifier = Modifier.kmpTestTag("mapIdentifyRectangleButton"),
                    resourcesImages = SharedRes.images.ic_map_identify_rectangle,
                    checked = identifyButtonState,
                    onCheckedChange = onIdentifyToggled,
                )

            }
            // This spacer is emitted even when identify is hidden, so the column then starts with
            // a 16dp gap.
            Spacer(modifier = Modifier.height(16.dp))

            // Basemap Icon List Button
            val onLayerClick = remember(mapViewModel, isCompactScreen) {
                { mapViewModel.onMapEvent(MapEvent.ViewLayerSelectionEvent(isCompactScreen = isCompactScreen)) }
            }
            ModusFloatingActionIconButton(
                modifier = Modifier.kmpTestTag("basemapIconListButton"),
                resourcesImages = SharedRes.images.ic_map_layers,
                buttonColorStyle = FloatingActionButtonStyle.TERTIARY,
                onClick = onLayerClick
            )
            Spacer(modifier = Modifier.height(16.dp))

            // Map Navigation Button
            val needNavigation = panToLocateMode
            // Icon and style follow the pan mode: DO_NOT_PAN gives the outlined icon,
            // PAN_TO_LOCATION the filled one, and compass-follow the locked icon. Only
            // PAN_TO_LOCATION uses the TERTIARY style; the other modes use QUATERNARY. Each click
            // sends TogglePanToLocationMode, and the view model decides the next mode. The icon
            // `when` has no else branch, so a new PanToLocationMode value stops compilation until
            // it is given an icon.
            ModusFloatingActionIconButton(
                modifier = Modifier.kmpTestTag("mapNavigationButton"),
                resourcesImages = when (needNavigation) {
                    PanToLocationMode.DO_NOT_PAN -> SharedRes.images.ic_map_navigation_outlined
                    PanToLocationMode.PAN_TO_LOCATION -> SharedRes.images.ic_map_navigation_filled
                    PanToLocationMode.PAN_TO_LOCATION_AND_COMPASS -> SharedRes.images.ic_map_locked_navigation_filled
                },
                buttonColorStyle = when (needNavigation) {
                    PanToLocationMode.PAN_TO_LOCATION -> FloatingActionButtonStyle.TERTIARY
                    else -> FloatingActionButtonStyle.QUATERNARY
                },
                onClick = remember(mapViewModel) { { mapViewModel.onMapEvent(MapEvent.TogglePanToLocationMode) } }
            )

            // Compass
            if (panToLocateMode == PanToLocationMode.PAN_TO_LOCATION_AND_COMPASS) {
                Spacer(modifier = Modifier.height(16.dp))
                // Shown only in compass-follow mode. The heading is converted to Float, so a
                // heading of 90 is passed as 90f.
                NorthRelativeCompass(
                    compassDegrees = compassHeading.toFloat())
            }

            // On screen keyboard
            if (isWindows() && onScreenKeyboardEnabled.current) {
                // Zoom buttons appear only on Windows with the on-screen keyboard setting on. In
                // every other case zoom has no button here.
                Spacer(modifier = Modifier.height(16.dp))
                // Zoom In Button
                val onZoomIn = remember(mapViewModel) { { mapViewModel.onMapEvent(MapEvent.ZoomInEvent) } }
                ModusFloatingActionIconButton(
                    modifier = Modifier.kmpTestTag("mapZoomInButton"),
                    resourcesImages = SharedRes.images.zoom_in,
                    buttonColorStyle = FloatingActionButtonStyle.TERTIARY,
                    onClick = onZoomIn
                )
                Spacer(modifier = Modifier.height(16.dp))
                // Zoom Out Button
                val onZoomOut = remember(mapViewModel) { { mapViewModel.onMapEvent(MapEvent.ZoomOutEvent) } }
                ModusFloatingActionIconButton(
                    modifier = Modifier.kmpTestTag("mapZoomOutButton"),
                    resourcesImages = SharedRes.images.zoom_out,
                    buttonColorStyle = FloatingActionButtonStyle.TERTIARY,
                    onClick = onZoomOut
                )
            }
            // Unlike identify, which checks a property of the mode, this button appears only when
            // the mode is exactly ADVANCE_LOCATE_MODE.
            if (mapMode == MapMode.ADVANCE_LOCATE_MODE) {
                Spacer(modifier = Modifier.height(16.dp))
                val onAdvancedToggled = remember(mapViewModel) { { isOn: Boolean -> mapViewModel.onAdvancedLocateToggled(isOn) } }
                ModusFloatingActionToggleableIconButton(
                    modifier = Modifier.kmpTestTag("mapAdvancedLocateButton"),
                    resourcesImages = SharedRes.images.ic_compass,
                    checked = advancedLocateButtonState,
                    onCheckedChange = onAdvancedToggled,
                )
            }

            // More Button
            Spacer(modifier = Modifier.height(16.dp))
            // The spacer above is emitted whatever the flag is, so when the more button is hidden
            // the column ends with a 16dp trailing gap.
            if (shouldShowMapMoreActionsBtn) {
                val onMore = remember(mapViewModel, isCompactScreen) {
                    { mapViewModel.onMapEvent(MapEvent.ViewMoreMapActionsEvent(isCompactScreen)) }
                }
                ModusFloatingActionIconButton(
                    modifier = Modifier.kmpTestTag("mapMoreButton"),
                    resourcesImages = SharedRes.images.ic_more_horizontal,
                    buttonColorStyle = FloatingActionButtonStyle.TERTIARY,
                    onClick = onMore
                )
            }
        }
    }

}

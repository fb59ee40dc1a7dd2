/*
 * Shows a map for locating one GIS feature. It wraps the shared map split view in a screen wrapper
 * whose title and back action follow the view model's module split content. A floating back button
 * calls the caller's onBack only while no split content is open; the wrapper's back instead sends
 * a map event that closes the split content. Compass navigation toward the destination geometry
 * starts when the feature id is set or changes, and the navigator's calls are handed to the split
 * view as callbacks.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.FloatingActionButtonStyle
import com.welvavex.kmp.compose.modus.ModusFloatingActionIconButton
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import moe.tlaster.precompose.navigation.Navigator

object GisFeatureAdvanceLocateMapScreen {
    const val route = "/gis-feature-advance-locate-map-view"
    const val title = "Gis Feature Item Map" + "AdvanceLocateMapScreen View"
    const val ROUTE_QUERY_GIS_FEATURE_ID = "gisFeatureId"
    const val ROUTE_QUERY_GIS_FEATURE_GEOMETRY_VALUE = "gisFeatureGeometry"

    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        mapViewModel: MapViewModel,
        gisFeatureId: String?,
        enabled: Boolean = true,
        screenTitle: String = title,
        showBottomSheetContent: (BottomSheetContent) -> Unit,
        onBack: () -> Unit = {},
        navigator: Navigator,
        destinationGeometry: MapGeometry?
    ) {
        // collectAsState recomposes this screen whenever the view model emits a new split content
        // value, so the title and the back button's visibility stay in step with it.
        val moduleSplitContent by mapViewModel.moduleSplitContent.collectAsState()
        val hasSplitContent = moduleSplitContent != ModuleSplitContent.None
        // Only MapLegend gets a localized title; any other value, None included, shows its own
        // toString text.
        val wrapperTitle = when (moduleSplitContent) {
            ModuleSplitContent.MapLegend -> SharedRes.strings.legend.text()
            else -> moduleSplitContent.toString()
        }
        // The wrapper's back action closes the split panel rather than leaving the screen; leaving
        // is done by the floating button.
        ScreenWrapper(
            modifier,
            wrapperTitle,
            hasSplitContent,
            scrollable = false,
            onBack = { mapViewModel.onMapEvent(MapEvent.CloseModuleSplitContent) }
        ) {
            Box(contentAlignment = Alignment.TopStart) {
                // The button is hidden while split content is open, so at most one back control is
                // shown at a time.
                if (!hasSplitContent)
                    // zIndex 100 draws the button above the map split view, which is placed later
                    // in the same Box.
                    ModusFloatingActionIconButton(
                        icon = Icons.AutoMirrored.Filled.ArrowBack,
                        style = FloatingActionButtonStyle.TERTIARY,
                        onClick = { onBack() },
                        modifier = Modifier.kmpTestTag("backbutton")
                            .align(Alignment.TopStart)
                            .zIndex(100f)
                            .padding(
                                start = 5.dp,
                                top = 15.dp
                            )
                    )
                // Keyed on gisFeatureId alone, so a new destinationGeometry with an unchanged id
                // does not restart compass navigation.
                LaunchedEffect(gisFeatureId) {
                    mapViewModel.initCompassNavigation(destinationGeometry)
                }
                // remember has no key, so this lambda keeps the navigator from the first
                // composition.
                val onNavigate = remember {
                    mutableStateOf<(String) -> Unit>({ routeString -> navigator.navigate(routeString) })
                }
                // Keyed on navigator, so this lambda is rebuilt when a different navigator is
                // passed.
                val onNavigateForResult = remember<suspend (String) -> Any?>(navigator) {
                    { routeString -> navigator.navigateForResult(routeString) }
                }
                // The map accepts input only when the caller's enabled flag is true and the bottom
                // sheet is either None or a DomainItemHeader.
                MapScreen.SpiltView(
                    modifier = modifier,
                    mapViewModel = mapViewModel,
                    null,
                    enabled = (mapViewModel.bottomSheetContent.value == BottomSheetContent.None || mapViewModel.bottomSheetContent.value is BottomSheetContent.DomainItemHeader) && enabled,
                    showBottomSheetContent = showBottomSheetContent,
                    onBack = onBack,
                    onNavigate = onNavigate.value,
                    onNavigateForResult = onNavigateForResult,
                )
            }
        }
    }
}

/*
 * Shows a map screen that starts compass navigation toward a given geometry and hosts the shared
 * map split view. Whether a split panel is open comes from the view model's moduleSplitContent
 * state. While a panel is open, an app bar shows its title and its back action closes the panel.
 * While no panel is open, a floating back button calls the caller's onBack. Navigation callbacks
 * built from the navigator are passed down to MapScreen.SplitView.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import moe.tlaster.precompose.navigation.Navigator

object GisFeatureAdvanceLocateMapScreen {
    const val route = "/gis-feature-advance-locate-map-view"
    const val title = "Gis Feature Item MapAdvanceLocateMapScreen View"

    const val ROUTE_QUERY_GIS_FEATURE_ID = "gisFeatureId"
    const val ROUTE_QUERY_GIS_FEATURE_GEOMETRY_VALUE = "gisFeatureGeometry"


    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        mapViewModel: MapViewModel,
        gisFeatureId: String?,
        enabled: Boolean = true,
        screenTitle: String? = title,
        showBottomSheetContent: (BottomSheetContent) -> Unit,
        onBack: (() -> Unit)? = {},
        navigator: Navigator,
        destinationGeometry: MapGeometry?
    ) {
        val moduleSplitContent by mapViewModel.moduleSplitContent.collectAsState()
        // The app bar appears only while a split panel is open; otherwise the floating back button
        // below is drawn instead.
        val showAppBar = moduleSplitContent != ModuleSplitContent.None
        // MapLegend gets the localized legend string; any other value, ModuleSplitContent.None
        // included, uses its toString().
        val splitContentTitle =
            if (moduleSplitContent == ModuleSplitContent.MapLegend) text(SharedRes.strings.legend) else moduleSplitContent.toString()
        // Remembered per mapViewModel, so recompositions reuse one lambda instance.
        val onBackSplitView = remember(mapViewModel) {
            { mapViewModel.onMapEvent(MapEvent.CloseModuleSplitContent) }
        }

        ScreenWrapper(
            modifier = modifier,
            title = splitContentTitle,
            showAppBar = showAppBar,
            onBack = onBackSplitView,
        ) {
            Box(contentAlignment = Alignment.TopStart) {
                if (showAppBar.not()) {
                    // Wraps the nullable onBack so that a null callback becomes a no-op; the
                    // wrapper is rebuilt when onBack changes.
                    val onBack = remember<() -> Unit>(onBack) {
                        { onBack?.invoke() }
                    }
                    RoundedBackButton(onClick = onBack)
                }
                // Keyed on gisFeatureId only, so a new destinationGeometry with the same id does
                // not restart compass navigation.
                LaunchedEffect(gisFeatureId) {
                    mapViewModel.initCompassNavigation(destinationGeometry)
                }
                // remember has no keys here, so the lambda keeps the navigator captured on first
                // composition.
                val onNavigate = remember {
                    mutableStateOf<(String) -> Unit>({ route -> navigator.navigate(route = route) })
                }
                val onNavigateForResult = remember<suspend (String) -> Any?>(navigator) {
                    { route -> navigator.navigateForResult(route = route) }
                }
                // The map is enabled only when enabled is true and no bottom sheet is open or the
                // sheet is a DomainItemHeader.
                MapScreen.SplitView(
                    modifier = modifier,
                    mapViewModel = mapViewModel,
                    domainItemId = null,
                    enabled = (mapViewModel.bottomSheetContent.value == BottomSheetContent.None || mapViewModel.bottomSheetContent.value is BottomSheetContent.DomainItemHeader) && enabled,
                    showBottomSheetContent = showBottomSheetContent,
                    onBack = onBack,
                    onNavigate = onNavigate.value,
                    onNavigateForResult = onNavigateForResult
                )
            }

        }
    }
}

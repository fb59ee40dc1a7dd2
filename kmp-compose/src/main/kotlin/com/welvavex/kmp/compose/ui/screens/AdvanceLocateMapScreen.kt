/*
 * Shows a map for one domain item, with compass navigation toward a destination geometry, by
 * wrapping MapScreen.SplitView in a ScreenWrapper. The view model's moduleSplitContent state
 * decides whether an app bar appears. When it does, the app bar's back action closes that split
 * panel; otherwise a floating back button leaves the screen. Compass navigation starts again each
 * time domainItemId changes.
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

object AdvanceLocateMapScreen {
    const val route = "/advance-locate-map-view"
    const val title = "Domain Item MapAdvanceLocateMapScreen View"
    const val ROUTE_QUERY_DOMAINITEM_ID = "domainItemId"
    const val ROUTE_QUERY_GEOMETRY = "geometry"
    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        mapViewModel: MapViewModel,
        domainItemId: Long?,
        enabled: Boolean = true,
        screenTitle: String? = title,
        showBottomSheetContent: (BottomSheetContent) -> Unit,
        onBack: () -> Unit = {},
        navigator: Navigator,
        destinationGeometry: MapGeometry?,
    ) {
        // Collecting as state recomposes this screen whenever the view model changes the split
        // panel.
        val moduleSplitContent by mapViewModel.moduleSplitContent.collectAsState()
        val showAppBar= moduleSplitContent != ModuleSplitContent.None
        // Only the legend gets a localized title; any other panel shows its toString() text.
        val moduleTitle = if(moduleSplitContent == ModuleSplitContent.MapLegend)
            text(SharedRes.strings.legend) else moduleSplitContent.toString()
        // Back here only closes the split panel and stays on the map; leaving the screen goes
        // through the rounded button below.
        ScreenWrapper(
            modifier = modifier,
            title = moduleTitle,
            showAppBar = showAppBar,
            onBack ={
                 mapViewModel.onMapEvent(MapEvent.CloseModuleSplitContent)
            }
        ) {
            Box( modifier = Modifier, contentAlignment = Alignment.TopStart){
                if (!showAppBar){
                    RoundedBackButton { onBack() }
                }
                // Keyed on domainItemId alone, so a new destinationGeometry with the same id does
                // not restart compass navigation.
                LaunchedEffect(domainItemId) {
                    mapViewModel.initCompassNavigation(destinationGeometry)
                }
                // Remembered without a key, so this keeps the lambda built from the first
                // navigator, while onNavigateForResult is rebuilt when the navigator changes.
                val onNavigate = remember { mutableStateOf({ routeString: String -> navigator.navigate(routeString)}) }
                val onNavigateForResult: suspend (String) -> Any? = remember(navigator) {
                    { routeString -> navigator.navigateForResult(routeString) }
                }
                // For example, a DomainItemHeader sheet with enabled true keeps the map
                // interactive, but any other sheet disables it.
                MapScreen.SplitView(
                    modifier = modifier,
                    mapViewModel = mapViewModel,
                    showBottomSheetContent = showBottomSheetContent,
                    domainItemId = domainItemId,
                    // The map is interactive only while no bottom sheet (or just the item header) is shown
                    enabled = (mapViewModel.bottomSheetContent.value == BottomSheetContent.None
                            || mapViewModel.bottomSheetContent.value is BottomSheetContent.DomainItemHeader) && enabled,
                    onBack = onBack,
                    onNavigate = onNavigate.value,
                    onNavigateForResult = onNavigateForResult
                )
            }

        }
    }
}

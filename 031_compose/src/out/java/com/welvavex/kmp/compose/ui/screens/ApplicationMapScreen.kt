/*
 * Shows an application's map as a routed screen whose chrome depends on the view model's split
 * content. A top bar appears only while that content is not None; otherwise a floating back button
 * is drawn. The system back handler and that button both return the view model's attachmentUpdated
 * value through onBackWithResult. A launched effect loads the map for the given application, and
 * MapScreen.SplitView renders it using navigation lambdas backed by the Navigator.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import moe.tlaster.precompose.navigation.BackHandler
import moe.tlaster.precompose.navigation.Navigator

object ApplicationMapScreen {
    const val route = "/application-map-view"
    const val title = "Application Map View"

    const val ROUTE_QUERY_APP_ID  = "appId"
    const val ROUTE_QUERY_GEOMETRY  = "geometry"

    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        mapViewModel: MapViewModel,
        applicationId: String?,
        destinationGeometry: MapGeometry?,
        enabled: Boolean = true,
        screenTitle: String? = title,
        showBottomSheetContent: (BottomSheetContent) -> Unit,
        onBack: (() -> Unit)? = {},
        onBackWithResult: (Any) -> Unit,
        navigator: Navigator
    ) {
        val selectedSplitContent = mapViewModel.moduleSplitContent.collectAsState()
        // The same flag drives two things: true shows the top bar, false shows RoundedBackButton
        // instead.
        val showPrimaryTopBar = selectedSplitContent.value != ModuleSplitContent.None

        BackHandler {
            onBackWithResult(mapViewModel.attachmentUpdated.value)
        }
        // When the legend is open, the title is the localized legend string; any other split
        // content uses its toString. navigateUp only closes the split content and stays on the
        // screen.
        ScreenWrapper(modifier = modifier,
            title = if (selectedSplitContent.value == ModuleSplitContent.MapLegend)
                text(SharedRes.strings.legend)
            else
                selectedSplitContent.value.toString(),
            showTopBar = showPrimaryTopBar,
            isDrawerEnabled = false,
            navigateUp = { mapViewModel.onMapEvent(MapEvent.CloseModuleSplitContent) }
        ) {
            Box(modifier = Modifier,
                contentAlignment = Alignment.TopStart) {
                if(!showPrimaryTopBar) {
                    RoundedBackButton(
                        onClick = {
                            onBackWithResult(mapViewModel.attachmentUpdated.value)
                        })
                }
                // Keyed on applicationId, so the map reloads only when the id changes, not on
                // every recomposition. Initialization runs before the mode switch.
                LaunchedEffect(applicationId) {
                    mapViewModel.initApplicationMap(applicationId = applicationId, isBottomSheetNeeded = true)
                    mapViewModel.updateMapMode(MapMode.APPLICATION_MAP_MODE)
                }
                // remember keeps one lambda instance across recompositions, so SplitView always
                // receives the same onNavigate.
                val onNavigate = remember { mutableStateOf({ routeString: String -> navigator.navigate(routeString) }) }
                val onNavigateForResult: suspend (String) -> Any? = { routeString: String -> navigator.navigateForResult(routeString) }

                // The bottom sheet is enabled only when enabled is true and the sheet is empty or
                // shows a DomainItemHeader. For example, enabled=true with any other sheet content
                // gives false.
                MapScreen.SplitView(
                    modifier = modifier,
                    mapViewModel = mapViewModel,
                    isBottomSheetEnabled = (mapViewModel.bottomSheetContent.value == BottomSheetContent.None ||
                        mapViewModel.bottomSheetContent.value is BottomSheetContent.DomainItemHeader) && enabled,
                    showBottomSheetContent = showBottomSheetContent,
                    onBackWithResult = onBack,
                    onNavigate = onNavigate.value,
                    onNavigateForResult = onNavigateForResult)
            }
        }
    }
}

/*
 * Shows a map screen driven by a MapViewModel, framed by ScreenWrapper with either an app bar or a
 * floating back button. The view model's moduleSplitContent flow decides both things: any value
 * other than None shows the app bar, titled with that content, and closing it sends
 * CloseModuleSplitContent back to the view model. Compass navigation is started toward the
 * destination geometry each time the item id changes. The map itself is drawn by
 * MapScreen.SpiltView, which gets the back handler and navigator callbacks for plain and
 * result-returning navigation.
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
        showBottomSheetContent: (content: BottomSheetContent) -> Unit,
        onBack: () -> Unit = {},
        navigator: Navigator,
        destinationGeometry: MapGeometry?
    ) {


        val moduleSplitContent by mapViewModel.moduleSplitContent.collectAsState()

        val showAppBar =
            moduleSplitContent != ModuleSplitContent.None

        // The MapLegend case uses the localized legend string; every other split content uses its
        // toString() as the title, so the title text depends on how each ModuleSplitContent
        // renders itself.
        val appBarTitle = if (moduleSplitContent == ModuleSplitContent.MapLegend)
            text(SharedRes.strings.legend)
        else
            moduleSplitContent.toString()

        // Keyed on mapViewModel, so the same close lambda is reused across recompositions and only
        // rebuilt when a different view model is passed in.
        val onClose = remember(mapViewModel) {
            { mapViewModel.onMapEvent(MapEvent.CloseModuleSplitContent) }
        }
        ScreenWrapper(modifier = modifier, title = appBarTitle,
            showAppBar = showAppBar,
            onClose = onClose) {
            Box(contentAlignment = Alignment.TopStart) {
                // Without an app bar, a floating back button is shown instead
                if (!showAppBar) {
                    ModusFloatingActionIconButton(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        modifier = Modifier
                            .kmpTestTag("backbutton")
                            .align(Alignment.TopStart)
                            .zIndex(100f)
                            .padding(start = 5.dp, top = 15.dp),
                        style = FloatingActionButtonStyle.TERTIARY,
                        onClick = { onBack() }
                    )
                }
                // Keyed only on domainItemId, so the effect reruns when the id changes but not
                // when destinationGeometry alone changes.
                LaunchedEffect(domainItemId){
                    mapViewModel.initCompassNavigation(destinationGeometry)
                }
                val onNavigate = remember {
                    mutableStateOf({ routeString: String -> navigator.navigate(routeString) })
                }
                // The map takes input only while no bottom sheet is shown or only a
                // DomainItemHeader is shown, and enabled is true; with enabled false the map is
                // disabled whatever the sheet shows.
                val mapEnabled =
                    (mapViewModel.bottomSheetContent.value == BottomSheetContent.None ||
                            mapViewModel.bottomSheetContent.value is BottomSheetContent.DomainItemHeader ) && enabled

                // Both navigation callbacks take a route string and pass it to the navigator.
                MapScreen.SpiltView(
                    modifier,
                    mapViewModel,
                    domainItemId,
                    mapEnabled = mapEnabled,
                    showBottomSheetContent = showBottomSheetContent,
                    onBack = onBack,
                    onNavigate = onNavigate.value,
                    onNavigateForResult = { routeString: String ->
                        navigator.navigateForResult(routeString)
                    }
                )
            }
        }
    }
}

/*
 * Shows a map as a standalone route, wrapping the map split view in a screen scaffold with an
 * optional app bar. The view model's module split content decides the app bar: it is hidden when
 * the content is None, and its title becomes the legend string for MapLegend. The app bar back,
 * the floating back button and the system back all call showExitConfirmationDialog with onBack.
 * Closing split content sends CloseModuleSplitContent and then reopens the main bottom sheet.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import moe.tlaster.precompose.navigation.BackHandler
import moe.tlaster.precompose.navigation.Navigator

object StandAloneMapDrawingScreen {
    const val route = "/stand-alone-map-drawing-view"
    const val title = "Map View"
    const val ROUTE_QUERY_DOMAINITEM_ID = "domainItemId"
    const val ROUTE_QUERY_SELECTED_GEOMETRY = "selectedMapGeometry"
    const val ROUTE_QUERY_GEOMETRY_TYPE = "geometryType"
    const val ROUTE_COLLECT_GEOMETRY_TITLE = "geometryTitle"
    const val ROUTE_IS_DISABLE_DIGITIZATION = "isDisableDigitization"

    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        mapViewModel: MapViewModel,
        domainItemId: Long?,
        enabled: Boolean = true,
        screenTitle: String? = title,
        showBottomSheetContent: (BottomSheetContent?) -> Unit,
        onBack: (() -> Unit) = {},
        onSave: ((Any?) -> Unit)? = {},
        navigator: Navigator
    ) {
        // collectAsState recomposes this screen whenever the split content changes, which updates
        // both the app bar visibility and the title below.
        val currentModuleSplitContent by mapViewModel.moduleSplitContent.collectAsState()
        val hideAppBar = currentModuleSplitContent == ModuleSplitContent.None
        // For example, MapLegend yields the localized legend text, while any other value keeps
        // screenTitle, which may be null.
        val finalScreenTitle =
            if (currentModuleSplitContent == ModuleSplitContent.MapLegend) text(SharedRes.strings.legend) else screenTitle
        // Keyed on both mapViewModel and onBack, so a new onBack from the caller rebuilds the
        // lambda instead of keeping the old one.
        val onConfirmExit: () -> Unit = remember(mapViewModel, onBack) { { mapViewModel.showExitConfirmationDialog(onBack) } }
        // The close event goes first, then the main bottom sheet is reopened in its place.
        val onCloseModuleSplitContent: () -> Unit = remember(mapViewModel) {
            {
                mapViewModel.onMapEvent(MapEvent.CloseModuleSplitContent)
                mapViewModel.openMainBottomSheet()
            }
        }

        ScreenWrapper(
            modifier = modifier,
            title = finalScreenTitle,
            onBack = onConfirmExit,
            showAppBar = !hideAppBar,
            onClose = onCloseModuleSplitContent
        ) {
            Box(
                modifier = Modifier,
                contentAlignment = Alignment.TopStart
            ) {
                // With the app bar hidden there is no app bar back arrow, so this button gives the
                // same exit confirmation.
                if (hideAppBar) {
                    val onConfirm: () -> Unit = remember(mapViewModel, onBack) { { mapViewModel.showExitConfirmationDialog(onBack) } }
                    RoundedBackButton(onClick = onConfirm)
                }

                // Remembered without keys, so the lambda made on first composition is the one
                // passed on as onNavigate.value.
                val onNavigate = remember { mutableStateOf<(String) -> Unit>({ route -> navigator.navigate(route) }) }
                // The map stays interactive only while no blocking bottom sheet is shown
                val mapScreenEnabled =
                    (mapViewModel.bottomSheetContent.value == BottomSheetContent.None ||
                            mapViewModel.bottomSheetContent.value is BottomSheetContent.DomainItemHeader ||
                            mapViewModel.bottomSheetContent.value is BottomSheetContent.CollectFeatureBottomSheetContent) && enabled

                MapScreen.SplitView(
                    modifier = modifier,
                    mapViewModel = mapViewModel,
                    domainItemId = domainItemId,
                    enabled = mapScreenEnabled,
                    showBottomSheetContent = showBottomSheetContent,
                    onBack = onBack,
                    onSave = onSave,
                    onNavigate = onNavigate.value,
                    onNavigateForResult = remember<suspend (String) -> Any?>(navigator) { { route ->
                        navigator.navigateForResult(route)
                    }
                    },
                )
            }
        }

        // System back also goes through the confirmation dialog rather than calling onBack
        // directly.
        BackHandler {
            mapViewModel.showExitConfirmationDialog(onBack)
        }
    }

}

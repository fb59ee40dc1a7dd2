/*
 * Shows a GIS feature map inside a screen wrapper and drives a MapViewModel. For as long as the
 * screen is shown, it collects the view model's selected features and passes each emission to
 * handleFeatureSelection, which sends a create-domain-item event. Whenever the asset model string
 * changes, it initialises the GIS feature map again, then draws the split map view with the bottom
 * sheet and navigation callbacks. The title and back button follow the module split content: the
 * legend swaps in its own title, and back shows only when no split content is open.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.GISFeatureMode
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import moe.tlaster.precompose.navigation.Navigator

object GisFeatureMapScreen {
    const val ROUTE_QUERY_DATA = "navGisFeatureItemProperties"
    const val ROUTE_GIS_FEATURE_MODE = "gisFeatureMode"
    const val ROUTE_PARENT_DOMAIN_ITEM_ID = "parentDomainItemId"
    const val route = "/gis-feature-map-view"
    const val title = "Map View"

    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        mapViewModel: MapViewModel,
        gisAssetModelString: String?,
        parentDomainItemId: Long?,
        gisFeatureMode: GISFeatureMode,
        enabled: Boolean = true,
        screenTitle: String? = title,
        showBottomSheetContent: (BottomSheetContent) -> Unit,
        onBack: (() -> Unit)? = {},
        onBackWithResult: (Any) -> Unit,
        navigator: Navigator
    ) {
        // Collecting as state recomposes the screen whenever the split content changes, which
        // updates both the title and the back button.
        val moduleContent by mapViewModel.moduleSplitContent.collectAsState()

        // For Map View, show back button only when no split content is displayed.
        val showBackButton = moduleContent == ModuleSplitContent.None

        // Because this is keyed on Unit, collection starts once and does not restart, so it keeps
        // the gisAssetModelString from the first composition.
        LaunchedEffect(Unit) {
            mapViewModel.selectedFeaturesByClassification.collect { selectedFeaturesByClassification ->
                handleFeatureSelection(
                    mapViewModel = mapViewModel,
                    gisAssetModelString = gisAssetModelString,
                    selectedFeaturesByClassification = selectedFeaturesByClassification
                )
            }
        }

        ScreenWrapper(
            modifier = modifier,
            screenTitle = when (moduleContent) {
                // Only the legend replaces the title; any other content keeps the caller's
                // screenTitle, which may be null.
                ModuleSplitContent.MapLegend -> text(SharedRes.strings.legend)
                else -> screenTitle
            },
            showBackButton = showBackButton,
            onClickBack = { onBack?.invoke() },
            onClickClose = {
                // Clear module split content
                mapViewModel.onMapEvent(MapEvent.CloseModuleSplitContent)
            }
        ) {
            // remember keeps one lambda across recompositions, bound to the navigator from the
            // first composition.
            val currentNavigate = remember { mutableStateOf({ route: String -> navigator.navigate(route) }) }

            // Reruns only when the asset model string changes; a change to only parentDomainItemId
            // or gisFeatureMode does not initialise again.
            LaunchedEffect(gisAssetModelString) {
                mapViewModel.initGisFeatureMap(
                    gisAssetModelString = gisAssetModelString,
                    parentDomainItemId = parentDomainItemId,
                    gisFeatureMode = gisFeatureMode
                )
            }

            // With enabled true and a DomainItemHeader sheet, bottomSheetEnabled is true; any
            // other sheet, or enabled false, gives false.
            MapScreen.SpiltView(
                Modifier,
                mapViewModel,
                null,
                bottomSheetEnabled = (
                    mapViewModel.bottomSheetContent.value == BottomSheetContent.None || mapViewModel.bottomSheetContent.value is BottomSheetContent.DomainItemHeader
                    ) && enabled,
                showBottomSheetFor = showBottomSheetContent,
                onBack = onBack,
                onBackWithResult = onBackWithResult,
                navigate = currentNavigate.value,
                navigateForResult = { route: String -> navigator.navigateForResult(route) },
                gisAssetModelString = gisAssetModelString
            )
        }
    }
}

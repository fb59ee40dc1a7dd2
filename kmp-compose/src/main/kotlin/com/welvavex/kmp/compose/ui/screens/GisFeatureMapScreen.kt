/*
 * Shows the GIS feature map with an optional split pane such as the map legend, and turns features
 * the user selects into a request to create a domain item. Content reads the view model's
 * split-content state to choose the header title and which back control to show. It initialises
 * the map whenever the serialized asset string changes, then hands the map to MapScreen.SplitView.
 * A long-running collector listens for selected features and sends
 * OnCreateDomainItemWithGisAssetEvent. The asset it sends is either the decoded parent asset or
 * the converted selection, depending on the map mode.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.GISFeatureMode
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.presenter.domainitem.GisAssetModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.flow.collectLatest
import kotlinx.serialization.json.Json
import moe.tlaster.precompose.navigation.Navigator

/**
 * GisFeatureMapScreen shows the gis feature map.
 * ModuleSplitContent (Map legend) is also shown from this screen.
 */
object GisFeatureMapScreen {
    const val route = "/gis-feature-map-view"
    const val ROUTE_QUERY_DATA = "navGisFeatureItemProperties"
    const val ROUTE_GIS_FEATURE_MODE = "gisFeatureMode"
    const val ROUTE_PARENT_DOMAIN_ITEM_ID = "parentDomainItemId"
    const val title = "Map View"

    /**
     * Composable content method
     * @param gisAssetModelString serialized gis asset model of the selected parent.
     * @param parentDomainItemId id of the parent domain item.
     * @param gisFeatureMode current gis feature mode.
     * @param enabled true if user interaction is allowed.
     * @param screenTitle identify current screen header title
     * @param showBottomSheetContent set current bottom sheet content
     * @param onBack Support for back navigation.
     */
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
        onBack: () -> Unit = {},
        onBackWithResult: (Any?) -> Unit,
        navigator: Navigator,
    ) {
        // Collected as Compose state, so any change to the split content recomposes the title and
        // both back controls.
        val moduleSplitContent by mapViewModel.moduleSplitContent.collectAsState()
        val showBackButton = moduleSplitContent != ModuleSplitContent.None
        // The collector below is launched once with key Unit. Reading this updated state lets it
        // see the latest asset string without being restarted.
        val currentGisAssetModelString by rememberUpdatedState(gisAssetModelString)
        LaunchedEffect(Unit) {
            // Each emission pairs a classification id (first) with the selected feature items
            // (second). collectLatest cancels handling of an older emission when a newer one
            // arrives, and null emissions are skipped.
            mapViewModel.performActionOnSelectedFeatures.collectLatest { selectedFeaturesByClassification ->
                if (selectedFeaturesByClassification != null) {
                    // The value is copied once so that the null check and the decode below use the
                    // same string.
                    val assetModelString = currentGisAssetModelString
                    //Check map mode is GIS_FEATURE_MAP_MODE and a gis asset model was given
                    if ((mapViewModel.uiState.value as CommonMapUiState).mapMode.value == MapMode.GIS_FEATURE_MAP_MODE && assetModelString != null) {
                        // Decoding happens on every emission. Malformed JSON throws out of the
                        // collector. The single decoded model is wrapped in a one-element list for
                        // the event.
                        val gisAssetModelList: GisAssetModel =
                            Json.decodeFromString(GisAssetModel.serializer(), assetModelString)
                        mapViewModel.onMapEvent(
                            MapEvent.OnCreateDomainItemWithGisAssetEvent(
                                classificationId = selectedFeaturesByClassification.first,
                                selectedGisAssets = listOf(gisAssetModelList)
                            )
                        )
                    } else {
                        //Converting selected feature to Gis Models.
                        val gisAssetModelList =
                            mapViewModel.createDomainItemHelper.convertFeatureItemsToGisModels(
                                selectedFeaturesByClassification.second
                            )
                        //Create the domain item with the converted gis models.
                        mapViewModel.onMapEvent(
                            MapEvent.OnCreateDomainItemWithGisAssetEvent(
                                classificationId = selectedFeaturesByClassification.first,
                                selectedGisAssets = gisAssetModelList
                            )
                        )
                    }
                }
            }
        }

        // While the legend is open the title becomes the localized legend string; otherwise
        // screenTitle is used, which may be null. Closing the wrapper sends
        // CloseModuleSplitContent back to the view model.
        ScreenWrapper(
            modifier = modifier,
            title = if (moduleSplitContent == ModuleSplitContent.MapLegend) text(SharedRes.strings.legend) else screenTitle,
            showBackButton = showBackButton,
            onBack = { onBack() },
            onClose = {
                mapViewModel.onMapEvent(
                    MapEvent.CloseModuleSplitContent
                )
            }
        ) {
            Box(
                modifier = Modifier,
                contentAlignment = Alignment.TopStart
            ) {
                // The wrapper shows its back button only while split content is open, so this
                // overlay button covers the other case. Only one of the two back controls is ever
                // visible.
                if (!showBackButton) {
                    RoundedBackButton(
                        onClick = { onBack() }
                    )
                }
                // The remembered state keeps the same lambda instance across recompositions. It
                // captures the navigator passed at first composition.
                val onNavigate = remember {
                    mutableStateOf({ routeString: String -> navigator.navigate(routeString) })
                }
                // Keyed only on the asset string, so a change to parentDomainItemId or
                // gisFeatureMode alone does not re-run initialisation.
                LaunchedEffect(gisAssetModelString) {
                    mapViewModel.initGisFeatureMap(
                        gisAssetModelString = gisAssetModelString,
                        parentDomainItemId = parentDomainItemId,
                        gisFeatureMode = gisFeatureMode
                    )
                }
                // The map accepts input only when no bottom sheet is shown or the sheet is a
                // DomainItemHeader, and enabled is true. For example, with enabled true and any
                // other sheet open, the result is false.
                val mapEnabled =
                    (mapViewModel.bottomSheetContent.value == BottomSheetContent.None || mapViewModel.bottomSheetContent.value is BottomSheetContent.DomainItemHeader) && enabled
                MapScreen.SplitView(
                    modifier = Modifier,
                    mapViewModel = mapViewModel,
                    null,
                    enabled = mapEnabled,
                    showBottomSheetContent = showBottomSheetContent,
                    onBack = onBack,
                    onBackWithResult = onBackWithResult,
                    onNavigate = onNavigate.value,
                    onNavigateForResult = { routeString -> navigator.navigateForResult(routeString) },
                    gisAssetModelString = gisAssetModelString,
                )
            }
        }
    }
}

/*
 * Shows a stand-alone map for one domain item inside a ScreenWrapper and hands the map itself to
 * MapScreen.SplitView. The view model's module split content decides the title and whether a back
 * button or a close action is shown. When domainItemId changes, an effect picks a map mode,
 * initializes the item map only for the asset mode, loads child items and then applies the mode.
 * Route strings from the map are passed to the Navigator.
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
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import moe.tlaster.precompose.navigation.Navigator

object StandAloneMapScreen {
    const val ROUTE_QUERY_DOMAINITEM_ID = "domainItemId"
    const val ROUTE_QUERY_ATTRIBUTE_ID = "attributeId"
    const val ROUTE_QUERY_CHILD_DOMAIN_ITEM_ID = "childDomainItemId"
    const val route = "/stand-alone-map-view"
    const val title = "Map View"

    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        mapViewModel: MapViewModel,
        domainItemId: Long?,
        enabled: Boolean = true,
        screenTitle: String? = title,
        showBottomSheetContent: (BottomSheetContent) -> Unit,
        onBack: (() -> Unit)? = {},
        navigator: Navigator,
        attributeId: String? = null,
        selectedChildDomainItemIds: List<Long>? = null
    ){
        val moduleSplitContentState by mapViewModel.moduleSplitContent.collectAsState()
        // The back button shows only when no split content is open; otherwise the wrapper's close
        // action sends CloseModuleSplitContent to the view model.
        val showBackButton = moduleSplitContentState == ModuleSplitContent.None
        ScreenWrapper(
            modifier = modifier,
            title = when (moduleSplitContentState) {
                // Only the legend panel replaces the title; other split content keeps screenTitle,
                // which callers may pass as null.
                ModuleSplitContent.MapLegend -> {
                    text(SharedRes.strings.legend)
                }
                else -> screenTitle
            },
            showBackButton = showBackButton,
            onBack = { onBack?.invoke() },
            onCloseEditModuleContent = { mapViewModel.onMapEvent(MapEvent.CloseModuleSplitContent) }
        ) {
            // Without keys, remember keeps the first lambda across recompositions, so it holds the
            // Navigator from the first composition.
            val onNavigate = remember {
                mutableStateOf({ routeString: String -> navigator.navigate(routeString) })
            }
            // Reruns only when domainItemId changes; a new child list or attributeId alone does
            // not restart it, and a null id does nothing.
            LaunchedEffect(domainItemId) {
                if (domainItemId != null) {
                    // a single selected child is shown as an asset map, anything else as associated assets
                    val newMapModeState =
                        if (!selectedChildDomainItemIds.isNullOrEmpty() && selectedChildDomainItemIds.size == 1) {
                            // For example [7] gives VIEW_ASSETS_MODE, while null, [] or [3, 4]
                            // give VIEW_ASSOCIATED_ASSETS_MODE.
                            MapMode.VIEW_ASSETS_MODE
                        } else {
                            MapMode.VIEW_ASSOCIATED_ASSETS_MODE
                        }

                    // we only need init domain item map if doing assets map
                    if (newMapModeState != MapMode.VIEW_ASSOCIATED_ASSETS_MODE) {
                        mapViewModel.initDomainItemMap(
                            domainItemId,
                            selectedChildDomainItemIds,
                            true,
                            onComplete = null
                        )
                    }
                    // A null attributeId is sent as an empty string.
                    mapViewModel.loadChildDomainItems(domainItemId, attributeId ?: "", selectedChildDomainItemIds)
                    // The mode is set last, after both calls above return.
                    mapViewModel.updateMapMode(newMapModeState)
                }
            }
            // The map takes input only when no bottom sheet or just the item header sheet is
            // shown, and the caller's enabled flag is true.
            val mapEnabled =
                (mapViewModel.bottomSheetContent.value == BottomSheetContent.None
                        || mapViewModel.bottomSheetContent.value is BottomSheetContent.DomainItemHeader) && enabled
            // Both navigation callbacks end in navigator.navigate; one is a plain lambda and the
            // other is a suspend lambda.
            MapScreen.SplitView(
                modifier = modifier,
                mapViewModel = mapViewModel,
                domainItemId = domainItemId,
                selectedChildDomainItemIds = selectedChildDomainItemIds,
                enabled = mapEnabled,
                showBottomSheetContent = showBottomSheetContent,
                onBack = onBack,
                onNavigate = onNavigate.value,
                onNavigateSuspend = { routeString -> navigator.navigate(routeString) }
            )
        }
    }
}

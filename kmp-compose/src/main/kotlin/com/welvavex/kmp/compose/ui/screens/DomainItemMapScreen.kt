/*
 * Shows a map for one domain item inside a screen frame. The view model's split-content flow
 * decides whether an app bar is shown and what its title is. Both back routes, the back handler
 * and the rounded button, return the view model's attachmentUpdated value through
 * onBackWithResult. When domainItemId changes, an effect initialises the map from the screen's
 * arguments, and the view is then handed to MapScreen.SplitView.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Box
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
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import moe.tlaster.precompose.navigation.BackHandler
import moe.tlaster.precompose.navigation.Navigator

object DomainItemMapScreen {

    const val route = "/domain-item-map-view"

    const val title: String = "Domain Item Map View"

    const val ROUTE_QUERY_DOMAINITEM_ID = "domainItemId"
    const val ROUTE_QUERY_DEFAULT_HIGHLIGHT_CHILD_DOMAINITEM_ID = "defaultItemId"
    const val ROUTE_QUERY_SHOULD_SHOW_ACTIONS = "showActions"
    const val ROUTE_QUERY_SHOW_CHILD_DOMAIN_ITEMS = "showChildDomainItems"
    const val ROUTE_GIS_ASSET_MODEL = "gisAssetModel"

    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        mapViewModel: MapViewModel,
        domainItemId: Long?,
        enabled: Boolean = true,
        screenTitle: String = title,
        showBottomSheetContent: (BottomSheetContent) -> Unit,
        onBack: () -> Unit = {},
        onBackWithResult: (Any) -> Unit,
        navigator: Navigator,
        highlightChildDomainItemId: Long? = null,
        shouldShowActions: Boolean?,
        showChildDomainItems: Boolean = true,
        gisAssetModelString: String?
    ) {
        // collectAsState recomposes the screen each time the flow emits, so the app bar, title and
        // back button follow the current split content.
        val moduleSplitContent by mapViewModel.moduleSplitContent.collectAsState()
        // Any split content other than None gets an app bar, with onClose as its close action.
        // With None, the rounded back button below replaces it.
        val showAppBar = moduleSplitContent != ModuleSplitContent.None
        BackHandler {
            onBackWithResult(mapViewModel.attachmentUpdated.value)
        }
        // MapLegend gets the localised legend string. Every other split content uses its own
        // toString as the title.
        val title = if (moduleSplitContent == ModuleSplitContent.MapLegend) {
            text(SharedRes.strings.legend)
        } else {
            moduleSplitContent.toString()
        }
        // Closing the app bar only sends CloseModuleSplitContent to the view model. It does not
        // navigate back.
        val onClose = { mapViewModel.onMapEvent(MapEvent.CloseModuleSplitContent) }
        ScreenWrapper(
            modifier = modifier,
            title = title,
            showAppBar = showAppBar,
            onClose = onClose
        ) {
            Box {
                if (!showAppBar) {
                    RoundedBackButton {
                        onBackWithResult(mapViewModel.attachmentUpdated.value)
                    }
                }
                // Keyed on domainItemId alone, so the map is re-initialised only when the id
                // changes. A new highlight, child-item flag or GIS model string with the same id
                // does not re-run this effect.
                LaunchedEffect(domainItemId) {
                    mapViewModel.initDomainItemMap(
                        domainItemId = domainItemId,
                        highlightChildDomainItemId = highlightChildDomainItemId,
                        showChildDomainItems = showChildDomainItems,
                        gisAssetModelString = gisAssetModelString
                    )
                }
                // remember keeps the lambda captured at first composition, so it holds on to the
                // navigator from that composition even if a different one is passed later.
                val onNavigate = remember { mutableStateOf({ routeString: String -> navigator.navigate(routeString) }) }
                // The map only takes input while no bottom sheet other than the item header is open
                val mapEnabled =
                    (mapViewModel.bottomSheetContent.value == BottomSheetContent.None || mapViewModel.bottomSheetContent.value is BottomSheetContent.DomainItemHeader) && enabled
                MapScreen.SplitView(
                    modifier = modifier,
                    mapViewModel = mapViewModel,
                    domainItemId = domainItemId,
                    enabled = mapEnabled,
                    showBottomSheetContent = showBottomSheetContent,
                    onNavigate = onNavigate.value,
                    onNavigateForResult = { routeString ->
                        navigator.navigateForResult(route = routeString)
                    },
                    shouldShowActions = shouldShowActions,
                    onBack = onBack
                )
            }
        }
    }
}

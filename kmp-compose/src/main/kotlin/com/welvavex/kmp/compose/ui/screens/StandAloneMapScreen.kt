/*
 * Shows a full-screen map for one domain item. The view model's split-content state sets the app
 * bar title and whether a back button shows. A change of item id starts map loading. The map
 * itself is drawn by MapScreen.SplitView inside a ScreenWrapper, and closing the wrapper sends
 * CloseModuleSplitContent back to the same view model.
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
        screenTitle: String? = "Map View",
        showBottomSheetContent: (content: BottomSheetContent) -> Unit,
        onBack: () -> Unit = {},
        navigator: Navigator,
        attributeId: String? = null,
        selectedChildDomainItemId: Long? = null
    ) {
        val moduleSplitContent = mapViewModel.moduleSplitContent.collectAsState().value
        // The back button shows only while no split panel is open; with MapLegend open, for
        // example, it is hidden.
        val showBackButton = moduleSplitContent == ModuleSplitContent.None

        // Only the legend panel swaps in the localized legend string; every other state, None
        // included, uses screenTitle, which may be null.
        val appBarTitle = when (moduleSplitContent) {
            ModuleSplitContent.MapLegend -> text(SharedRes.strings.legend)
            else -> screenTitle
        }

        // Keyed on domainItemId alone, so a change only to attributeId or
        // selectedChildDomainItemId does not rerun loading; a null id skips all loading.
        LaunchedEffect(domainItemId) {
            domainItemId?.let {
                // A selected child gives VIEW_ASSETS_MODE, no child gives
                // VIEW_ASSOCIATED_ASSETS_MODE.
                val mapState =
                    if (selectedChildDomainItemId != null) MapMode.VIEW_ASSETS_MODE else MapMode.VIEW_ASSOCIATED_ASSETS_MODE
                mapViewModel.updateMapMode(mapState)
                // initDomainItemMap runs only in VIEW_ASSETS_MODE, so only when a child id was
                // given, and after the mode is set.
                if (mapState != MapMode.VIEW_ASSOCIATED_ASSETS_MODE) {
                    mapViewModel.initDomainItemMap(it, selectedChildDomainItemId, showChildDomainItems = true)
                }
                // A null attributeId is passed on as an empty string.
                mapViewModel.loadChildDomainItems(it, attributeId ?: "", selectedChildDomainItemId)
            }
        }

        // Remembered once, so the lambda keeps the navigator captured in the first composition.
        val onNavigate by remember { mutableStateOf<(String) -> Unit>({ navigator.navigate(it) }) }

        ScreenWrapper(
            modifier = modifier,
            title = appBarTitle,
            showBackButton = showBackButton,
            onBack = {
                onBack()
            },
            onClose = {
                mapViewModel.onMapEvent(MapEvent.CloseModuleSplitContent)
            },
        ) {
            MapScreen.SplitView(
                modifier = modifier,
                mapViewModel = mapViewModel,
                domainItemId = domainItemId,
                selectedChildDomainItemId = selectedChildDomainItemId,
                enabled = (mapViewModel.bottomSheetContent.value == BottomSheetContent.None ||
                        mapViewModel.bottomSheetContent.value is BottomSheetContent.DomainItemHeader) &&
                        enabled,
                showBottomSheetContent = showBottomSheetContent,
                onBack = onBack,
                onNavigate = onNavigate,
                onNavigateForResult = { navigator.navigateForResult(it) }
            )
        }
    }
}

/*
 * Shows the map for one domain item as a stand-alone screen, wrapping MapScreen.SpiltView in
 * ScreenWrapper. The title and back button follow the view model's moduleSplitContent: the legend
 * gets its own title, the back button shows only when no split content is open, and split-view
 * back sends CloseModuleSplitContent. When domainItemId changes, an effect chooses a map mode from
 * whether a child item is selected, initialises the map and loads child items. Map input stays
 * enabled only while the bottom sheet is empty or a DomainItemHeader and the caller's enabled flag
 * holds.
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

object StandAloneMapScreen{
    const val ROUTE_QUERY_ATTRIBUTE_ID = "attributeId"
    const val ROUTE_QUERY_CHILD_DOMAIN_ITEM_ID = "childDomainItemId"
    const val route: String = "/stand-alone-map-view"
    const val ROUTE_QUERY_DOMAINITEM_ID = "domainItemId"

    /**
     * Default for the screenTitle parameter; inside Content it is shadowed by the local title
     * chosen from moduleSplitContent.
     */
    const val title: String = "Map View"

    @Composable
    fun Content(modifier: Modifier = Modifier,
                mapViewModel: MapViewModel,
                domainItemId: Long?,
                enabled: Boolean = true,

                screenTitle: String? = title,
                showBottomSheetContent:(BottomSheetContent) -> Unit,
                onBack: () -> Unit = {},
                navigator: Navigator,
                attributeId: String? = null,
                selectedChildDomainItemId: Long? = null,
    ) {
        val moduleSplitContent by mapViewModel.moduleSplitContent.collectAsState()
        val showBackButton = moduleSplitContent == ModuleSplitContent.None
        val title = if (moduleSplitContent == ModuleSplitContent.MapLegend) SharedRes.strings.legend.text()
                    else screenTitle

        ScreenWrapper(
            modifier = modifier,
            title = title,
            showBackButton = showBackButton,
            onBack = { onBack() },
            onSplitViewBack = {
                mapViewModel.onMapEvent(MapEvent.CloseModuleSplitContent)
            }
        ) {
            // Remembered so the same navigation lambda, forwarding to navigator.navigate, survives
            // recomposition.
            val onNavigate = remember { mutableStateOf<(route: String) -> Unit>({ route -> navigator.navigate(route) }) }

            // Initialize map with domain item and map mode on first load
            LaunchedEffect(domainItemId) {
                // The effect is keyed only on domainItemId, so a change to
                // selectedChildDomainItemId or attributeId alone does not rerun it; a null id
                // leaves the map mode and map untouched.
                if(domainItemId == null) return@LaunchedEffect

                val newMapMode = if (selectedChildDomainItemId == null) MapMode.VIEW_ASSOCIATED_ASSETS_MODE
                                    else MapMode.VIEW_ASSETS_MODE

                mapViewModel.updateMapMode(newMapMode)

                // Only VIEW_ASSETS_MODE initialises the map, which happens when a child is
                // selected; for example selectedChildDomainItemId 5 gives VIEW_ASSETS_MODE and
                // initDomainItemMap with enabled mode.
                if(newMapMode != MapMode.VIEW_ASSOCIATED_ASSETS_MODE) {
                    mapViewModel.initDomainItemMap(
                        domainItemId = domainItemId,
                        selectedChildDomainItemId = selectedChildDomainItemId,
                        isEnabledMode = true,
                        onComplete = null
                    )
                }

                // A missing attributeId is passed on as an empty string, since
                // loadChildDomainItems takes a non-null id here.
                val attributeId = attributeId ?: ""

                if (selectedChildDomainItemId != null) {
                    mapViewModel.loadChildDomainItems(domainItemId, attributeId, selectedChildDomainItemId = selectedChildDomainItemId)
                } else {
                    mapViewModel.loadChildDomainItems(domainItemId, attributeId, selectedChildDomainItemId = null)
                }
            }
            // For example, with enabled true a DomainItemHeader sheet leaves the map usable, while
            // any other sheet content disables it.
            val mapEnabled = (mapViewModel.bottomSheetContent.value == BottomSheetContent.None
                    || mapViewModel.bottomSheetContent.value is BottomSheetContent.DomainItemHeader) && enabled

            // Module views open through navigateForResult, while plain routes go through the
            // remembered onNavigate.
            MapScreen.SpiltView(
                modifier = modifier,
                viewModel = mapViewModel,
                domainItemId = domainItemId,
                selectedChildDomainItemId = selectedChildDomainItemId,
                enabled = mapEnabled,
                showBottomSheetContent = showBottomSheetContent,
                onBack = onBack,
                onNavigate = onNavigate.value,
                openModuleViewForResult = { route -> navigator.navigateForResult(route) },
            )
        }
    }
}

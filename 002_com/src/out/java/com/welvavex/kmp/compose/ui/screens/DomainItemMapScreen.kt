/*
 * Shows a map focused on one domain item, together with the route constants that name this
 * screen's query parameters. Content collects the view model's split-content state to choose
 * between a top bar and a floating back button. It starts map setup whenever the domain item id
 * changes. It then hands navigation lambdas built from the Navigator to MapScreen.SpiltView. The
 * floating back button reports the view model's attachmentUpdated value through onBackWithResult.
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
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.FloatingActionButtonStyle
import com.welvavex.kmp.compose.modus.ModusFloatingActionIconButton
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import moe.tlaster.precompose.navigation.BackHandler
import moe.tlaster.precompose.navigation.Navigator

object DomainItemMapScreen {

    const val route: String =
        "/domain-item-map-view"

    const val title: String = "Domain Item Map View"

    /**
     * Query parameter names for this route; code that builds or reads the route string must use
     * these exact keys.
     */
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
        enabled : Boolean = true,
        screenTitle: String? = title,
        showBottomSheetContent: (BottomSheetContent) -> Unit,
        onBack: (() -> Unit)? = {},
        onBackWithResult: (Any) -> Unit,
        navigator: Navigator,
        highlightChildDomainItemId: Long? = null,
        shouldShowActions: Boolean?,
        showChildDomainItems: Boolean = true,
        gisAssetModelString: String?,
    ) {

        // collectAsState recomposes this screen on every split-content change, and the app bar
        // shows for any value other than None.
        val moduleSplitContent by mapViewModel.moduleSplitContent.collectAsState()
        val showAppBar = moduleSplitContent != ModuleSplitContent.None
        // The first argument is the enabled flag, so this handler is registered disabled and
        // system back does not run this lambda.
        BackHandler(false) {
            onBackWithResult(mapViewModel.attachmentUpdated.value)
        }

        // Only MapLegend gets a localized title; every other value falls back to its toString.
        val title = when (moduleSplitContent) {
            ModuleSplitContent.MapLegend -> text(SharedRes.strings.legend)
            else -> moduleSplitContent.toString()
        }

        // Closing the bar sends CloseModuleSplitContent to the view model instead of navigating
        // away, since the bar only frames split content.
        ScreenWrapper(
            modifier = modifier,
            title = title,
            showTopBar = showAppBar,
            showBackButton = false,
            onClosePage = {
                mapViewModel.onMapEvent(
                    MapEvent.CloseModuleSplitContent,
                )
            },
        ) {

            Box(
                contentAlignment = Alignment.TopStart
            ) {

                // The button appears only while the top bar is hidden, so one back affordance is
                // visible at a time; zIndex 100 keeps it above the map inside the Box.
                if (!showAppBar) {
                    ModusFloatingActionIconButton(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        modifier = Modifier
                            .kmpTestTag("backbutton")
                            .align(Alignment.TopStart)
                            .zIndex(100f)
                            .padding(start = 5.dp, top = 15.dp),
                        floatingActionButtonStyle = FloatingActionButtonStyle.TERTIARY,
                        onClick = {
                            onBackWithResult(mapViewModel.attachmentUpdated.value)
                        }
                    )
                }

                // Keyed on domainItemId alone, so changing only the highlight id, child flag or
                // GIS model string does not rerun initialisation; includeBoundary is always true
                // here.
                LaunchedEffect(domainItemId) {
                    mapViewModel.initDomainItemMap(
                        domainItemId = domainItemId,
                        destination = highlightChildDomainItemId,
                        includeBoundary = true,
                        shouldShowChildDomainItems = showChildDomainItems,
                        gisAssetModelString = gisAssetModelString
                    )

                }

                // Remembered without keys, so the lambda keeps the navigator captured in the first
                // composition; callers read it through .value.
                val onNavigate = remember {
                    mutableStateOf<((String) -> Unit)>(
                        { routeString ->
                            navigator.navigate(routeString)
                        }
                    )
                }

                // Keyed on navigator, so the suspend lambda is rebuilt when a different navigator
                // is passed and returns whatever navigateForResult yields.
                val onNavigateForResult = remember<suspend (String) -> Any?>(navigator) {
                    { routeString ->
                        navigator.navigateForResult(routeString)
                    }
                }

                // The map accepts input only with no sheet or a DomainItemHeader sheet, and only
                // if enabled; for example, enabled true with a header sheet gives true, while any
                // other sheet gives false.
                val mapEnabled = (mapViewModel.bottomSheetContent.value == BottomSheetContent.None
                        || mapViewModel.bottomSheetContent.value is BottomSheetContent.DomainItemHeader) && enabled

                // The outer modifier is applied here as well as to ScreenWrapper, and onBack is
                // forwarded unchanged.
                MapScreen.SpiltView(
                    modifier = modifier,
                    mapViewModel = mapViewModel,
                    domainItemId = domainItemId,
                    enabled = mapEnabled,
                    showBottomSheetContent = showBottomSheetContent,
                    onBack = onBack,
                    navigateTo = onNavigate.value,
                    navigateForResult = onNavigateForResult,
                    shouldShowActions = shouldShowActions

                )

            }
        }

    }
}

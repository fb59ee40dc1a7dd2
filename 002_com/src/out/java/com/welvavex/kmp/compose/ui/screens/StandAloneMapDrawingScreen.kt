/*
 * Hosts the map split view as a full screen, with back handling and a title that follow the view
 * model's module split content. The split content is collected as state: None hides the top app
 * bar, and a floating back button is drawn over the map in its place. MapLegend swaps in the
 * localized legend title. The app bar button, the overlay button and system back all call
 * showExitConfirmationDialog with onBack, so leaving the screen always goes through that dialog.
 * Tapping the map closes any split content and then opens the main bottom sheet.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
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

object StandAloneMapDrawingScreen {

    const val ROUTE_QUERY_DOMAINITEM_ID = "domainItemId"
    const val ROUTE_QUERY_SELECTED_GEOMETRY = "selectedMapGeometry"
    const val ROUTE_QUERY_GEOMETRY_TYPE = "geometryType"
    const val ROUTE_COLLECT_GEOMETRY_TITLE ="geometryTitle"
    const val title = "Map View"
    const val route = "/stand-alone-map-drawing-view"

    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        mapViewModel: MapViewModel,
        domainItemId: Long?,
        enabled: Boolean = true,
        screenTitle: String? = title,
        showBottomSheetContent: (BottomSheetContent?) -> Unit,
        onBack: (() -> Unit)? = {},
        onSave: ((Any?) -> Unit)? = {},
        navigator: Navigator,
    ) {
        val moduleSplitContent by mapViewModel.moduleSplitContent.collectAsState()
        val hideAppBar = moduleSplitContent == ModuleSplitContent.None

        // Only MapLegend overrides the title. Every other state, None included, keeps screenTitle,
        // which may be null because the parameter is nullable.
        val title = when (moduleSplitContent) {
            ModuleSplitContent.MapLegend -> text(SharedRes.strings.legend)
            else -> screenTitle
        }

        // showTopAppBar is the inverse of hideAppBar. Exactly one back control is visible at a
        // time: the app bar button when split content exists, otherwise the overlay below.
        ScreenWrapper(
            showTopAppBar = !hideAppBar,
            modifier = modifier,
            title = title,
            onClickBackButton = { mapViewModel.showExitConfirmationDialog(onBack) },
            onClickMap ={
                mapViewModel.onMapEvent(MapEvent.CloseModuleSplitContent)
                mapViewModel.openMainBottomSheet()
            }
        ) {
            Box(
                contentAlignment = Alignment.TopStart,
            ) {

                // A zIndex of 100 keeps this button above the map content that shares the Box.
                if (hideAppBar) {
                    // Back button overlay shown while the app bar is hidden
                    ModusFloatingActionIconButton(
                        icon = Icons.AutoMirrored.Filled.ArrowBack,
                        modifier = Modifier
                            .kmpTestTag("backbutton")
                            .align(Alignment.TopStart)
                            .zIndex(100f)
                            .padding(start = 5.dp, top = 15.dp),
                        style = FloatingActionButtonStyle.TERTIARY,
                        onClick = {
                        mapViewModel.showExitConfirmationDialog(onBack)
                    })

                }

                // remember keeps the lambda from the first composition, so SpiltView gets the same
                // instance on every recomposition. That lambda keeps the navigator it captured
                // then.
                val navigateToRoute = remember {
                    mutableStateOf({ route: String -> navigator.navigate(route) })
                }.value

                // enabled is true only when the caller's enabled is true and the bottom sheet is
                // None, a DomainItemHeader or a CollectFeatureBottomSheetContent. For example, any
                // other sheet disables the split view. The sheet value is read directly on each
                // recomposition.
                MapScreen.SpiltView(
                    modifier = modifier,
                    mapViewModel = mapViewModel,
                    domainItemId = domainItemId,
                    showBottomSheetContent = showBottomSheetContent,
                    onBack = onBack,
                    onSave = onSave,
                    navigateToAnotherPage = navigateToRoute,
                    navigateToAnotherPageForResult = { route -> navigator.navigateForResult(route) },
                    enabled = (mapViewModel.bottomSheetContent.value == BottomSheetContent.None || mapViewModel.bottomSheetContent.value is BottomSheetContent.DomainItemHeader || mapViewModel.bottomSheetContent.value is BottomSheetContent.CollectFeatureBottomSheetContent) && enabled
                )
            }
        }
        // System back is routed to the same exit confirmation as the on-screen back buttons.
        BackHandler { mapViewModel.showExitConfirmationDialog(onBack) }
    }
}

/*
 * Chooses which floating window to show inside the map, based on the view model's current bottom
 * sheet content, and wires that window to the caller's navigation, save, back and layout
 * callbacks. It also has helpers that hide a modal or scaffold sheet and then return the view
 * model to the main sheet. The view model's bottom sheet content is the shared state here: reading
 * it selects the window, and the close helpers write None back to it before reopening the main
 * sheet.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.layout.LayoutCoordinates
import com.welvavex.data.FeatureItem
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.AdvancedLocationFloatingWindow
import com.welvavex.kmp.compose.ui.content.map.ChildDomainItemHeaderFloatingWindow
import com.welvavex.kmp.compose.ui.content.map.DomainItemHeaderFloatingWindow
import com.welvavex.kmp.compose.ui.content.map.GisDetailHeaderFloatingWindow
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.OfflineMapAreasBottomSheetMoreActionContent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Stateless holder: every member takes its view model and sheet state as parameters, so nothing is
 * kept between calls.
 */
object MapScreen {

    // Content hosted inside the in-map window, picked from the current bottom sheet content.
    // [dismissWindow] is passed on as the close action only when the content is closable.
    @Composable
    fun LaunchAsFloatingWindow(
        mapViewModel: MapViewModel,
        shouldShowActions: Boolean,
        dismissWindow: () -> Unit,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?,
        onSaveFeatures: ((List<FeatureItem>) -> Unit)?,
        onBackWithResult: ((Any?) -> Unit)?,
        onGloballyPositioned: ((LayoutCoordinates?) -> Unit)?,
    ) {
        // Binding the content to a local lets each branch read subtype fields such as closable
        // through the smart cast.
        when (val content = mapViewModel.bottomSheetContent.value) {
            is BottomSheetContent.AdvancedLocateContent -> {
                // Advanced locate gets dismissWindow without checking closable.
                AdvancedLocationFloatingWindow(
                    mapViewModel = mapViewModel,
                    onCloseSheet = dismissWindow,
                )
            }

            is BottomSheetContent.GisItemHeaderContent -> {
                // Keyed on the view model and both navigation callbacks, so the action lambda
                // keeps the same identity across recompositions and is rebuilt only when one of
                // those changes. Each action id is forwarded to gisActionFor with the same three
                // values.
                val gisAction = remember(mapViewModel, onNavigate, onNavigateForResult) {
                    { actionId: String ->
                        gisActionFor(mapViewModel, onNavigate, onNavigateForResult, actionId)
                    }
                }
                // onClose becomes null when content.closable is false, so a non-closable header is
                // given no close action at all.
                GisDetailHeaderFloatingWindow.Content(
                    mapViewModel = mapViewModel,
                    onNavigate = onNavigate,
                    onNavigateForResult = onNavigateForResult,
                    onSaveFeatures = onSaveFeatures,
                    onBackWithResult = onBackWithResult,
                    onClose = dismissWindow.takeIf { content.closable },
                    onHeaderAction = gisAction,
                )
            }

            is BottomSheetContent.ChildDomainItemHeaderContent -> {
                // Same keyed remember as the GIS branch, forwarding action ids to
                // childDomainActionFor.
                val childDomainAction = remember(mapViewModel, onNavigate, onNavigateForResult) {
                    { actionId: String ->
                        childDomainActionFor(mapViewModel, onNavigate, onNavigateForResult, actionId)
                    }
                }
                ChildDomainItemHeaderFloatingWindow.Content(
                    mapViewModel = mapViewModel,
                    onNavigate = onNavigate,
                    onNavigateForResult = onNavigateForResult,
                    onSaveFeatures = onSaveFeatures,
                    onBackWithResult = onBackWithResult,
                    onClose = dismissWindow.takeIf { content.closable },
                    onHeaderAction = childDomainAction,
                )
            }

            is BottomSheetContent.DomainItemHeaderContent -> {
                // Same keyed remember pattern, forwarding action ids to domainActionFor.
                val domainAction = remember(mapViewModel, onNavigate, onNavigateForResult) {
                    { actionId: String ->
                        domainActionFor(mapViewModel, onNavigate, onNavigateForResult, actionId)
                    }
                }
                // Only this window receives shouldShowActions and onGloballyPositioned; the other
                // headers never see them.
                DomainItemHeaderFloatingWindow.Content(
                    mapViewModel = mapViewModel,
                    shouldShowActions = shouldShowActions,
                    onNavigate = onNavigate,
                    onNavigateForResult = onNavigateForResult,
                    onSaveFeatures = onSaveFeatures,
                    onBackWithResult = onBackWithResult,
                    onClose = dismissWindow.takeIf { content.closable },
                    onGloballyPositioned = onGloballyPositioned,
                    onHeaderAction = domainAction,
                )
            }

            is BottomSheetContent.MapOfflineMapAreasBottomSheetMoreActionsContent -> {
                // dismissWindow is passed positionally as the close action, with no closable
                // check.
                OfflineMapAreasBottomSheetMoreActionContent(mapViewModel, dismissWindow)
            }

            else -> {
                // No floating content for other types
            }
        }
    }

    // Clears the bottom sheet content and goes back to the main sheet.
    private fun onCloseSheet(mapViewModel: MapViewModel) {
        // Content is cleared first, so the main sheet opens with no stale header content.
        mapViewModel.updateBottomSheetState(BottomSheetContent.None)
        mapViewModel.openMainBottomSheet()
    }

    /**
     * hide suspends until the sheet animation ends, so the reset runs only after the sheet is
     * hidden. If hide is cancelled it throws, and the view model is not reset.
     */
    private suspend fun dismissModalBottomSheet(modalBottomSheetState: SheetState, mapViewModel: MapViewModel) {
        modalBottomSheetState.hide()
        onCloseSheet(mapViewModel)
    }

    // Hides the scaffold sheet asynchronously; the sheet state is reset right away.
    private fun dismissScaffoldBottomSheet(
        bottomSheetScope: CoroutineScope,
        bottomSheetScaffoldState: BottomSheetScaffoldState,
        mapViewModel: MapViewModel,
    ) {
        // Unlike the modal variant, this launches the hide and returns, so onCloseSheet runs while
        // the sheet may still be animating.
        bottomSheetScope.launch {
            bottomSheetScaffoldState.bottomSheetState.hide()
        }
        onCloseSheet(mapViewModel)
    }
}

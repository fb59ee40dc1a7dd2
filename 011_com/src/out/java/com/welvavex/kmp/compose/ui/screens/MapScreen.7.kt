/*
 * Chooses which map floating window to draw from the map view model's current bottom sheet
 * content, and passes the caller's navigation, save and result callbacks into it. The three header
 * windows (GIS detail, child domain item and domain item) share one action path. Each action first
 * stores the floating window state in the view model, then hands the action id to
 * InspectionModalPopupNavigation.handleAction. A header window gets a close handler only when its
 * content is closable, and the private helpers reset the sheet to None before reopening the main
 * sheet or hiding the modal sheet.
 */
package com.welvavex.kmp.compose.ui.screens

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

class MapScreen {

    // Shows the floating window that matches the current bottom sheet content.
    @Suppress("FunctionName")
    @Composable
    fun LaunchAsFloatingWindow(
        mapViewModel: MapViewModel,
        shouldShowActions: Boolean,
        dismissWindow: () -> Unit,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?,
        onSaveFeatures: ((List<FeatureItem>) -> Unit)?,
        onBackWithResult: ((Any) -> Unit)?,
        onGloballyPositioned: ((LayoutCoordinates) -> Unit)?,
    ) {
        val bottomSheetContent = mapViewModel.bottomSheetContent
        // Binding sheetContent lets each branch use the smart-cast subtype, such as its closable
        // flag. Content types without a branch fall to else and draw nothing.
        when (val sheetContent = bottomSheetContent.value) {
            is BottomSheetContent.AdvancedLocateContent -> {
                // This window takes only the view model and the dismiss callback, so it has no
                // navigation callbacks and is always closable.
                AdvancedLocationFloatingWindow(
                    mapState = mapViewModel,
                    onClose = dismissWindow
                )
            }

            is BottomSheetContent.GisItemHeaderContent -> {
                // When closable is false, takeIf gives null and the window gets no close handler.
                // The action lambda is remembered with mapViewModel, onNavigate and
                // onNavigateForResult as keys, so it is rebuilt only when one of them changes.
                GisDetailHeaderFloatingWindow.Content(
                    mapState = mapViewModel,
                    onNavigate = onNavigate,
                    onNavigateForResult = onNavigateForResult,
                    onSaveFeatures = onSaveFeatures,
                    onBackWithResult = onBackWithResult,
                    onClose = dismissWindow.takeIf { sheetContent.closable },
                    onAction = remember(mapViewModel, onNavigate, onNavigateForResult) {
                        { id ->
                            mapViewModel.storeFloatingWindowState()
                            // The floating window state is stored before handleAction gets the
                            // navigation callbacks, so it is saved before any navigation that the
                            // action starts.
                            InspectionModalPopupNavigation.handleAction(
                                actionId = id,
                                mapViewModel = mapViewModel,
                                onNavigate = onNavigate,
                                onNavigateForResult = onNavigateForResult,
                            )
                        }
                    }
                )
            }

            is BottomSheetContent.ChildDomainItemHeaderContent -> {
                // Wired like the GIS header branch, including the closable check and the
                // remembered action lambda.
                ChildDomainItemHeaderFloatingWindow.Content(
                    mapState = mapViewModel,
                    onNavigate = onNavigate,
                    onNavigateForResult = onNavigateForResult,
                    onSaveFeatures = onSaveFeatures,
                    onBackWithResult = onBackWithResult,
                    onClose = dismissWindow.takeIf { sheetContent.closable },
                    onAction = remember(mapViewModel, onNavigate, onNavigateForResult) {
                        { id ->
                            mapViewModel.storeFloatingWindowState()
                            InspectionModalPopupNavigation.handleAction(
                                actionId = id,
                                mapViewModel = mapViewModel,
                                onNavigate = onNavigate,
                                onNavigateForResult = onNavigateForResult,
                            )
                        }
                    }
                )
            }

            is BottomSheetContent.DomainItemHeaderContent -> {
                // Only this branch passes shouldShowActions and onGloballyPositioned through to
                // its window.
                DomainItemHeaderFloatingWindow.Content(
                    mapState = mapViewModel,
                    shouldShowActions = shouldShowActions,
                    onNavigate = onNavigate,
                    onNavigateForResult = onNavigateForResult,
                    onSaveFeatures = onSaveFeatures,
                    onBackWithResult = onBackWithResult,
                    onClose = dismissWindow.takeIf { sheetContent.closable },
                    onGloballyPositioned = onGloballyPositioned,
                    onAction = remember(mapViewModel, onNavigate, onNavigateForResult) {
                        { id ->
                            mapViewModel.storeFloatingWindowState()
                            InspectionModalPopupNavigation.handleAction(
                                actionId = id,
                                mapViewModel = mapViewModel,
                                onNavigate = onNavigate,
                                onNavigateForResult = onNavigateForResult,
                            )
                        }
                    }
                )
            }

            is BottomSheetContent.MapOfflineMapAreasBottomSheetMoreActionsContent -> {
                // The more-actions content gets dismissWindow directly, with no closable check.
                OfflineMapAreasBottomSheetMoreActionContent(mapViewModel, dismissWindow)
            }

            else -> Unit
        }
    }

    // Clears the bottom sheet content and returns to the main bottom sheet.
    private fun onCloseSheet(mapViewModel: MapViewModel) {
        // Clearing the content first means a later LaunchAsFloatingWindow pass takes the else
        // branch. For example, DomainItemHeaderContent becomes None, so no floating window is
        // drawn.
        mapViewModel.updateBottomSheetState(BottomSheetContent.None)
        mapViewModel.openMainBottomSheet()
    }

    /**
     * The view model is reset at once, while the sheet hides in the given scope. The reset does
     * not wait for the hide to finish.
     */
    private fun dismissModalBottomSheet(
        scope: CoroutineScope,
        mapViewModel: MapViewModel,
        modalBottomSheetState: SheetState,
    ) {
        onCloseSheet(mapViewModel)
        // SheetState.hide is a suspend call, so it runs in a coroutine launched in the caller's
        // scope.
        scope.launch {
            modalBottomSheetState.hide()
        }
    }
}

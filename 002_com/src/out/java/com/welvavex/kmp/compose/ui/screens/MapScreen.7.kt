/*
 * Chooses which map floating window to draw from the view model's current bottom sheet content,
 * and closes sheets by resetting that content. LaunchAsFloatingWindow matches the content to one
 * window and passes the screen's navigation, save and result callbacks through to it. The three
 * header windows send each action id back to a handler for their kind, along with the same view
 * model and navigation callbacks. The class keeps no state of its own: all state lives in the view
 * model or in the Compose state holders passed to the small accessors.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.IntSize
import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeState
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.map.AdvancedLocationFloatingWindow
import com.welvavex.kmp.compose.ui.content.map.ChildDomainItemHeaderFloatingWindow
import com.welvavex.kmp.compose.ui.content.map.DomainItemHeaderFloatingWindow
import com.welvavex.kmp.compose.ui.content.map.GisDetailHeaderFloatingWindow
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.OfflineMapAreasBottomSheetMoreActionContent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MapScreen {
    /**
     * Shows the floating window that matches the current bottom sheet content.
     */
    @Composable
    fun LaunchAsFloatingWindow(
        mapViewModel: MapViewModel,
        shouldShowActions: Boolean,
        dismissWindow: () -> Unit,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?,
        onSaveFeatures: ((List<FeatureItem>) -> Unit)?,
        onBackWithResult: ((Any?) -> Unit)?,
        onGloballyPositioned: ((LayoutCoordinates) -> Unit)?,
    ) {
        // The content's runtime subtype picks the window. Any content not matched below falls to
        // the empty else branch, so no floating window is drawn for it.
        when (val content = mapViewModel.bottomSheetContent.value) {
            is BottomSheetContent.AdvancedLocateContent -> {
                // This window gets only the view model and the dismiss callback, so it has no
                // navigation or action routing.
                AdvancedLocationFloatingWindow(
                    mapViewModel = mapViewModel,
                    hideContent = dismissWindow
                )
            }
            is BottomSheetContent.GisItemHeaderContent -> {
                // When the content is not closable, null is passed as hideContent instead of
                // dismissWindow.
                GisDetailHeaderFloatingWindow.Content(
                    mapViewModel = mapViewModel,
                    onNavigate = onNavigate,
                    onNavigateForResult = onNavigateForResult,
                    onSaveFeatures = onSaveFeatures,
                    onBackWithResult = onBackWithResult,
                    hideContent = if (content.closable) dismissWindow else null,
                    onAction = { action ->
                        onGisItemAction(
                            mapViewModel = mapViewModel,
                            onNavigate = onNavigate,
                            onNavigateForResult = onNavigateForResult,
                            actionId = action
                        )
                    }
                )
            }
            is BottomSheetContent.ChildDomainItemHeaderContent -> {
                // This is the same wiring as the GIS header, but actions go to the child domain
                // item handler.
                ChildDomainItemHeaderFloatingWindow.Content(
                    mapViewModel = mapViewModel,
                    onNavigate = onNavigate,
                    onNavigateForResult = onNavigateForResult,
                    onSaveFeatures = onSaveFeatures,
                    onBackWithResult = onBackWithResult,
                    hideContent = if (content.closable) dismissWindow else null,
                    onAction = { action ->
                        onChildDomainItemAction(
                            mapViewModel = mapViewModel,
                            onNavigate = onNavigate,
                            onNavigateForResult = onNavigateForResult,
                            actionId = action
                        )
                    }
                )
            }
            is BottomSheetContent.DomainItemHeaderContent -> {
                // This is the only window that receives shouldShowActions and
                // onGloballyPositioned, so the caller can track where it is laid out.
                DomainItemHeaderFloatingWindow.Content(
                    mapViewModel = mapViewModel,
                    shouldShowActions = shouldShowActions,
                    onNavigate = onNavigate,
                    onNavigateForResult = onNavigateForResult,
                    onSaveFeatures = onSaveFeatures,
                    onBackWithResult = onBackWithResult,
                    hideContent = if (content.closable) dismissWindow else null,
                    onGloballyPositioned = onGloballyPositioned,
                    onAction = { action ->
                        onDomainItemAction(
                            mapViewModel = mapViewModel,
                            onNavigate = onNavigate,
                            onNavigateForResult = onNavigateForResult,
                            actionId = action
                        )
                    }
                )
            }
            is BottomSheetContent.MapOfflineMapAreasBottomSheetMoreActionsContent -> {
                // The arguments are positional: the view model first, then dismissWindow as the
                // close callback.
                OfflineMapAreasBottomSheetMoreActionContent(mapViewModel, dismissWindow)
            }
            else -> {}
        }
    }

    /**
     * These accessors only read or write the given state holder's value. They add no checks or
     * defaults.
     */
    private fun contentSnackBarValue(contentSnackBar: State<SnackbarState?>) = contentSnackBar.value

    private fun documentsUiStateValue(documentsUiState: State<DocumentsState>) = documentsUiState.value

    private fun barcodeUiStateValue(barcodeUiState: State<BarcodeState>) = barcodeUiState.value

    private fun noInteractionMapAreaValue(noInteractionMapArea: MutableState<Pair<IntSize, Offset>?>) =
        noInteractionMapArea.value

    /**
     * Passing null clears the stored area and size pair.
     */
    private fun setNoInteractionMapArea(noInteractionMapArea: MutableState<Pair<IntSize, Offset>?>, value: Pair<IntSize, Offset>?) {
        noInteractionMapArea.value = value
    }

    /**
     * Setting the content to None comes before reopening the main sheet. The floating window
     * chooser above then matches nothing and draws no window.
     */
    private fun onCloseSheet(mapViewModel: MapViewModel) {
        mapViewModel.updateBottomSheetState(BottomSheetContent.None)
        mapViewModel.openMainBottomSheet()
    }

    /**
     * Both sheets are closed from here: the modal sheet through its state, and the map's own sheet
     * through the view model.
     */
    private fun dismissModalBottomSheet(
        scope: CoroutineScope,
        modalBottomSheetState: SheetState,
        mapViewModel: MapViewModel
    ) {
        // hide() is a suspend call, so it runs in the given scope. The call returns before the
        // hide animation finishes.
        scope.launch {
            modalBottomSheetState.hide()
        }
        // This runs right after the launch, not after hide() ends, so the view model is reset
        // while the modal sheet may still be animating out.
        onCloseSheet(mapViewModel)
    }
}

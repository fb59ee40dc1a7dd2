/*
 * Holds helpers for the map screen. Two effects run only when the screen leaves composition: one
 * resets the view model's screen flags, hides both bottom sheets, cancels dialogs and stops
 * location tracking; the other releases the view model's resources. Layout callbacks record the
 * map's position in the root and a no-interaction area measured from it. Dialog wrappers send
 * results to the view model, and small getters read Compose state values. updateMapPosition must
 * run before updateNoInteractionMapArea, because the area's offset is computed from the stored map
 * position.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.unit.IntSize
import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.dialogs.DialogComposable
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeState
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogListContentItem
import com.welvavex.presenter.domainitem.DialogState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope

object MapScreen {

    @Composable
    private fun TrackLocationDisposable(
        scope: CoroutineScope,
        bottomSheetScaffoldState: BottomSheetScaffoldState,
        modalBottomSheetState: SheetState,
        mapViewModel: MapViewModel,
    ) {
        // Keyed on Unit, so the effect is set up once and onDispose runs only when this composable
        // leaves composition, not on recomposition.
        DisposableEffect(Unit) {
            onDispose {
                mapViewModel.updateCurrentNoInteractionMapScreenState()
                mapViewModel.updateCurrentMapShowUIScreenState(false)

                // Each suspend step gets its own coroutine so that an animated hide does not hold
                // back the other steps. They run in the passed scope, so they finish only if that
                // scope is still active after disposal.
                scope.launch {
                    if (modalBottomSheetState.isVisible)
                        modalBottomSheetState.hide()
                }

                scope.launch {
                    mapViewModel.cancelDialogs()
                }

                scope.launch {
                    bottomSheetScaffoldState.bottomSheetState.apply {
                        // snapTo hides the sheet without animation. The check also covers an
                        // expanded sheet that does not report as visible.
                        if (isVisible || currentValue == SheetValue.Expanded) {
                            snapTo(SheetValue.Hidden)
                        }
                    }
                }

                // This call runs at once, without waiting for the coroutines launched above.
                mapViewModel.stopMapTrackLocation()
            }
        }
    }

    @Composable
    private fun DisposeViewModelResources(
        mapViewModel: MapViewModel,
    ) {
        // Kept as its own effect so the view model's resources are released on disposal apart from
        // the tracking cleanup.
        DisposableEffect(Unit) {
            onDispose {
                mapViewModel.disposeAll()
            }
        }
    }

    private fun updateMapPosition(
        mapPositionInRoot: MutableState<Offset>,
        coordinates: LayoutCoordinates
    ) {
        // Stores the top-left corner of the map's layout in root coordinates, which is the base
        // used by updateNoInteractionMapArea.
        mapPositionInRoot.value = coordinates.positionInRoot()
    }

    // Stores the size of the area and its offset relative to the map.
    private fun updateNoInteractionMapArea(
        mapPositionInRoot: MutableState<Offset>,
        noInteractionMapArea: MutableState<Pair<IntSize, Offset>>,
        coordinates: LayoutCoordinates
    ) {
        // Example: with the map at (0, 200) and the area at (20, 260) with size 100x50, the stored
        // value is (100x50, (20, 60)).
        val positionInRoot = coordinates.positionInRoot()
        noInteractionMapArea.value = Pair(
            coordinates.size,
            positionInRoot - mapPositionInRoot.value
        )
    }

    private fun onOptionSelected(
        mapViewModel: MapViewModel,
        option: String
    ) {
        mapViewModel.onOptionSelectedTrackAnalytics(option)
    }

    @Composable
    private fun DiscardChangesDialog(
        dialogState: DialogState,
        mapViewModel: MapViewModel,
        onBack: () -> Unit
    ) {
        DialogComposable(
            dialogState = dialogState,
            onSave = {
                // The dialog is closed in any case; only the confirming action navigates back.
                when (it.performedAction) {
                    // Only the positive action calls onBack. Every other action just clears the
                    // dialog state.
                    DialogAction.POSITIVE -> {
                        mapViewModel.updateDiscardChangesDialogState(null)
                        onBack()
                    }
                    else -> {
                        mapViewModel.updateDiscardChangesDialogState(null)
                    }
                }
            }
        )
    }

    @Composable
    private fun ActionDialog(
        dialogState: DialogState,
        scope: CoroutineScope,
        mapViewModel: MapViewModel,
        onNavigateForResult: (NavTarget, Parcelable?) -> Unit,
        onSave: (Parcelable?) -> Unit
    ) {
        // A dialog that brings its own onSelected handles the selection with this composable's
        // scope. Otherwise the drill-down helper runs it in the view model's scope, which does not
        // end with this composable.
        val selected: (DialogListContentItem?, Map<String, Any>?) -> Unit = {
            dialogListContentItem, extraArgs ->
            if (dialogState.onSelected != null) {
                dialogState.onSelected?.invoke(dialogListContentItem, extraArgs, scope)
            } else {
                mapViewModel.actionsDrillDownHelper.onDialogListItemSelected(
                    dialogState = dialogState,
                    actionId = dialogListContentItem?.itemId,
                    extraArgs = extraArgs,
                    onNavigateForResultWithoutBack = onNavigateForResult,
                    scope = mapViewModel.viewModelScope
                )
            }
        }
        // Selection and save are routed separately: list picks go to selected, and the final
        // result goes to handleDialogActions together with the caller's onSave.
        DialogComposable(
            dialogState = dialogState,
            onSelected = selected,
            onSave = {
                mapViewModel.handleDialogActions(it, onSave)
            }
        )
    }

    @Composable
    private fun ModalBottomSheet(
        mapViewModel: MapViewModel,
        onNavigate: (NavTarget) -> Unit,
        scope: CoroutineScope,
        modalBottomSheetState: SheetState,
        onNavigateForResult: (target: NavTarget, parcelable: Parcelable?) -> Unit
    ) {
        // The sheet content is read from the view model's state on each recomposition.
        ModalBottomSheetContent(
            content = mapViewModel.bottomSheetContent.value,
            model = mapViewModel,
            onNavigate = onNavigate,
            onDismiss = {
                mapViewModel.updateBottomSheetContent(BottomSheetContent.Closed)
                scope.launch { modalBottomSheetState.hide() }
            },
            onNavigateForResult = onNavigateForResult,
            onOptionSelected = { onOptionSelected(mapViewModel, it) }
        )
    }

    /**
     * Each getter reads .value. When this happens during composition, Compose records the read,
     * and a later change to that state triggers recomposition.
     */
    private fun getSavedQueriesUpdated(savedQueriesUpdated: State<List<FeatureItem>>): List<FeatureItem> =
        savedQueriesUpdated.value

    private fun getWebMapAccessRestrictedDialog(
        webMapAccessRestrictedDialog: State<MapViewModel.WebMapAccessRestrictedDialogState>
    ): MapViewModel.WebMapAccessRestrictedDialogState = webMapAccessRestrictedDialog.value

    /**
     * This getter is internal while the others are private, so it can be used elsewhere in the
     * module.
     */
    internal fun getSnackBar(snackBar: State<SnackbarState>): SnackbarState = snackBar.value

    private fun getDocumentsUiState(documentsUiState: State<DocumentsState>): DocumentsState =
        documentsUiState.value

    private fun getBarcodeUiState(barcodeUiState: State<BarcodeState>): BarcodeState = barcodeUiState.value

    private fun getNoInteractionMapArea(
        noInteractionMapArea: MutableState<Pair<IntSize, Offset>>
    ): Pair<IntSize, Offset> = noInteractionMapArea.value
}

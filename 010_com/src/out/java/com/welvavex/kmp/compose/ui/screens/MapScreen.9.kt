/*
 * Supplies the map screen with helpers that read and write state holders, track where the map and
 * a no-interaction area sit on screen, clean up when the screen leaves composition, and compose
 * the modal sheet and two dialogs. Layout callbacks store the map's root position first, and the
 * no-interaction area is then measured against that stored value. The disposal helpers return
 * onDispose results that reset the sheets or notify the view model. The sheet and dialog
 * composables wrap view model calls in remembered lambdas, keyed on what each lambda captures, so
 * they keep their identity across recompositions until a key changes.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarHostState
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.dialogs.DialogComposable
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogListContentItem
import com.welvavex.presenter.domainitem.DialogState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope

// Helper functions behind the map screen's content, covering attachment
// handling, position tracking, the bottom sheet and the dialogs.
public object MapScreen {

    /**
     * Turns a picked document result into one attachment on the view model, and the target decides
     * where it belongs. An ActivityFieldDocument target supplies the field-set id and the column
     * name. An ActivityCommentDocument target supplies the comment id. A null or any other target
     * leaves all three null, and customer is always passed as null.
     */
    private fun addDocumentAsAttachment(
        mapViewModel: MapViewModel,
        documentResult: DocumentResult,
    ) {
        var attributeDefinitionId: String? = null
        var attributeDefinitionName: String? = null
        when (val documentActionTarget: DocumentActionTarget? = documentResult.documentActionTarget) {
            is DocumentActionTarget.ActivityFieldDocument -> {
                attributeDefinitionId = (documentActionTarget as DocumentActionTarget.ActivityFieldDocument).attributeDefinitionId
                attributeDefinitionName = (documentActionTarget as DocumentActionTarget.ActivityFieldDocument).columnName
            }
        }
        var commentId: Long? = null
        when (val documentActionTarget: DocumentActionTarget? = documentResult.documentActionTarget) {
            is DocumentActionTarget.ActivityCommentDocument -> commentId = (documentActionTarget as DocumentActionTarget.ActivityCommentDocument).commentId
        }
        // With an empty documentsInfo the method returns here and adds nothing; with several
        // documents only the first is attached and the rest are ignored.
        val firstDocument = documentResult.documentsInfo.firstOrNull() ?: return
        mapViewModel.addNewAttachment(
            commentId = commentId,
            fullFilePath = firstDocument.fullPath,
            fileName = firstDocument.fileName,
            fileExtension = firstDocument.fileExtension,
            fieldSet = attributeDefinitionId,
            customer = null,
            columnName = attributeDefinitionName,
        )
    }

    private fun closeSheetsOnDispose(
        coroutineScope: CoroutineScope,
        bottomSheetScaffoldState: BottomSheetScaffoldState,
        modalBottomSheetState: SheetState,
        mapViewModel: MapViewModel,
        disposableEffectScope: DisposableEffectScope,
    ): DisposableEffectResult {
        // The launch returns at once, so onBottomSheetDismissed runs before either sheet has
        // finished moving. Inside the coroutine, hide starts only after partialExpand completes.
        // The remembered scope is cancelled with the screen, so the reset runs in the view
        // model's scope, with the composition's frame clock that the sheet animations need.
        return disposableEffectScope.onDispose {
            // Removing the Job key keeps the composition context's dispatcher and frame clock,
            // while the new coroutine takes its parent job from viewModelScope.
            mapViewModel.viewModelScope.launch(coroutineScope.coroutineContext.minusKey(Job)) {
                bottomSheetScaffoldState.bottomSheetState.partialExpand()
                modalBottomSheetState.hide()
            }
            mapViewModel.onBottomSheetDismissed()
        }
    }

    /**
     * Reading value during composition subscribes that composition to later changes; reading it
     * from a callback just returns the latest value.
     */
    private fun currentMapPositionInRoot(mapPositionInRoot: MutableState<Offset>): Offset {
        return mapPositionInRoot.value
    }

    private fun updateMapPositionInRoot(
        mapPositionInRoot: MutableState<Offset>,
        offset: Offset,
    ) {
        mapPositionInRoot.value = offset
    }

    private fun currentSnackbarBottomPadding(snackbarBottomPadding: MutableState<Dp>): Dp {
        return snackbarBottomPadding.value
    }

    /**
     * Internal, unlike updateMapPositionInRoot, so code elsewhere in the module can set the
     * padding.
     */
    internal fun updateSnackbarBottomPadding(
        snackbarBottomPadding: MutableState<Dp>,
        padding: Dp,
    ) {
        snackbarBottomPadding.value = padding
    }

    private fun currentUiState(uiState: State<CommonMapUiState>): CommonMapUiState {
        return uiState.value
    }

    private fun currentSheetHeightInDp(sheetHeightInDp: State<Dp>): Dp {
        return sheetHeightInDp.value
    }

    /**
     * Stores the map's top-left corner in root coordinates. recordNoInteractionMapArea subtracts
     * this stored value, so the map must be positioned before the area for the area's offset to
     * match the current map position.
     */
    private fun onMapPositioned(mapPositionInRoot: MutableState<Offset>, coordinates: LayoutCoordinates
    ): Unit {
        updateMapPositionInRoot(mapPositionInRoot, coordinates.positionInRoot())
    }

    @Composable
    private fun readSnackbarHostState(
        scaffoldState: ScaffoldState,
        snackbarHostState: SnackbarHostState,
    ) {
        scaffoldState.snackbarHostState
    }

    private fun currentSavedQueries(savedQueriesUpdated: State<List<FeatureItem>>): List<FeatureItem> {
        return savedQueriesUpdated.value
    }

    /**
     * onMapScreenExit runs once, when the effect that returns this result is disposed.
     */
    private fun onMapScreenDisposed(
        mapViewModel: MapViewModel,
        disposableEffectScope: DisposableEffectScope,
    ): DisposableEffectResult {
        return disposableEffectScope.onDispose {
            mapViewModel.onMapScreenExit()
        }
    }

    private fun recordNoInteractionMapArea(
        mapPositionInRoot: MutableState<Offset>,
        noInteractionMapArea: MutableState<Pair<IntSize, Offset>>,
        coordinates: LayoutCoordinates,
    ) {
        // Position of the area relative to the map rather than to the root
        val localOffset: Offset = coordinates.positionInRoot() - currentMapPositionInRoot(mapPositionInRoot)
        val size: IntSize = coordinates.size
        // For example, an area at root (100, 300) and a map at root (0, 200) give an offset of
        // (100, 100). The size is taken unchanged from the layout, and the pair goes to
        // contentLambda10 together with the target state.
        contentLambda10(noInteractionMapArea, Pair(size, localOffset))

    }

    @Composable
    private fun modalSheetBody(
        mapViewModel: MapViewModel,
        onNavigate: Function1<String, Unit>,
        modalBottomSheetState: SheetState,
        onNavigateForResult: Function2<String, Map<*, *>, Unit>,
    ): Unit {
        // The cast requires bottomSheetContent to hold a BottomSheetContent when this composes; a
        // null or any other value makes it throw.
        val bottomSheetContent = mapViewModel.bottomSheetContent.value as BottomSheetContent

        // hide suspends until the sheet animation finishes, so the view model hears of the
        // dismissal only after the sheet is hidden. If the coroutine is cancelled during hide,
        // onBottomSheetDismissed does not run.
        suspend fun dismissModalBottomSheet() {
            modalBottomSheetState.hide()
            mapViewModel.onBottomSheetDismissed()
        }

        // The reference captures the sheet state and the view model, which is why both are keys.
        // While they stay the same, every recomposition passes the same reference.
        val onDismiss = remember(modalBottomSheetState, mapViewModel) {
            ::dismissModalBottomSheet
        }
        // Forwards each chosen option string to the view model's analytics tracking and returns
        // Unit.
        val onOptionSelected =
            remember(mapViewModel) { { option: String -> mapViewModel.onOptionSelectedTrackAnalytics(option); Unit } }

        ModalBottomSheetContent(
            bc = bottomSheetContent,
            composeMapLayoutSharedViewModel = mapViewModel,
            onNavigate = onNavigate,
            onDismiss = onDismiss,
            onNavigateForResult = onNavigateForResult,
            onOptionSelected = onOptionSelected
        )

        Unit
    }

    @Composable
    private fun discardChangesDialogContent(
        dialogState: DialogState,
        mapViewModel: MapViewModel,
        onBackNavClick: () -> Unit,
    ): Unit {
        // An OK action clears the discard dialog state and then navigates back. Any other
        // performed action, including none, only clears the state and stays on the screen.
        val onDismiss =
            remember(mapViewModel, onBackNavClick) { onDismiss@{ performedDialogState: DialogState ->
                when (performedDialogState.performedAction) {
                    DialogAction.OK -> {
                        mapViewModel.updateDiscardChangesDialogState(null)
                        onBackNavClick()
                    }

                    else -> {
                        mapViewModel.updateDiscardChangesDialogState(null)
                    }
                }
                Unit
            } }
        DialogComposable(dialogState = dialogState, onDismissRequest = onDismiss)
    }

    @Composable
    private fun actionDialogContent(
        dialogState: DialogState,
        mapViewModel: MapViewModel,
        onNavigateForResult: Function2<String, Map<*, *>, Unit>,
        onSave: Function1<DialogState, Unit>,
    ): Unit {
        // Keyed on dialogState as well, because the lambda captures it. When a new dialog state
        // arrives, the lambda is rebuilt so that selections are reported against that state. A
        // null selected item passes a null itemId, and the helper's work runs in viewModelScope.
        val onDialogItemSelection =
            remember(mapViewModel, dialogState, onNavigateForResult) {
                onDialogItemSelection@{ selectedItem: DialogListContentItem?, extras: Map<*, *> ->
                    mapViewModel.actionsDrillDownHelper.onDialogListItemSelected(
                        dialogState = dialogState,
                        itemId = selectedItem?.itemId,
                        extraParams = extras,
                        onNavigateForResult = createFunWithCast(onNavigateForResult),
                        applicationScope = mapViewModel.viewModelScope,
                    )
                }
            }
        // Passes every performed action to handleDialogActions, with onSave as the onDataSaved
        // callback. The lambda is keyed on onSave, so a new save callback replaces the captured
        // one.
        val onDismiss =
            remember(mapViewModel, onSave) { onDismiss@{ performedDialogState: DialogState ->
                mapViewModel.handleDialogActions(
                    performedDialogState = performedDialogState,
                    onDataSaved = onSave,
                )
                Unit
            } }
        DialogComposable(
            dialogState = dialogState,
            onDialogItemSelection = onDialogItemSelection,
            onDismissRequest = onDismiss,
        )
    }

}

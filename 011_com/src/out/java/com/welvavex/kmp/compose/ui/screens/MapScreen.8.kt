/*
 * Connects the map screen's Compose UI to MapViewModel. Helpers hide the scaffold bottom sheet,
 * pass optional documents and barcode state to the view model, and turn a document result into a
 * new attachment. Small accessors read and write the state holders for the map's root position,
 * the snackbar padding and the area that must not receive map gestures. The map's root position
 * should be written before the no-interaction area is measured, because that area's offset is
 * taken relative to it. The modal sheet composable builds remembered dismiss and option callbacks
 * and passes them, with the current sheet content, to ModalBottomSheetContent.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarHostState
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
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
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeState
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The opt-in is required because BottomSheetScaffoldState and SheetState are experimental
 * Material3 APIs.
 */
@OptIn(ExperimentalMaterial3Api::class)
object MapScreen {

    internal fun dismissScaffoldBottomSheet(
        bottomSheetScope: CoroutineScope,
        bottomSheetScaffoldState: BottomSheetScaffoldState,
        mapViewModel: MapViewModel
    ) {
        // hide() suspends while the sheet animates, so it runs in a launched coroutine.
        // onCloseSheet is called right away, which means the view model is told before the sheet
        // has finished hiding.
        bottomSheetScope.launch { bottomSheetScaffoldState.bottomSheetState.hide() }
        onCloseSheet(mapViewModel)
    }

    private fun updateDocumentsState(
        mapViewModel: MapViewModel,
        documentsState: DocumentsState?
    ) {
        // A null documentsState is ignored, so the view model keeps its previous documents UI
        // state.
        documentsState?.let(mapViewModel::updateDocumentsUiState)
    }

    private fun updateBarcodeState(mapViewModel: MapViewModel, state: BarcodeState?) {
        // A null barcode state is ignored in the same way, leaving the current barcode UI state
        // unchanged.
        state?.let(mapViewModel::updateBarcodeUiState)
    }

    private fun openDocumentResult(
        scope: CoroutineScope,
        mapViewModel: MapViewModel,
        onNavigateForResult: (Any, (() -> Unit)) -> Unit,
        documentResult: DocumentResult
    ) {
        // The result is handled in a coroutine on the given scope, so this function returns before
        // handling finishes.
        scope.launch {
            handleDocumentResult(documentResult, mapViewModel, onNavigateForResult)
        }
    }

    private fun addAttachment(mapViewModel: MapViewModel, documentResult: DocumentResult) {
        // Only an ActivityFieldDocument target supplies an attribute definition id and a column
        // name, and only an ActivityCommentDocument target supplies a comment id. For example, a
        // comment target gives a commentId with a null attributeDefinitionId and columnName, and
        // any other target leaves all three null.
        val attributeDefinitionId = when (val target = documentResult.documentActionTarget) {
            is DocumentActionTarget.ActivityFieldDocument -> target.attributeDefinitionId
            else -> null
        }
        val columnName = (documentResult.documentActionTarget as? DocumentActionTarget.ActivityFieldDocument)?.columnName
        val commentId = (documentResult.documentActionTarget as? DocumentActionTarget.ActivityCommentDocument)?.commentId
        // Only the first document info is attached. An empty documentsInfo list returns here
        // without adding anything.
        val info = documentResult.documentsInfo.firstOrNull() ?: return
        mapViewModel.addNewAttachment(
            commentId = commentId,
            filePath = info.fullPath,
            fileName = info.fileName,
            fileExtension = info.fileExtension,
            attributeDefinitionId = attributeDefinitionId,
            addPendingAttachment = null,
            columnName = columnName
        )
    }

    /**
     * Defined on DisposableEffectScope so it can be called inside a DisposableEffect block. It
     * simply forwards its arguments to disposeModalSheet.
     */
    private fun DisposableEffectScope.modalSheetEffect(
        scope: CoroutineScope,
        bottomSheetScaffoldState: BottomSheetScaffoldState,
        modalBottomSheetState: SheetState,
        mapViewModel: MapViewModel
    ) = disposeModalSheet(
        scope,
        bottomSheetScaffoldState,
        modalBottomSheetState,
        mapViewModel
    )

}

/**
 * These accessors read or write the value of the given state holder and add no logic of their own.
 */
private fun readMapPositionInRoot(state: MutableState<Offset>): Offset = state.value
private fun writeMapPositionInRoot(state: MutableState<Offset>, value: Offset) {
    state.value = value
}
private fun readSnackbarBottomPadding(state: MutableState<Dp>): Dp = state.value
internal fun writeSnackbarBottomPadding(state: MutableState<Dp>, value: Dp) {
    state.value = value
}
private fun commonMapUiStateOf(state: State<CommonMapUiState>): CommonMapUiState = state.value
private fun readSheetHeight(state: State<Dp>): Dp = state.value

private fun updateMapPosition(
    mapPositionInRoot: MutableState<Offset>,
    coordinates: LayoutCoordinates
) {
    // The stored root position is the origin that updateNoInteractionArea subtracts.
    writeMapPositionInRoot(mapPositionInRoot, coordinates.positionInRoot())
}

@Composable
private fun snackbarHostContent(
    scaffoldState: ScaffoldState,
    hostState: SnackbarHostState
) {
    scaffoldState.snackbarHostState
}

private fun savedQueries(state: State<List<FeatureItem>>): List<FeatureItem> = state.value

/**
 * The leave-screen analytics call runs when the effect is disposed, that is, when it leaves
 * composition or its keys change.
 */
private fun DisposableEffectScope.disposeMapViewModel(mapViewModel: MapViewModel) =
    onDispose { mapViewModel.onTrackScreenLeaveTrackAnalytics() }

// Stores the size and the map-relative offset of the area that must not receive map gestures.
private fun updateNoInteractionArea(
    mapPositionInRoot: MutableState<Offset>,
    noInteractionMapArea: MutableState<Pair<IntSize, Offset>>,
    coordinates: LayoutCoordinates
) {
    // Subtracting the map's root position turns root coordinates into map-relative ones. For
    // example, an element at (300, 500) in the root with the map at (0, 200) gives an offset of
    // (300, 300).
    val offset = coordinates.positionInRoot() - readMapPositionInRoot(mapPositionInRoot)
    noInteractionMapArea.value = coordinates.size to offset
}

/**
 * The title follows the current sheet content. Content types not listed here give null, which
 * means no title.
 */
private fun dragHandleTitle(mapViewModel: MapViewModel): String? =
    when (mapViewModel.bottomSheetContent.value) {
        is BottomSheetContent.MoreActionSheetContent -> text(SharedRes.strings.more_actions)
        is BottomSheetContent.MapLayerSelectionBottomSheetContent -> text(SharedRes.strings.layers)
        is BottomSheetContent.MapLegendBottomSheetContent -> text(SharedRes.strings.legend)
        else -> null
    }

/**
 * Only the layer-selection sheet gets a test tag, and it reuses the layers string. Every other
 * content gives null.
 */
private fun dragHandleTestTag(mapViewModel: MapViewModel): String? =
    if (mapViewModel.bottomSheetContent.value is BottomSheetContent.MapLayerSelectionBottomSheetContent) {
        text(SharedRes.strings.layers)
    } else {
        null
    }

private fun trackOptionSelected(mapViewModel: MapViewModel, option: String) {
    mapViewModel.onOptionSelectedTrackAnalytics(option)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun modalSheetContent(
    mapViewModel: MapViewModel,
    onNavigate: (Any) -> Unit,
    scope: CoroutineScope,
    modalBottomSheetState: SheetState,
    onNavigateForResult: (Any, (() -> Unit)) -> Unit,
    visible: Boolean
) {
    val bottomSheetContent = mapViewModel.bottomSheetContent.value
    // The dismiss action is rebuilt only when the view model, scope or sheet state changes, so
    // recomposition reuses the same lambda.
    val onDismiss = remember(mapViewModel, scope, modalBottomSheetState) {
        sheetDismissAction(scope, mapViewModel, modalBottomSheetState)
    }
    // This callback is keyed only on mapViewModel and forwards the selected option to analytics.
    val onOptionSelected = remember<(String) -> Unit>(mapViewModel) {
        { option ->
            trackOptionSelected(mapViewModel, option)
        }
    }
    MapScreen.ModalBottomSheetContent(
        bottomSheetContent = bottomSheetContent,
        mapViewModel = mapViewModel,
        onNavigate = onNavigate,
        onDismiss = onDismiss,
        onNavigateForResult = onNavigateForResult,
        onOptionSelected = onOptionSelected
    )
}

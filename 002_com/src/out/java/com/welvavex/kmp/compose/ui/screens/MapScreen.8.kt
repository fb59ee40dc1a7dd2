/*
 * Connects Compose UI callbacks on the map screen to MapViewModel, either as direct UI-state
 * updates or as MapEvent values passed to onMapEvent. The sheet helpers also animate sheet state
 * in a coroutine scope the caller provides. Sheet animations such as hide and partialExpand are
 * suspend calls, so they run inside launch, while onCloseSheet runs synchronously beside them.
 * Document results go two ways: navigation handling is launched in a coroutine, and attachments
 * are added directly.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.repository.util.DocumentInfo
import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.kmp.compose.ui.common.expandablelist.FeatureTypeData
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeState
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.util.info
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Helpers of the MapScreen object that update Compose state and turn user
// actions on the map, documents and bottom sheets into view-model events.
object MapScreen {

    @OptIn(ExperimentalMaterial3Api::class)
    internal fun dismissScaffoldBottomSheet(
        bottomSheetScope: CoroutineScope,
        bottomSheetScaffoldState: BottomSheetScaffoldState,
        mapViewModel: MapViewModel
    ) {
        // hide suspends until the animation ends, so onCloseSheet below runs before the sheet has
        // finished hiding.
        bottomSheetScope.launch {
            bottomSheetScaffoldState.bottomSheetState.hide()
        }
        onCloseSheet(mapViewModel)
    }

    internal fun onDocumentsStateChanged(
        mapViewModel: MapViewModel,
        documentState: DocumentsState?
    ) {
        // A null state is ignored, so the view model keeps its previous documents UI state.
        documentState?.let { mapViewModel.updateDocumentsUiState(it) }
    }

    internal fun onBarcodeStateChanged(
        mapViewModel: MapViewModel,
        state: BarcodeState?
    ) {
        // As with documents, a null barcode state leaves the view model's barcode state unchanged.
        state?.let { mapViewModel.updateBarcodeUiState(it) }
    }

    internal fun onDocumentResultForNavigation(
        scope: CoroutineScope,
        mapViewModel: MapViewModel,
        onNavigateForResult: (String, BaseDomainItem) -> Unit,
        documentResult: DocumentResult
    ) {
        // This function returns at once. handleDocumentResult runs in a coroutine on the given
        // scope and receives onNavigateForResult to call.
        scope.launch {
            mapViewModel.handleDocumentResult(documentResult, onNavigateForResult)
        }
    }

    // Adds the first returned document as an attachment to the field or comment it targets.
    internal fun onDocumentAttached(
        mapViewModel: MapViewModel,
        documentResult: DocumentResult
    ) {
        // At most one target kind fills these values. An ActivityFieldDocument target sets the
        // attribute id and column name and leaves commentId null. An ActivityCommentDocument
        // target sets only commentId. Any other target leaves all three null.
        var attributeDefinitionId: String? = null
        var columnName: String? = null
        if (documentResult.documentActionTarget is DocumentActionTarget.ActivityFieldDocument) {
            attributeDefinitionId =
                (documentResult.documentActionTarget as DocumentActionTarget.ActivityFieldDocument).attributeDefinitionId
            columnName =
                (documentResult.documentActionTarget as DocumentActionTarget.ActivityFieldDocument).columnName
        }
        var commentId: Long? = null
        if (documentResult.documentActionTarget is DocumentActionTarget.ActivityCommentDocument) {
            commentId =
                (documentResult.documentActionTarget as DocumentActionTarget.ActivityCommentDocument).commentId
        }
        // An empty documentsInfo list returns here without adding an attachment, and any entries
        // after the first are ignored.
        val documentInfo: DocumentInfo = documentResult.documentsInfo.firstOrNull() ?: return
        mapViewModel.addNewAttachment(
            commentId,
            documentInfo.fullPath,
            documentInfo.fileName,
            documentInfo.fileExtension,
            attributeDefinitionId,
            null,
            columnName = columnName
        )
    }

    /**
     * Builds the DisposableEffect cleanup. When the effect leaves composition, the sheet is first
     * closed through onCloseSheet, and then both sheets are reset in a coroutine.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    internal fun DisposableEffectScope.onDisposeEffect(
        modalBottomSheetState: SheetState,
        bottomSheetScaffoldState: BottomSheetScaffoldState,
        mapViewModel: MapViewModel,
        coroutineScope: CoroutineScope
    ): DisposableEffectResult =
        onDispose {
            onCloseSheet(mapViewModel)
            // The calls run in sequence, so the scaffold sheet settles at its partial height
            // before the modal sheet starts hiding. If coroutineScope is already cancelled,
            // neither runs.
            coroutineScope.launch {
                bottomSheetScaffoldState.bottomSheetState.partialExpand()
                modalBottomSheetState.hide()
            }
        }

    internal fun onMapPositioned(
        mapPositionInRoot: MutableState<Offset>,
        coordinates: LayoutCoordinates
    ) {
        // Stores the map's offset from the root layout's top-left corner in pixels. Writing the
        // MutableState recomposes readers of this offset.
        mapPositionInRoot.value = coordinates.positionInRoot()
    }

    internal fun onIdentifyToggled(
        mapViewModel: MapViewModel,
        on: Boolean
    ) {
        // The button state is refreshed without an argument before the event is sent, while the
        // event alone carries the new on value.
        mapViewModel.updateIdentifyButtonUiState()
        mapViewModel.onMapEvent(MapEvent.ToggleIdentifyFeaturesEvent(on))
    }

    internal fun onAdvancedLocateToggled(
        mapViewModel: MapViewModel,
        advancedLocateButtonState: Boolean
    ) {
        // The main bottom sheet opens whether the button was switched on or off.
        mapViewModel.updateAdvancedLocateButtonUiState(advancedLocateButtonState)
        mapViewModel.openMainBottomSheet()
    }

    internal fun onFeatureTypeSelected(
        mapViewModel: MapViewModel,
        featureData: FeatureTypeData
    ) {
        mapViewModel.onMapEvent(MapEvent.SelectFeaturesType(featureData))
    }

    private fun onDomainItemAction(
        mapViewModel: MapViewModel,
        onNavigation: (BaseDomainItem?) -> Unit,
        onNavigateForResult: (String, BaseDomainItem) -> Unit,
        action: String
    ) {
        // The chosen action is logged, then sent with both navigation callbacks in one event. This
        // lets the view model navigate directly or navigate for a result.
        info("Action selected: $action")
        mapViewModel.onMapEvent(
            MapEvent.DomainItemActionEvent(
                action,
                onNavigation,
                onNavigateForResult
            )
        )
    }

    private fun onAddPoint(
        mapViewModel: MapViewModel,
        description: String
    ) {
        // The description is passed unchanged inside the event.
        mapViewModel.onMapEvent(MapEvent.AddPointEvent(description))
    }
}

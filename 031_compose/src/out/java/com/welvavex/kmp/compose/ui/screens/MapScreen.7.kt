/*
 * Forwards results that come back from other screens, such as document, barcode and attachment
 * results, into MapViewModel, and renders the floating window that matches the view model's
 * current bottom sheet content. Both the dismiss handler and LaunchAsFloatingWindow read
 * mapViewModel.bottomSheetContent.value, so that shared value decides both which window is drawn
 * and whether a finished dismissal may close the sheet. Result handlers change view model state
 * and draw nothing themselves; the next composition picks up whatever content the view model then
 * holds.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.layout.LayoutCoordinates
import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeState
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.map.AdvancedLocationFloatingWindow
import com.welvavex.kmp.compose.ui.content.map.ApplicationDetailHeaderFloatingWindow
import com.welvavex.kmp.compose.ui.content.map.ChildDomainItemHeaderFloatingWindow
import com.welvavex.kmp.compose.ui.content.map.DomainItemHeaderFloatingWindow
import com.welvavex.kmp.compose.ui.content.map.GisDetailHeaderFloatingWindow
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.OfflineMapAreasBottomSheetMoreActionContent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MapScreen {

    // Closes the sheet only once it is hidden and its content was not replaced in the meantime.
    private fun onDismissModalBottomSheetCompleted(
        modalBottomSheetState: SheetState,
        mapViewModel: MapViewModel,
        contentBeforeDismiss: BottomSheetContent,
    ) {
        // The content check uses ==, so content that is equal by value to the captured one counts
        // as unchanged; if either condition fails, the call does nothing.
        if (!modalBottomSheetState.isVisible &&
            mapViewModel.bottomSheetContent.value == contentBeforeDismiss
        ) {
            contentOnCloseSheet(mapViewModel)
        }
    }

    private fun onDocumentsStateResult(mapViewModel: MapViewModel, documentState: DocumentsState?) {
        // A null state is ignored, so the view model keeps its previous documents UI state.
        documentState?.let { mapViewModel.updateDocumentsUiState(it) }
    }

    private fun onBarcodeStateResult(mapViewModel: MapViewModel, state: BarcodeState?) {
        // As with documents, a null barcode state leaves the current barcode UI state untouched.
        state?.let { mapViewModel.updateBarcodeUiState(it) }
    }

    private fun onDocumentResult(
        scope: CoroutineScope,
        mapViewModel: MapViewModel,
        onNavigateForResult: suspend (String) -> Any?,
        documentResult: DocumentResult,
    ) {
        // The work runs in the caller's scope, so this method returns at once while
        // onNavigateForResult may suspend; cancelling the scope cancels the pending handling.
        scope.launch {
            mapViewModel.onDocumentResult(documentResult, onNavigateForResult)
        }
    }

    private fun onAttachmentResult(mapViewModel: MapViewModel, documentResult: DocumentResult) {
        // attributeDefinitionId and columnName are filled only for an ActivityFieldDocument
        // target, and commentId only for an ActivityCommentDocument target; any other target
        // passes all three as null.
        var attributeDefinitionId: String? = null
        var columnName: String? = null
        if (documentResult.documentActionTarget is DocumentActionTarget.ActivityFieldDocument) {
            attributeDefinitionId =
                (documentResult.documentActionTarget as DocumentActionTarget.ActivityFieldDocument).attributeDefinitionId
            columnName = (documentResult.documentActionTarget as DocumentActionTarget.ActivityFieldDocument).columnName
        }
        var commentId: Long? = null
        if (documentResult.documentActionTarget is DocumentActionTarget.ActivityCommentDocument) {
            commentId = (documentResult.documentActionTarget as DocumentActionTarget.ActivityCommentDocument).commentId
        }
        // Only the first document info is attached: with two picked files, only the first reaches
        // addNewAttachment, and an empty list returns here without adding anything.
        val info = documentResult.documentsInfo.firstOrNull() ?: return
        mapViewModel.addNewAttachment(
            commentId,
            info.fullPath,
            info.fileName,
            info.fileExtension,
            attributeDefinitionId,
            null,
            columnName = columnName,
        )
    }

    /**
     * Chooses a window from the runtime type of the current bottom sheet content; any type not
     * listed composes nothing, so the caller sees an empty window. Each onOpenAction lambda is
     * remembered with mapViewModel, onNavigate and onNavigateForResult as keys, so the same
     * instance is reused across recompositions until one of those changes.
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
        // Binding content lets each branch read its own closable flag: when closable is false, the
        // window gets a null dismissWindow instead of the caller's callback.
        // ApplicationHeaderContent always gets null. Only DomainItemHeaderContent receives
        // shouldShowActions and onGloballyPositioned.
        when (val content = mapViewModel.bottomSheetContent.value) {
            is BottomSheetContent.AdvancedLocateContent -> AdvancedLocationFloatingWindow(mapViewModel = mapViewModel, onDismiss = dismissWindow)

            is BottomSheetContent.GisItemHeaderContent -> GisDetailHeaderFloatingWindow.Content(
                mapViewModel = mapViewModel,
                onNavigate = onNavigate,
                onNavigateForResult = onNavigateForResult,
                onSaveFeatures = onSaveFeatures,
                onBackWithResult = onBackWithResult,
                dismissWindow = if (content.closable) dismissWindow else null,
                onOpenAction = remember(mapViewModel, onNavigate, onNavigateForResult) {
                    { id -> onGisHeaderAction(mapViewModel, onNavigate, onNavigateForResult, id) }
                },
            )

            is BottomSheetContent.ChildDomainItemHeaderContent -> ChildDomainItemHeaderFloatingWindow.Content(
                mapViewModel = mapViewModel,
                onNavigate = onNavigate,
                onNavigateForResult = onNavigateForResult,
                onSaveFeatures = onSaveFeatures,
                onBackWithResult = onBackWithResult,
                dismissWindow = if (content.closable) dismissWindow else null,
                onOpenAction = remember(mapViewModel, onNavigate, onNavigateForResult) {
                    { id -> onChildDomainItemHeaderAction(mapViewModel, onNavigate, onNavigateForResult, id) }
                },
            )

            is BottomSheetContent.DomainItemHeaderContent -> DomainItemHeaderFloatingWindow.Content(
                mapViewModel = mapViewModel,
                shouldShowActions = shouldShowActions,
                onNavigate = onNavigate,
                onNavigateForResult = onNavigateForResult,
                onSaveFeatures = onSaveFeatures,
                onBackWithResult = onBackWithResult,
                dismissWindow = if (content.closable) dismissWindow else null,
                onGloballyPositioned = onGloballyPositioned,
                onOpenAction = remember(mapViewModel, onNavigate, onNavigateForResult) {
                    { id -> onDomainItemHeaderAction(mapViewModel, onNavigate, onNavigateForResult, id) }
                },
            )

            is BottomSheetContent.MapOfflineMapAreasBottomSheetMoreActionsContent -> {
                // This branch receives dismissWindow without any closable check.
                OfflineMapAreasBottomSheetMoreActionContent(mapViewModel, dismissWindow)
            }

            is BottomSheetContent.ApplicationHeaderContent -> ApplicationDetailHeaderFloatingWindow.content(
                mapViewModel = mapViewModel,
                onNavigate = onNavigate,
                onNavigateForResult = onNavigateForResult,
                dismissWindow = null,
            )

            else -> {
                // Do nothing
            }
        }
    }
}

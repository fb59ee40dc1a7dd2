package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.displayCutoutPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.data.repository.util.GallerySelectionMode
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemSheetContent
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import moe.tlaster.precompose.navigation.Navigator

object DomainItemScreen {

    @OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3WindowSizeClassApi::class)
    @Composable
    private fun ScreenBottomSheet(
        state: DomainItemSheetContent,
        raiseEvent: (DomainItemEvents) -> Unit,
        onFieldValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    ) {
        // The scope and sheet state are remembered outside the None check, so they survive while
        // the sheet is hidden and shown again.
        val scope = rememberCoroutineScope()
        // The sheet has no half-open stop; it is either fully expanded or hidden.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        val windowSizeClass = calculateWindowSizeClass()
        // Medium and Expanded widths both count as tablet, so only Compact widths get the bottom
        // sheet.
        val isTablet = windowSizeClass.widthSizeClass != WindowWidthSizeClass.Compact

        if (state != DomainItemSheetContent.None) {
            when (isTablet) {
                // Wider screens show the sheet content in a dialog instead of a bottom sheet.
                true -> {
                    // The empty dismiss callback means back presses and taps outside leave the
                    // dialog open; it closes only when the state returns to None.
                    Dialog(
                        onDismissRequest = {},
                    ) {
                        // The dialog path gets the same scope and sheet state as the sheet path,
                        // so the content has one signature for both hosts.
                        ScreenBottomSheetDialogContent(state, onFieldValueChanged, scope, sheetState, raiseEvent)
                    }
                }

                else -> {
                    // The sheet stays below the status bar and display cutout instead of drawing
                    // under them.
                    val sheetModifier = Modifier
                        .statusBarsPadding()
                        .displayCutoutPadding()
                    val shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
                    val scrimColor = ModusTheme.colors.onSurface.copy(alpha = 0.32f)
                    val onDismiss = { dismissSheet(scope, sheetState, raiseEvent) }
                    // There is no drag handle, and zero content insets mean the sheet adds no
                    // inset padding of its own.
                    ModalBottomSheet(
                        onDismissRequest = onDismiss,
                        modifier = sheetModifier,
                        sheetState = sheetState,
                        shape = shape,
                        scrimColor = scrimColor,
                        dragHandle = null,
                        contentWindowInsets = { WindowInsets(0, 0, 0, 0) },
                    ) {
                        ScreenBottomSheetContent(state, onFieldValueChanged, scope, sheetState, raiseEvent)
                    }
                }
            }
        }
    }

    private fun navigateToRoute(navigator: Navigator, routeString: String) {
        info("DomainItemScreen -  Route- $routeString")
        navigator.navigate(routeString)
    }

    private fun onDocumentResult(
        scope: CoroutineScope,
        viewModel: DomainItemViewModel,
        onNavigateForResult: suspend (String) -> Any?,
        documentResult: DocumentResult,
    ) {
        // The handler also gets the scope so it can start more work that outlives this call.
        scope.launch {
            viewModel.handleDocumentResult(documentResult, onNavigateForResult, scope)
        }
    }

    private fun addAttachmentFromDocumentResult(
        viewModel: DomainItemViewModel,
        documentResult: DocumentResult,
    ) {
        // Only one target type can match. Any other target leaves all three ids null.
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
        // Only a single selected document is added as an attachment.
        if (documentResult.gallerySelectionMode == GallerySelectionMode.SINGLE) {
            // An empty document list adds nothing. Selections in any mode other than SINGLE are
            // also ignored here.
            val info = documentResult.documentsInfo.firstOrNull() ?: return
            viewModel.addNewAttachment(
                commentId,
                info.fullPath,
                info.fileName,
                info.fileExtension,
                attributeDefinitionId,
                null,
                columnName = columnName,
            )
        }
    }

    private fun onFieldValueChanged(
        viewModel: DomainItemViewModel,
        onNavigateForResult: suspend (String) -> Any?,
        e: AttributeEditorUiEvent.ValueChangedEvent,
    ) {
        info("Selected: ${e.columnName} ${e.value}")
        viewModel.updateField(e.columnName, e.value, onNavigateForResult = onNavigateForResult)
    }

    private fun onUiEvent(
        coroutineScope: CoroutineScope,
        scope: CoroutineScope,
        viewModel: DomainItemViewModel,
        onNavigateForResult: suspend (String) -> Any?,
        localUriHandler: UriHandler,
        onNavigate: (String) -> Unit,
        e: AttributeEditorUiEvent,
    ) {
        when (e) {
            is AttributeEditorUiEvent.OnMapCaptureEvent -> {
                coroutineScope.launch {
                    viewModel.onMapCapture(e, onNavigateForResult)
                }
            }

            is AttributeEditorUiEvent.OnOpenExternalUrlEvent -> {
                scope.launch {
                    localUriHandler.openUri(e.url)
                }
            }

            is AttributeEditorUiEvent.OnAdvanceLocateEvent -> {
                // An item without data is passed as id 0. The first callback shows a warning
                // snackbar and the second forwards the target to navigation.
                viewModel.quickActionDelegate.handleAdvanceLocate(
                    viewModel.domainItemData?.internalid ?: 0L,
                    {
                        viewModel.showSnackBarMessage(
                            text(SharedRes.strings.missing_destination_geometry),
                            SnackbarType.WARNING,
                        )
                    },
                    { navigationTarget -> onNavigate(navigationTarget) },
                )
            }

            else -> {
                // Every event not handled above goes to the view model, together with both
                // navigation callbacks.
                coroutineScope.launch {
                    viewModel.onAttributeEditorUiEvent(e, onNavigate, onNavigateForResult)
                }
            }
        }
    }

    private fun raiseDomainItemEvent(
        viewModel: DomainItemViewModel,
        onNavigateForResult: suspend (String) -> Any?,
        onNavigate: (String) -> Unit,
        event: DomainItemEvents,
    ) {
        viewModel.raiseEvent(event, onNavigateForResult, onNavigate)
    }
}

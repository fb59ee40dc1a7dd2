/*
 * Shows the attachment bottom sheets for a GIS feature item. The sheet state picks either a rename
 * editor or a description editor. The value the user confirms is wrapped in an attribute-editor
 * value-changed event and passed to the caller's callback. Confirming and cancelling both go
 * through one helper, which hides the sheet in the given coroutine scope and only then calls the
 * dismiss callback. The caller supplies the state, scope, sheet state and callbacks, and the
 * object keeps no state of its own.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.compose.ui.content.documents.DocumentDescriptionBottomSheetView
import com.welvavex.kmp.compose.ui.content.documents.DocumentRenameBottomSheetView
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemSheetContent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The opt-in is required because SheetState belongs to the experimental Material 3 API.
 */
@OptIn(ExperimentalMaterial3Api::class)
object GISFeatureItemScreen {
    // Full-size container for the attachment bottom sheet content.
    @Composable
    private fun screenBottomSheetGisContent(
        state: DomainItemSheetContent,
        onFieldValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
        scope: CoroutineScope,
        sheetState: SheetState,
        onDismiss: () -> Unit,
    ){

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        )
        {
            // Bottom sheet content based on state
            sheetContent(
                state = state, onFieldValueChanged = onFieldValueChanged, scope = scope,
                sheetState = sheetState, onDismiss = onDismiss
            )
        }
    }

    /**
     * Picks the sheet body from the state's subtype, and any subtype other than the two handled
     * here renders nothing inside the box.
     */
    @Composable
    private fun sheetContent(
        state: DomainItemSheetContent,
        onFieldValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
        scope: CoroutineScope,
        sheetState: SheetState,
        onDismiss: () -> Unit,
    ) {
        when (state) {
            is DomainItemSheetContent.RenameAttachment -> {
                // The editor starts from the attachment name without its extension. The confirmed
                // name becomes an UpdateNameEvent for the same display item, sent under the
                // state's column name.
                DocumentRenameBottomSheetView(
                    state.displayItem.attachmentNameWithoutExtension,
                    { newAttachmentName ->
                        onFieldValueChanged.invoke(
                            AttributeEditorUiEvent.ValueChangedEvent(
                                state.columnName,
                                TypeViewAttachmentsUIEvent.UpdateNameEvent(
                                    state.displayItem,
                                    newAttachmentName
                                )
                            )
                        )
                        // The event is sent synchronously before the hide is launched, so the
                        // update reaches the caller while the sheet animates away.
                        dismissSheet(scope, sheetState, onDismiss)
                    },
                    onDismissSheet = {
                        dismissSheet(scope, sheetState, onDismiss)
                    }
                )
            }

            is DomainItemSheetContent.ChangeDescriptionAttachment -> {
                // Works like the rename branch, but starts from the current description and sends
                // an UpdateDescriptionEvent.
                DocumentDescriptionBottomSheetView(
                    state.displayItem.attachmentDescription,
                    { newAttachmentDescription ->
                        onFieldValueChanged.invoke(
                            AttributeEditorUiEvent.ValueChangedEvent(
                                "",
                                TypeViewAttachmentsUIEvent.UpdateDescriptionEvent(
                                    state.displayItem,
                                    newAttachmentDescription
                                )
                            )
                        )
                        dismissSheet(scope, sheetState, onDismiss)
                    },
                    onDismissSheet = {
                        dismissSheet(scope, sheetState, onDismiss)
                    }
                )
            }

            else -> {}
        }
    }

    /**
     * Hides the bottom sheet, then invokes [onDismiss].
     */
    private fun dismissSheet(
        scope: CoroutineScope,
        sheetState: SheetState,
        onDismiss: () -> Unit
    ) {
        // hide() suspends until the sheet is hidden, so launching it keeps the callbacks
        // non-suspending. If the scope is cancelled first, onDismiss is skipped.
        scope.launch {
            sheetState.hide() // Hide bottom sheet
            onDismiss() // Called once the sheet is hidden
        }
    }
}

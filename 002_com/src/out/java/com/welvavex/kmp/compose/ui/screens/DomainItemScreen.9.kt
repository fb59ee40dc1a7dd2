package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.compose.ui.content.documents.DocumentDescriptionBottomSheetView
import com.welvavex.kmp.compose.ui.content.documents.DocumentRenameBottomSheetView
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemSheetContent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object DomainItemScreen {

    // Hides the sheet first, then tells the screen that the bottom sheet is closed.
    private fun dismissSheet(scope: CoroutineScope, sheetState: SheetState, raiseEvent: (DomainItemEvents) -> Unit) {
        // hide() suspends until the sheet finishes hiding, so it needs a coroutine. If this job is
        // cancelled first, CloseBottomSheet is never raised.
        scope.launch {
            sheetState.hide()
            raiseEvent(DomainItemEvents.CloseBottomSheet)
        }
    }

    @Composable
    internal fun SheetContent(
        state: DomainItemSheetContent,
        onFieldValueChanged: (managedAttr: AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
        scope: CoroutineScope,
        sheetState: SheetState,
        raiseEvent: (DomainItemEvents) -> Unit,
    ) {
        // Other sheet contents draw nothing in this method.
        when (state) {
            is DomainItemSheetContent.RenameAttachment -> {
                // The remember keys include state, so the callback is rebuilt when displayItem
                // changes. Without that key, it would send the edit for an older attachment.
                DocumentRenameBottomSheetView(
                    originalName = state.displayItem.attachmentNameWithoutExtension,
                    onNameChanged = remember(onFieldValueChanged, state, scope, sheetState, raiseEvent) { { newName: String ->
                            onFieldValueChanged(
                                AttributeEditorUiEvent.ValueChangedEvent(
                                    attributeId = "", event = TypeViewAttachmentsUIEvent.UpdateNameEvent(state.displayItem, newName)
                                )
                            )
                            // The edit is sent right away, before the sheet starts hiding, so a
                            // cancelled hide does not lose the new name.
                            dismissSheet(scope, sheetState, raiseEvent)
                        }
                    },
                    onDismiss = remember(scope, sheetState, raiseEvent) { { dismissSheet(scope, sheetState, raiseEvent) } },
                )
            }

            is DomainItemSheetContent.ChangeDescriptionAttachment -> {
                DocumentDescriptionBottomSheetView(
                    originalDescription = state.displayItem.attachmentDescription,
                    onDescriptionChanged = remember(onFieldValueChanged, state, scope, sheetState, raiseEvent) { { newDescription: String ->
                            onFieldValueChanged(
                                AttributeEditorUiEvent.ValueChangedEvent(
                                    attributeId = "",
                                    event = TypeViewAttachmentsUIEvent.UpdateDescriptionEvent(state.displayItem, newDescription),
                                )
                            )
                            // Same order as the rename case: the new description is sent before
                            // the sheet is dismissed.
                            dismissSheet(scope, sheetState, raiseEvent)
                        }
                    },
                    onDismiss = remember(scope, sheetState, raiseEvent) { { dismissSheet(scope, sheetState, raiseEvent) } },
                )
            }

            else -> {}
        }
    }
}

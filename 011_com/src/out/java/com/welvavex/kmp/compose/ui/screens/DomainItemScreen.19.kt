/*
 * Picks which attachment-editing bottom sheet to render from a DomainItemSheetContent value and
 * wires its callbacks. When a value is confirmed, three steps run in order. First, an
 * AttributeEditorUiEvent.ValueChangedEvent carrying the shown item is sent. Next, the sheet
 * content is reset with DomainItemEvents.UpdateSheetContent(null). Last, dismissSheet is called
 * with the caller's scope, sheet state and event sink. Cancelling skips the first two steps and
 * only calls dismissSheet.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.ui.content.documents.DocumentDescriptionBottomSheetView
import com.welvavex.kmp.compose.ui.content.documents.DocumentRenameBottomSheetView
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemSheetContent
import kotlinx.coroutines.CoroutineScope

/**
 * Bottom sheet content of the DomainItemScreen object that edits an attachment's
 * name or description.
 */
@OptIn(ExperimentalMaterial3Api::class)
object DomainItemScreen {

    /**
     * Body for the modal bottom sheet that hosts attachment-editing flows.
     *
     * Toggles between rename and description-edit modes based on the type
     * of [state].  New values are passed on via [onFieldValueChanged];
     * dismissing closes the sheet through [dismissSheet].  Other sheet
     * contents show nothing.
     */
    @Composable
    private fun SheetContent(
        state: DomainItemSheetContent,
        onFieldValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
        scope: CoroutineScope,
        sheetState: SheetState,
        raiseEvent: (DomainItemEvents) -> Unit
    ) {
            when (state) {
                is DomainItemSheetContent.RenameAttachment -> {
                    // The prefilled text is the attachment name without its extension, and the
                    // confirmed newName is passed on unchanged.
                    val originalName = state.displayItem.attachmentNameWithoutExtension
                    // The lambda is keyed on every value it captures, so it is rebuilt when the
                    // state or any callback changes and never reports a previous item; with
                    // unchanged keys the same instance survives recomposition.
                    val onValueChanged = remember(onFieldValueChanged, state, scope, sheetState, raiseEvent) {
                        { newName: String ->
                            onFieldValueChanged(
                                AttributeEditorUiEvent.ValueChangedEvent(
                                    item = state.displayItem,
                                    value = newName
                                )
                            )
                            // The sheet content is reset only after the value event is sent and
                            // before dismissal; the cancel path never sends this reset.
                            raiseEvent(DomainItemEvents.UpdateSheetContent(null))
                            dismissSheet(scope, sheetState, raiseEvent)
                        }
                    }
                    // The cancel lambda needs fewer keys because it captures neither the state nor
                    // onFieldValueChanged.
                    val onDismiss = remember(scope, sheetState, raiseEvent) {
                        { dismissSheet(scope, sheetState, raiseEvent) }
                    }
                    DocumentRenameBottomSheetView(
                        originalName = originalName,
                        onValueChanged = onValueChanged,
                        onDismiss = onDismiss
                    )
                }

                is DomainItemSheetContent.ChangeDescriptionAttachment -> {
                    // The description branch mirrors the rename branch, starting from the
                    // attachment's current description.
                    val originalDescription = state.displayItem.attachmentDescription
                    val onValueChanged = remember(onFieldValueChanged, state, scope, sheetState, raiseEvent) {
                        { newDescription: String ->
                            onFieldValueChanged(
                                AttributeEditorUiEvent.ValueChangedEvent(
                                    item = state.displayItem,
                                    value = newDescription
                                )
                            )
                            // The ordering matches the rename branch: emit the value, clear the
                            // content, then dismiss.
                            raiseEvent(DomainItemEvents.UpdateSheetContent(null))
                            dismissSheet(scope, sheetState, raiseEvent)
                        }
                    }
                    // As in the rename branch, cancelling only dismisses and leaves the
                    // description and sheet content untouched.
                    val onDismiss = remember(scope, sheetState, raiseEvent) {
                        { dismissSheet(scope, sheetState, raiseEvent) }
                    }
                     DocumentDescriptionBottomSheetView(
                        originalDescription = originalDescription,
                        onValueChanged = onValueChanged,
                        onDismiss = onDismiss
                    )
                }

                else -> {}
            }
    }

}

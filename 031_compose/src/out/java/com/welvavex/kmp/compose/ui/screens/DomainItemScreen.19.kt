/*
 * Builds the bottom-sheet content of the domain item screen, letting the user rename an attachment
 * or change its description. SheetContent picks a view from the sheet state. When the user
 * confirms, that view's callback sends a ValueChangedEvent with the display item and the new text.
 * Both confirm and cancel then go through dismissSheet, which hides the sheet in the caller's
 * scope before raising CloseBottomSheet. Any other sheet state draws nothing and gets an empty
 * drag-handle title.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.content.documents.DocumentDescriptionBottomSheetView
import com.welvavex.kmp.compose.ui.content.documents.DocumentRenameBottomSheetView
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemSheetContent
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
object DomainItemScreen {
    // Hides the sheet first, then tells the screen that the bottom sheet is closed.
    private fun dismissSheet(scope: CoroutineScope, sheetState: SheetState, raiseEvent: (DomainItemEvents) -> Unit) {
        scope.launch {
            // hide() suspends until the sheet is hidden, so it must run inside a coroutine, and
            // the close event is raised only after it returns.
            sheetState.hide()
            raiseEvent(DomainItemEvents.CloseBottomSheet)
        }
    }

    /**
     * Only the two attachment states have a drag-handle title; every other state yields an empty
     * string.
     */
    private fun getDragHandleTitle(state: DomainItemSheetContent): String = when (state) {
        is DomainItemSheetContent.RenameAttachment -> text(SharedRes.strings.file_options_rename)
        is DomainItemSheetContent.ChangeDescriptionAttachment -> text(SharedRes.strings.description)
        else -> ""
    }

    @Composable
    private fun SheetContent(
        state: DomainItemSheetContent,
        onFieldValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
        scope: CoroutineScope,
        sheetState: SheetState,
        raiseEvent: (DomainItemEvents) -> Unit
    ) {
        // Any state other than the two attachment states leaves the sheet empty.
        when (state) {
            is DomainItemSheetContent.RenameAttachment -> {
                val originalName = state.displayItem.attachmentNameWithoutExtension

                // The field starts from the name without its extension, so the name sent back is
                // the bare name as well.
                DocumentRenameBottomSheetView(
                    originalName = originalName,
                    onFileNameChanged = { newName ->
                        onFieldValueChanged(AttributeEditorUiEvent.ValueChangedEvent(state.displayItem, newName))
                        dismissSheet(scope, sheetState, raiseEvent)
                    },
                    onCancelRenameFile = {
                        dismissSheet(scope, sheetState, raiseEvent)
                    }
                )
            }

            is DomainItemSheetContent.ChangeDescriptionAttachment -> {
                val originalDescription = state.displayItem.attachmentDescription

                DocumentDescriptionBottomSheetView(
                    originalDescription = originalDescription,
                    onDescriptionChanged = { newDescription ->
                        onFieldValueChanged(
                            AttributeEditorUiEvent.ValueChangedEvent(state.displayItem, newDescription)
                        )
                        dismissSheet(scope, sheetState, raiseEvent)
                    },
                    onCancelChangeDescription = {
                        dismissSheet(scope, sheetState, raiseEvent)
                    }
                )
            }

            else -> {}
        }
    }
}

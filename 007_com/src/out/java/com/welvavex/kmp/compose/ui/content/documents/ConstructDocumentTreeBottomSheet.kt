/*
 * Shows a document tree picker: a modal bottom sheet on compact-width windows and a dialog on
 * wider ones, with both hosting the same content composable. The header title depends on whether
 * the tree is picking a folder or a file, and its back button appears only away from the root
 * folder. Every user action, including navigation, closing and selection, is sent to the caller as
 * a DomainItemEvents value through onEvent, and file selection carries fromQuickAction with it.
 */
package com.welvavex.kmp.compose.ui.content.documents

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.module.ui.DocumentsView
import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndBack
import com.welvavex.kmp.compose.ui.utils.calculateWindowSizeClass
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Composable
fun ConstructDocumentTreeBottomSheet(
    documentsState: DocumentsState,
    sheetState: SheetState,
    fromQuickAction: Boolean = false,
    onEvent: (DomainItemEvents) -> Unit,
    onClose: () -> Unit
) {
    // Any width class other than Compact (Medium or Expanded) counts as a tablet.
    val isTablet = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact
    if (isTablet.not()) {
        // Here the header sits in the sheet's drag handle slot, so the content gets isTablet false
        // and does not draw it a second time.
        ModalBottomSheet(
            onDismissRequest = onClose,
            sheetState = sheetState,
            dragHandle = {
                DragHandleWithTitleAndBack(
                    title = if (documentsState.documentTreeMode == DocumentsView.DocumentTreeMode.SELECT_FOLDER) {
                        // Only SELECT_FOLDER mode shows the folder title; every other mode shows
                        // the file title.
                        text(SharedRes.strings.documents_select_folder)
                    } else {
                        text(SharedRes.strings.documents_select_file)
                    },
                    addBackIcon = true,
                    showBackButton = documentsState.isRootFolder.not(),
                    onBackClick = {
                        onEvent(DomainItemEvents.GoUpOneFolderEvent)
                    },
                    onClose = {
                        onEvent(
                            DomainItemEvents.ToggleDPDDocumentTreeBottomSheetEvent(
                                false
                            )
                        )
                    }
                )
            }, contentWindowInsets = { modalBottomSheetWindowInsetsHack.current }
        ) {
            ConstructDocumentTreeBottomSheetContent(documentsState, isTablet, onEvent, fromQuickAction)
        }
    } else {
        // Back press and outside taps do not dismiss the dialog, so the header's close button,
        // which sends the toggle event, is the way out.
        Dialog(
            onDismissRequest = onClose,
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false
            )
        ) {
            ConstructDocumentTreeBottomSheetContent(
                documentsState = documentsState,
                isTablet = isTablet,
                onEvent = onEvent,
                fromQuickAction = fromQuickAction
            )
        }
    }
}

@Composable
private fun ConstructDocumentTreeBottomSheetContent(
    documentsState: DocumentsState,
    isTablet: Boolean,
    onEvent: (DomainItemEvents) -> Unit,
    fromQuickAction: Boolean
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A dialog has no drag handle slot, so on wider screens the content draws the header
        // itself.
        if (isTablet) {
            DragHandleWithTitleAndBack(
                title = if (documentsState.documentTreeMode == DocumentsView.DocumentTreeMode.SELECT_FOLDER) {
                    text(SharedRes.strings.documents_select_folder)
                } else {
                    text(SharedRes.strings.documents_select_file)
                },
                addBackIcon = true,
                showBackButton = documentsState.isRootFolder.not(),
                onBackClick = {
                    onEvent(DomainItemEvents.GoUpOneFolderEvent)
                },
                onClose = {
                    onEvent(DomainItemEvents.ToggleDPDDocumentTreeBottomSheetEvent(false))
                }
            )
        }
        // Folder taps send the folder's id to open it, file taps send the file along with
        // fromQuickAction, and attached-file taps send nothing.
        DocumentsView.Content(
            documentsState = documentsState,
            onFolderClicked = { item ->
                onEvent(DomainItemEvents.OpenFolderEvent(item.id))
            },
            onFileClicked = {
                onEvent(DomainItemEvents.SelectFileEvent(it, fromQuickAction))
            },
            onFileAttachedClicked = {},
            onSelectFolder = {
                onEvent(DomainItemEvents.SelectFolderEvent(it))
            },
        )
    }
}

/*
 * Shows a picker for choosing a folder or a file from the documents tree, and picks its container
 * from the window width: a modal bottom sheet on compact widths, and a dialog on wider ones. Both
 * containers render the same private content composable. That composable passes navigation and
 * selection from DocumentsView.Content to the caller as DomainItemEvents. The title, back and
 * close header sits in the sheet's drag handle on compact widths and at the top of the content
 * column otherwise, so it appears once in either layout.
 */
@file:OptIn(androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi::class)

package com.welvavex.kmp.compose.ui.content.documents

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.module.ui.DocumentsView
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndBack
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Composable
fun ConstructDocumentTreeBottomSheet(
    documentsState: DocumentsState,
    sheetState: SheetState,
    onEvent: (DomainItemEvents) -> Unit,
    onClose: () -> Unit
) {
    // Any width class other than Compact, meaning Medium or Expanded, takes the dialog branch.
    val isTablet = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact

    if (!isTablet) {
        // SELECT_FOLDER gives the folder prompt, and every other tree mode gives the file prompt.
        val title = if (documentsState.documentTreeMode == DocumentsView.DocumentTreeMode.SELECT_FOLDER) {
            text(SharedRes.strings.documents_select_folder)
        } else {
            text(SharedRes.strings.documents_select_file)
        }
        // A swipe-down or scrim dismissal calls onClose, while the header's close button sends
        // ToggleDPDDocumentTreeBottomSheetEvent(open = false). Back is disabled at the root
        // folder.
        ModalBottomSheet(
            onDismissRequest = { onClose() },
            sheetState = sheetState,
            dragHandle = {
                DragHandleWithTitleAndBack(
                    title = title,
                    showClose = true,
                    isBackEnabled = !documentsState.isRootFolder,
                    onBack = { onEvent(DomainItemEvents.GoUpOneFolderEvent) },
                    onClose = { onEvent(DomainItemEvents.ToggleDPDDocumentTreeBottomSheetEvent(open = false)) }
                )
            },
            contentWindowInsets = { modalBottomSheetWindowInsetsHack.current }
        ) {
            ConstructDocumentTreeBottomSheetContent(documentsState, isTablet, onEvent)
        }
    } else {
        // Back press and outside taps do not dismiss this dialog, so the header's close button is
        // the dismissal path on wide windows.
        val dialogProperties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        )
        Dialog(
            onDismissRequest = { onClose() },
            properties = dialogProperties
        ) {
            ConstructDocumentTreeBottomSheetContent(documentsState, isTablet, onEvent)
        }
    }
}

/**
 * isTablet decides whether this column draws the header, because on compact widths the bottom
 * sheet's drag handle already draws it.
 */
@Composable
private fun ConstructDocumentTreeBottomSheetContent(
    documentsState: DocumentsState,
    isTablet: Boolean,
    onEvent: (DomainItemEvents) -> Unit
) {
    val title = if (documentsState.documentTreeMode == DocumentsView.DocumentTreeMode.SELECT_FOLDER) {
        text(SharedRes.strings.documents_select_folder)
    } else {
        text(SharedRes.strings.documents_select_file)
    }
    Column {
        if (isTablet) {
            DragHandleWithTitleAndBack(
                title = title,
                showClose = true,
                isBackEnabled = !documentsState.isRootFolder,
                onBack = { onEvent(DomainItemEvents.GoUpOneFolderEvent) },
                onClose = { onEvent(DomainItemEvents.ToggleDPDDocumentTreeBottomSheetEvent(open = false)) }
            )
        }
        // Opening a folder sends only its id, while selecting a file or a folder sends the whole
        // item. The file-options callback is empty, so that action does nothing in this picker.
        DocumentsView.Content(
            state = documentsState,
            onFolderOpened = {
                onEvent(DomainItemEvents.OpenFolderEvent(it.id))
            },
            onFileSelected = {
                onEvent(DomainItemEvents.SelectFileEvent(it))
            },
            onFileOptionsSelected = { _ -> },
            onFolderSelected = {
                onEvent(DomainItemEvents.SelectFolderEvent(it))
            }
        )
    }
}

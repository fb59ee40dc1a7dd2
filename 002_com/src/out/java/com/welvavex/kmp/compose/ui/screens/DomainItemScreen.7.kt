package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.welvavex.data.model.File
import com.welvavex.data.model.Folder
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.content.module.ui.DocumentsView
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndBack
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

// State helpers for the attachment sheets and the document tree bottom sheet,
// and the tree sheet content composable itself.
object DomainItemScreen {

    @Composable
    fun DomainItemContent(
        viewModel: DomainItemViewModel,
        isTablet: Boolean,
    ) {
        val documentsUiState by viewModel.documentsUiState.collectAsState()
        var showAttachmentsSheet by remember { mutableStateOf(false) }
        // The cast widens the state's type to DocumentActionTarget, so targets other than None can
        // be assigned to it later.
        var attachmentTarget by remember { mutableStateOf(DocumentActionTarget.None as DocumentActionTarget) }

        // Remembers which item the attachment action targets and whether the attachments sheet is shown.
        val onDocumentAction = { documentActionTarget: DocumentActionTarget, showAttachment: Boolean ->
            attachmentTarget = documentActionTarget
            showAttachmentsSheet = showAttachment
        }

        val showStandAloneAttachmentsScreen by viewModel.showAttachments.collectAsState()
        val showAddAttachmentsSheet by viewModel.showAddAttachmentsSheet.collectAsState()

        // A null state is ignored, so the view model keeps its last documents state.
        val onDocumentsStateChange = { documentState: DocumentsState? ->
            documentState?.let { viewModel.updateDocumentsUiState(it) }
        }

        @Composable
        fun DPDDocumentTreeSheet() {
            @Composable
            fun Content() {
                // The state is collected again inside this composable, so reading it here ties
                // this scope to documents state changes.
                val documentState by viewModel.documentsUiState.collectAsState()
                // The title depends on the tree mode: choosing a folder and choosing a file each
                // get their own prompt.
                val title = if (documentsUiState.documentTreeMode == DocumentsView.DocumentTreeMode.SELECT_FOLDER) {
                    text(SharedRes.strings.documents_select_folder)
                } else {
                    text(SharedRes.strings.documents_select_file)
                }
                Column {
                    // On tablets the sheet gets a header with a title, back navigation and close.
                    if (isTablet) {
                        // Back is hidden at the root folder, since there is no parent to go up to.
                        DragHandleWithTitleAndBack(
                            title = title,
                            showDragHandle = true,
                            showBack = !documentsUiState.isRootFolder,
                            onBack = { viewModel.raiseEvent(DomainItemEvents.GoUpOneFolderEvent) },
                            onClose = {
                                viewModel.raiseEvent(DomainItemEvents.ToggleDPDDocumentTreeBottomSheetEvent(false))
                            },
                        )
                    }
                    // The callbacks are positional: open folder, select file, a file callback that
                    // does nothing here, then select folder.
                    DocumentsView.Content(
                        documentState,
                        { folder: Folder -> viewModel.raiseEvent(DomainItemEvents.OpenFolderEvent(folder.id)) },
                        { file: File -> viewModel.raiseEvent(DomainItemEvents.SelectFileEvent(file)) },
                        { _: File -> },
                        { folder: Folder -> viewModel.raiseEvent(DomainItemEvents.SelectFolderEvent(folder)) },
                    )
                }
            }

            Content()
        }
    }
}

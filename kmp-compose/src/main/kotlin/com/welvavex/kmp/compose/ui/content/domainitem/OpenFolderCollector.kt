/*
 * Turns each emitted folder into the documents UI state of the view model, replacing the shown
 * subfolders, files, folder name, folder id and upload permission. Each emission also clears the
 * search text and the selected file. The column name and tree mode keep their current values when
 * the collector was built with null for them.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.model.Folder
import com.welvavex.kmp.compose.ui.content.module.ui.DocumentsView
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class OpenFolderCollector(
    private val viewModel: DomainItemViewModel,
    private val isRootFolder: Boolean,
    private val folderId: String,
    private val columnName: String?,
    private val documentTreeMode: DocumentsView.DocumentTreeMode?,
) : FlowCollector<Folder> {
    override suspend fun emit(folder: Folder) {
        // update may rerun this lambda under contention, and the fallbacks read the flow's current
        // value rather than prevUiState.
        viewModel._documentsUiState.update { prevUiState ->
            prevUiState.copy(
                folders = folder.subFolders,
                files = folder.files,
                isRootFolder = isRootFolder,
                currentFolderName = folder.name,
                currentFolderId = folderId,
                documentsSearch = "",
                canUpload = folder.canUpload,
                selectedFile = null,
                selectedFileDocumentColumnName = columnName ?: viewModel._documentsUiState.value.selectedFileDocumentColumnName,
                documentTreeMode = documentTreeMode ?: viewModel._documentsUiState.value.documentTreeMode
            )
        }
    }
}

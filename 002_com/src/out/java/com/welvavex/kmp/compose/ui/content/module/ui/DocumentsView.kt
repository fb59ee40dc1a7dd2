/*
 * Puts FolderView behind a route and title, passing the documents state and the open and select
 * callbacks through unchanged. onFolderSelected defaults to a no-op, so callers may leave it out.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.Composable
import com.welvavex.data.model.File
import com.welvavex.data.model.Folder
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.documents.FolderView

object DocumentsView {
    const val route = "/documents-view"
    const val title = "Documents View"

    @Composable
    fun Content(
        state: DocumentsState,
        onFolderOpened: (Folder) -> Unit,
        onFileSelected: (File) -> Unit,
        onFileOptionsSelected: (File) -> Unit,
        onFolderSelected: (Folder) -> Unit = {},
    ) {
        FolderView(
            state,
            onFolderOpened,
            onFileSelected,
            onFileOptionsSelected,
            onFolderSelected,
        )
    }

    /**
     * The three modes are picking a file, opening a file, or picking a folder.
     */
    enum class DocumentTreeMode {
        SELECT_FILE,
        OPEN_FILE,
        SELECT_FOLDER
    }
}

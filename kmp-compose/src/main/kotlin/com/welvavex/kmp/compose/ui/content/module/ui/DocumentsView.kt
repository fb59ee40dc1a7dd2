/*
 * Exposes the documents module as a title, a route and a composable that hands its state and
 * callbacks straight to FolderView without adding any logic of its own.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.Composable
import com.welvavex.data.model.File
import com.welvavex.data.model.Folder
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.documents.FolderView

/**
 * Documents module view. Renders the FolderView for the given state and
 * forwards the folder and file callbacks to it.
 */
object DocumentsView {

    const val title = "Documents View"
    const val route = "/documents-view"

    enum class DocumentTreeMode { SELECT_FILE, OPEN_FILE, SELECT_FOLDER }

    /**
     * Callers that leave out onFolderSelected get a no-op, so folder selection in FolderView then
     * does nothing.
     */
    @Composable
    fun Content(
        state: DocumentsState,
        onFolderOpened: (Folder) -> Unit,
        onFileSelected: (File) -> Unit,
        onFileOptionsSelected: (File) -> Unit,
        onFolderSelected: (Folder) -> Unit = {}
    ) {
        FolderView(
            state = state,
            onFolderOpened = onFolderOpened,
            onFileSelected = onFileSelected,
            onFileOptionsSelected = onFileOptionsSelected,
            onFolderSelected = onFolderSelected
        )
    }
}

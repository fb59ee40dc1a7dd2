/*
 * Sets up a documents screen with a route and title, and an enum listing three tree modes. Its
 * composable passes the given DocumentsState and all four callbacks straight to FolderView.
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
        onFolderOpened: (folder: Folder) -> Unit,
        onFileSelected: (file: File) -> Unit,
        onFileOptionsSelected: (file: File) -> Unit,
        onFolderSelected: ((folder: Folder) -> Unit)? = { }
    ) {
        // Arguments are positional, so they must stay in FolderView's parameter order.
        FolderView(
            state,
            onFolderOpened,
            onFileSelected,
            onFileOptionsSelected,
            onFolderSelected
        )
    }

    enum class DocumentTreeMode {
        SELECT_FILE, OPEN_FILE, SELECT_FOLDER
    }
}

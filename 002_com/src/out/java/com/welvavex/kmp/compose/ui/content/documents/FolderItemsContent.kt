/*
 * Renders one folder row of a lazy list as a clickable card. invoke takes an item index and looks
 * up the folder. A card click opens the folder, while FolderItem receives the selection callback
 * unchanged plus the tree-mode flag from DocumentsState.
 */
package com.welvavex.kmp.compose.ui.content.documents

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.welvavex.data.model.Folder
import com.welvavex.kmp.compose.modus.ModusCard

internal class FolderItemsContent(
    private val items: List<Folder>,
    private val scrollState: LazyListState,
    private val onFolderOpened: (Folder) -> Unit,
    private val state: DocumentsState,
    private val onFolderSelected: (Folder) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val folder = items[index]
        // Keyed on scrollState as well, since the open action receives it; a new scroll state or
        // folder yields a fresh handler.
        val onFolderOpen = remember(scrollState, onFolderOpened, folder) {
            folderOpenAction(onFolderOpened, folder, scrollState)
        }

        ModusCard(
            testTag = "folderItem",
            onClick = onFolderOpen,
            content = {
                FolderItem(
                    folder = folder,
                    isDocumentTreeMode = state.documentTreeMode,
                    onFolderSelected = onFolderSelected
                )
            }
        )
    }
}

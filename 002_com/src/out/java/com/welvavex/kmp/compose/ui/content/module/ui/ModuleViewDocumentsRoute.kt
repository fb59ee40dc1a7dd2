/*
 * Renders DocumentsView from moduleViewModel's documents UI state. Folder clicks, file clicks and
 * file menu clicks each become a ModuleViewEvents event raised on that same view model.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import com.welvavex.data.model.File
import com.welvavex.data.model.Folder
import com.welvavex.kmp.compose.ui.content.module.ModuleViewEvents
import com.welvavex.kmp.compose.ui.content.module.ModuleViewModel
import moe.tlaster.precompose.navigation.BackStackEntry

internal class ModuleViewDocumentsRoute(
    private val moduleViewModel: ModuleViewModel
) {
    @Composable
    operator fun invoke(backStackEntry: BackStackEntry) {
        // Each click handler is remembered against moduleViewModel, so DocumentsView keeps the
        // same lambda instances across recompositions. Opening a folder passes only the folder id,
        // while opening a file or its menu passes the whole File.
        DocumentsView.Content(
            documentsViewState = moduleViewModel.documentsUiState.collectAsState().value,
            onFolderClicked = remember(moduleViewModel) { { folder: Folder ->
                moduleViewModel.raiseEvent(ModuleViewEvents.OpenFolder(folder.id))
            }},
            onFileClicked = remember(moduleViewModel) { { file: File ->
                moduleViewModel.raiseEvent(ModuleViewEvents.OpenFile(file))
            }},
            onFileMenuClicked =  remember(moduleViewModel) { { file: File ->
                moduleViewModel.raiseEvent(ModuleViewEvents.FileOptionsMenuClicked(file))
            }}
        )
    }
}

/*
 * Renders one file row of a lazy list as a clickable card. invoke takes an item index, looks up
 * the file, and passes a card-click handler and an options callback into FileItem, which also
 * shares the DocumentsState.
 */
package com.welvavex.kmp.compose.ui.content.documents

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.welvavex.data.model.File
import com.welvavex.kmp.compose.modus.ModusCard

internal class FileItemsContent(
    private val items: List<File>,
    private val state: DocumentsState,
    private val onFileSelected: (File) -> Unit,
    private val onFileOptionsSelected: (File) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val file = items[index]
        // Remembered with state, callback and file as keys, so the click handler is rebuilt only
        // when one of them changes rather than on every recomposition.
        val onFileSelect = remember(state, onFileSelected, file) {
            fileSelectAction(state, onFileSelected, file)
        }

        ModusCard(
            testTag = "fileItem",
            onClick = onFileSelect,
            content = {
                val onFileOptionSelect = remember(onFileOptionsSelected, file) {
                    fileOptionsAction(onFileOptionsSelected, file)
                }

                FileItem(
                    file = file,
                    state = state,
                    onFileOptionsSelected = onFileOptionSelect
                )
            }
        )
    }
}

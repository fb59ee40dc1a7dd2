/*
 * Shows one entry of a lazily built folder list: the class keeps the file list, state and
 * callbacks, and invoke, called per index in a LazyItemScope, wraps that file in a clickable card
 * holding its options.
 */
package com.welvavex.kmp.compose.ui.content.documents

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.data.model.File
import com.welvavex.kmp.compose.modus.ModusCard

class FolderViewItemContent(private val items: List<File>, private val state: DocumentsState, private val onFileSelected: (file: File) -> Unit, private val onFileOptionsSelected: (file: File) -> Unit) {
    // Renders the file at the given index of the folder list as a card.
    @Composable
    @Suppress("FunctionName")
    operator fun LazyItemScope.invoke(index: Int) {
        // Index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val file = items[index]
        // Keyed on state, callback and file, so the click action is rebuilt only when one of them
        // changes.
        val onClick = remember(state, onFileSelected, file) {
            fileSelectedAction(
                state,
                onFileSelected,
                file
            )
        }
        ModusCard(onClick = onClick, testTag = "fileItem", content = {
                FileOptionsContent(
                    file = file,
                    state,
                    onFileOptionsSelected = onFileOptionsSelected
                )
        })
    }
}

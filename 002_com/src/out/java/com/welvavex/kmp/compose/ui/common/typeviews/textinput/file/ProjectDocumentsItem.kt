/*
 * Composes one list row that opens project document browsing for a file attribute. Unlike the
 * gallery, camera and video rows, it builds its event itself. Picking the row sends a
 * BrowseFileEvent through onUiEvent and then calls onClose.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.textinput.file

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.kmp.compose.ui.common.CommonListItemView
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.module.ui.DocumentsView
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

internal class ProjectDocumentsItem(
    private val onUiEvent: (AttributeEditorUiEvent) -> Unit,
    private val displayItem: TypeViewFileDisplayItem,
    private val documentTreeMode: DocumentsView.DocumentTreeMode,
    private val onClose: () -> Unit
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        with(itemScope) {
            CommonListItemView(
                title = text(SharedRes.strings.project_documents),
                imageRes = SharedRes.images.folder,
                onPick = {
                    onUiEvent(
                        AttributeEditorUiEvent.BrowseFileEvent(
                            columnName = displayItem.attributeColumnName,
                            target = DocumentActionTarget.ActivityFieldDocument(),
                            documentTreeMode = documentTreeMode
                        )
                    )
                    onClose()
                }
            )
        }
    }
}

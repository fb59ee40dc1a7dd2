/*
 * Handles a browse-file event: for activity comment documents it stores the comment id in the
 * documents state, then opens the root folder for the event's column and tree mode.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import kotlinx.coroutines.flow.update

internal fun onUiEventBrowseFile(e: AttributeEditorUiEvent, model: DomainItemViewModel, rootFolderId: String) {
    // The cast throws ClassCastException for any other event type.
    val eventBrowseFile = e as AttributeEditorUiEvent.BrowseFileEvent
    if (eventBrowseFile.actionTarget is DocumentActionTarget.ActivityCommentDocument) {
        model._documentsUiState.update { it: DocumentsState ->
            it.copy(
                commentLoadedId = eventBrowseFile.actionTarget.commentId
            )
        }
    }
    model.openFolder(rootFolderId, eventBrowseFile.columnName, eventBrowseFile.documentTreeMode)
}

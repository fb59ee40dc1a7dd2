package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.util.DocumentActionTarget
import kotlinx.coroutines.flow.update

internal fun DomainItemViewModel.openBrowsedFolder(event: AttributeEditorUiEvent, rootFolderId: String) {
    // Throws ClassCastException for any event other than BrowseFileEvent.
    event as AttributeEditorUiEvent.BrowseFileEvent
    // The comment id is stored as the file action context before the folder opens.
    if (event.actionTarget is DocumentActionTarget.ActivityCommentDocument) {
        val commentId = event.actionTarget.commentId
        _documentsUiState.update { it.copy(fileActionContext = commentId) }
    }
    openFolder(rootFolderId, event.columnName, event.documentTreeMode)
}

package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.util.DocumentActionTarget
import kotlinx.coroutines.flow.update

suspend fun DomainItemViewModel.browseFileEventOpenFolder(e: AttributeEditorUiEvent.BrowseFileEvent, rootFolderId: String) {
    // Remember the comment the document is picked for, then open the folder
    if (e.actionTarget is DocumentActionTarget.ActivityCommentDocument) {
        _documentsUiState.update { it.copy(workingCommentId = (e.actionTarget as DocumentActionTarget.ActivityCommentDocument).commentId) }
    }
    // Other action targets keep the previous workingCommentId. The folder opens for every event.
    openFolder(rootFolderId, e.columnName, e.documentTreeMode)
}

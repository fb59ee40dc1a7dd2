/*
 * Starts a reply in three steps. The view model gets the parent comment and the template through
 * OnCommentReply, the editor gets an empty new list item, and then the bottom sheet is shown.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.comments

import androidx.compose.material3.SheetState

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

internal suspend fun typeViewCommentsReply(
    viewModel: TypeViewCommentsViewModel,
    parentComment: Map<String, AttributeUiState>,
    template: Map<String, AttributeUiState>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    bottomSheetState: SheetState
) {
    viewModel.onEvent(
        TypeViewCommentsEvent.OnCommentReply(
            parentComment,
            template
        )
    )
    // Creating the list item works as in typeViewCommentsAddButtonClick; only the view model event
    // differs.
    onUiEvent(
        AttributeEditorUiEvent.OnCreateNewMultiAttributeListItem(
            emptyMap()
        )
    )
    bottomSheetState.show()
}

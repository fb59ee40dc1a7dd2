/*
 * Starts a new comment in three steps. The view model gets the attribute's newValueTemplate, the
 * editor callback gets an empty new list item, and the bottom sheet opens last.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.comments

import androidx.compose.material3.SheetState

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

internal suspend fun typeViewCommentsAddButtonClick(
    viewModel: TypeViewCommentsViewModel,
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    bottomSheetState: SheetState
) {
    viewModel.onEvent(
        TypeViewCommentsEvent.OnAddButtonClick(attributeUiState.newValueTemplate)
    )
    onUiEvent(
        AttributeEditorUiEvent.OnCreateNewMultiAttributeListItem(
            emptyMap()
        )
    )
    // Both events are sent before this suspends, so a cancelled show() does not undo them.
    bottomSheetState.show()
}

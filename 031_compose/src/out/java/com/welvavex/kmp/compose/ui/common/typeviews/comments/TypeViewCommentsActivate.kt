/*
 * Forwards activation of a comments attribute to the view model as one OnActivate event.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.comments

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

internal suspend fun typeViewCommentsActivate(
    viewModel: TypeViewCommentsViewModel,
    attributeUiState: AttributeUiState,
    domainItemTypeId: String,
    parentAttributes: Map<String, AttributeUiState>
) {
    // The attribute, type id and parent attribute map are passed to the event unchanged and in
    // this order.
    viewModel.onEvent(
        TypeViewCommentsEvent.OnActivate(
            attributeUiState,
            domainItemTypeId,
            parentAttributes
        )
    )
}

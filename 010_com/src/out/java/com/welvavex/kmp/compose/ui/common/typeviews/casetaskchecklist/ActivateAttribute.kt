package com.welvavex.kmp.compose.ui.common.typeviews.casetaskchecklist

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

/**
 * Sends an OnActivate event carrying this attribute's state to the view model.
 */
private suspend fun activateAttribute(
    viewModel: TypeViewCaseTaskChecklistViewModel,
    attributeUiState: AttributeUiState,
) {
    viewModel.onEvent(
        TypeViewCaseTaskChecklistEvent.OnActivate(
            attributeUiState,
        ),
    )
}

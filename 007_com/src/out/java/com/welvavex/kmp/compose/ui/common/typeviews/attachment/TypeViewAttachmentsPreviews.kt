/*
 * Renders the attachment type view for design-time previews in two states: an empty item list and
 * the full test item set. Both states are built by the test data factory and passed to the same
 * composable.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.attachment

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState

internal object TypeViewAttachmentsPreviews {

    @Composable
    @Previews
    fun NoItems() {
        val attributeUiState = TypeViewAttachmentsTestData.createAttachmentAttribute(
            items = emptyList()
        )

        // Empty lambdas ignore removals and events, so the previewed state never changes.
        TypeViewAttachmentsComposable(
            attributeUiState = attributeUiState,
            onItemRemoved = {},
            onEvent = {}
        )
    }

    @Composable
    @Previews
    fun AllItems() {
        val attributeUiState = TypeViewAttachmentsTestData.createAttachmentAttribute(
            items = TypeViewAttachmentsTestData.allItems()
        )

        TypeViewAttachmentsComposable(
            attributeUiState = attributeUiState,
            onItemRemoved = {},
            onEvent = {}
        )
    }

}

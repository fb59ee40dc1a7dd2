/*
 * Renders the attachments composable from test data, once with all sample items and once with an
 * empty list, so both states can be checked. The event and value callbacks do nothing, so
 * interactions have no effect.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.attachment

import androidx.compose.runtime.Composable

object TypeViewAttachmentsPreviews {
    @Composable
    fun AllItems(){
        TypeViewAttachmentsComposable(
            uiState = TypeViewAttachmentsTestData.createAttachmentAttribute(TypeViewAttachmentsTestData.allItems()),
            onUiEvent = {},
            onValueChanged = {},
        )
    }

    @Composable
    fun NoItems(){
        TypeViewAttachmentsComposable(
            uiState = TypeViewAttachmentsTestData.createAttachmentAttribute(emptyList()),
            onUiEvent = {},
            onValueChanged = {},
        )
    }
}

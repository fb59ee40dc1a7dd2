/*
 * Builds a save event from the attribute's column name, the given image and the chosen signature
 * type, then passes it to the handler.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.signature

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent

private suspend fun saveSignature(
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    displayItem: TypeViewSignatureDisplayItem,
    generateImage: ImageBitmap,
    selectedSignature: MutableState<String>,
) {
    onUiEvent(
        AttributeEditorUiEvent.OnSaveSignature(
            displayItem.attributeColumnName,
            generateImage,
            selectedSignature.value
        )
    )
}

/*
 * Sends the chosen signature type to the handler as a selection event. The string is read once, at
 * the moment the event is built.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.signature

import androidx.compose.runtime.MutableState

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent

private suspend fun selectSignature(
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    selectedSignature: MutableState<String>,
) {
    onUiEvent(
        AttributeEditorUiEvent.OnSignatureSelected(
            selectedSignature.value
        )
    )
}

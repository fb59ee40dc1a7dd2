/*
 * Reports a click on a signature attachment by sending its label and the dialog-visibility state
 * to the handler. Passing the state itself lets the handler change it.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.signature

import androidx.compose.runtime.MutableState

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent

private suspend fun onSignatureItemClick(
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    signatureAttachment: SignatureAttachmentDisplayItem,
    showSignatureDialog: MutableState<Boolean>,
) {
    onUiEvent(
        AttributeEditorUiEvent.OnSignatureItemClick(
            signatureAttachment.signatureLabel,
            showSignatureDialog
        )
    )
}

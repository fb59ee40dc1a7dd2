/*
 * Turns a signature attachment into a download event that carries only its label, and passes that
 * event to the caller's handler.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.signature

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent

private suspend fun downloadSignatureAttachment(
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    signatureAttachment: SignatureAttachmentDisplayItem,
) {
    onUiEvent(
        AttributeEditorUiEvent.DownloadSignatureAttachment(
            signatureAttachment.signatureLabel
        )
    )
}

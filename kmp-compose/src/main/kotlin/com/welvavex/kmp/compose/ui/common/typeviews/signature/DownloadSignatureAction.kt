/*
 * Suspend action that requests the attachment's download by emitting a download event carrying its
 * signature label; the coroutine scope passed in is ignored.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.signature

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent

import kotlinx.coroutines.CoroutineScope

internal class DownloadSignatureAction(
    private val onUiEvent: (AttributeEditorUiEvent) -> Unit,
    private val signatureAttachment: SignatureAttachmentDisplayItem
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        onUiEvent(AttributeEditorUiEvent.DownloadSignatureAttachment(signatureAttachment.signatureLabel))
    }
}

/*
 * Suspend action that emits an item-click event with the attachment's label and the mutable
 * dialog-visibility state itself, not its current value, so the event's handler can read or change
 * whether the dialog shows.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.signature

import androidx.compose.runtime.MutableState

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent

import kotlinx.coroutines.CoroutineScope

internal class SignatureItemClickAction(
    private val onUiEvent: (AttributeEditorUiEvent) -> Unit,
    private val signatureAttachment : SignatureAttachmentDisplayItem,
    private val showSignatureDialog: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        onUiEvent(
            AttributeEditorUiEvent.OnSignatureItemClick(
                signatureAttachment.signatureLabel,
                showSignatureDialog
            )
        )
    }
}

/*
 * Suspend action that emits a signature-selected event with the shared selected-signature state's
 * value, read when the action runs rather than when it is built.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.signature

import androidx.compose.runtime.MutableState

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent

import kotlinx.coroutines.CoroutineScope

internal class OnSignatureSelectedAction(
    private val onUiEvent: (AttributeEditorUiEvent) -> Unit,
    private val selectedSignature: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        onUiEvent(AttributeEditorUiEvent.OnSignatureSelected(selectedSignature.value))
    }
}

/*
 * Suspend action that emits a save-signature event built from the display item's attribute column
 * name, the generated image and the selected signature.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.signature

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent

import kotlinx.coroutines.CoroutineScope

internal class SaveSignatureAction(
    private val onUiEvent: (AttributeEditorUiEvent) -> Unit,
    private val displayItem: TypeViewSignatureDisplayItem,
    private val generateImage: ImageBitmap,
    private val selectedSignature: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The selected signature is read from the shared state at invocation, so later edits are
        // included, while the image stays whatever was passed at construction.
        onUiEvent(
            AttributeEditorUiEvent.OnSaveSignature(
                displayItem.attributeColumnName,
                generateImage,
                selectedSignature.value
            )
        )
    }
}

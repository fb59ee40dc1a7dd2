/*
 * Renders the signature type view from a fixed sample state. The state holds a signature field
 * whose single value matches the name of one local attachment, with no other attachments and an
 * empty trailing lambda.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.typeviews.signature.SignatureAttachmentDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.signature.TypeViewSignatureComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import kotlinx.collections.immutable.toPersistentList

internal object `ComposableSingletons$SignatureCaptureScreenKt` {
  /**
   * The value and the attachment name are both "Signature1", so they match; the attachment has id
   * -1L and isLocal set to true.
   */
  internal val `lambda$1135345950`: @Composable () -> Unit = {
    val state = AttributeUiState(
        FieldType.FieldTypeSignature,
        "signature",
        "Signature1",
        false,
        false,
        value = listOf("Signature1"),
        signatureAttachments = listOf(
            SignatureAttachmentDisplayItem(-1L, null, name = "Signature1", url = "", isLocal = true)
        ).toPersistentList(),
        attachments = emptyList<Nothing>().toPersistentList())
    TypeViewSignatureComposable(state) {}
  }
}

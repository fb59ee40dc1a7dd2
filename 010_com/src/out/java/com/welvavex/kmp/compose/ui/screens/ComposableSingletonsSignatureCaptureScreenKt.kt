/*
 * Holds one composable lambda that builds a signature-field AttributeUiState and renders it with
 * TypeViewSignatureComposable. The same path string "Signature1" goes into both the images list
 * and the single SignatureAttachmentDisplayItem. The image and value callbacks do nothing, so
 * interacting with the rendered view changes no state here.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.typeviews.signature.SignatureAttachmentDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.signature.TypeViewSignatureComposable
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import kotlinx.collections.immutable.toPersistentList

/**
 * Composable lambda singleton for SignatureCaptureScreen.kt.
 *
 * Shows a signature type view with a single sample signature.
 */
internal object ComposableSingletonsSignatureCaptureScreenKt {

  @JvmField
  internal val lambda1135345950: @Composable () -> Unit = {
    val attachments = listOf("Signature1")
    val signatureItems = listOf(
      SignatureAttachmentDisplayItem(
        filePath = "Signature1",
        uniqueAttachmentId = "",
        isExisting = true,
      ),
    ).toPersistentList()

    val uiState = AttributeUiState(
      fieldType = FieldType.FieldTypeSignature,
      fieldName = "signature",
      displayName = "Signature1",
      isHidden = false,
      isReadOnly = false,
      images = attachments,
      attachmentItems = emptyList<Nothing>().toPersistentList(),
      signatureItems = signatureItems,
    )

    TypeViewSignatureComposable(
      uiState = uiState,
      onImageChange = {},
      onValueChange = {},
    )
  }
}

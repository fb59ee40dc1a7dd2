/*
 * Immutable state for the document-properties screen; every field has a default, so
 * DocumentPropertiesViewState() gives an empty starting state with no image, result or date, and
 * changes are made through copy.
 */
package com.welvavex.kmp.compose.ui.content.module

import androidx.compose.ui.graphics.ImageBitmap
import com.welvavex.data.repository.util.DocumentResult

data class DocumentPropertiesViewState(
    val imageBitmap: ImageBitmap? = null,
    val fileName: String = "",
    val filePath: String = "",
    val showMarkupDialog: Boolean = false,
    val bottomSheetContent: DocumentPropertiesSheetContent = DocumentPropertiesSheetContent.None,
    val description: String = "",
    val folderId: String = "",
    val documentResult: DocumentResult? = null,
    val displayDateTime: String? = null,
)

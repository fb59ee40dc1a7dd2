/*
 * Moves a document into the attachment directory through the view model, then attaches it at its
 * new path.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.data.repository.util.DocumentInfo
import com.welvavex.kmp.compose.ui.content.map.GISFeatureCreateViewModel

suspend fun moveDocumentToAttachment(
    viewModel: GISFeatureCreateViewModel,
    fullPath: String,
    fileName: String,
    fileExtension: String,
    description: String) {
    val movedDocument = viewModel.moveDocumentToAttachmentDirectory(
        DocumentInfo(fullPath, fileName, fileExtension, description)
    )
    // The name, extension and path come from the returned document rather than the inputs, because
    // the file now lives at the moved location.
    viewModel.addGISFeatureAttachment("${movedDocument.fileName}.${movedDocument.fileExtension}", movedDocument.fullPath)
}

/*
 * Wraps the picked file in a DocumentInfo and has the view model move it into the attachment
 * directory. It then attaches the file under the moved file's name and path.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.data.repository.util.DocumentInfo

internal suspend fun moveDocumentToAttachments(
    viewModel: GISFeatureEditViewModel,
    filePath: String,
    displayName: String,
    fileExtension: String,
    description: String
) {
    val document = DocumentInfo(filePath, displayName, fileExtension, description)
    val movedDocument = viewModel.moveDocumentToAttachmentDirectory(document)
    viewModel.addGISFeatureAttachment(
        "${movedDocument.fileName}.$fileExtension",
        movedDocument.fullPath
    )
}

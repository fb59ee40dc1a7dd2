/*
 * Moves a picked file into the attachment directory through the view model. It then records the
 * file as a new attachment using the path, name and extension that the move returned.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.data.repository.util.DocumentInfo
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

internal suspend fun moveAttachmentToDirectory(
    viewModel: DomainItemViewModel,
    fullPath: String,
    fileName: String,
    fileExtension: String,
    description: String,
    commentId: Long?,
    attributeDefinitionId: String?,
    columnName: String?
) {
    val docInfo = DocumentInfo(path = fullPath, fileName = fileName, fileExtension = fileExtension, description = description)
    val updatedDocumentInfo = viewModel.moveDocumentToAttachmentDirectory(info = docInfo)
    // The description comes from this function's argument, not from the moved document info.
    viewModel.addNewAttachment(
        commentId,
        updatedDocumentInfo.fullPath,
        updatedDocumentInfo.fileName,
        updatedDocumentInfo.fileExtension,
        attributeDefinitionId,
        null,
        description,
        columnName
    )
}

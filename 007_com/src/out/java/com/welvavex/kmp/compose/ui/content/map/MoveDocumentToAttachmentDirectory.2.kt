/*
 * Moves a document from its recorded full path to a new attachment path through the given file
 * storage.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.util.DocumentInfo
import com.welvavex.storage.FileStorage

suspend fun GISFeatureItemViewModel.moveDocumentToAttachmentDirectory(
    fileStorage: FileStorage,
    documentInfo: DocumentInfo,
    newPath: String,
) {
    fileStorage.moveFile(documentInfo.fullPath, newPath)
}

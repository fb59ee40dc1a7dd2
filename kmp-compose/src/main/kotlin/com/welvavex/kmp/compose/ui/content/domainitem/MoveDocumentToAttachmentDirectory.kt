/*
 * Moves a document's file from its current full path to the given new path in storage.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.util.DocumentInfo
import com.welvavex.storage.FileStorage

internal suspend fun moveDocumentToAttachmentDirectory(
    fileStorage: FileStorage,
    documentInfo: DocumentInfo,
    newPath: String,
) {
    fileStorage.moveFile(documentInfo.fullPath, newPath)
}

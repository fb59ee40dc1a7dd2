package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.util.DocumentInfo
import com.welvavex.storage.FileStorage

/**
 * Moves a document to an attachments directory.
 *
 * @param fileStorage a [FileStorage] instance.
 * @param documentInfo a [DocumentInfo] object.
 * @param newPath the destination path.
 */
suspend fun moveDocumentToAttachmentDirectory(
    fileStorage: FileStorage,
    documentInfo: DocumentInfo,
    newPath: String
) {
    // The source is always documentInfo.fullPath, so callers supply only the destination; suspends
    // until moveFile returns.
    fileStorage.moveFile(documentInfo.fullPath, newPath)
}

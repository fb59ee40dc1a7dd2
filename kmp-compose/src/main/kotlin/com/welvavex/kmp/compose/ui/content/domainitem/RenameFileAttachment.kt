/*
 * Copies an attachment file to a new path, and does nothing when the source file does not exist.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.storage.FileStorage

private suspend fun renameFileAttachment(fileStorage: FileStorage, filePath: String, newPath: String) {
    if (!fileStorage.doesFileExist(filePath)) {
        return
    }
    fileStorage.copyFile(filePath, newPath)
}

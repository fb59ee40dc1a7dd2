/*
 * Copies a stored file to a new path, skipping the copy when the source is missing.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.storage.FileStorage

private suspend fun FileStorage.copyAttachmentIfExists(
    filePath: String,
    newPath: String,
) {
    val exist = doesFileExist(filePath)
    if (!exist) return
    copyFile(filePath, newPath)
}

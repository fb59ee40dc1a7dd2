package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.storage.FileStorage

/**
 * Copies an attachment file to a new path when the source file exists.
 */
internal class DomainItemViewModelMarkupFileAttachment(
    private val fileStorage: FileStorage,
    private val filePath: String,
    private val newPath: String
) {
    suspend operator fun invoke() {
        // A missing source file is skipped silently: nothing is copied and no error is raised.
        if (!fileStorage.doesFileExist(filePath)) return
        fileStorage.copyFile(filePath, newPath)
    }
}

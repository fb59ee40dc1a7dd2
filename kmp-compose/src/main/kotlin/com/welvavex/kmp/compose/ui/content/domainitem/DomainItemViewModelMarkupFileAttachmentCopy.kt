package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.storage.FileStorage

internal class DomainItemViewModelMarkupFileAttachmentCopy(
    private val fileStorage: FileStorage,
    private val filePath: String,
    private val newPath: String
) {
    suspend operator fun invoke() {
        // A missing source file is a silent no-op, with no copy and no error.
        if (fileStorage.doesFileExist(filePath))
            fileStorage.copyFile(filePath, newPath)
    }
}

/*
 * Passes the local path and content type to the attachment viewer and returns its result.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.model.File

internal fun ModuleViewModel.queueFileForDownloadOpenFilePath(
    file: File,
    filePath: String
): Boolean {
    return fileDependenciesHelper.fileViewHelper.viewAttachment(
        filePath,
        file.contentType
    )
}

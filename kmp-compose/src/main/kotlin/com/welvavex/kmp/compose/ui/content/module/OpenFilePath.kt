/*
 * Passes a path and the file's content type to the attachment viewer and returns its result.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.model.File

internal fun ModuleViewModel.openFilePath(filePath: String, file: File): Boolean {
    return fileDependenciesHelper.fileViewHelper.viewAttachment(filePath, file.contentType)
}

/*
 * Returns each document's storage size, read by full path, as a decimal string, keeping input
 * order.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.repository.util.DocumentInfo

internal suspend fun ModuleViewModel.queueFilesForUploadFileSizes(
    documentsInfo: List<DocumentInfo>
): List<String> = documentsInfo.map {
    fileDependenciesHelper.fileStorage.getFileSize(it.fullPath).toLong().toString()
}

/*
 * Runs queueFileForDownloadWork on Dispatchers.IO with the same arguments. The caller is suspended
 * until that work completes, then resumes on its own context.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.model.File
import com.welvavex.data.repository.util.operations.FileDownloadOperation

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ModuleViewModel.queueFileForDownloadOnIo(
    uploadProcess: FileDownloadOperation,
    isConnected: Boolean,
    isCheckingForUpdates: Boolean,
    filePath: String,
    file: File
) {
    withContext(Dispatchers.IO) {
        queueFileForDownloadWork(
            uploadProcess,
            isConnected,
            isCheckingForUpdates,
            filePath,
            file
        )
    }
}

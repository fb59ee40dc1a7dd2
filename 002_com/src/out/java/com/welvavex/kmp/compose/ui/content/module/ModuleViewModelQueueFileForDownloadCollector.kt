/*
 * Reacts to download status updates: only on SUCCESS, and only while connected and not checking
 * for updates, it asks the view model to open the downloaded file. Every other status is ignored.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.model.File
import com.welvavex.data.repository.util.OperationStatus

import kotlinx.coroutines.flow.FlowCollector

internal class ModuleViewModelQueueFileForDownloadCollector<T,>(
    private val isConnected: Boolean,
    private val isCheckingForUpdates: Boolean,
    private val filePath: String,
    private val viewModel: ModuleViewModel,
    private val file: File
) : FlowCollector<OperationStatus> {
    override suspend fun emit(value: OperationStatus) {
        // if checking for updates - do not automatically open the attachment
        if (value == OperationStatus.SUCCESS) {
            if (isConnected && !isCheckingForUpdates) {
                val isFileViewSupported = viewModel.queueFileForDownloadOpenFilePath(file, filePath)
                // If the viewer helper returns false for this path and content type, the file is
                // flagged as not supported instead.
                if (!isFileViewSupported) {
                    viewModel.queueFileForDownloadSetFileNotSupported(file)
                }
            }
        }
    }
}

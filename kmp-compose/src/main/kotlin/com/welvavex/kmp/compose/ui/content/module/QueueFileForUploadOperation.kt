/*
 * Hands the upload operation to the work handler's queue; nothing runs it here.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.repository.util.operations.FileUploadOperation

internal suspend fun ModuleViewModel.queueFileForUploadOperation(uploadOperation: FileUploadOperation) {
    workHandler.addOperationToQueue(uploadOperation)
}

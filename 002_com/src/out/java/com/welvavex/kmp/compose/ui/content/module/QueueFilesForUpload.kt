/*
 * Builds one file-upload operation for all the given documents and adds it to the view model's
 * work queue. Paths, names and sizes are each joined with "|" in the same order, so the nth entry
 * of each string refers to the same document.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.repository.util.DocumentInfo
import com.welvavex.data.repository.util.operations.FileUploadOperation
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

suspend fun CoroutineScope.queueFilesForUpload(
    viewModel: ModuleViewModel,
    documentsInfo: List<DocumentInfo>
) {
    val filePaths = documentsInfo.joinToString("|") { it.fullPath }
    val fileNames = documentsInfo.joinToString("|") { it.fileName + "." + it.fileExtension }
    val fileSizes = async {
        documentsInfo.map {
            viewModel.getAppHelper().getFileSize(it.fullPath)
        }
    }.await().joinToString("|") { it.toString() }
    val fileUploadOperation = FileUploadOperation()
    fileUploadOperation.populateProperties(
        documentsAbsolutePath = filePaths,
        documentsName = fileNames,
        domainItemId = (viewModel.documentsUiState.value as DocumentsState).currentFolderId ?: "",
        documentsSize = fileSizes,
        parentId = "",
        isDataLakeUpload = true
    )
    viewModel.workHandler.addOperationToQueue(fileUploadOperation)
}

package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.repository.util.DocumentInfo
import com.welvavex.data.repository.util.operations.FileUploadOperation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun ModuleViewModel.queueFilesForUpload(
    documentsInfo: List<DocumentInfo>,
    scope: CoroutineScope
) {
    // Paths, names and sizes are each joined with "," in the same list order, so the entries line
    // up by index. For example, files a.pdf and b.txt give names "a.pdf,b.txt".
    val filePaths = documentsInfo.joinToString(",") { it.fullPath }
    val fileNames =
        documentsInfo.joinToString(",") { "${it.fileName}.${it.fileExtension}" }
    val sizeString = scope.async {
        documentsInfo.map {
            fileDependenciesHelper.fileStorage.getFileSize(it.fullPath).toString()
        }
    }.await().joinToString(",")
    val operation = FileUploadOperation()
    // A missing current folder id is sent as an empty string.
    operation.populateProperties(
        filePaths /* paths */,
        fileNames /* fileNames */,
        documentsUiState.value.currentFolderId
            ?: "" /* currentFolderId */,
        sizeString /* sizes */,
        "" /* uploadTime */,
        isPartial = true
    )
    workHandler.addOperationToQueue(operation)
}

/*
 * Saves an edited image bitmap to a local path and, when the image already has a file id, queues
 * an upload of the saved file. The save, size lookup and upload run in order inside one coroutine
 * on the view model's scope.
 */
package com.welvavex.kmp.compose.ui.content.imagemarkup

import androidx.compose.ui.graphics.ImageBitmap

import com.welvavex.data.repository.util.WorkHandler
import com.welvavex.data.repository.util.operations.FileUploadOperation
import com.welvavex.storage.FileDependenciesHelperInterface

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

class AltImageMarkupViewModel(
    private val fileDependenciesHelper: FileDependenciesHelperInterface,
    private val workHandler: WorkHandler
) : ViewModel() {

    fun onSave(
        filePath: String,
        fileName: String,
        folderId: String,
        fileId: String?,
        imageBitmap: ImageBitmap
    ) {
        viewModelScope.launch {
            // The bitmap is written before the null check, so images without a file id are still
            // stored locally.
            fileDependenciesHelper.fileStorage.saveFile(imageBitmap, filePath)
            if (fileId == null) {
                return@launch
            }
            // The size is read after saving, so it is the size of the file just written.
            val fileSize =
                fileDependenciesHelper.fileStorage.getFileSize(filePath).toString()
            val fileUploadOperation = FileUploadOperation()
            fileUploadOperation.populateProperties(
                filePath,
                "$fileName.${getExtensionFromPath(filePath)}",
                folderId,
                fileSize,
                "",
                fileId
            )
            // The upload call is moved to the IO dispatcher.
            withContext(Dispatchers.IO) {
                workHandler.uploadFileOperation(fileUploadOperation)
            }
        }
    }

    /**
     * Returns the text after the last dot, or the whole path when it contains no dot.
     */
    private fun getExtensionFromPath(path: String) = path.split(".").last()

}

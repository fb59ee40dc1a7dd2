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

/**
 * ViewModel for saving marked-up images.
 *
 * @property fileDependenciesHelper The helper for file dependencies.
 * @property workHandler The work handler for file operations.
 */
internal class AltImageMarkupViewModel(
    private val fileDependenciesHelper: FileDependenciesHelperInterface,
    private val workHandler: WorkHandler,
) : ViewModel() {
    /**
     * This method is invoked when save button is clicked.
     * This method shall save the final file on to the disc.
     * This method shall add the file upload operation to the queue
     *
     * @param filePath The file path to be used to derive the extension
     * @param fileId populate to entry id on save
     * @param imageBitmap The [ImageBitmap] representing the markup file.
     */
    fun onSave(
        filePath: String,
        fileName: String,
        folderId: String,
        fileId: String?,
        imageBitmap: ImageBitmap,
    ) {
        viewModelScope.launch {
            // The bitmap is always written to disk, even when no upload follows.
            fileDependenciesHelper.fileStorage.saveFile(imageBitmap, filePath)
            // A null fileId means the image is only saved locally and no upload is queued.
            fileId ?: return@launch // finish if fileId is null
            // Read after saveFile so the size matches the file just written.
            val fileSize = fileDependenciesHelper.fileStorage.getFileSize(filePath)
            // Add the file upload operation to the queue via workhandler
            val fileUploadOperation = FileUploadOperation()
            val extension = filePath.getExtensionFromPath()
            fileUploadOperation.populateProperties(
                localPath = filePath,
                remoteFileName = "$fileName.$extension",
                cloudFolderId = folderId,
                entryId = fileId,
                cloudPath = "",
                fileSize = fileSize.toLong().toString(),
            )
            // The queue insert runs on the IO dispatcher, off the caller's thread.
            withContext(Dispatchers.IO) {
                workHandler.addOperationToQueue(fileUploadOperation)
            }
        }
    }

    /**
     * Returns the file extension from the given file path.
     * @receiver The file path to be used to derive the extension.
     * @return The file extension.
     */
    private fun String.getExtensionFromPath(): String {
        // The extension is the text after the last dot, e.g. "dir/photo.v2.png" gives "png". A
        // path with no dot returns the whole string.
        val pathSegments = split(".")
        return pathSegments.last()
    }
}

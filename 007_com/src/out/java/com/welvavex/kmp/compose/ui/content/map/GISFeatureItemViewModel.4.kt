/*
 * Saves documents for a map feature item. One path copies an incoming document into the app's
 * files directory under a time-stamped name. The other writes a captured map bitmap as a PNG under
 * the document root and wraps it in a result. Both fetch storage from the injected helper on each
 * call and return a new descriptor rather than changing the input.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.ui.graphics.ImageBitmap
import com.welvavex.data.repository.util.CameraDocumentType
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.repository.util.DocumentInfo
import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.storage.FileDependenciesHelperInterface
import kotlinx.coroutines.async
import kotlinx.datetime.Clock
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import unnamed.FILE_PATH_SEPARATOR
import unnamed.documentRoot

class GISFeatureItemViewModel(
    private val fileDependenciesHelper: FileDependenciesHelperInterface,
) : ViewModel() {

    // Copies the document into the files directory under a name suffixed with the current epoch seconds.
    suspend fun moveDocumentToAttachmentDirectory(
        documentInfo: DocumentInfo,
    ): DocumentInfo {
        val fileStorage = fileDependenciesHelper.getFileStorage()
        val attachmentDirectoryPath = fileStorage.getFilesDir()

        // The suffix is whole seconds, so two calls with the same file name within one second
        // build the same path; for example, "report" at 1000 becomes "report-1000".
        val fileName = "${documentInfo.fileName}-${Clock.System.now().epochSeconds}"
        val fileNameWithExtension =
            "$FILE_PATH_SEPARATOR${fileName}.${documentInfo.fileExtension}"
        val permanentDocumentPath = "$attachmentDirectoryPath$fileNameWithExtension"

        // Awaiting right away makes the returned descriptor wait until the copy completes, and an
        // exception from the copy surfaces at await.
        viewModelScope.async {
            fileStorage.copyDocumentToPath(
                documentInfo = documentInfo,
                destinationPath = permanentDocumentPath
            )
        }.await()

        return DocumentInfo(
            fileName = fileName,
            filePath = permanentDocumentPath,
            fileExtension = documentInfo.fileExtension,
        )
    }

    suspend fun saveFile(imageBitmap: ImageBitmap, actionTarget: DocumentActionTarget): DocumentResult {
        val mapCapturePath = documentRoot
        val mapCaptureName = "map_capture-${Clock.System.now().epochSeconds}"
        val mapCaptureExtension = "png"
        val mapCaptureFullPath = "$mapCapturePath$FILE_PATH_SEPARATOR$mapCaptureName.$mapCaptureExtension"
        val mapCaptureDocumentInfo = DocumentInfo(
            mapCaptureFullPath,
            mapCaptureName,
            mapCaptureExtension
        )

        val fileStorage = fileDependenciesHelper.getFileStorage()
        fileStorage.saveFile(imageBitmap, mapCaptureFullPath)

        // The result always holds exactly this one capture tagged CAMERA, whatever actionTarget is
        // passed in.
        return DocumentResult(listOf(mapCaptureDocumentInfo), CameraDocumentType.CAMERA, actionTarget)
    }
}

/*
 * Backs a screen where a captured, picked or recorded file is previewed, named, described and then
 * saved or discarded. The constructor's values seed one state flow that the UI observes, and
 * raiseEvent is the single entry point that turns each UI event into a state change or a coroutine
 * in viewModelScope. Saving puts the file in the files directory under a timestamped name and
 * rewrites its exif data. It then either queues an upload to the folder or publishes a document
 * result in state, depending on relatedInternalId.
 */
package com.welvavex.kmp.compose.ui.content.module

import androidx.compose.ui.graphics.ImageBitmap
import com.welvavex.data.repository.util.CameraDocumentType
import com.welvavex.data.repository.util.DocumentInfo
import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.data.repository.util.ExifUtil
import com.welvavex.data.repository.util.WorkHandler
import com.welvavex.data.repository.util.getDate
import com.welvavex.data.repository.util.operations.FileUploadOperation
import com.welvavex.kmp.compose.getPlatform
import com.welvavex.storage.FileDependenciesHelperInterface
import com.welvavex.util.getFullResImageBitMap
import com.welvavex.util.getVideoThumbnailBitmap
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import unnamed.FILE_PATH_SEPARATOR

class DocumentPropertiesViewModel(
    private val filePath: String,
    private val fileName: String,
    private val folderId: String,
    private val fileExtension: String,
    val documentType: CameraDocumentType,
    val relatedInternalId: Long?,
    val attributeDefinitionId: String?,
    private val exifData: Map<String, String>?,
    private val fileDependenciesHelper: FileDependenciesHelperInterface,
    private val workHandler: WorkHandler
) : ViewModel() {

    /**
     * Only this class writes the flow, and always through update, so each change is applied to the
     * latest state rather than a stale copy.
     */
    private val _uiState: MutableStateFlow<DocumentPropertiesViewState> = MutableStateFlow(
        DocumentPropertiesViewState()
    )
    val uiState: StateFlow<DocumentPropertiesViewState> = _uiState.asStateFlow()

    /**
     * The date comes from the exif map passed in, which may be null.
     */
    init {
        _uiState.update { it.copy(
            fileName = fileName,
            filePath = filePath,
            folderId = folderId,
            date = getDate(exifData)
        ) }
    }

    fun raiseEvent(event: DocumentPropertiesViewEvent) {
        when (event) {
            is DocumentPropertiesViewEvent.OnBack -> {
                // Without deleteImage, OnBack changes nothing here.
                if (event.deleteImage) {
                    deleteFile()
                }
            }

            is DocumentPropertiesViewEvent.OnSave -> {
                // addFileAttachment suspends, so it runs in a coroutine and the event call returns
                // before the save has finished.
                viewModelScope.launch {
                    addFileAttachment()
                }
            }

            is DocumentPropertiesViewEvent.LoadPreviewImage -> {
                viewModelScope.launch {
                    var imageBitmap: ImageBitmap?
                    when (documentType) {
                        // Still images are loaded at full resolution, while videos get a thumbnail
                        // instead; both read the original filePath.
                        CameraDocumentType.CAMERA, CameraDocumentType.GALLERY -> {
                            imageBitmap =
                                viewModelScope.async { getFullResImageBitMap(filePath) }.await()
                        }

                        CameraDocumentType.VIDEO -> {
                            imageBitmap =
                                viewModelScope.async { getVideoThumbnailBitmap(filePath) }.await()
                        }
                    }
                    // Whatever the loader returns, including null, replaces the previous
                    // imageBitmap.
                    _uiState.update {
                        it.copy(imageBitmap = imageBitmap)
                    }
                }
            }

            is DocumentPropertiesViewEvent.CloseBottomSheet -> {
                // Setting the sheet to None is how it is closed.
                _uiState.update { it.copy(bottomSheet = DocumentPropertiesSheetContent.None) }
            }

            is DocumentPropertiesViewEvent.UpdateDescription -> {
                _uiState.update { it.copy(description = event.description) }
            }

            is DocumentPropertiesViewEvent.ShowBottomSheet -> {
                _uiState.update { it.copy(bottomSheet = event.bottomSheet) }
            }

            is DocumentPropertiesViewEvent.UpdateName -> {
                // Renaming only changes state; the save reads fileName from uiState, so the last
                // name set before saving is used.
                _uiState.update { it.copy(fileName = event.name) }
            }
        }
    }

    private fun deleteFile() {
        viewModelScope.launch {
            fileDependenciesHelper.fileStorage.deleteFile(filePath)
        }
    }

    private suspend fun addFileAttachment() {
        val fileStorage = fileDependenciesHelper.fileStorage
        // The size is taken from the original path before the file is moved, and is kept as a
        // string.
        val fileSize = fileStorage.getFileSize(filePath).toString()

        // Without a related item the file is queued for upload to the folder;
        // otherwise it is handed back as a document result.
        if (relatedInternalId == null) {
            // A timestamp keeps the path distinct when saving twice under the same name.
            val newPath =
                fileStorage.getFilesDir() + FILE_PATH_SEPARATOR + uiState.value.fileName + "-" + Clock.System.now().epochSeconds + "." + fileExtension
            // On desktop the original file stays in place; on other platforms it is moved away
            // from filePath. For example, "scan" with extension "jpg" at epoch second 1700000000
            // becomes filesDir/scan-1700000000.jpg.
            if (getPlatform().tag == "Desktop") {
                fileStorage.copyFile(filePath, newPath)
            } else {
                fileStorage.moveFile(filePath, newPath)
            }
            // Exif data is written to the new file, with the original path passed alongside it.
            if (exifData != null) {
                ExifUtil.setExifData(newPath, exifData, filePath)
            }

            // The upload points at the timestamped path, but its file name is just the chosen name
            // and extension, such as "scan.jpg".
            val fileUploadOperation = FileUploadOperation()
            fileUploadOperation.populateProperties(
                filePath = newPath,
                fileName = uiState.value.fileName + "." + fileExtension,
                folderId = folderId,
                fileSize = fileSize,
                description = uiState.value.description
            )
            // Awaiting means addFileAttachment returns only after the queue call completes.
            viewModelScope.async {
                workHandler.addOperationToQueue(fileUploadOperation)
            }.await()
        } else {
            // The path is built the same way as in the upload branch.
            val newPath =
                fileStorage.getFilesDir() + FILE_PATH_SEPARATOR + uiState.value.fileName + "-" + Clock.System.now().epochSeconds + "." + fileExtension
            if (getPlatform().tag == "Desktop") {
                fileStorage.copyFile(filePath, newPath)
            } else {
                fileStorage.moveFile(filePath, newPath)
            }
            if (exifData != null) {
                ExifUtil.setExifData(newPath, exifData, filePath)
            }

            // Unlike the upload, the name and extension are kept separate here.
            val documentInfo = DocumentInfo(
                filePath = newPath,
                fileName = uiState.value.fileName,
                fileExtension = fileExtension,
                description = uiState.value.description
            )

            val result = DocumentResult(
                listOf(documentInfo),
                null,
                null
            )

            // The result reaches the caller only through uiState, so the UI has to collect the
            // flow to act on it.
            _uiState.update { it.copy(documentResult = result) }
        }
    }
}

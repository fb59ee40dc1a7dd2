/*
 * A view model for a file-details screen that previews a captured or chosen file, lets the user
 * edit its name and description, and then saves it or deletes it. The constructor seeds one state
 * flow with the path, name, folder and an EXIF-derived date. The UI sends every action through
 * raiseEvent, which first records analytics for saves and then updates that state or starts
 * coroutines in viewModelScope. On save, with no related internal id, the file is copied or moved
 * to a timestamped path and an upload operation is queued. With an id, it is placed in the same
 * kind of path and a DocumentResult is published in the state instead.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.repository.util.CameraDocumentType
import com.welvavex.data.repository.util.DocumentInfo
import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.data.repository.util.ExifUtil
import com.welvavex.data.repository.util.WorkHandler
import com.welvavex.data.repository.util.getDate
import com.welvavex.data.repository.util.operations.FileUploadOperation
import com.welvavex.kmp.compose.getPlatform
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ProductArea
import com.welvavex.kmp.core.analytics.ProductFeature
import com.welvavex.kmp.core.analytics.SubFeature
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

/**
 * This is read once, when the file is first loaded, and is shared by every instance; its tag alone
 * decides whether a save copies or moves the source file.
 */
private val platform = getPlatform()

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
    private val workHandler: WorkHandler,
    private val analytics: AnalyticsInterface,
) : ViewModel() {

    // State changes only through update calls in this class, and screens observe the read-only
    // view below.
    private val _uiState = MutableStateFlow(DocumentPropertiesViewState())
    val uiState: StateFlow<DocumentPropertiesViewState> = _uiState.asStateFlow()

    init {
        // The display date is derived once from the EXIF map given at construction and is never
        // recalculated.
        val date = getDate(exifData)

        _uiState.update {
            it.copy(
                filePath = filePath,
                fileName = fileName,
                folderId = folderId,
                displayDateTime = date
            )
        }
    }

    // Analytics runs before the event is handled, so for OnSave the analytics coroutine is
    // launched before the save coroutine; both then run concurrently in viewModelScope.
    fun raiseEvent(event: DocumentPropertiesViewEvent){
        trackAnalytics(event)
        when(event){
            is DocumentPropertiesViewEvent.LoadPreviewImage -> {
                viewModelScope.launch {
                    // The when covers all four document types: VIDEO gets a thumbnail, and the
                    // others load the full-resolution image from the same path.
                    val imageBitMap = when(documentType) {
                        CameraDocumentType.CAMERA -> {
                            viewModelScope.async {
                                getFullResImageBitMap(filePath)
                            }.await()
                        }
                        CameraDocumentType.GALLERY -> {
                            viewModelScope.async {
                                getFullResImageBitMap(filePath)
                            }.await()
                        }
                        CameraDocumentType.VIDEO -> {
                            viewModelScope.async {
                                getVideoThumbnailBitmap(filePath)
                            }.await()
                        }
                        CameraDocumentType.MAP_CAPTURE -> {
                            viewModelScope.async {
                                getFullResImageBitMap(filePath)
                            }.await()
                        }
                    }
                    // Each LoadPreviewImage starts its own load, so if the event is raised twice,
                    // whichever load finishes last sets the bitmap.
                    _uiState.update {
                        it.copy(
                            imageBitmap = imageBitMap
                        )
                    }
                }
            }
            is DocumentPropertiesViewEvent.UpdateName -> {
                // Only the state name changes; the constructor's fileName stays as it was, and
                // saving reads the state value.
                _uiState.update { it.copy(fileName = event.name) }
            }
            is DocumentPropertiesViewEvent.UpdateDescription -> {
                _uiState.update { it.copy(description = event.description) }
            }
            is DocumentPropertiesViewEvent.ShowBottomSheet -> {
                _uiState.update { it.copy(bottomSheetContent = event.bottomSheet) }
            }
            is DocumentPropertiesViewEvent.CloseBottomSheet -> {
                _uiState.update {
                    it.copy(
                        bottomSheetContent = DocumentPropertiesSheetContent.None,
                    )
                }
            }
            is DocumentPropertiesViewEvent.OnBack -> {
                // OnBack without deleteImage changes nothing here.
                if(event.deleteImage){
                    deleteFile()
                }
            }
            is DocumentPropertiesViewEvent.OnSave -> {
                // The save runs in a coroutine, so raiseEvent returns before the file has been
                // copied or moved.
                viewModelScope.launch {
                    addFileAttachment()
                }
            }
        }
    }

    // Deletes the original path asynchronously; the caller is not told when it finishes.
    private fun deleteFile(){
        viewModelScope.launch {
            fileDependenciesHelper.fileStorage.deleteFile(filePath)
        }
    }

    private suspend fun addFileAttachment(){
        val fileStorage = fileDependenciesHelper.fileStorage
        val size = fileStorage.getFileSize(filePath)
        // Without a related internal id the file is queued for upload; otherwise it is only handed
        // back through the state's documentResult.
        if (relatedInternalId == null) {

            // The target name comes from the state's fileName, which UpdateName may have changed,
            // not from the constructor argument, plus the epoch seconds so a queued upload is not
            // overwritten by a later save under the same name.
            val newFilePath =  fileStorage.getFilesDir() + FILE_PATH_SEPARATOR + uiState.value.fileName + "-${Clock.System.now().epochSeconds}" + "." +  fileExtension

            // On Desktop the source stays in place, while other platforms move it. For example,
            // name "photo" with extension "jpg" becomes filesDir/photo-<epochSeconds>.jpg.
            if (platform.tag == "Desktop"){
                fileStorage.copyFile(filePath, newFilePath)
            } else {
                fileStorage.moveFile(filePath, newFilePath)
            }

            if (exifData != null) {
                // EXIF is written after the copy or move so that the target file already exists;
                // the original path is passed as well.
                ExifUtil.setExifData(newFilePath, exifData, filePath)
            }

            // add attachment operation
           val fileUploadOperation = FileUploadOperation()
           // The upload name carries the extension, while the size stays the byte count read
           // before the move.
           fileUploadOperation.populateProperties(
                filePath = newFilePath,
                name = uiState.value.fileName + "." + fileExtension,
                parentFolderId = folderId,
                size = size,
                description = uiState.value.description
           )
              // Awaiting here keeps addFileAttachment suspended until the operation has been added
              // to the queue.
              viewModelScope.async {
                  workHandler.addOperationToQueue(fileUploadOperation)
              }.await()
        } else {
            // Uses the same naming scheme as the upload branch, so the same name saved in
            // different seconds gets distinct files.
            val newFilePath = fileStorage.getFilesDir() + FILE_PATH_SEPARATOR + uiState.value.fileName + "-${Clock.System.now().epochSeconds}" + "." + fileExtension

            if (platform.tag == "Desktop"){
                fileStorage.copyFile(filePath, newFilePath)
            } else {
                fileStorage.moveFile(filePath, newFilePath)

            }

            if (exifData != null) {
                ExifUtil.setExifData(newFilePath, exifData, filePath)
            }

            // A single DocumentInfo holds the name and the extension as separate values, whereas
            // the upload branch joins them into one name.
            val documentResult = DocumentResult(
                listOf(
                    DocumentInfo(
                        newFilePath,
                        uiState.value.fileName,
                        fileExtension,
                        uiState.value.description
                    )
                ),
                null,
                null
            )
            // Nothing is queued in this branch; the result is exposed only through the state.
            _uiState.update {
                it.copy(
                    documentResult = documentResult
                )
            }
        }
    }

    private fun trackAnalytics(event: DocumentPropertiesViewEvent){
        when(event){
            is DocumentPropertiesViewEvent.OnSave -> {
                viewModelScope.launch {
                    // This reads the state's filePath, which nothing in this class ever changes,
                    // so it is always the original constructor path.
                    val candidateFilePath = _uiState.value.filePath
                    val contentType = fileDependenciesHelper.fileStorage.getContentTypeForAttachment(candidateFilePath)

                    // Each document type maps to exactly one analytics sub-feature.
                    val subFeature = when (documentType) {
                        CameraDocumentType.CAMERA -> SubFeature.Camera
                        CameraDocumentType.GALLERY -> SubFeature.CameraRoll
                        CameraDocumentType.VIDEO -> SubFeature.Video
                        CameraDocumentType.MAP_CAPTURE -> SubFeature.MapCapture
                    }

                    // If the content type comes back empty, the text after the last dot of the
                    // state's file name is reported instead.
                    analytics.trackEvent(
                        area = ProductArea.Documents,
                        feature = ProductFeature.AddAttachment,
                        subfeature = subFeature,
                        properties = mapOf("contentType" to contentType.ifEmpty { getFileExtension(_uiState.value.fileName) }),
                    )
                }
            }
            else -> {}
        }
    }

    private fun getFileExtension(fileName: String): String {
        // With "scan.v2.pdf", lastIndexOf gives 7 and the result is "pdf". With "photo", which has
        // no dot, -1 + 1 is 0, so the whole name "photo" is returned.
        return fileName.substring(fileName.lastIndexOf('.') + 1)
    }

}

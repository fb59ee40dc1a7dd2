/*
 * Drives the edit screen for one GIS feature. On creation it loads the feature's attribute state,
 * then routes attribute-editor, geometry, document and dialog events to GISFeatureHelper and the
 * repositories, keyed by featureId and the current layer template. The UI reads attributes, the
 * selected display group, documents state, progress visibility and snackbar events through
 * read-only flows, and only this class writes the mutable ones behind them. Saving validates
 * first, then syncs attachment entries, then writes attribute data using
 * FeatureEditScreen.updatedFields. Local attachment files are cleared synchronously when the view
 * model is cleared.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.ui.graphics.ImageBitmap
import com.esri.core.geometry.Geometry
import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.map.MapHelperInterface
import com.welvavex.data.repository.util.CameraDocumentType
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.repository.util.DocumentInfo
import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.data.repository.util.GallerySelectionMode
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.compose.ui.content.documents.DocumentsFileDelegate
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.map.GISFeatureHelper
import com.welvavex.kmp.core.UnitResult
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.location.UnityLocationManagerInterface
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.DialogTag
import com.welvavex.presenter.domainitem.ExtraArgKey
import com.welvavex.presenter.map.FeatureLayerInfo
import com.welvavex.presenter.map.MapRepository
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.storage.FileDependenciesHelperInterface
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.datetime.Clock
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import unnamed.FILE_PATH_SEPARATOR
import unnamed.documentRoot

/**
 * featureId stays a String for helper and repository calls, but handleDialogActions converts it
 * with toLongOrNull, so a non-numeric id reaches the attachment repository there as null.
 */
class GISFeatureEditViewModel(
    val featureId: String,
    val featureLayerInfo: FeatureLayerInfo,
    val locationManager: UnityLocationManagerInterface,
    val mapHelperInterface: MapHelperInterface,
    val mapRepository: MapRepository,
    val gisFeatureHelper: GISFeatureHelper,
    val documentsFileDelegate: DocumentsFileDelegate,
    val fileDependenciesHelper: FileDependenciesHelperInterface,
) : ViewModel(), DbClient {

    /**
     * Null until loadFeatureState fills it, so collectors first see null. The helper receives this
     * flow itself in several calls and can write into it directly.
     */
    private val _attributesUiState = MutableStateFlow<AttributesUiState?>(null)
    val attributesUIState: StateFlow<AttributesUiState?> = _attributesUiState

    /**
     * Holds an item with empty id and name until setSelectedDisplayGroupItem replaces it.
     */
    private val _selectedDisplayGroupItem = MutableStateFlow(DisplayGroupsDisplayItem("", name = ""))
    val selectedDisplayGroupItem = _selectedDisplayGroupItem.asStateFlow()

    private val _documentsUiState = MutableStateFlow(DocumentsState())
    val documentsUiState = _documentsUiState.asStateFlow()

    private val _showProgressView = MutableStateFlow(false)
    val showProgressView = _showProgressView.asStateFlow()
    /**
     * A plain var rather than a flow. showProgressView sets it before emitting true, so a
     * collector that reacts to true reads the new message.
     */
    var progressMessage = ""

    /**
     * Starts as the constructor's layer info. Every template, layer name and geometry type lookup
     * below reads this var, so reassigning it changes where later attachment, geometry and save
     * calls go.
     */
    var updatedFeatureLayerInfo = featureLayerInfo
    /**
     * Has no replay or buffer, so an event emitted while nothing collects is dropped, and an emit
     * waits until every current collector has received it.
     */
    private val _snackbarFlow = MutableSharedFlow<GISFeatureEditViewEvents.SnackbarEvent>()
    val snackbarFlow = _snackbarFlow.asSharedFlow()

    /**
     * Loading runs in a coroutine, so the constructor returns before any attributes exist.
     */
    init {
        viewModelScope.launch {
            loadFeatureState(featureId, updatedFeatureLayerInfo)
        }
    }


    override fun onCleared() {
        super.onCleared()
        // runBlocking holds the calling thread until the IO work finishes, so local attachment
        // files are gone before onCleared returns.
        runBlocking {
            withContext(Dispatchers.IO) {
                clearLocalGISAttachments()
            }
        }

    }

    /**
     * The flag is emitted inside a launched coroutine, so it changes only once the scope runs that
     * coroutine, not at the moment of the call.
     */
    fun showProgressView(message: String) {
        viewModelScope.launch {
            progressMessage = message
            _showProgressView.emit(true)
        }
    }

    fun hideProgressView() {
        viewModelScope.launch {
            _showProgressView.emit(false)
        }
    }

    /**
     * The cwAttachments column expects a TypeViewAttachmentsUIEvent, and any other value on that
     * column is ignored. Every other column is merged by the helper. A null result returns early
     * and leaves the current state as it was.
     */
    fun onFeatureAttributeValueChanged(
        valueChangedEvent: AttributeEditorUiEvent.ValueChangedEvent,
        onNavigateForResult: (suspend (String) -> Any?)? = null,
    ) {
        if (valueChangedEvent.columnName == "cwAttachments") {
            val newValue = valueChangedEvent.value
            if (newValue is TypeViewAttachmentsUIEvent) {
                info("Check layername 9 ${updatedFeatureLayerInfo.template} and $updatedFeatureLayerInfo")
                gisFeatureHelper.handleAttachmentEvents(
                    newValue,
                    featureId,
                    updatedFeatureLayerInfo.template,
                    onNavigateForResult = onNavigateForResult,
                    onValueChange = { name ->
                        viewModelScope.launch {
                            onFeatureAttributeAttachmentName(name)
                        }
                    }
                )
            }
        } else {
            _attributesUiState.value = gisFeatureHelper.onFeatureAttributeValueChanged(
                _attributesUiState.value,
                valueChangedEvent
            ) ?: return
        }
    }

    /**
     * Both overloads return the launched Job, so a caller can join or cancel the event handling.
     */
    fun raiseEvent(
        event: GISFeatureEditViewEvents,
    ) = viewModelScope.launch {
        processGisFeatureEvent(event)
    }

    fun raiseEvent(
        event: DomainItemEvents,
    ) = viewModelScope.launch {
        processDomainItemEvent(event)
    }

    /**
     * Saves an image bitmap as a PNG file in the document directory.
     *
     * @param imageBitmap The bitmap image to save
     * @param actionTarget The target of the document action
     * @return DocumentResult containing information about the saved file
     */
    suspend fun saveFile(
        imageBitmap: ImageBitmap, actionTarget: DocumentActionTarget
    ): DocumentResult {

        // The file name comes from the current epoch second. For example, at second 42 the path is
        // documentRoot, the separator, then map_capture-42.png.
        val documentPath = documentRoot
        val mapUid = Clock.System.now()
        val fileName = "map_capture-${mapUid.epochSeconds}"
        val extension = "png"
        val path = "$documentPath$FILE_PATH_SEPARATOR$fileName.$extension"
        val fileStorage = fileDependenciesHelper.getFileStorage()
        fileStorage.saveFile(
            imageBitmap = imageBitmap,
            path = path

        )
        val files = listOf(
            DocumentInfo(
                filePath = path, fileName = fileName, fileExtension = extension
            )
        )
        // The result always reports exactly one file, tagged CAMERA whatever produced the bitmap.
        return DocumentResult(
            files, CameraDocumentType.CAMERA, actionTarget
        )
    }

    /**
     * Moves a document file from its current location to the attachment directory
     *
     * @param documentInfo Information about the document to be moved
     * @return DocumentInfo with the new file path
     */
    suspend fun moveDocumentToAttachmentDirectory(documentInfo: DocumentInfo): DocumentInfo {
        // The target sits in the storage's files directory, with the epoch second added to the
        // base name. For example, report with extension pdf at second 42 becomes report-42.pdf.
        val fileStorage = fileDependenciesHelper.getFileStorage()
        val directory = fileStorage.getFilesDir()
        val mapUid = Clock.System.now()
        val updatedFileName = "${documentInfo.fileName}-${mapUid.epochSeconds}"
        val updatedFilePath =
            "$directory$FILE_PATH_SEPARATOR${updatedFileName}.${documentInfo.fileExtension}"
        // The source file is copied, not deleted. The copy runs in viewModelScope and is awaited
        // at once, so this function returns only after copying ends. If the scope is cancelled
        // first, await throws CancellationException.
        fun copyDocumentFile(): Deferred<Unit> = viewModelScope.async {
            fileStorage.copyFile(
                srcFile = documentInfo.filePath,
                dstFile = updatedFilePath
            )
        }
        copyDocumentFile().await()
        return DocumentInfo(
            filePath = updatedFilePath,
            fileName = updatedFileName,
            fileExtension = documentInfo.fileExtension
        )
    }


    /**
     * Replaces the whole state: the update lambda ignores the previous value.
     */
    fun updateDocumentsUiState(state: DocumentsState) {
        _documentsUiState.update {
            state
        }
    }

    /**
     * Fire-and-forget: content type and size are read and the entry is added in a coroutine, so
     * the caller can't tell when the row exists. The id "-1" is the same literal
     * clearLocalGISAttachments passes, with the template, to toDBServerId.
     */
    fun addGISFeatureAttachment(fileName: String, fullPath: String) {
        viewModelScope.launch {
            val fileStorage = fileDependenciesHelper.getFileStorage()
            val contentType = fileStorage.getContentTypeForAttachment(fullPath)
            val fileSize = fileStorage.getFileSize(fullPath)
            info("Check layername 5 ${updatedFeatureLayerInfo.template} and $updatedFeatureLayerInfo")
            mapRepository.addFeatureAttachmentEntry(
                "-1",
                featureId,
                updatedFeatureLayerInfo.template,
                fileName,
                contentType,
                fileSize,
                fullPath
            )
        }
    }

    private fun showSnackBarMessage(message: String, type: SnackbarType) {
        // Goes through raiseEvent, so the snackbar is handled by processGisFeatureEvent like any
        // other feature event.
        raiseEvent(GISFeatureEditViewEvents.SnackbarEvent(message, type))

    }

    /**
     * Returns null when validation reports a problem, after the helper has had the scroll
     * callback. Otherwise it syncs attachment entries, then updates GIS data from the current
     * attributes and the shared FeatureEditScreen.updatedFields. It returns the attributes as read
     * after that update, paired with the update result.
     */
    suspend fun saveGISFeature(
        scrollToFirstGroupWithError: (DisplayGroupsDisplayItem) -> Unit,
    ): Pair<AttributesUiState?, UnitResult>? {
        val shouldNotSave = validateGisFeatureAttributes(scrollToFirstGroupWithError)
        if (shouldNotSave) {
            return null
        }
        val gisFeatureItem = FeatureItem(
            featureId = featureId,
            featureLayerName = updatedFeatureLayerInfo.layerName,
            template = updatedFeatureLayerInfo.template,
            displayName = updatedFeatureLayerInfo.layerName
        )
        val apiResponse = gisFeatureHelper.updateGISFeatureAttachmentEntry(
            featureId,
            gisFeatureItem
        )
        // Attachment sync failures show an error snackbar but don't stop the attribute update that
        // follows.
        if (apiResponse.hasFailures) {
            showSnackBarMessage(
                message = text(SharedRes.strings.failed_to_sync_gis_attachments),
                type = SnackbarType.ERROR
            )
        }
        val result = gisFeatureHelper.updateGISData(
            _attributesUiState.value?.domainItemAttributes,
            FeatureEditScreen.updatedFields,
            featureId
        )
        return _attributesUiState.value to result
    }

    /**
     * Validates GIS feature attributes.
     * @return true if there are empty mandatory or invalid attribute values, false otherwise.
     */
    private fun validateGisFeatureAttributes(
        scrollToFirstGroupWithError: (DisplayGroupsDisplayItem) -> Unit,
    ): Boolean {
        // The mutable flow is passed rather than its value, so the helper can change the
        // attributes state while it validates.
        return gisFeatureHelper.validateGisFeatureAttributes(
            _attributesUiState, scrollToFirstGroupWithError
        )
    }

    /**
     * Handles the geometry events that onUiEvent doesn't match itself. Drawing suspends in a
     * coroutine and runs only when the layer has a geometry type. GPS capture uses Point when the
     * type is null. Any other event is only logged.
     */
    private fun editFeatureGeometry(
        uiEvent: AttributeEditorUiEvent,
        onNavigateForResult: suspend (String) -> Any?,
        updatedFields: MutableList<String>
    ) {
        when (uiEvent) {
            is AttributeEditorUiEvent.DrawGeometryEvent -> {
                viewModelScope.launch {
                    updatedFeatureLayerInfo.geometryType?.let { geometryType ->
                        gisFeatureHelper.drawGeometryEvent(
                            updatedFeatureLayerInfo.layerName,
                            geometryType,
                            onNavigateForResult,
                            _attributesUiState,
                            updatedFields
                        )
                    }
                }
            }

            is AttributeEditorUiEvent.CaptureGpsEvent -> {
                val geometryType =
                    updatedFeatureLayerInfo.geometryType ?: Geometry.Type.Point
                gisFeatureHelper.captureGPS(
                    locationManager,
                    _attributesUiState,
                    geometryType,
                    updatedFields
                )
            }

            is AttributeEditorUiEvent.ClearGeometryEvent -> {
                gisFeatureHelper.clearGeometry(_attributesUiState)
            }

            else -> {
                errorLog("DomainItemViewModel.editFeatureGeometry: Unsupported event type ${uiEvent::class.simpleName}")
            }
        }
    }

    /**
     * Acts only on attachment values and does not check the column name, unlike
     * onFeatureAttributeValueChanged. Any other value type is dropped without touching the
     * attributes state.
     */
    fun onValueChanged(
        uiEvent: AttributeEditorUiEvent.ValueChangedEvent,
        onNavigateForResult: suspend (String) -> Any? = {},
    ) {
        val newValue = uiEvent.value
        when (newValue) {
            is TypeViewAttachmentsUIEvent -> {
                info("Check layername 10 ${updatedFeatureLayerInfo.template} and $updatedFeatureLayerInfo")
                gisFeatureHelper.handleAttachmentEvents(
                    newValue,
                    featureId,
                    updatedFeatureLayerInfo.template,
                    onNavigateForResult = onNavigateForResult,
                    onValueChange = { name ->
                        viewModelScope.launch {
                            onValueAttachmentName(name)
                        }
                    }
                )
            }
        }
    }

    fun onUiEvent(
        event: AttributeEditorUiEvent,
        onNavigateForResult: suspend (String) -> Any? = {},
        handleSaveGisDataResult: (Pair<AttributesUiState?, UnitResult>) -> Unit = {},
    ) {
        when (event) {
            is AttributeEditorUiEvent.SaveGisFeature -> viewModelScope.launch {
                // The progress view, the save and the hide run in sequence in one coroutine. The
                // result callback fires only for a non-null result, so failed validation gives no
                // callback. When validation fails, the scroll callback raises an
                // OnUpdateDisplayGroupEvent.
                showProgressView(text(SharedRes.strings.save_feature_progress))
                val saveGISFeatureResult = saveGISFeature { scrollToDisplayGroup ->
                    raiseEvent(DomainItemEvents.OnUpdateDisplayGroupEvent(scrollToDisplayGroup))
                }
                hideProgressView()
                saveGISFeatureResult?.let {
                    handleSaveGisDataResult(it)
                }
            }

            is AttributeEditorUiEvent.ValueChangedEvent -> {
                onFeatureAttributeValueChanged(event, onNavigateForResult)
            }

            is AttributeEditorUiEvent.UploadFileEvent -> viewModelScope.launch {
                // Activity field documents allow picking one file and every other target allows
                // many. The mode travels in the state copy handed to the delegate, whose returned
                // state then replaces the current one.
                val selectionMode =
                    if (event.actionTarget is DocumentActionTarget.ActivityFieldDocument) GallerySelectionMode.SINGLE else GallerySelectionMode.MULTIPLE
                val newState = documentsFileDelegate.raiseDocumentAddEvent(
                    documentAddAction = event.documentType,
                    documentsState = documentsUiState.value.copy(selectionMode = selectionMode),
                    actionTarget = event.actionTarget
                )
                updateDocumentsUiState(newState)
            }

            else -> {
                editFeatureGeometry(event, onNavigateForResult, FeatureEditScreen.updatedFields)
            }
        }
    }

    fun setSelectedDisplayGroupItem(selectedDisplayGroup: DisplayGroupsDisplayItem) {

        _selectedDisplayGroupItem.value = selectedDisplayGroup
    }

    /**
     * Runs from onCleared on the IO dispatcher. It passes featureId and the server id built from
     * the layer template and "-1".
     */
    fun clearLocalGISAttachments() {
        gisFeatureHelper.clearLocalGISAttachments(
            featureId,
            mapRepository.toDBServerId(updatedFeatureLayerInfo.template, "-1")
        )
    }

    fun handleDialogActions(dialogState: DialogState) {
        // On a NEUTRAL action, a delete confirmation whose DELETABLE_ITEM extra is an
        // AttachmentListDisplayItem marks that attachment as deleted. The dialog is then closed
        // whatever its tag. Every other action is passed on to the dialog delegate.
        if (dialogState.performedAction == DialogAction.NEUTRAL) {
            if (dialogState.tag == DialogTag.ATTACHMENT_DELETE_CONFIRMATION) {
                val attachmentItem =
                    dialogState.extraArgs?.get(ExtraArgKey.DELETABLE_ITEM) as? AttachmentListDisplayItem
                attachmentItem?.let { attachment ->
                    gisFeatureHelper.featureAttachmentRepository.markAsDeletedFeatureAttachment(
                        featureId.toLongOrNull(),
                        attachment.attachmentId
                    )
                }
            }
            gisFeatureHelper.dialogDelegate.updateDialogState(null)
        } else {
            gisFeatureHelper.dialogDelegate.handleDialogActions(dialogState)
        }
    }
}

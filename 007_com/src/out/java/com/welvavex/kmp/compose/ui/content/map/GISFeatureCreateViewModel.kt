/*
 * Runs the form for creating a new GIS feature on one feature layer, holding its attribute,
 * display-group, progress, documents and snackbar state as flows for the UI to collect.
 * Construction loads the layer's attribute definitions into the attribute state, selects the first
 * display group and, for point layers, fills in the last known location. User input enters through
 * onUiEvent and is routed to GISFeatureHelper, MapRepository, DocumentsFileDelegate or the task
 * functions. Saving checks the attributes first, then shows progress and hands the current
 * attribute state to onCreate. Attachment calls all use the fixed feature id "-1".
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.ui.graphics.ImageBitmap
import com.esri.core.geometry.Geometry
import com.welvavex.config.ConfigDatabase
import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.mapPositionMetadataToEsriFieldValues
import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.map.MapHelperInterface
import com.welvavex.data.repository.map.SearchManager
import com.welvavex.data.repository.util.CameraDocumentType
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.repository.util.DocumentInfo
import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.data.repository.util.GallerySelectionMode
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.di.DbClient
import com.welvavex.di.injectDB
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.compose.ui.content.documents.DocumentsFileDelegate
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.utils.getAttributesUiState
import com.welvavex.kmp.core.DataResult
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.async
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
 * The collaborators are passed in by the caller; only configDatabase is resolved by this class,
 * through the DbClient injection delegate.
 */
class GISFeatureCreateViewModel(
    val mapHelperInterface: MapHelperInterface,
    val featureLayerInfo: FeatureLayerInfo,
    val locationManager: UnityLocationManagerInterface,
    val mapRepository: MapRepository,
    val gisFeatureHelper: GISFeatureHelper,
    val searchManager: SearchManager,
    val documentsFileDelegate: DocumentsFileDelegate,
    val fileDependenciesHelper: FileDependenciesHelperInterface
) : ViewModel(), DbClient {

    /**
     * Used once, in init, to find the entity whose code matches the layer's entity type.
     */
    private val configDatabase: ConfigDatabase by injectDB()

    /**
     * Stays null until init has built the attribute state. Attribute edits, geometry drawing, GPS
     * capture and validation all read or replace this same flow, sometimes inside
     * GISFeatureHelper.
     */
    val _featureAttributesUIState =
        MutableStateFlow<AttributesUiState?>(value = null)
    val featureAttributesUIState: StateFlow<AttributesUiState?> = _featureAttributesUIState

    /**
     * Starts as an empty item, which init replaces with the first display group. Failed validation
     * can also replace it with a group passed back by the helper.
     */
    private val _selectedDisplayGroupItem: MutableStateFlow<DisplayGroupsDisplayItem> =
        MutableStateFlow(DisplayGroupsDisplayItem("", false, null, ""))

    val selectedDisplayGroupItem = _selectedDisplayGroupItem.asStateFlow()

    /**
     * Default MutableSharedFlow with no replay: an event emitted while nothing collects is
     * dropped, not held.
     */
    private val _snackbarFlow = MutableSharedFlow<GISFeatureCreateViewEvents.SnackbarEvent>()
    val snackbarFlow = _snackbarFlow.asSharedFlow()

    /**
     * Because this is a StateFlow, emitting true while it is already true does not notify
     * collectors again.
     */
    private val _showProgressView = MutableStateFlow(value = false)
    val showProgressView = _showProgressView.asStateFlow()

    /**
     * Written before the progress flag is emitted, so a collector reacting to true reads the new
     * message.
     */
    var progressMessage: String = ""

    private val _documentsUiState = MutableStateFlow(DocumentsState())
    val documentsUiState = _documentsUiState.asStateFlow()

    /**
     * Any failure in these suspend calls ends the coroutine before the attribute state is set, so
     * featureAttributesUIState stays null.
     */
    init {
        viewModelScope.launch {
            val mapLayerInfo =
                mapRepository.getMapLayerInfo(layerName = featureLayerInfo.layerName)
            val entityType = mapLayerInfo?.mapLayer?.entitytype
            // getOrNull(0) takes the first match and yields null when no entity matches or
            // entityType is null, so the uid field passed on is then null.
            val cwEntity =
                configDatabase.cwEntityQueries.findByCodes(listOf(entityType)).executeAsList()
                    .getOrNull(0)
            // Each definition is wrapped as CustomFieldData under its own key before the UI state
            // is built.
            getAttributesUiState(
                mapHelperInterface.getFeatureAttributeDefinitions(
                    featureLayerInfo.layerId,
                    featureLayerInfo.featureType,
                    featureLayerInfo.template,
                    cwEntity?.entityUidField,
                    featureLayerInfo.geometryType,
                    true
                ).mapValues {
                    CustomFieldData(
                        it.key,
                        it.value
                    )
                },
                true,
                false
            ).let {
                    // The first display group starts selected; a null or empty group list falls
                    // back to an empty item.
                    this@GISFeatureCreateViewModel.setSelectedDisplayGroupItem(
                        it.displayGroupList?.firstOrNull() ?: DisplayGroupsDisplayItem("", false, null, "")
                    )
                    // Published only after the display group is selected, so the first collected
                    // state already has a selected group.
                    _featureAttributesUIState.value = it

                    // Starts attachment observation only once the flow holds a state for it to
                    // work with.
                    gisFeatureHelper.observeAttachments(featureId = "-1", attributesUiState = _featureAttributesUIState)

                    // Position metadata is filled only when a location is already known and the
                    // layer geometry is a point; otherwise no location step or message follows.
                    locationManager.latestLocation?.let { metaData ->
                        if (featureLayerInfo.geometryType != Geometry.Type.Point) return@let
                        this@GISFeatureCreateViewModel.updatePositionMetaData(metaData)
                        // The success snackbar is emitted 300 ms after the position fields change,
                        // and is lost if nothing is collecting snackbarFlow then.
                        delay(300)
                        this@GISFeatureCreateViewModel.showSnackBarMessage(
                            SharedRes.strings.location_capture_successful.text(), SnackbarType.INFO
                        )
                    }
                }
        }
    }

    /**
     * Replaces the whole documents state; nothing is merged with the previous value.
     */
    fun updateDocumentsUiState(state: DocumentsState) {
        _documentsUiState.update { state }
    }

    /**
     * Calling this twice keeps the flag true and only swaps progressMessage, so collectors are not
     * told about the second message through the flow.
     */
    fun showProgressView(message: String) {
        viewModelScope.launch {
            progressMessage = message
            _showProgressView.emit(value = true)
        }
    }

    /**
     * Hides progress asynchronously; a pending show launched earlier may still be running.
     */
    fun hideProgressView() {
        viewModelScope.launch {
            _showProgressView.emit(value = false)
        }
    }

    /**
     * Returns at once; the snackbar work runs later in viewModelScope.
     */
    fun showSnackbar(message: String?) {
        viewModelScope.launch {
            showSnackbarTask(message, this@GISFeatureCreateViewModel)
        }
    }

    /**
     * The returned Job lets a caller wait for or cancel the launched event task.
     */
    fun raiseEvent(event: DomainItemEvents): Job {
        return viewModelScope.launch { raiseEventTask(event, this@GISFeatureCreateViewModel) }
    }

    /**
     * Leaves the state as is when it or its attribute map is null. Only the first field of
     * position-metadata type is updated. A null meta keeps that field's old value and skips the
     * Esri fields. A non-null meta also writes each mapped Esri value, but only into keys that
     * already exist in the map.
     */
    private fun updatePositionMetaData(meta: PositionMetaData? = null) {
        _featureAttributesUIState.update { currentState ->
            currentState?.domainItemAttributes?.let { domainItemAttributes ->
                val updatedMap = domainItemAttributes.toMutableMap()
                    .apply {
                        // Update the position metadata field
                        this.entries.firstOrNull { it.value.fieldType == FieldType.FieldTypePositionMetaData }
                            ?.key?.let {
                                // A key taken from the entries should always be found here; the
                                // null check is kept all the same.
                                val oldValue = this[it]
                                if (oldValue != null) {
                                    this[it] = oldValue.copy(value = meta ?: oldValue.value)
                                    if (meta != null) {
                                        // The keys of this map are looked up directly as attribute
                                        // keys.
                                        val map = meta.mapPositionMetadataToEsriFieldValues()
                                        // Update the matching Esri metadata fields
                                        map.keys.forEach { fieldType ->
                                            val record = this[fieldType]
                                            // Keys with no matching attribute are skipped, so no
                                            // new fields are added.
                                            if (record != null) {
                                                this[fieldType] = record.copy(value = map[fieldType])
                                            }
                                        }
                                    }
                                }
                            }
                    }
                // Returns a copied state with the new map, so the StateFlow sees a new value.
                currentState.copy(domainItemAttributes = updatedMap)
            } ?: currentState

        }
    }

    /**
     * Attachment events and plain field edits follow separate paths. Only plain edits replace the
     * attribute state here.
     */
    private fun onFeatureAttributeValueChanged(
        valueChangedEvent: AttributeEditorUiEvent.ValueChangedEvent,
        onNavigateForResult: (suspend (String) -> Any?)? = null
    ) {
        // For the cwAttachments column, a value that is not a TypeViewAttachmentsUIEvent is
        // ignored and the attribute state is left as is.
        if (valueChangedEvent.columnName == "cwAttachments") {
            val value = valueChangedEvent.value
            if (value is TypeViewAttachmentsUIEvent) {
                info(message = "Check layername 6 ${featureLayerInfo.template} and $featureLayerInfo")
                // Errors reported by the helper are passed on in a new coroutine, because the
                // callback is not a suspend function.
                gisFeatureHelper.handleAttachmentEvents(uiEvent = value,
                    featureId = "-1",
                    template = featureLayerInfo.template,
                    onNavigateForResult = onNavigateForResult,
                    error = {
                        viewModelScope.launch {
                            featureAttributeChangedTask(
                                this@GISFeatureCreateViewModel,
                                it
                            )
                        }
                    })
            }
        } else {
            // The helper returns the next state from the current one, so concurrent edits made
            // elsewhere between the read and the write are overwritten.
            _featureAttributesUIState.value = gisFeatureHelper.onFeatureAttributeValueChanged(
                _featureAttributesUIState.value, valueChangedEvent
            )
        }
    }

    /**
     * Copies, not moves: the source file is left in place. The copy goes to the file storage's
     * files directory.
     */
    suspend fun moveDocumentToAttachmentDirectory(documentInfo: DocumentInfo): DocumentInfo {
        val fileStorage = fileDependenciesHelper.getFileStorage()
        val newDirectoryPath = fileStorage.getFilesDir()
        // Example: fileName "photo", extension "jpg" and 42 epoch seconds give "photo-42" and a
        // path ending in "photo-42.jpg".
        val newFileName =
            documentInfo.fileName + "-" + Clock.System.now().epochSeconds
        val newFilePath = newDirectoryPath + FILE_PATH_SEPARATOR + newFileName +
                "." + documentInfo.fileExtension

        // Running the copy as a child of viewModelScope means cancelling that scope shows up as a
        // cancellation from await.
        viewModelScope.async {
            fileStorage.copy(
                inputFilePath = documentInfo.filePath, outputFilePath = newFilePath
            )
        }.await() // Wait for the copy operation to complete

        // The returned info points at the copy and keeps the original extension.
        return DocumentInfo(
            filePath = newFilePath,
            fileName = newFileName,
            fileExtension = documentInfo.fileExtension
        )
    }

    /**
     * Returns before the entry is written, because the lookups and the insert run in a launched
     * coroutine.
     */
    fun addGISFeatureAttachment(fileName: String, fullPath: String) {
        info("$LOG_PREFIX: Adding GIS Feature Attachment Entry for file: $fileName at path: $fullPath")
        viewModelScope.launch {
            val fileStorage = fileDependenciesHelper.getFileStorage()
            // The content type and size are read from the file at fullPath, so the file must exist
            // before this runs.
            val fileMimeType = fileStorage.getContentTypeForAttachment(fullPath)
            val fileSize = fileStorage.getFileSize(path = fullPath)
            info(message = "Check layername 2 ${featureLayerInfo.template} and $featureLayerInfo")
            // The template, not the layer name, is passed as the layer name. Both ids are "-1",
            // matching the attachment observation started in init.
            mapRepository.addFeatureAttachmentEntry(
                oid = "-1",
                globalId = "-1",
                layerName = featureLayerInfo.template,
                fileName,
                fileMimeType,
                fileSize,
                fullPath
            )
        }
    }

    /**
     * Writes the bitmap as a PNG under documentRoot and wraps it as a single camera-sourced
     * document for the given target.
     */
    suspend fun saveFile(
        imageBitmap: ImageBitmap, actionTarget: DocumentActionTarget
    ): DocumentResult {
        val newDirectoryPath = documentRoot
        // Example: at 42 epoch seconds the file is documentRoot/map_capture-42.png, with name
        // "map_capture-42" and extension "png".
        val fileNameBase = "map_capture" + "-" + (Clock
            .System.now().epochSeconds)
        val extension = "png"
        val newFullFilePath =
            newDirectoryPath + FILE_PATH_SEPARATOR + fileNameBase + "." + extension
        val fileStorage = fileDependenciesHelper.getFileStorage()

        fileStorage.saveFile(
            imageBitmap,
            newFullFilePath
        )

        val docInfo = DocumentInfo(
            newFullFilePath,
            fileNameBase,
            extension
        )
        // The source type is always CAMERA here, even though the image is a map capture.
        return DocumentResult(
            documents = listOf(docInfo),
            sourceType = CameraDocumentType.CAMERA,
            actionTarget = actionTarget
        )
    }

    /**
     * Returns before creation finishes; the result is handled inside onCreateTask.
     */
    fun onCreate(
        attributesUiState: AttributesUiState?, onNavigate: (String) -> Unit
    ) {
        viewModelScope.launch { onCreateTask(attributesUiState, this@GISFeatureCreateViewModel, onNavigate) }
    }

    /**
     * Does nothing when ok is true or null; only an explicit false shows an error.
     */
    internal suspend fun handleSaveGisDataResult(result: DataResult<FeatureItem>) {
        // Each known error code shows its own message and returns. Any other code falls through to
        // the generic failure message below.
        if (result.ok == false) {
            when (result.errorCode) {
                "GIS_FEATURE_DETAIL_FAILED_TO_CREATE_FEATURE_GEOMETRY_EXCEPTION" -> {
                    showSnackBarMessage(
                        SharedRes.strings.failed_to_create_gis_geometry_exception.text(),
                        SnackbarType.ERROR,
                    )
                    return
                }

                "GIS_FEATURE_DETAIL_FAILED_NO_NETWORK" -> {
                    showSnackBarMessage(
                        SharedRes.strings.network_error_dialog_create_gis_data_body.text(),
                        SnackbarType.ERROR,
                    )
                    return
                }

                "GIS_FEATURE_DETAILFAILED_LICENSE_EXCEPTION" -> {
                    // The license message has the server's error text appended after a colon, for
                    // example "<message>:<errorMessage>".
                    showSnackBarMessage(
                        SharedRes.strings.failed_to_create_gis_data_license_exception.text() + ":" + result.errorMessage,
                        SnackbarType.ERROR,
                    )
                    return
                }

                else -> Unit
            }
            // Reached only for unknown error codes.
            showSnackBarMessage(
                SharedRes.strings.failed_to_create_gis_data.text(), SnackbarType.ERROR,
            )
        }
    }

    /**
     * A true result means validation failed. The callback moves the selection to the display group
     * the helper reports.
     */
    private fun validateGisFeatureAttributes(): Boolean {
        return gisFeatureHelper.validateGisFeatureAttributes(_featureAttributesUIState) {
            _selectedDisplayGroupItem.value = it
        }
    }

    /**
     * Called from init, and visible within the module for the task functions.
     */
    internal fun setSelectedDisplayGroupItem(selectedDisplayGroup: DisplayGroupsDisplayItem) {
        _selectedDisplayGroupItem.value = selectedDisplayGroup
    }

    /**
     * Suspends only while emitting; with no collector, the event is dropped.
     */
    internal suspend fun showSnackBarMessage(
        message: String,
        type: SnackbarType
    ) {
        _snackbarFlow.emit(GISFeatureCreateViewEvents.SnackbarEvent(message, type))
    }

    /**
     * Handles only attachment events and ignores every other value. Unlike
     * onFeatureAttributeValueChanged, it does not check the column name.
     */
    fun onValueChanged(uiEvent: AttributeEditorUiEvent.ValueChangedEvent) {
        val value = uiEvent.value
        if (value is TypeViewAttachmentsUIEvent) {
            gisFeatureHelper.handleAttachmentEvents(
                uiEvent = value,
                featureId = "-1",
                template = featureLayerInfo.template,
                error = {
                    viewModelScope.launch {
                        valueChangedTask(this@GISFeatureCreateViewModel, it)
                    }
                })
        }
    }

    /**
     * A NEUTRAL action always closes the dialog here, even when the delete confirmation has no
     * attachment to delete. Every other action is passed to the dialog delegate.
     */
    fun handleDialogActions(dialogState: DialogState) {
        // First check for specific dialog confirmations
        if (dialogState.performedAction == DialogAction.NEUTRAL) {
            // The attachment is marked as deleted only when extraArgs holds an
            // AttachmentListDisplayItem under DELETABLE_ITEM.
            when (dialogState.tag) {
                DialogTag.ATTACHMENT_DELETE_CONFIRMATION -> {
                    // Handle GIS attachment deletion confirm here
                    (dialogState.extraArgs?.get(ExtraArgKey.DELETABLE_ITEM) as? AttachmentListDisplayItem)?.let { item ->
                        gisFeatureHelper.featureAttachmentRepository.markAsDeletedFeatureAttachment(
                            oid = "-1".toLong(), attachmentId = item.attachmentId
                        )
                    }
                    // Close dialog
                    gisFeatureHelper.dialogDelegate.updateDialogState(null)
                }

                else -> gisFeatureHelper.dialogDelegate.updateDialogState(null)
            }
        } else {
            gisFeatureHelper.dialogDelegate.handleDialogActions(dialogState)
        }
    }

    /**
     * Entry point for the attribute editor. Events not matched below are ignored.
     */
    fun onUiEvent(
        e: AttributeEditorUiEvent, onNavigate: (String) -> Unit = {}, onNavigateForResult: suspend (String) -> Any? = {}
    ) {
        when (e) {
            is AttributeEditorUiEvent.SaveGisFeature -> viewModelScope.launch {
                // Returns before any progress is shown, so a failed check leaves the form as it
                // was.
                if (validateGisFeatureAttributes()) return@launch // Validation failed
                showProgressView(SharedRes.strings.create_feature_progress.text())
                // Reads the attribute state at this point, after validation may have changed the
                // selected group.
                onCreate(
                    attributesUiState = _featureAttributesUIState.value, onNavigate = onNavigate
                )
            }

            is AttributeEditorUiEvent.ValueChangedEvent -> {
                onFeatureAttributeValueChanged(
                    valueChangedEvent = e, onNavigateForResult = onNavigateForResult
                )
            }

            is AttributeEditorUiEvent.DrawGeometryEvent -> {
                viewModelScope.launch {
                    // With no geometry type the drawing request is dropped silently; the non-null
                    // assertion relies on this check.
                    if (featureLayerInfo.geometryType != null) {
                        gisFeatureHelper.drawGeometryEvent(
                            layerName = featureLayerInfo.layerName,
                            geometryType = featureLayerInfo.geometryType!!,
                            onNavigateForResult = onNavigateForResult,
                            _featureAttributesUIState = _featureAttributesUIState,
                            attributes = arrayListOf()
                        )
                    }
                }
            }

            is AttributeEditorUiEvent.CaptureGpsEvent -> {
                // A layer with no geometry type is captured as a point.
                gisFeatureHelper.captureGPS(
                    locationManager,
                    _featureAttributesUIState,
                    featureLayerInfo.geometryType ?: Geometry.Type.Point,
                    arrayListOf()
                )
            }

            is AttributeEditorUiEvent.ClearGeometryEvent -> {
                gisFeatureHelper.clearGeometry(_featureAttributesUIState)
            }

            is AttributeEditorUiEvent.UploadFileEvent -> {
                viewModelScope.launch {
                    // ActivityFieldDocument targets allow one selection and all other targets
                    // allow several. The delegate's returned state then replaces the documents
                    // state.
                    updateDocumentsUiState(
                        documentsFileDelegate.raiseDocumentAddEvent(
                            documentTypes = e.documentType,
                            documentsState = documentsUiState.value.copy(
                                selectionMode = when (e.actionTarget) {
                                    is DocumentActionTarget.ActivityFieldDocument -> GallerySelectionMode.SINGLE
                                    else -> GallerySelectionMode.MULTIPLE
                                }
                            ),
                            actionTarget = e.actionTarget
                        )
                    )
                }
            }
            else -> {}
        }
    }

    /**
     * Passes both the "-1" feature id and the server id the repository derives from the template
     * and that same id.
     */
    fun clearLocalGISAttachments() {
        gisFeatureHelper.clearLocalGISAttachments(
            oid = "-1",
            mapRepository.toDBServerId(
                template = featureLayerInfo.template, gisId = "-1"
            )
        )
    }

    /**
     * Blocks the calling thread until onClearedTask finishes on the IO dispatcher, so the clean-up
     * completes before onCleared returns.
     */
    override fun onCleared() {
        super.onCleared()
        runBlocking {
            withContext(Dispatchers.IO) {
                onClearedTask(this@GISFeatureCreateViewModel)
            }
        }
    }
    /**
     * Holds the prefix used in attachment log messages.
     */
    companion object {
        private const val LOG_PREFIX = "GISFeatureCreateViewModel"
    }
}

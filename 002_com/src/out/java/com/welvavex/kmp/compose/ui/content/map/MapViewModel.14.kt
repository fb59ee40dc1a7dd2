package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.ImageBitmap
import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.util.CameraDocumentType
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.repository.util.DocumentInfo
import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.data.repository.util.GallerySelectionMode
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeState
import com.welvavex.kmp.compose.ui.content.documents.DocumentsFileDelegate
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.utils.PopupItem
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.shared.resources.FILE_PATH_SEPARATOR
import com.welvavex.shared.resources.documentRoot
import com.welvavex.storage.FileDependenciesHelperInterface
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

open class MapViewModel(
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val createDomainItemHelper: CreateDomainItemHelperInterface,
    val documentsFileDelegate: DocumentsFileDelegate,
    private val attachmentRepositoryInterface: AttachmentRepositoryInterface,
    private val fileDependenciesHelperInterface: FileDependenciesHelperInterface
) : ViewModel() {

    private var _snackBarState: MutableStateFlow<SnackbarState?> = MutableStateFlow(null)
    /**
     * Protected so subclasses can change the map state; the read-only view below stays private.
     */
    protected val _uiState: MutableStateFlow<CommonMapUiState> = MutableStateFlow(CommonMapUiState())
    private val uiState: StateFlow<CommonMapUiState> = _uiState

    /**
     * Null means no identify results are held.
     */
    internal var identifyQueryResults: Map<String, List<FeatureItem>>? = null
    /**
     * Only ever set to true here.
     */
    private var _attachmentUpdated: MutableState<Boolean> = mutableStateOf(false)

    private val _documentsUiState = MutableStateFlow(DocumentsState())
    val documentsUiState: StateFlow<DocumentsState> = _documentsUiState

    private val _barcodeUiState = MutableStateFlow(BarcodeState())
    val barcodeUiState: StateFlow<BarcodeState> = _barcodeUiState

    /**
     * Only upload requests are handled; every other event is logged and dropped.
     */
    fun DomainItemContextEvent(event: AttributeEditorUiEvent) {
        when (event) {
            is AttributeEditorUiEvent.UploadFileEvent -> {
                viewModelScope.launch {
                    documentsFileDelegate.raiseDocumentAddEvent(
                        cameraDocumentType = event.documentType,
                        documentsUiState = documentsUiState.value.copy(
                            gallerySelectionMode = if (event.actionTarget is DocumentActionTarget.ActivityFieldDocument) {
                                GallerySelectionMode.SINGLE
                            } else {
                                GallerySelectionMode.MULTIPLE
                            }
                        ),
                        actionTarget = event.actionTarget
                    ).let {
                        // The returned state replaces the whole documents state, so the gallery
                        // selection mode set above survives only if the delegate keeps it.
                        updateDocumentsUiState(state = it)
                    }
                }
            }

            else -> {
                info("Ignoring AttributeEditorUiEvent: $event")
            }
        }
    }

    fun addNewAttachment(
        internalId: Long?,
        filePath: String,
        fileName: String,
        extension: String,
        attributeDefinitionId: String?,
        fileId: String? = null,
        description: String? = null,
        columnName: String?
    ) {
        viewModelScope.launch {
            attachmentRepositoryInterface.addNewAttachmentEntry(
                internalId = internalId ?: domainItemId,
                filePath = filePath,
                fileName = fileName,
                extension = extension,
                attributeDefinitionId = attributeDefinitionId,
                fileId = fileId,
                description = description
            )
            // Set only after the repository call returns; if that call throws, the flag stays as
            // it was.
            _attachmentUpdated.value = true
        }
    }

    /**
     * Saves a captured map image as a PNG under [documentRoot] and returns its path wrapped in a
     * [DocumentResult].
     */
    suspend fun saveFile(imageBitmap: ImageBitmap): DocumentResult? {
        // Names come from epoch milliseconds, so each capture builds its own file path.
        val fileName = "map_capture-${Clock.System.now().toEpochMilliseconds()}"
        val extension = "png"
        val filePath = "$documentRoot$FILE_PATH_SEPARATOR$fileName.$extension"
        fileDependenciesHelperInterface.fileStorage.saveFile(imageBitmap, filePath)
        // This body always returns a non-null result; every capture is recorded as a camera
        // document attached to the activity.
        return DocumentResult(
            listOf(DocumentInfo(filePath, fileName, extension)),
            CameraDocumentType.CAMERA,
            DocumentActionTarget.ActivityAttachmentDocument
        )
    }

    /**
     * Initializes the GIS feature map activity with the provided asset model and optional parent domain item.
     *
     * @param gisAssetModelString The GIS asset model string.
     * @param parentDomainItemId The internal ID of the parent domain item, or null if none.
     * @param gisFeatureMode The mode of the GIS feature.
     * @param uiState The initial UI state for the map activity.
     */
    fun initGisFeatureMap(
        gisAssetModelString: String?,
        parentDomainItemId: Long?,
        gisFeatureMode: GISFeatureMode,
        bottomSheetIsClosable: Boolean = false,
        uiState: MapActivityUiState = getInitialMapActivityValue()
    ) {
        // Runs in viewModelScope, so the setup is cancelled when the view model is cleared.
        viewModelScope.launch {
            initGisFeatureMapAction(
                gisAssetModelString,
                uiState,
                parentDomainItemId,
                gisFeatureMode,
                bottomSheetIsClosable
            )
        }
    }

    open fun resetLastSavedPoint() {
        // No-op by default; subclasses may override
    }

    /**
     * Highlights a specific GIS feature on the map using the provided feature id, layer, and feature geometry.
     *
     * If [gisFeatureId] is null or [gisFeatureGeometry] is null or empty, the method does nothing.
     *
     * @param gisFeatureId The id of the GIS feature.
     * @param gisLayerName The name of the GIS layer.
     * @param gisFeatureGeometry The geometry data of the GIS feature in string format.
     */
    fun highlightGisFeatureOnMap(
        gisFeatureId: String?,
        gisLayerName: String?,
        gisFeatureGeometry: String?
    ) {
        // A null id or a null or empty geometry launches nothing.
        if (gisFeatureId != null && !gisFeatureGeometry.isNullOrEmpty()) {
            viewModelScope.launch {
                highlightGisFeatureOnMapAction(
                    gisFeatureId,
                    gisLayerName,
                    gisFeatureGeometry
                )
            }
        }
    }

    /**
     * Creates an envelope for the parent domain item and its child domain items.
     */
    open fun createEnvelopeForParentAndChildDomainItems(includeParent: Boolean = true, includeChildren: Boolean = true): MapGeometry? {
        // The base class has no envelope to offer; subclasses that know the domain items override
        // this.
        return null
    }

    fun getCreatableClassificationPopupItems(): List<PopupItem> {
        // Classifications without an alias get no popup entry.
        return createDomainItemHelper.getCreatableClassifications().mapNotNull { classification ->
            classification.alias?.let {
                PopupItem(
                    id = classification.id,
                    alias = it
                )
            }
        }
    }

    fun loadChildDomainItems(
        parentDomainItemId: Long,
        attributeId: String,
        selectedChildDomainItemId: Long?
    ) {
        // The selected child id is set before the children are loaded.
        uiState.value.setSelectedChildDomainItemId(selectedChildDomainItemId)
        // The repository call runs on the caller's thread, not in viewModelScope, and its result
        // is written into the child item state held by the current UI state.
        uiState.value._childDomainItems.value =
            domainItemRepository.getRelatedDomainItemsByInternalIdAndAttributeId(
                parentDomainItemId,
                attributeId
            )
    }

    fun updateMapMode(mapMode: MapMode) {
        // Updates the mode flow inside the current state object instead of replacing the UI state
        // itself.
        _uiState.value.mapMode.update { mapMode }
    }

    internal fun resetSnackBarState() {
        _snackBarState.update { null }
    }

    fun resetIdentifiedFeatures() {
        identifyQueryResults = null
    }

    fun resetExpandableNavigationRequest() {
        setExpandableListNavigationRequest(false)
    }

    fun resetFeatureItemsAddRequest() {
        // Null clears any pending request to add feature items.
        setFeatureItemsAddRequest( null)
    }

    fun updateDocumentsUiState(state: DocumentsState) {
        _documentsUiState.update { state }
    }

    fun updateBarcodeUiState(state: BarcodeState) {
        _barcodeUiState.update { state }
    }
}

/*
 * Backs the map screen by holding observable state for the map, documents and barcode views, and
 * by turning user actions into repository, file-storage and document-delegate calls. Selecting a
 * feature item records it as the selection, converts it into a GIS asset model, serializes that to
 * JSON, picks a feature mode from the current map mode, and then starts the GIS feature map setup
 * in a coroutine. Upload-file events pick a gallery selection mode and pass through
 * DocumentsFileDelegate, whose returned state replaces the documents state. Map captures are
 * written as PNG files under the document root and returned as a camera document result. Several
 * members are open, with empty or null base behaviour.
 */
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
import com.welvavex.data.repository.util.json
import com.welvavex.kmp.compose.ui.common.expandablelist.GisFeatureEventHandler
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeState
import com.welvavex.kmp.compose.ui.content.documents.DocumentsFileDelegate
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.domainitem.GisAssetModel
import com.welvavex.shared.resources.FILE_PATH_SEPARATOR
import com.welvavex.shared.resources.documentRoot
import com.welvavex.storage.FileDependenciesHelperInterface
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Open base view model; its protected dependencies and open members let subclasses supply envelope
 * geometry and last-saved-point handling.
 */
open class MapViewModel(
    protected val domainItemRepository: DomainItemRepositoryInterface,
    protected val attachmentRepositoryInterface: AttachmentRepositoryInterface,
    internal val fileDependenciesHelperInterface: FileDependenciesHelperInterface,
    private val createDomainItemHelper: CreateDomainItemHelperInterface,
) : ViewModel() {

    /** Snackbar state, cleared by [resetSnackBarState]. */
    protected var _snackBarState = MutableStateFlow<SnackbarState?>(null)

    /**
     * Uses the same file storage that saveFile writes to.
     */
    val documentsFileDelegate = DocumentsFileDelegate(fileDependenciesHelperInterface.fileStorage)

    /**
     * Typed as a read-only StateFlow, but its value is never replaced here; callers change the
     * mutable fields inside the held CommonMapUiState instead.
     */
    val uiState : StateFlow<CommonMapUiState> = MutableStateFlow(CommonMapUiState())
    /** Results of the last identify query; cleared by [resetIdentifiedFeatures]. */
    internal var identifyQueryResults: Map<String, List<FeatureItem>>?  = null

    /**
     * Set to true once an attachment entry has been written by addNewAttachment.
     */
    private var _attachmentUpdated: MutableState<Boolean> = mutableStateOf(false)

    /**
     * The event handler below receives this instance at construction, so assigning a new helper
     * here would not reach the handler.
     */
    protected var identifyFeaturesHelper = IdentifyFeaturesHelper()
    private val gisFeatureEventHandler = GisFeatureEventHandler(identifyFeaturesHelper)

    /**
     * Cancelled and joined from onCleared.
     */
    private var domainItemCountCollectJob: Job? = null
    /**
     * Selection is written to uiState and the helper first, so it stays set even when conversion
     * yields no model and the method returns early. Only the first converted model is serialized.
     * Setup then runs with no parent id, a closable bottom sheet and the selected-activity state.
     */
    fun initGisFeatureMap(featureItem: FeatureItem) {
        uiState.value.selectedFeatureItem.value = featureItem
        identifyFeaturesHelper.updateSelectedFeatures(listOf(featureItem))
        val gisAssetModels = createDomainItemHelper.convertFeatureItemsToGisModels(listOf(featureItem))
        if(gisAssetModels.isEmpty()) { return }
        val gisAssetModelString =
            json.encodeToString(GisAssetModel.serializer(), gisAssetModels.first())
        val isFeatureItemEnabled =
            if (gisFeatureEventHandler.featureItemEnabled(identifyFeaturesHelper, featureItem,  uiState.value.filteredDomainItemList.value, uiState.value.childDomainItems.value)){
                true
            }  else false
        // Example: in ADD_CHILD_MAP_MODE an enabled feature gives ADD_CHILD_MODE and a disabled
        // one ADD_CHILD_MODE_DISABLED; any other map mode gives GIS_FEATURE_MODE regardless of the
        // enabled check.
        val gisFeatureMode = if(uiState.value.mapMode.value == MapMode.ADD_CHILD_MAP_MODE) {
            when (isFeatureItemEnabled){
                true -> GISFeatureMode.ADD_CHILD_MODE
                else -> GISFeatureMode.ADD_CHILD_MODE_DISABLED
            }
        } else GISFeatureMode.GIS_FEATURE_MODE
        initGisFeatureMap(gisAssetModelString, null, gisFeatureMode, true, initSelectedMapActivityState())
    }


    /**
     * Returns immediately; the setup runs later in viewModelScope. The default uiState argument is
     * evaluated on each call that omits it.
     */
    fun initGisFeatureMap(gisAssetModelString: String?,
                          parentDomainItemId: Long?,
                          gisFeatureMode: GISFeatureMode,
                          bottomSheetIsClosable : Boolean = false,
                          uiState: MapActivityUiState = getInitialMapActivityValue()){
        viewModelScope.launch {
            initGisFeatureMapAction(gisAssetModelString, uiState, parentDomainItemId, this@MapViewModel, gisFeatureMode, bottomSheetIsClosable)
        }
    }

    /**
     * Creates an envelope covering the Parent and/or Child Domain Items.
     *
     * @param includeParent whether the Parent Domain Item is included
     * @param includeChildren whether the Child Domain Items are included
     *
     * @return A MapGeometry that defines the envelope.  null if there is no geometry
     */
    open fun createEnvelopeForParentAndChildDomainItems(includeParent: Boolean = true, includeChildren : Boolean = true) : MapGeometry?{
        // The base class has no parent or child geometry to cover, so it always reports none.
        return null
    }

    /**
     * Loads the Child or Related Domain Items of a Parent Domain Item.
     *
     * @param parentDomainItemId the internalId of the Parent Domain Item
     * @param attributeId the id of the Child or Related Attribute
     * @param selectedChildDomainItemId the internalId of the user-selected Child Domain Item. null if unset.
     */
    fun loadChildDomainItems(parentDomainItemId : Long, attributeId : String, selectedChildDomainItemId : Long?){
        // The selected child id is stored before the child list is replaced, and the list is
        // fetched synchronously on the calling thread.
        uiState.value.selectedChildDomainItemId = selectedChildDomainItemId
        uiState.value._childDomainItems.value = domainItemRepository.getRelatedDomainItemsByInternalIdAndAttributeId(
            domainItemInternalId = parentDomainItemId,
            attributeDefinitionId = attributeId
        )
    }

    /** Clears the snackbar state. */
    internal fun resetSnackBarState() {
        _snackBarState.update { null }
    }


    /** Clears the stored identify query results. */
    fun resetIdentifiedFeatures() {
        identifyQueryResults = null
    }

    fun resetExpandableNavigationRequest () {
        // Clears the expandable-list navigation flag by setting it to false.
        setExpandableListNavigationRequest(false)
    }

    fun resetFeatureItemsAddRequest () {
        // Clears any pending feature-items add request by setting it to null.
        setFeatureItemsAddRequest(null)
    }

    /** Document-related UI state that can be accessed and modified between the UI and controller. */
    private val _documentsUiState = MutableStateFlow(value = DocumentsState())
    /**
     * Read-only view for the UI; writes go through updateDocumentsUiState.
     */
    val documentsUiState = _documentsUiState.asStateFlow()

    fun updateDocumentsUiState(state: DocumentsState) {
        // Replaces the whole state, ignoring the current value.
        _documentsUiState.update {
            state
        }
    }

    private val _barcodeUiState = MutableStateFlow(value = BarcodeState())
    val barcodeUiState = _barcodeUiState.asStateFlow()

    fun updateBarcodeUiState(state: BarcodeState) {
        _barcodeUiState.update {
            state
        }
    }

    /**
     * Only UploadFileEvent is acted on; every other event is just logged.
     */
    fun DomainItemContextEvent(event: AttributeEditorUiEvent) {
        when (event) {
            is AttributeEditorUiEvent.UploadFileEvent -> {
                viewModelScope.launch {
                    val type = event.documentType
                    // Reads the documents state when the coroutine runs, not when the event is
                    // raised.
                    var state = documentsUiState.value
                    // A field-level document target allows one gallery pick; every other target
                    // allows several.
                    val selectionMode = when (event.actionTarget) {
                        is DocumentActionTarget.ActivityFieldDocument -> GallerySelectionMode.SINGLE
                        else -> GallerySelectionMode.MULTIPLE
                    }
                    state = state.copy(
                        gallerySelectionMode = selectionMode,
                    )
                    val updatedDocumentsState =
                        documentsFileDelegate.raiseDocumentAddEvent(
                            documentType = type,
                            state = state,
                            documentActionTarget = event.actionTarget
                        )

                    // The delegate's returned state replaces the documents state wholesale.
                    updateDocumentsUiState(updatedDocumentsState)
                }
            }
            else -> {
                info("Ignoring AttributeEditorUiEvent: $event")
            }
        }
    }

    /**
     * A null internalId falls back to domainItemId. The attachment-updated flag is raised only
     * after the repository call returns inside the coroutine.
     */
    fun addNewAttachment(internalId: Long?, filePath: String, fileName: String, extension: String, attributeDefinitionId: String?, fileId: String? = null, description: String? = null, columnName : String?){
        viewModelScope.launch {
            attachmentRepositoryInterface.addNewAttachmentEntry(
                internalId ?: domainItemId,
                filePath, fileName,
                extension, attributeDefinitionId, fileId, description
            )
            _attachmentUpdated.value = true
        }
    }

    suspend fun saveFile(imageBitmap: ImageBitmap): DocumentResult {
        val documentRootExists = documentRoot
        // The name carries the capture time in whole seconds, so two captures in the same second
        // produce the same path.
        val fileName = "map_capture-${Clock.System.now().epochSeconds}"
        val fileExtension = "png"
        // Example: the document root, the separator, then map_capture-<epochSeconds>.png.
        val fullPath =
            "$documentRootExists$FILE_PATH_SEPARATOR$fileName.$fileExtension"

        fileDependenciesHelperInterface.fileStorage.saveFile(data = imageBitmap, destinationPath = fullPath)
        // Reports the single saved file as a camera capture aimed at activity attachments, with
        // the file name minus extension as its title.
        return DocumentResult(
            result = listOf(
                DocumentInfo(
                    path = fullPath,
                    title = fileName,
                    extension = fileExtension
                )
            ),
            type = CameraDocumentType.CAMERA,
            documentActionTarget = DocumentActionTarget.ActivityAttachmentDocument
        )
    }

    override fun onCleared() {
        info("Attempting to cancel job: $domainItemCountCollectJob")
        // Cancellation runs in a launched coroutine, so the log line below can print before the
        // job has finished.
        viewModelScope.launch {
            domainItemCountCollectJob?.cancelAndJoin()
        }
        info("Job is: $domainItemCountCollectJob")
        super.onCleared()
    }

    /**
     * Empty hook; subclasses override it to reset their own saved point.
     */
    open fun resetLastSavedPoint() {
    }

}

/*
 * Backs the screen for one GIS map feature. It keeps the feature's identifying values from the
 * constructor, resolves repositories and helpers from the global Koin context while the object is
 * built, and exposes UI state as StateFlows and Compose MutableStates. The delegates and the
 * identify helper are given viewModelScope, so their coroutines end with this view model. Callers
 * drive the progress overlay through showProgressView and hideProgressView, and push document
 * state through updateDocumentsUiState. addGISFeatureAttachment reads a file's content type and
 * size from storage and records an attachment entry for this feature and layer through the map
 * repository.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.MapHelperInterface
import com.welvavex.data.repository.map.SearchManager
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.CreatableClassificationSheetDelegate
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.documents.DocumentsFileDelegate
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.util.info
import com.welvavex.location.UnityLocationManagerInterface
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.map.MapRepository
import com.welvavex.storage.FileDependenciesHelperInterface
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import org.koin.mp.KoinPlatformTools

/**
 * View model of a GIS feature item: holds its state, updates documents and progress
 * state and adds attachments to the GIS feature.
 */
class GISFeatureItemViewModel(
    gisFeatureId: String,
    featureGeometry: String,
    entityName: String,
    mapLayerName: String,
    title: String,
    parentDomainItemId: Long?,
    mode: GISFeatureMode
) : ViewModel() {
    // mapRepository is a reference to the map repository.
    val mapRepository: MapRepository = KoinPlatformTools.defaultContext().get().get<MapRepository>()

    /**
     * Each Koin lookup like this runs during construction, so Koin must already be started and
     * have a definition for the type, or building the view model throws.
     */
    val globalDataRepository: GlobalDataRepositoryInterface = KoinPlatformTools.defaultContext().get().get<GlobalDataRepositoryInterface>()

    // gisFeatureId is ID of the GIS feature item.
    val gisFeatureId: String = gisFeatureId

    // featureGeometry is geometry string of the GIS feature item.
    val featureGeometry: String = featureGeometry

    // entityName is entity name of the GIS feature item.
    val entityName: String = entityName

    // mapLayerName is map layer name of the GIS feature item.
    val mapLayerName: String = mapLayerName

    // title is the heading for item details.
    val title: String = title

    /**
     * Nullable: null is kept as is, with no fallback value.
     */
    val parentDomainItemId: Long? = parentDomainItemId

    val mode: GISFeatureMode = mode

    /**
     * Shares viewModelScope so that work the sheet launches is cancelled when the view model is
     * cleared.
     */
    val creatableClassificationSheetDelegate: CreatableClassificationSheetDelegate = com.welvavex.kmp.compose.ui.content.CreatableClassificationSheetDelegate(viewModelScope)
    val createDomainItemHelper: CreateDomainItemHelperInterface = KoinPlatformTools.defaultContext().get().get<CreateDomainItemHelperInterface>()

    /**
     * Dialog delegate
     */
    val dialogDelegate: DomainItemDialogDelegate = DomainItemDialogDelegate(viewModelScope)

    val mapHelperInterface = KoinPlatformTools.defaultContext().get().get<MapHelperInterface>()
    val domainItemRepository = KoinPlatformTools.defaultContext().get().get<DomainItemRepositoryInterface>()
    val workflowRepository = KoinPlatformTools.defaultContext().get().get<WorkflowRepositoryInterface>()

    /**
     * Documents file delegate
     */
    val documentsFileDelegate: DocumentsFileDelegate = DocumentsFileDelegate(viewModelScope)

    val fileDependenciesHelper: FileDependenciesHelperInterface = KoinPlatformTools.defaultContext().get().get<FileDependenciesHelperInterface>()

    val locationManager: UnityLocationManagerInterface = KoinPlatformTools.defaultContext().get().get<UnityLocationManagerInterface>()
    val gisFeatureHelper = KoinPlatformTools.defaultContext().get().get<GISFeatureHelper>()
    val searchManager: SearchManager = KoinPlatformTools.defaultContext().get().get<SearchManager>()

    val featureEditAttributesUIState: StateFlow<AttributesUiState> = MutableStateFlow(AttributesUiState())

    /**
     * The private mutable flow starts at DocumentsState.None, and only this class writes to it.
     */
    private val _documentsUiState = MutableStateFlow<DocumentsState>(DocumentsState.None)

    // documentsUiState holds the current UI state of documents component
    val documentsUiState: StateFlow<DocumentsState> = _documentsUiState

    private val _showProgressView = MutableStateFlow(false)
    /**
     * Replaces the value outright and ignores the old one. StateFlow skips values equal to the
     * current one, so passing an equal state again does not notify collectors.
     */
    fun updateDocumentsUiState(state: DocumentsState) {
        _documentsUiState.update { state }
    }

    // showProgressView holds the current state of progress view
    val showProgressView: StateFlow<Boolean> = _showProgressView

    // Message shown together with the progress view
    var progressMessage: String = ""

    val readonlyView: StateFlow<Boolean> = MutableStateFlow(false)

    val attachmentsUIState: StateFlow<AttributesUiState> = MutableStateFlow(AttributesUiState())

    val readOnlyUIState: StateFlow<AttributesUiState> = MutableStateFlow(AttributesUiState())

    val navigationTarget: StateFlow<String> = MutableStateFlow("")

    val showAttributesEditorView: StateFlow<Boolean> = MutableStateFlow(false)

    val selectedDisplayGroupItem: StateFlow<DisplayGroupsDisplayItem> = MutableStateFlow(DisplayGroupsDisplayItem())

    val selectedDisplayGroupItemInEditMode: StateFlow<DisplayGroupsDisplayItem> = MutableStateFlow(DisplayGroupsDisplayItem())

    /**
     * Created with default settings, so there is no replay. An event emitted while nothing
     * collects is dropped.
     */
    val snackbarFlow: SharedFlow<GISFeatureItemScreenEvents.SnackbarEvent> = MutableSharedFlow()

    /**
     * A var, but uiEvents below is read from this instance once, at construction. Assigning a new
     * helper later leaves uiEvents pointing at the first helper's flow.
     */
    var identifyFeaturesHelper: IdentifyFeaturesHelper = IdentifyFeaturesHelper(viewModelScope)

    /**
     * Plain vars such as this are not observable, so UI reading them is not recomposed when they
     * change.
     */
    var featureItem: FeatureItem? = null

    /**
     * Both the holder and its value can be replaced. A composable that captured the old holder
     * will not see later changes made through a new one.
     */
    var showHierarchyButton: MutableState<Boolean> = mutableStateOf(false)

    val halfExpand: MutableState<Boolean> = mutableStateOf(false)

    val uiEvents: StateFlow<IdentifyFeatureUIEvents> = identifyFeaturesHelper.uiEvents

    var gisFeatureGeometry: MapGeometry? = null

    /**
     * Compose snapshot state. Reads during composition trigger recomposition when the value
     * changes, and only this class can assign it.
     */
    var featureItemsAddRequest: List<FeatureItem>? by mutableStateOf(null)
        private set

    val canCreateDomainItemFromGIS: StateFlow<Boolean> = MutableStateFlow(false)

    var canEdit: MutableState<Boolean> = mutableStateOf(false)

    var isUnsynced: MutableState<Boolean> = mutableStateOf(false)

    val isUseMetricState: StateFlow<Boolean> = MutableStateFlow(false)

    /**
     * The message is stored before the flag is emitted, so a collector that reacts to true reads
     * the new text. Both steps run in a launched coroutine, so the flag changes after this call
     * returns, not during it.
     */
    fun showProgressView(message: String) {
        viewModelScope.launch {
            progressMessage = message
            _showProgressView.emit(true)
        }
    }

    /**
     * Leaves progressMessage unchanged, and a later show call overwrites it.
     */
    fun hideProgressView() {
        viewModelScope.launch {
            _showProgressView.emit(false)
        }
    }

    /**
     * The content type and size come from fullPath, while fileName is stored only as the display
     * filename. The attachment id is sent as the fixed string "-1", and the layer is the one given
     * at construction. The work runs in viewModelScope, returns nothing to the caller, and is
     * cancelled if the view model is cleared first.
     */
    fun addGISFeatureAttachment(fileName: String, fullPath: String) {
        viewModelScope.launch {
            val fileStorage = fileDependenciesHelper.fileStorage
            val contentType = fileStorage.getContentTypeForAttachment(fullPath)
            val fileSize = fileStorage.getFileSize(filename = fullPath)

            info("Check layername 4 $mapLayerName")

            mapRepository.addFeatureAttachmentEntry(
                attachmentId = "-1",
                gisFeatureId = gisFeatureId,
                layerName = mapLayerName,
                filename = fileName,
                contentType = contentType,
                size = fileSize,
                path = fullPath
            )
        }
    }
}

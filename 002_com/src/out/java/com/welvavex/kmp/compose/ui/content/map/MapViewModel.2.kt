/*
 * Declares the state container for a map view model. It is a ViewModel that receives its
 * repositories, helpers, delegates, the nullable map mode and holder, and an optional initial item
 * id through its constructor, and keeps its state in private fields. Values that have a current
 * state live in MutableStateFlow or Compose MutableState, while one-shot events go through
 * MutableSharedFlow. Most of these are a mutable backing field paired with a read-only view of the
 * same object. Only the companion's global event flow is public, and that single instance is
 * shared by every MapViewModel.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.domainitem.DomainItemDataHelperInterface
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.FilterConfigHelperInterface
import com.welvavex.data.repository.map.BasemapListItem
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.MapHolderInterface
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarUtil
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.kmp.compose.ui.commands.ExecuteDomainItemActionCommandInterface
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.expandablelist.GisFeatureEventHandler
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.content.CreatableClassificationSheetDelegate
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeDelegate
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeState
import com.welvavex.kmp.compose.ui.content.documents.DocumentsFileDelegate
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.domainitem.ActionsDrillDownHelper
import com.welvavex.kmp.compose.ui.content.map.legend.LayerLegend
import com.welvavex.kmp.compose.ui.content.module.ConfigurableDomainItemHelperInterface
import com.welvavex.kmp.core.DataResult
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.location.UnityLocationManagerInterface
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.map.MapRepository
import com.welvavex.storage.FileDependenciesHelperInterface
import kotlin.Pair
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import moe.tlaster.precompose.viewmodel.ViewModel

/**
 * Declared open so it can be subclassed, but every state field is private, so a subclass cannot
 * read or write that state directly.
 */
open class MapViewModel(
    private val mapRepository: MapRepository,
    private val locationManager: UnityLocationManagerInterface,
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val domainItemDataHelper: DomainItemDataHelperInterface,
    private val createDomainItemHelper: CreateDomainItemHelperInterface,
    private val globalDataRepository: GlobalDataRepositoryInterface,
    private val workflowRepository: WorkflowRepositoryInterface,
    private val configurableDomainItemHelperInterface: ConfigurableDomainItemHelperInterface,
    private val initialDomainItemId: Long?,
    private val creatableClassificationSheetDelegate: CreatableClassificationSheetDelegate,
    private val dialogDelegate: DomainItemDialogDelegate,
    private val actionCommand: ExecuteDomainItemActionCommandInterface,
    private val filterConfigHelper: FilterConfigHelperInterface,
    private val documentsFileDelegate: DocumentsFileDelegate,
    private val barcodeDelegate: BarcodeDelegate,
    private val attachmentRepositoryInterface: AttachmentRepositoryInterface,
    private val fileDependenciesHelperInterface: FileDependenciesHelperInterface,
    private val snackbarUtil: SnackbarUtil,
    private val analytics: AnalyticsInterface,
    private val connectivityUtil: ConnectivityUtil,
    private val mapMode: MapMode?,
    private val mapHolderInterface: MapHolderInterface?,
    private val actionsDrillDownHelper: ActionsDrillDownHelper
) : ViewModel() {

    private var firstLoadSetInitialExtent: Boolean = false
    private var domainItemsExtent: MapGeometry? = null

    /**
     * Built with default MutableSharedFlow settings, as are the other shared flows here: no replay
     * and no extra buffer. An emit therefore suspends until every active collector has taken the
     * value, and an event emitted while nobody collects is lost.
     */
    private val uiEventFlow: MutableSharedFlow<MapEvent> = MutableSharedFlow()

    private val _modelToUiEventFlow: MutableSharedFlow<MapActionEvent> = MutableSharedFlow()
    /**
     * Each read-only view must be declared after its backing field, because property initializers
     * run top to bottom and would otherwise read a backing field that is still null.
     */
    private val modelToUiEventFlow: SharedFlow<MapActionEvent> = _modelToUiEventFlow.asSharedFlow()

    private val _updateCompassStateFlow: MutableSharedFlow<CompassState> = MutableSharedFlow()
    private val _updateCompassFlow: MutableSharedFlow<CompassInfo> = MutableSharedFlow()
    private val updateCompassFlow: SharedFlow<CompassInfo> = _updateCompassFlow.asSharedFlow()

    /**
     * Starts at 0.0. As a StateFlow it keeps only the latest heading and does not re-emit when the
     * same value is set again, so collectors see only changes.
     */
    private val _compassHeadingFlow: MutableStateFlow<Double> = MutableStateFlow(0.0)
    private val compassHeadingFlow: StateFlow<Double> = _compassHeadingFlow.asStateFlow()

    /**
     * This field is a var, but snackBarState captures the flow object present at construction.
     * Assigning a new MutableStateFlow here would leave snackBarState tracking the old one, so
     * updates must go through value. The same holds for the other var backing fields that have
     * views.
     */
    private var _snackBarState: MutableStateFlow<SnackbarState> = MutableStateFlow(SnackbarState())
    private val snackBarState: StateFlow<SnackbarState> = _snackBarState.asStateFlow()

    private val _customSnackbarEventFlow: MutableSharedFlow<MapEvent.ShowCustomSnackBar> = MutableSharedFlow()
    private val customsnackbarEventFlow: SharedFlow<MapEvent.ShowCustomSnackBar> = _customSnackbarEventFlow.asSharedFlow()

    private val _deleteOfflineMapCacheDialogAlert: MutableSharedFlow<Boolean> = MutableSharedFlow()
    private val deleteOfflineMapCacheDialogAlert: SharedFlow<Boolean> = _deleteOfflineMapCacheDialogAlert.asSharedFlow()

    private val _uiState: MutableStateFlow<CommonMapUiState> = MutableStateFlow(CommonMapUiState())
    private val uiState: StateFlow<CommonMapUiState> = _uiState.asStateFlow()

    /**
     * Compose snapshot state: a composable that reads it during composition is recomposed when it
     * is written.
     */
    private var mapModified: MutableState<Boolean> = mutableStateOf(false)
    private var identifyQueryResults: Map<String, List<FeatureItem>>? = null

    /**
     * Delegated through getValue and setValue, so the property reads and writes a plain Boolean
     * while remaining observable snapshot state.
     */
    private var expandableListNavigationRequest by mutableStateOf(false)
    private var featureItemsAddRequest by mutableStateOf(false)

    private var _baseMapListState: MutableState<PersistentList<BasemapListItem>> = mutableStateOf(persistentListOf())
    /**
     * Holds the very same MutableState object as the backing field, only typed as read-only State.
     * Writes through the backing field are therefore visible here at once.
     */
    private val baseMapListState: State<PersistentList<BasemapListItem>> = _baseMapListState

    private val _showBottomSheetInModuleView: MutableSharedFlow<BottomSheetContent> = MutableSharedFlow()
    private val showBottomSheetInModuleView: SharedFlow<BottomSheetContent> = _showBottomSheetInModuleView.asSharedFlow()

    private val _canCreateDomainItemFromGISState: MutableStateFlow<Boolean> = MutableStateFlow(false)
    private val canCreateDomainItemFromGIS: StateFlow<Boolean> = _canCreateDomainItemFromGISState.asStateFlow()

    /**
     * Starts false, like the other Boolean state flows here. A StateFlow always hands its current
     * value to each new collector, so the first value collectors receive is false.
     */
    private val _identifyButtonState: MutableStateFlow<Boolean> = MutableStateFlow(false)
    private val identifyButtonState: StateFlow<Boolean> = _identifyButtonState.asStateFlow()

    private val _advancedLocateButtonState: MutableStateFlow<Boolean> = MutableStateFlow(false)
    private val advancedLocateButtonState: StateFlow<Boolean> = _advancedLocateButtonState.asStateFlow()

    /**
     * Starts as None. Because it is snapshot state, any composable that reads bottomSheetContent
     * recomposes when the content is replaced.
     */
    private val _bottomSheetContent: MutableState<BottomSheetContent> = mutableStateOf(BottomSheetContent.None)
    private val bottomSheetContent: State<BottomSheetContent> = _bottomSheetContent

    private val halfExpand: MutableState<Boolean> = mutableStateOf(false)

    private val _moduleSplitContent: MutableStateFlow<ModuleSplitContent> = MutableStateFlow(ModuleSplitContent.None)
    private val moduleSplitContent: StateFlow<ModuleSplitContent> = _moduleSplitContent.asStateFlow()

    /**
     * Unknown is the value every collector gets until another state is set, since a StateFlow
     * replays its current value on subscription.
     */
    private val _locationPermissionState: MutableStateFlow<LocationPermissionState> =
        MutableStateFlow(LocationPermissionState.Unknown)
    private val locationPermissionState: StateFlow<LocationPermissionState> = _locationPermissionState.asStateFlow()

    private val _discardChangesDialogState: MutableState<DialogState> = mutableStateOf(DialogState())
    private val discardChangesDialogState: State<DialogState> = _discardChangesDialogState

    private val _progressBarState: MutableState<Boolean> = mutableStateOf(false)
    private val progressBarState: State<Boolean> = _progressBarState

    private var _showProjectDocuments: MutableState<Boolean> = mutableStateOf(false)
    private val showProjectDocuments: State<Boolean> = _showProjectDocuments

    private var _attachmentUpdated: MutableState<Boolean> = mutableStateOf(false)
    private val attachmentUpdated: State<Boolean> = _attachmentUpdated

    private var useMetricUnits: MutableState<Boolean> = mutableStateOf(false)

    private var _performActionOnSelectedFeatures: MutableSharedFlow<Pair<String, List<FeatureItem>>> = MutableSharedFlow()
    private val performActionOnSelectedFeatures: SharedFlow<Pair<String, List<FeatureItem>>> =
        _performActionOnSelectedFeatures.asSharedFlow()

    /**
     * lateinit: reading either helper before it has been assigned throws
     * UninitializedPropertyAccessException, so assignment must come before any use.
     */
    private lateinit var identifyFeaturesHelper: IdentifyFeaturesHelper
    private lateinit var gisFeatureEventHandler: GisFeatureEventHandler

    private var domainItemCountCollectJob: Job? = null

    private var featureItem: FeatureItem? = null
    /**
     * Unlike the nullable fields around it, this map has no default value. Reading it before the
     * first assignment throws rather than yielding null or an empty map.
     */
    private lateinit var featureAttributes: Map<String, Any>
    private var gisFeatureGeometry: MapGeometry? = null
    private var selectedDomainItemId: Long? = null

    private val _baseMapDisplayItemsFlow: MutableStateFlow<List<BaseMapDisplayItem>> = MutableStateFlow(emptyList())

    private val _selectedBaseMap: MutableSharedFlow<String> = MutableSharedFlow()
    private val selectedBaseMap: SharedFlow<String> = _selectedBaseMap.asSharedFlow()
    private val baseMapDisplayItemsFlow: StateFlow<List<BaseMapDisplayItem>> = _baseMapDisplayItemsFlow.asStateFlow()

    private val _mapLegend: MutableSharedFlow<List<DataResult<LayerLegend>>> = MutableSharedFlow()

    private var drawingGeometryWithMetadata: PositionMetaData? = null

    private val _documentsUiState: MutableStateFlow<DocumentsState> = MutableStateFlow(DocumentsState())
    private val documentsUiState: StateFlow<DocumentsState> = _documentsUiState.asStateFlow()

    private val _barcodeUiState: MutableStateFlow<BarcodeState> = MutableStateFlow(BarcodeState())
    private val barcodeUiState: StateFlow<BarcodeState> = _barcodeUiState.asStateFlow()

    /**
     * The companion exists once per class, so globalMapEventFlow is shared across all MapViewModel
     * instances and any code can emit into it. With no replay, events sent while no collector is
     * active are dropped, and emit suspends until current collectors take the event.
     */
    companion object {
        // Compile-time constant, inlined wherever it is used, so no companion access happens at
        // runtime.
        private const val LOG_PREFIX = "MapViewModel"

        /**
         * Event flow uses for handling Map Events globally.
         */
        val globalMapEventFlow = MutableSharedFlow<GlobalMapEvent>()
    }
}

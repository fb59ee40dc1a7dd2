/*
 * Keeps the map screen's state in a precompose ViewModel that receives its repositories, helpers
 * and delegates through the constructor. Most state comes in pairs: a mutable holder, often
 * internal so other code in the module can write it, and a private read-only StateFlow, SharedFlow
 * or Compose State view of it. Compose State values are read by composition directly, while each
 * StateFlow always holds a current value. Many holders are lateinit, so each must be assigned
 * before its first read, or Kotlin throws UninitializedPropertyAccessException.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.domainitem.DomainItemDataHelperInterface
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.FilterConfigHelperInterface
import com.welvavex.data.repository.map.BasemapListItem
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.MapHolderInterface
import com.welvavex.data.repository.map.SearchManager
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarUtil
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.kmp.compose.ui.commands.ExecuteDomainItemActionCommandInterface
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.TopAppBarStateHolder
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
import com.welvavex.kmp.compose.ui.content.module.TopAppBarState
import com.welvavex.kmp.core.DataResult
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.location.UnityLocationManagerInterface
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.map.MapRepository
import com.welvavex.storage.FileDependenciesHelperInterface
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import moe.tlaster.precompose.viewmodel.ViewModel

// View model of the map screen: holds the repositories, helpers, delegates and the flows and states
// that the map screen observes.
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
    internal val actionCommand: ExecuteDomainItemActionCommandInterface,
    private val filterConfigHelper: FilterConfigHelperInterface,
    private val documentsFileDelegate: DocumentsFileDelegate,
    private val barcodeDelegate: BarcodeDelegate,
    private val attachmentRepositoryInterface: AttachmentRepositoryInterface,
    private val fileDependenciesHelperInterface: FileDependenciesHelperInterface,
    internal val snackbarUtil: SnackbarUtil,
    private val analytics: AnalyticsInterface,
    private val connectivityUtil: ConnectivityUtil,
    private val mapHolderInterface: MapHolderInterface?,
    internal val topAppBarStateHolder: TopAppBarStateHolder,
    private val assetSearchManager: SearchManager,
    private val actionsDrillDownHelper: ActionsDrillDownHelper,
) : ViewModel() {
    // Starts true. It is a plain var rather than snapshot state, so changing it does not by itself
    // cause recomposition.
    private var firstLoadSetInitialExtent: Boolean = true
    // Null at construction, so "no extent stored yet" stays distinct from any real MapGeometry.
    private var domainItemsExtent: MapGeometry? = null

    // This field is private and has no read-only companion here, so only code in this class refers
    // to this MapEvent flow by name.
    private lateinit var uiEventFlow: MutableSharedFlow<MapEvent>
    // Internal, so code in the same module can emit MapActionEvent values directly.
    // modelToUiEventFlow below has the matching read-only type.
    internal lateinit var _modelToUiEventFlow: MutableSharedFlow<MapActionEvent>
    private lateinit var modelToUiEventFlow: SharedFlow<MapActionEvent>

    // Carries CompassState values. It is a separate flow from _updateCompassFlow, which carries
    // CompassInfo.
    private lateinit var _updateCompassStateFlow: MutableSharedFlow<CompassState>
    private lateinit var _updateCompassFlow: MutableSharedFlow<CompassInfo>
    private lateinit var updateCompassFlow: SharedFlow<CompassInfo>
    // A StateFlow always holds a heading and skips an update equal to its current value, so
    // setting the same Double twice notifies collectors once.
    private lateinit var _compassHeadingFlow: MutableStateFlow<Double>
    private lateinit var compassHeadingFlow: StateFlow<Double>

    // Held as a StateFlow, so a collector that subscribes late still sees the current snackbar
    // state. Custom snackbar events go through _customSnackbarEventFlow instead.
    private lateinit var _snackBarState: MutableStateFlow<SnackbarState>
    private lateinit var snackBarState: StateFlow<SnackbarState>
    // Internal, unlike _snackBarState, so module code can emit ShowCustomSnackBar events directly.
    internal lateinit var _customSnackbarEventFlow: MutableSharedFlow<MapEvent.ShowCustomSnackBar>
    private lateinit var customsnackbarEventFlow: SharedFlow<MapEvent.ShowCustomSnackBar>

    private lateinit var _deleteOfflineMapCacheDialogAlert: MutableSharedFlow<Boolean>
    private lateinit var deleteOfflineMapCacheDialogAlert: SharedFlow<Boolean>

    // No mutable counterpart is declared in this class, so its values come from whatever StateFlow
    // is assigned to it.
    private lateinit var topAppBarUiState: StateFlow<TopAppBarState>

    // Internal so module code can update the CommonMapUiState. The private uiState is its
    // read-only view.
    internal lateinit var _uiState: MutableStateFlow<CommonMapUiState>
    private lateinit var uiState: StateFlow<CommonMapUiState>

    /**
     * Flag to determine if the map is being modified.
     */
    private lateinit var mapModified: MutableState<Boolean>

    // Maps a String key to its list of FeatureItem values. Null means nothing is stored, which is
    // distinct from an empty map.
    internal var identifyQueryResults: Map<String, List<FeatureItem>>? = null

    /**
     * Request to navigate to the expandable list screen.
     */
    private var expandableListNavigationRequest: Any? by mutableStateOf(null)
    // Like expandableListNavigationRequest, this is a snapshot-backed Any? that starts null.
    // Reading it during composition subscribes that composition to later writes.
    private var featureItemsAddRequest: Any? by mutableStateOf(null)

    /**
     * State representing the list of base maps.
     */
    internal lateinit var _baseMapListState: MutableState<PersistentList<BasemapListItem>>
    // A PersistentList cannot change in place, so an update means assigning a new list to
    // _baseMapListState. That assignment is what notifies Compose readers of this view.
    private lateinit var baseMapListState: State<PersistentList<BasemapListItem>>

    internal lateinit var _showBottomSheetInModuleView: MutableSharedFlow<BottomSheetContent>
    private lateinit var showBottomSheetInModuleView: SharedFlow<BottomSheetContent>

    // Held as a StateFlow, so observers always read the latest Boolean on whether creation from
    // GIS is allowed.
    private lateinit var _canCreateDomainItemFromGISState: MutableStateFlow<Boolean>
    private lateinit var canCreateDomainItemFromGIS: StateFlow<Boolean>

    // Internal so module code can toggle the identify button state. identifyButtonState is its
    // read-only view.
    internal lateinit var _identifyButtonState: MutableStateFlow<Boolean>
    private lateinit var identifyButtonState: StateFlow<Boolean>

    private lateinit var _advancedLocateButtonState: MutableStateFlow<Boolean>
    private lateinit var advancedLocateButtonState: StateFlow<Boolean>

    /**
     * State representing the content of the bottom sheet.
     */
    internal lateinit var _bottomSheetContent: MutableState<BottomSheetContent>
    private lateinit var bottomSheetContent: State<BottomSheetContent>

    /**
     * Flag to indicate if the bottom sheet should always have the half expanded content.
     */
    private lateinit var halfExpand: MutableState<Boolean>

    /**
     * State representing the content of the module split screen.
     */
    internal lateinit var _moduleSplitContent: MutableStateFlow<ModuleSplitContent>
    private lateinit var moduleSplitContent: StateFlow<ModuleSplitContent>

    // Held as a StateFlow, so a subscriber that arrives after a permission change still gets the
    // current LocationPermissionState.
    private lateinit var _locationPermissionState: MutableStateFlow<LocationPermissionState>
    private lateinit var locationPermissionState: StateFlow<LocationPermissionState>

    /**
     * State representing the discard changes dialog.
     */
    private lateinit var _discardChangesDialogState: MutableState<DialogState>
    private lateinit var discardChangesDialogState: State<DialogState>

    /**
     * State representing the progress bar.
     */
    internal lateinit var _progressBarState: MutableState<Boolean>
    // Read-only view; writes go through the internal _progressBarState.
    private lateinit var progressBarState: State<Boolean>

    /**
     * State to show project documents.
     */
    private lateinit var _showProjectDocuments: MutableState<Boolean>
    private lateinit var showProjectDocuments: State<Boolean>

    /**
     * State to track if an attachment is updated.
     */
    private lateinit var _attachmentUpdated: MutableState<Boolean>
    private lateinit var attachmentUpdated: State<Boolean>

    /**
     * State to determine if metric units should be used.
     */
    private lateinit var useMetricUnits: MutableState<Boolean>

    // A MutableSharedFlow with default settings has no replay and no buffer. A value emitted while
    // nobody collects is lost, and emit suspends until every current subscriber has taken the
    // value. performActionOnSelectedFeatures wraps the instance assigned here at construction, so
    // a later assignment to this var would not reach that view.
    private var _performActionOnSelectedFeatures:
            MutableSharedFlow<Pair<String, List<FeatureItem>>> =
        MutableSharedFlow()
    // Must stay declared after _performActionOnSelectedFeatures, because property initializers run
    // in declaration order.
    private val performActionOnSelectedFeatures:
            SharedFlow<Pair<String, List<FeatureItem>>> =
        _performActionOnSelectedFeatures.asSharedFlow()

    private lateinit var identifyFeaturesHelper: IdentifyFeaturesHelper
    internal lateinit var gisFeatureEventHandler: GisFeatureEventHandler
    // Null until a Job is stored. Keeping the Job allows that collection to be cancelled or
    // replaced rather than left running beside a new one.
    private var domainItemCountCollectJob: Job? = null

    /**
     * Currently selected feature item
     */
    internal var featureItem: FeatureItem? = null

    /**
     * Currently in-edit domain item ID
     */
    internal var selectedDomainItemId: Long? = null

    // Starts as an empty list, so collectors of baseMapDisplayItemsFlow receive emptyList() until
    // display items are set.
    private val _baseMapDisplayItemsFlow = MutableStateFlow<List<BaseMapDisplayItem>>(emptyList())

    // Flow for selected base map
    private val _selectedBaseMap = MutableSharedFlow<String>(replay = 1)
    // With replay = 1, a collector that subscribes late still receives the most recent selected
    // base map String. Unlike a StateFlow, it delivers nothing before the first emit.
    private val selectedBaseMap = _selectedBaseMap.asSharedFlow()

    // Observable state
    val baseMapDisplayItemsFlow: StateFlow<List<BaseMapDisplayItem>> = _baseMapDisplayItemsFlow.asStateFlow()

    // Holds one DataResult per LayerLegend. No read-only view of it is declared in this class.
    private lateinit var _mapLegend: MutableSharedFlow<List<DataResult<LayerLegend>>>

    // The documents and barcode screens each get their own StateFlow pair, which holds their
    // current state separately from CommonMapUiState.
    private lateinit var _documentsUiState: MutableStateFlow<DocumentsState>
    private lateinit var documentsUiState: StateFlow<DocumentsState>
    private lateinit var _barcodeUiState: MutableStateFlow<BarcodeState>
    private lateinit var barcodeUiState: StateFlow<BarcodeState>

    companion object {
        // A private const, so the String is inlined at compile time and cannot be seen outside
        // this class.
        private const val LOG_PREFIX = "MapViewModel"

        // Lives in the companion object, so one flow is shared by every MapViewModel instance in
        // the process and outlives each ViewModel. With default settings it has no replay, so
        // events emitted while nothing collects are dropped.
        val globalMapEventFlow = MutableSharedFlow<GlobalMapEvent>()
    }

}

/*
 * Holds the state for a map screen as a view model built from many injected repositories, helpers
 * and delegates. Most state holders come in pairs: a mutable StateFlow, SharedFlow or Compose
 * MutableState, and a read-only StateFlow, SharedFlow or State of the same data. Some mutable
 * halves are internal, so other code in the module can write to them directly, while readers get
 * the read-only type. The companion object adds one event flow shared by every instance.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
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
import moe.tlaster.precompose.viewmodel.ViewModel

/**
 * The class is open, so it can be subclassed. Two inputs may be null: initialDomainItemId and
 * mapHolderInterface. Any code that uses them has to handle that case. actionCommand, snackbarUtil
 * and topAppBarStateHolder are internal rather than private, so other code in the same module can
 * use them.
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

    private val assetSearchManager : SearchManager,

    private val actionsDrillDownHelper : ActionsDrillDownHelper
) : ViewModel() {

    // Both fields start unset: the flag is false and the extent is null. Code that reads them must
    // handle the state before a first load.
    private var firstLoadSetInitialExtent = false
    private var domainItemsExtent : MapGeometry? = null

    //region Jobs
    private var domainItemCountCollectJob: Job? = null
    //endregion

    //region Current Data Display on UI
    internal var featureItem : FeatureItem? = null

    // These lateinit properties have no initial value here, and reading any of them before it is
    // assigned throws UninitializedPropertyAccessException. Each one must be assigned before its
    // first use. The same rule holds for every lateinit field below.
    private lateinit var uiEventFlow: MutableSharedFlow<MapEvent>
    // The mutable flow is internal, so other code in the module can emit map action events into
    // it. modelToUiEventFlow is the read-only SharedFlow view of the same kind of data.
    internal  lateinit var _modelToUiEventFlow: MutableSharedFlow<MapActionEvent>
    private lateinit var modelToUiEventFlow: SharedFlow<MapActionEvent>
    private lateinit var _updateCompassStateFlow: MutableSharedFlow<CompassState>
    private lateinit var _updateCompassFlow: MutableSharedFlow<CompassInfo>
    private lateinit var updateCompassFlow: SharedFlow<CompassInfo>
    // A MutableStateFlow always holds one current value and conflates updates. Setting a heading
    // equal to the current one does not notify collectors, so 90.0 followed by 90.0 produces one
    // emission.
    private lateinit var _compassHeadingFlow: MutableStateFlow<Double>
    private lateinit var compassHeadingFlow: StateFlow<Double>
    private lateinit var _snackBarState: MutableStateFlow<SnackbarState>
    private lateinit var snackBarState: StateFlow<SnackbarState>
    internal lateinit var _customSnackbarEventFlow: MutableSharedFlow<MapEvent.ShowCustomSnackBar>
    private lateinit var customsnackbarEventFlow: SharedFlow<MapEvent.ShowCustomSnackBar>
    private lateinit var _deleteOfflineMapCacheDialogAlert: MutableSharedFlow<Boolean>
    private lateinit var deleteOfflineMapCacheDialogAlert: SharedFlow<Boolean>
    private lateinit var mapLayersLoaded: MutableStateFlow<Boolean>
    private lateinit var _webMapAccessRestrictedDialogState: MutableStateFlow<WebMapAccessRestrictedDialogState>
    private lateinit var webMapAccessRestrictedDialogState: StateFlow<WebMapAccessRestrictedDialogState>
    private lateinit var topAppBarUiState: StateFlow<TopAppBarState>
    internal lateinit var _uiState: MutableStateFlow<CommonMapUiState>
    private lateinit var uiState: StateFlow<CommonMapUiState>

    //endregion

    //region search result
    private lateinit var mapModified: MutableState< Boolean >
    // A null value here is distinct from an empty map: null means no results are held, while an
    // empty map is a result set with no keys. Each String key maps to its own list of FeatureItem.
    private var identifyQueryResults: Map<String, List<FeatureItem>>? = null

    //endregion

    //region expandable list data request
    private lateinit var expandableListNavigationRequestDelegate: MutableState<Any?>
    private lateinit var featureItemsAddRequestDelegate: MutableState<Any?>
    //endregion

    //region map preference settings
    internal lateinit var _baseMapListState: MutableState<PersistentList<BasemapListItem>>
    // This is a Compose State, so composables that read it recompose when the value is replaced.
    // The content is a PersistentList, which cannot be changed in place, so an update means
    // assigning a whole new list to _baseMapListState.
    private lateinit var baseMapListState: State<PersistentList<BasemapListItem>>
    // Unlike the StateFlows around it, this SharedFlow keeps no current value. A bottom sheet
    // request only reaches collectors that are subscribed when it is emitted.
    internal lateinit var _showBottomSheetInModuleView: MutableSharedFlow<BottomSheetContent>
    private lateinit var showBottomSheetInModuleView: SharedFlow<BottomSheetContent>
    private lateinit var _canCreateDomainItemFromGISState: MutableStateFlow<Boolean>
    private lateinit var canCreateDomainItemFromGIS: StateFlow<Boolean>
    internal lateinit var _identifyButtonState: MutableStateFlow<Boolean>
    private lateinit var identifyButtonState: StateFlow<Boolean>
    private lateinit var _advancedLocateButtonState: MutableStateFlow<Boolean>
    private lateinit var advancedLocateButtonState: StateFlow<Boolean>
    //endregion

    //region compose related
    //todo: check if this can be replaced by sharedFlow
    internal lateinit var _bottomSheetContent: MutableState<BottomSheetContent>
    private lateinit var bottomSheetContent: State<BottomSheetContent>

    //todo shouldn't be in viewmodel
    private lateinit var halfExpand: MutableState<Boolean>

    // Split content is a StateFlow, so a new collector gets the current ModuleSplitContent at once
    // instead of waiting for the next change.
    internal lateinit var _moduleSplitContent: MutableStateFlow<ModuleSplitContent>
    private lateinit var moduleSplitContent: StateFlow<ModuleSplitContent>

    private lateinit var _locationPermissionState: MutableStateFlow<LocationPermissionState>
    private lateinit var locationPermissionState: StateFlow<LocationPermissionState>

    private lateinit var _discardChangesDialogState: MutableState<DialogState>
    private lateinit var discardChangesDialogState: State<DialogState>

    internal lateinit var _progressBarState: MutableState<Boolean>
    private lateinit var progressBarState: State<Boolean>

    private lateinit var _showProjectDocuments: MutableState<Boolean>
    private lateinit var showProjectDocuments: State<Boolean>

    private lateinit var _attachmentUpdated: MutableState<Boolean>
    private lateinit var attachmentUpdated : State<Boolean>

    private lateinit var useMetricUnits : MutableState<Boolean>

    //endregion

    private lateinit var _performActionOnSelectedFeatures: MutableSharedFlow<Pair<String,List<FeatureItem>>>
    private lateinit var performActionOnSelectedFeatures : SharedFlow<Pair<String,List<FeatureItem>>>

    private lateinit var identifyFeaturesHelper: IdentifyFeaturesHelper
    internal lateinit var gisFeatureEventHandler: GisFeatureEventHandler
    // The selected id is nullable, but _domainItemIdFlow holds a non-null Long. Writing a null
    // selection into the flow would need a substitute Long value.
    private var _selectedDomainItemId : Long? = null
    private lateinit var _domainItemIdFlow: MutableStateFlow<Long>
    private lateinit var domainItemIdFlow: StateFlow<Long>

    //region base map Preference
    private lateinit var _baseMapDisplayItemsFlow: MutableStateFlow<List<BaseMapDisplayItem>>
    // As a SharedFlow, the selected base map name has no current value to read. Code that needs
    // the present selection must have collected it when it was emitted.
    private lateinit var _selectedBaseMap : MutableSharedFlow<String>
    private lateinit var selectedBaseMap : SharedFlow<String>
    private lateinit var baseMapDisplayItemsFlow: StateFlow<List<BaseMapDisplayItem>>
    //endregion

    private lateinit var _mapLegend: MutableSharedFlow<List<DataResult<LayerLegend>>>

    private lateinit var _documentsUiState: MutableStateFlow<DocumentsState>
    private lateinit var documentsUiState: StateFlow<DocumentsState>
    // The barcode state follows the same pairing as the documents state: a private
    // MutableStateFlow with barcodeUiState as its read-only StateFlow view.
    private lateinit var _barcodeUiState: MutableStateFlow<BarcodeState>

    private lateinit var barcodeUiState: StateFlow<BarcodeState>


    // Members of the companion belong to the class rather than to any one view model. They outlive
    // each instance and are not cleared when a view model is.
    companion object {
        private const val LOG_PREFIX = "MapViewModel"
        // This flow is public and shared by all instances. It is built with MutableSharedFlow()
        // defaults: no replay and no extra buffer. An event emitted while nobody is collecting is
        // dropped, and emit suspends until every current subscriber has received the value. A late
        // subscriber never sees earlier events.
        val globalMapEventFlow  = MutableSharedFlow<GlobalMapEvent>()
    }

}

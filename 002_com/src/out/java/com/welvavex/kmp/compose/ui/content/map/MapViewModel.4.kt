/*
 * Holds a map screen's state for Compose as State holders and coroutine flows, keeping most flows
 * mutable inside while callers see read-only types. Map activity state lives in one
 * CommonMapUiState held by a StateFlow. Once initSelectedMapActivityState creates a selected
 * activity, it is checked before the initial activity for the highlight and header lookups. The
 * selected domain item id falls back to the id given at construction. One-shot events are emitted
 * from coroutines in viewModelScope.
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
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarUtil
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.kmp.compose.ui.commands.ExecuteDomainItemActionCommandInterface
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.content.CreatableClassificationSheetDelegate
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeDelegate
import com.welvavex.kmp.compose.ui.content.documents.DocumentsFileDelegate
import com.welvavex.kmp.compose.ui.content.domainitem.ActionsDrillDownHelper
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeader
import com.welvavex.kmp.compose.ui.content.module.ConfigurableDomainItemHelperInterface
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.location.UnityLocationManagerInterface
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.map.MapRepository
import com.welvavex.storage.FileDependenciesHelperInterface
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import kotlin.Pair

/**
 * Four constructor arguments have no val (the action command, the attachment repository, the
 * snackbar util and analytics), so they are not kept as properties here. initialDomainItemId
 * defaults to null, and mapMode defaults to FEATURE_SELECTION_MODE but may also be passed as null.
 */
open class MapViewModel(
    val mapRepository: MapRepository,
    val locationManager: UnityLocationManagerInterface,
    val domainItemRepository: DomainItemRepositoryInterface,
    val domainItemDataHelper: DomainItemDataHelperInterface,
    val createDomainItemHelper: CreateDomainItemHelperInterface,
    val globalDataRepository: GlobalDataRepositoryInterface,
    val workflowRepository: WorkflowRepositoryInterface,
    val configurableDomainItemHelperInterface: ConfigurableDomainItemHelperInterface,
    val initialDomainItemId: Long? = null,
    val creatableClassificationSheetDelegate: CreatableClassificationSheetDelegate,
    val dialogDelegate: DomainItemDialogDelegate,
    executeDomainItemActionCommandInterface: ExecuteDomainItemActionCommandInterface,
    val filterConfigHelper: FilterConfigHelperInterface,
    val documentsFileDelegate: DocumentsFileDelegate,
    val barcodeDelegate: BarcodeDelegate,
    attachmentRepository: AttachmentRepositoryInterface,
    val fileDependenciesHelperInterface: FileDependenciesHelperInterface,
    snackbarUtil: SnackbarUtil,
    analytics: AnalyticsInterface,
    val connectivityUtil: ConnectivityUtil,
    val mapMode: MapMode? = MapMode.FEATURE_SELECTION_MODE,
    val mapHolderInterface: MapHolderInterface?,
) : ViewModel() {

    /**
     * Built once at construction, so it shares this model's dialogDelegate, creation helper and
     * repositories rather than having its own.
     */
    val actionsDrillDownHelper: ActionsDrillDownHelper =
        ActionsDrillDownHelper(createDomainItemHelper, dialogDelegate, domainItemRepository, workflowRepository)

    var firstLoadSetInitialExtent: Boolean = true

    var domainItemsExtent: MapGeometry? = null

    /**
     * No replay and no buffer: an event emitted while nothing is collecting is lost, and emit
     * suspends until every current collector has taken it.
     */
    protected val uiEventFlow: MutableSharedFlow<MapEvent> = MutableSharedFlow()

    val _updateCompassStateFlow: MutableSharedFlow<CompassState> = MutableSharedFlow()

    val _updateCompassFlow: MutableSharedFlow<CompassInfo> = MutableSharedFlow()

    val updateCompassFlow: SharedFlow<CompassInfo> = _updateCompassFlow.asSharedFlow()

    /**
     * Starts at a heading of 0.0 until the first update. As a StateFlow, it passes on only the
     * latest value and skips a value equal to the current one.
     */
    val _compassHeadingFlow: MutableStateFlow<Double> = MutableStateFlow(0.0)

    val compassHeadingFlow: StateFlow<Double> = _compassHeadingFlow.asStateFlow()

    protected var _snackBarState: MutableStateFlow<SnackbarState> = MutableStateFlow(SnackbarState())

    val snackBarState: StateFlow<SnackbarState> = _snackBarState.asStateFlow()

    /**
     * Backed by a MutableSharedFlow but typed as read-only, so outside code can collect it but not
     * emit to it.
     */
    val customsnackbarEventFlow: SharedFlow<MapEvent.ShowCustomSnackBar> = MutableSharedFlow()

    private val _uiState: MutableStateFlow<CommonMapUiState> = MutableStateFlow(CommonMapUiState())

    val uiState: StateFlow<CommonMapUiState> = _uiState.asStateFlow()

    var mapModified: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Backed by Compose state, so composables reading it recompose when it changes, and only this
     * class can set it.
     */
    var expandableListNavigationRequest: Boolean by mutableStateOf(false)
        private set

    var featureItemsAddRequest: List<FeatureItem>? by mutableStateOf<List<FeatureItem>?>(null)
        private set

    val baseMapListState: State<PersistentList<BasemapListItem>> = mutableStateOf(persistentListOf())

    val showBottomSheetInModuleView: SharedFlow<BottomSheetContent> = MutableSharedFlow()

    val canCreateDomainItemFromGIS: StateFlow<Boolean> = MutableStateFlow(false)

    val identifyButtonState: StateFlow<Boolean> = MutableStateFlow(false)

    val advancedLocateButtonState: StateFlow<Boolean> = MutableStateFlow(false)

    val bottomSheetContent: State<BottomSheetContent> = mutableStateOf(BottomSheetContent.None)

    val halfExpand: MutableState<Boolean> = mutableStateOf(false)

    val moduleSplitContent: StateFlow<ModuleSplitContent> = MutableStateFlow(ModuleSplitContent.None)

    val locationPermissionState: StateFlow<LocationPermissionState> =
        MutableStateFlow(LocationPermissionState.NotDetermined)

    val discardChangesDialogState: State<DialogState> = mutableStateOf(DialogState())

    val progressBarState: State<Boolean> = mutableStateOf(false)

    val showProjectDocuments: State<Boolean> = mutableStateOf(false)

    val attachmentUpdated: State<Boolean> = mutableStateOf(false)

    var useMetricUnits: MutableState<Boolean> = mutableStateOf(false)

    val performActionOnSelectedFeatures: SharedFlow<Pair<String, List<FeatureItem>>> = MutableSharedFlow()

    lateinit var identifyFeaturesHelper: IdentifyFeaturesHelper

    /**
     * Only this class can set it; getDomainItemId is how callers should read the effective id.
     */
    var selectedDomainItemId: Long? = null
        private set

    /**
     * Prefers the selected id and otherwise returns the constructor's id, for example null and 42
     * gives 42; the result is null only when neither is set.
     */
    fun getDomainItemId(): Long? {
        return selectedDomainItemId ?: initialDomainItemId
    }

    /**
     * Reads and writes go through whatever CommonMapUiState the flow holds now. Setting mutates
     * that object in place rather than emitting a new value, so StateFlow collectors are not
     * notified by this assignment.
     */
    private var selectedMapActivityValue: SelectedMapActivityUiState?
        get() = _uiState.value.selectedMapActivity
        set(selectedMapActivityValue) {
            _uiState.value.selectedMapActivity = selectedMapActivityValue
        }


    /**
     * A getter that re-reads the flow each time, so it follows any state object later placed in
     * _uiState.
     */
    private val initialMapActivityValue: InitialMapActivityUiState
        get() = _uiState.value.initialMapActivity

    // The selected activity's highlight wins; otherwise the initial activity's is used.
    var defaultHighlightDomainItem: Pair<Long, Boolean>?
        get() = selectedMapActivityValue?.defaultHighlightDomainItem
            ?: initialMapActivityValue.defaultHighlightDomainItem
        /**
         * A write goes to the selected activity only when it already has a non-null highlight;
         * otherwise it goes to the initial activity, even if a selected activity exists. Writing
         * null to the selected activity's highlight sends later writes to the initial activity,
         * which matches the getter's fallback.
         */
        private set(defaultHighlightItem) {
            if (selectedMapActivityValue?.defaultHighlightDomainItem != null) {
                selectedMapActivityValue?.defaultHighlightDomainItem = defaultHighlightItem
            } else {
                initialMapActivityValue.defaultHighlightDomainItem = defaultHighlightItem
            }
        }

    /**
     * Falls back to the initial activity's header when there is no selected activity or its header
     * holds null; the result can still be null.
     */
    private val detailsHeader: DetailsHeader?
        get() = selectedMapActivityValue?.header?.value
            ?: initialMapActivityValue.header.value

    /**
     * Replaces any earlier selected activity with a fresh one. The non-null assertion reads back
     * through the getter the object the setter has just stored.
     */
    fun initSelectedMapActivityState(): SelectedMapActivityUiState {
        selectedMapActivityValue = SelectedMapActivityUiState()
        return selectedMapActivityValue!!
    }

    /**
     * Zero replay, so a collector that subscribes after an emit never sees that alert.
     */
    private val _deleteOfflineMapCacheDialogAlert = MutableSharedFlow<Boolean>(0)

    val deleteOfflineMapCacheDialogAlert: SharedFlow<Boolean> =
        _deleteOfflineMapCacheDialogAlert

    /**
     * Launching in viewModelScope lets non-suspending callers trigger the alert. The coroutine
     * waits until the collectors take the value, and the value is dropped if nothing is
     * collecting.
     */
    private fun showDeleteOfflineMapCacheDialogAlert(show: Boolean) {
        viewModelScope.launch {
            _deleteOfflineMapCacheDialogAlert.emit(show)
        }
    }
}

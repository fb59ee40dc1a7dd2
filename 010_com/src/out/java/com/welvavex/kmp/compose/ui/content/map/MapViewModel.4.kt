/*
 * Backs a map screen by receiving its repositories, delegates and helpers through the constructor
 * and exposing screen state to the UI. That state is published both as Compose State objects and
 * as coroutine StateFlow or SharedFlow values. Events go into uiEventFlow, and custom snackbar
 * events are filtered out of it into their own flow. The top bar title is derived from the
 * repository's selected workflow. CommonMapUiState in _uiState holds both the initial and the
 * selected map activity, and the accessors at the end read a selected value first and fall back to
 * the initial one.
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
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.content.CreatableClassificationSheetDelegate
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeDelegate
import com.welvavex.kmp.compose.ui.content.documents.DocumentsFileDelegate
import com.welvavex.kmp.compose.ui.content.domainitem.ActionsDrillDownHelper
import com.welvavex.kmp.compose.ui.content.module.ConfigurableDomainItemHelperInterface
import com.welvavex.kmp.compose.ui.content.module.TopAppBarState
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
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Holds the exposed state holders, flows and accessors for the map screen,
 * plus the helpers that read and write the selected and initial map activity state.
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
    executeDomainItemActionCommand: ExecuteDomainItemActionCommandInterface,
    val filterConfigHelper: FilterConfigHelperInterface,
    val documentsFileDelegate: DocumentsFileDelegate,
    val barcodeDelegate: BarcodeDelegate,
    attachmentRepository: AttachmentRepositoryInterface,
    val fileDependenciesHelperInterface: FileDependenciesHelperInterface,
    snackbarUtil: SnackbarUtil,
    analytics: AnalyticsInterface,
    val connectivityUtil: ConnectivityUtil,
    val mapHolderInterface: MapHolderInterface?,
    topAppBarStateHolder: TopAppBarStateHolder,
    val assetSearchManager: SearchManager,
) : ViewModel() {

    val actionsDrillDownHelper = ActionsDrillDownHelper()

    var firstLoadSetInitialExtent = false
    var domainItemsExtent: MapGeometry? = null

    /**
     * With no replay or buffer, emit suspends until every current subscriber has received the
     * event, and an event emitted while nothing collects is dropped.
     */
    protected val uiEventFlow = MutableSharedFlow<MapEvent>()

    val _updateCompassStateFlow = MutableSharedFlow<CompassState>()
    val _updateCompassFlow = MutableSharedFlow<CompassInfo>()
    /**
     * Read-only view of the compass-info flow; emitting still goes through the public
     * _updateCompassFlow.
     */
    val updateCompassFlow: SharedFlow<CompassInfo> = _updateCompassFlow.asSharedFlow()

    /**
     * Starts at 0.0, and as a StateFlow it skips re-emitting a heading equal to the current one.
     */
    val _compassHeadingFlow = MutableStateFlow(0.0)
    val compassHeadingFlow: StateFlow<Double> = _compassHeadingFlow.asStateFlow()

    /**
     * Declared as a var, so replacing this reference would leave snackBarState still exposing the
     * old flow.
     */
    protected var _snackBarState = MutableStateFlow(
        SnackbarState(),
    )
    val snackBarState: StateFlow<SnackbarState> = _snackBarState.asStateFlow()

    /**
     * WhileSubscribed collects from uiEventFlow only while a subscriber exists, and without replay
     * a subscriber that arrives later misses earlier snackbar events.
     */
    val customsnackbarEventFlow: SharedFlow<MapEvent.ShowCustomSnackBar> = uiEventFlow
        .filterIsInstance<MapEvent.ShowCustomSnackBar>()
        .shareIn(viewModelScope, SharingStarted.WhileSubscribed())

    private val _deleteOfflineMapCacheDialogAlert = MutableSharedFlow<Boolean>()
    val deleteOfflineMapCacheDialogAlert: SharedFlow<Boolean> = _deleteOfflineMapCacheDialogAlert.asSharedFlow()

    /**
     * Emission runs in a launched coroutine because emit suspends on a shared flow without a
     * buffer; a value sent while the dialog flow has no collector is lost.
     */
    internal fun showDeleteOfflineMapCacheDialogAlert(show: Boolean) {
        viewModelScope.launch {
            _deleteOfflineMapCacheDialogAlert.emit(show)
        }
    }
    /**
     * When no workflow is selected, the title comes from settings.value.dataSourceName, read at
     * mapping time, so a later settings change alone does not update it; until the first workflow
     * emission the state is an empty TopAppBarState().
     */
    val topAppBarUiState: StateFlow<TopAppBarState> = mapRepository.currentSelectedWorkflow.map { currentSelectedWorkflow ->
        TopAppBarState(
            title = currentSelectedWorkflow?.name ?: globalDataRepository.settings.value.dataSourceName,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), TopAppBarState())

    private val _uiState = MutableStateFlow(CommonMapUiState())
    val uiState: StateFlow<CommonMapUiState> = _uiState.asStateFlow()

    /**
     * Both the reference and its value are mutable, and a composable holding the old MutableState
     * would not see a reassigned one.
     */
    var mapModified: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Delegated to Compose state, so composables reading it recompose on change, and only this
     * class can set it.
     */
    var expandableListNavigationRequest by mutableStateOf(false)
        private set

    var featureItemsAddRequest: List<FeatureItem>? by mutableStateOf(null)
        private set

    /**
     * Typed as read-only State over a mutable instance, so outside code cannot write it without a
     * cast; the same pattern holds for the State and flow fields below.
     */
    val baseMapListState: State<PersistentList<BasemapListItem>> = mutableStateOf(persistentListOf())

    /**
     * A MutableSharedFlow with no replay behind a SharedFlow type, so bottom-sheet requests reach
     * only collectors active at emission time.
     */
    val showBottomSheetInModuleView: SharedFlow<BottomSheetContent> = MutableSharedFlow()

    val canCreateDomainItemFromGIS: StateFlow<Boolean> = MutableStateFlow(false)
    val identifyButtonState: StateFlow<Boolean> = MutableStateFlow(false)
    val advancedLocateButtonState: StateFlow<Boolean> = MutableStateFlow(false)

    val bottomSheetContent: State<BottomSheetContent?> = mutableStateOf(null)
    /**
     * Unlike the read-only State fields around it, this one is exposed as MutableState, so the UI
     * can write it directly.
     */
    val halfExpand: MutableState<Boolean> = mutableStateOf(false)

    val moduleSplitContent: StateFlow<ModuleSplitContent?> = MutableStateFlow(null)
    val locationPermissionState: StateFlow<LocationPermissionState?> = MutableStateFlow(null)

    val discardChangesDialogState: State<DialogState?> = mutableStateOf(null)
    val progressBarState: State<Boolean> = mutableStateOf(false)
    val showProjectDocuments: State<Boolean> = mutableStateOf(false)
    val attachmentUpdated: State<Boolean> = mutableStateOf(false)

    var useMetricUnits: MutableState<Boolean> = mutableStateOf(false)

    val performActionOnSelectedFeatures: SharedFlow<Pair<String, List<FeatureItem>>> = MutableSharedFlow()

    var identifyFeaturesHelper: IdentifyFeaturesHelper = IdentifyFeaturesHelper()

    /**
     * Only this class assigns it; while it is null, domainItemId returns initialDomainItemId.
     */
    var selectedDomainItemId: Long? = null
        private set

    // Falls back to the initial domain item while nothing is selected.
    val domainItemId: Long?
        get() = selectedDomainItemId ?: initialDomainItemId

    /**
     * Re-reads uiState.value on each access, so it always follows whichever state object _uiState
     * currently holds.
     */
    private val initialMapActivityValue
        get() = uiState.value.initialMapActivity

    /**
     * The setter mutates the object currently held in uiState instead of emitting a new state, so
     * uiState collectors are not notified by this write.
     */
    private var selectedMapActivityValue: SelectedMapActivityUiState?
        get() = uiState.value.selectedMapActivity
        set(value) { uiState.value.selectedMapActivity = value }

    /**
     * Replaces any earlier selected activity with a fresh instance and returns that instance; the
     * non-null assertion relies on the getter reading back the object just stored.
     */
    fun initSelectedMapActivityState(): SelectedMapActivityUiState {
        selectedMapActivityValue = SelectedMapActivityUiState()
        return selectedMapActivityValue!!
    }

    /**
     * The takeIf check passes exactly the non-null values, so the result is the selected
     * activity's pair when one exists and is non-null, otherwise the initial activity's pair; for
     * example, no selected activity with an initial pair of (5, true) yields (5, true).
     */
    var defaultHighlightDomainItem: Pair<Long, Boolean>?
        get() = selectedMapActivityValue?.defaultHighlightDomainItem.takeIf { it != null }
            ?: initialMapActivityValue.defaultHighlightDomainItem
        /**
         * The target depends on the current value rather than on whether a selected activity
         * exists: if a selected activity exists but its highlight is null, the write goes to the
         * initial activity.
         */
        private set(value) {
            if (selectedMapActivityValue?.defaultHighlightDomainItem != null) {
                // Reached only when the selected activity already has a non-null pair, so setting
                // null here makes the getter fall back to the initial activity's pair.
                selectedMapActivityValue?.defaultHighlightDomainItem = value
            } else {
                initialMapActivityValue.defaultHighlightDomainItem = value
            }
        }
}

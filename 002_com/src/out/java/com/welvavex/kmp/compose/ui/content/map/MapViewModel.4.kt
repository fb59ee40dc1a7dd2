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
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import kotlin.Pair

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

    val actionsDrillDownHelper: ActionsDrillDownHelper

    var firstLoadSetInitialExtent: Boolean

    var domainItemsExtent: MapGeometry? = null

    protected val uiEventFlow: MutableSharedFlow<MapEvent>

    val _updateCompassStateFlow: MutableSharedFlow<CompassState>

    val _updateCompassFlow: MutableSharedFlow<CompassInfo>

    val updateCompassFlow: SharedFlow<CompassInfo>

    val _compassHeadingFlow: MutableStateFlow<Double>

    val compassHeadingFlow: StateFlow<Double>

    protected var _snackBarState: MutableStateFlow<SnackbarState>

    val snackBarState: StateFlow<SnackbarState>

    val customsnackbarEventFlow: SharedFlow<MapEvent.ShowCustomSnackBar>

    private val _uiState: MutableStateFlow<CommonMapUiState>

    val uiState: StateFlow<CommonMapUiState>

    var mapModified: MutableState<Boolean>

    /**
     * This is Compose state, so reads in composition recompose on change. Only this class can
     * change it.
     */
    var expandableListNavigationRequest: Boolean by mutableStateOf(false)
        private set

    /**
     * Null means there is no pending add request. Only this class sets it.
     */
    var featureItemsAddRequest: List<FeatureItem>? by mutableStateOf<List<FeatureItem>?>(null)
        private set

    val baseMapListState: State<PersistentList<BasemapListItem>>

    val showBottomSheetInModuleView: SharedFlow<BottomSheetContent>

    val canCreateDomainItemFromGIS: StateFlow<Boolean>

    val identifyButtonState: StateFlow<Boolean>

    val advancedLocateButtonState: StateFlow<Boolean>

    val bottomSheetContent: State<BottomSheetContent>

    val halfExpand: MutableState<Boolean>

    val moduleSplitContent: StateFlow<ModuleSplitContent>

    val locationPermissionState: StateFlow<LocationPermissionState>

    val discardChangesDialogState: State<DialogState>

    val progressBarState: State<Boolean>

    val showProjectDocuments: State<Boolean>

    val attachmentUpdated: State<Boolean>

    var useMetricUnits: MutableState<Boolean>

    val performActionOnSelectedFeatures: SharedFlow<Pair<String, List<FeatureItem>>>

    var identifyFeaturesHelper: IdentifyFeaturesHelper

    var selectedDomainItemId: Long? = null
        private set

    /**
     * A selection made in this view model takes precedence over the id passed in. The result is
     * null only when neither is set.
     */
    fun getDomainItemId(): Long? {
        return selectedDomainItemId ?: initialDomainItemId
    }

    private var selectedMapActivityValue: SelectedMapActivityUiState?
        get() = _uiState.value.selectedMapActivity
        set(selectedMapActivityValue) {
            // This mutates the current state object in place and never assigns _uiState.value, so
            // StateFlow collectors are not notified by this setter.
            _uiState.value.selectedMapActivity = selectedMapActivityValue
        }


    private val initialMapActivityValue: InitialMapActivityUiState
        get() = _uiState.value.initialMapActivity

    // The selected activity's highlight wins; otherwise the initial activity's is used.
    var defaultHighlightDomainItem: Pair<Long, Boolean>?
        get() = selectedMapActivityValue?.defaultHighlightDomainItem
            ?: initialMapActivityValue.defaultHighlightDomainItem
        /**
         * Writes go to the selected activity only while it already holds a highlight; otherwise
         * they go to the initial activity. Setting null on the selected activity sends later
         * writes to the initial one.
         */
        private set(defaultHighlightItem) {
            if (selectedMapActivityValue?.defaultHighlightDomainItem != null) {
                selectedMapActivityValue?.defaultHighlightDomainItem = defaultHighlightItem
            } else {
                initialMapActivityValue.defaultHighlightDomainItem = defaultHighlightItem
            }
        }

    /**
     * The selected activity's header wins. If there is no selected activity or its header value is
     * null, the initial activity's header is used.
     */
    private val detailsHeader: DetailsHeader?
        get() = selectedMapActivityValue?.header?.value
            ?: initialMapActivityValue.header.value

    /**
     * Any earlier selected activity state is replaced, not merged. The getter reads back the
     * object the setter just stored, so the non-null assertion holds while _uiState.value is not
     * swapped in between.
     */
    fun initSelectedMapActivityState(): SelectedMapActivityUiState {
        selectedMapActivityValue = SelectedMapActivityUiState()
        return selectedMapActivityValue!!
    }

    /**
     * Replay is 0, so a late subscriber never sees an earlier alert request.
     */
    private val _deleteOfflineMapCacheDialogAlert = MutableSharedFlow<Boolean>(0)

    val deleteOfflineMapCacheDialogAlert: SharedFlow<Boolean> =
        _deleteOfflineMapCacheDialogAlert

    private fun showDeleteOfflineMapCacheDialogAlert(show: Boolean) {
        // emit suspends, so it runs in viewModelScope. With no replay and no buffer, emit waits
        // for active collectors, and a value emitted while nobody collects is dropped.
        viewModelScope.launch {
            _deleteOfflineMapCacheDialogAlert.emit(show)
        }
    }
}

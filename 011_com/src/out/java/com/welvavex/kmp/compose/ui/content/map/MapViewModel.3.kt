/*
 * Holds the map screen's view state and its one-off events, and drives the dialog shown when
 * access to a web map is restricted. State goes out through read-only StateFlow and SharedFlow
 * views of private or protected mutable flows, while events such as navigation and custom snack
 * bars pass through a shared uiEventFlow. When the restricted-access dialog is shown, it picks its
 * texts by whether the organisation uses the eBuilder backend. It stores that choice in the dialog
 * state, so that dismissing can later decide whether to navigate to the server URL screen.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.domainitem.DomainItemDataHelperInterface
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.FilterConfigHelperInterface
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.MapHolderInterface
import com.welvavex.data.repository.map.SearchManager
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarUtil
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.ui.GenericDialogProperties
import com.welvavex.kmp.compose.ui.commands.ExecuteDomainItemActionCommandInterface
import com.welvavex.kmp.compose.ui.common.TopAppBarStateHolder
import com.welvavex.kmp.compose.ui.content.CreatableClassificationSheetDelegate
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeDelegate
import com.welvavex.kmp.compose.ui.content.documents.DocumentsFileDelegate
import com.welvavex.kmp.compose.ui.content.domainitem.ActionsDrillDownHelper
import com.welvavex.kmp.compose.ui.content.module.ConfigurableDomainItemHelperInterface
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.location.UnityLocationManagerInterface
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.login.isEbuilderBackend
import com.welvavex.presenter.map.MapRepository
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.storage.FileDependenciesHelperInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import tables.apps.Application_WebMapConfig

/**
 * Parameters without val, such as the action command, attachment repository, snackbar util,
 * analytics and top app bar holder, are constructor-only and are not kept as properties;
 * mapHolderInterface is nullable.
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
    val assetSearchManager: SearchManager
) : ViewModel() {
    val actionsDrillDownHelper: ActionsDrillDownHelper = ActionsDrillDownHelper()

    var firstLoadSetInitialExtent: Boolean = false

    var domainItemsExtent: MapGeometry? = null

    /**
     * Has no replay and no extra buffer, so emit suspends until current subscribers take the
     * event, and an event emitted with no subscriber is dropped.
     */
    protected val uiEventFlow = MutableSharedFlow<MapEvent>()

    val _updateCompassStateFlow = MutableSharedFlow<CompassState>()
    val _updateCompassFlow = MutableSharedFlow<CompassInfo>()
    val updateCompassFlow: SharedFlow<CompassInfo> = _updateCompassFlow.asSharedFlow()
    /**
     * Starts at 0.0 and, as a StateFlow, keeps only the latest heading, so new collectors at once
     * get the current value.
     */
    val _compassHeadingFlow = MutableStateFlow<Double>(0.0)
    val compassHeadingFlow: StateFlow<Double> = _compassHeadingFlow.asStateFlow()
    protected var _snackBarState: MutableStateFlow<SnackbarState> = MutableStateFlow(SnackbarState.INITIAL)

    val snackBarState: StateFlow<SnackbarState> = _snackBarState.asStateFlow()

    /**
     * Eagerly starts collecting uiEventFlow when the view model is built and keeps only custom
     * snack bar events; with replay 0, a UI that subscribes later misses events sent before it
     * subscribed.
     */
    val customsnackbarEventFlow: SharedFlow<MapEvent.ShowCustomSnackBar> =
        uiEventFlow.filterIsInstance<MapEvent.ShowCustomSnackBar>().shareIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            replay = 0
        )

    /**
     * Without replay, a true or false sent here reaches only collectors that are active at that
     * moment.
     */
    private val _deleteOfflineMapCacheDialogAlert = MutableSharedFlow<Boolean>()
    val deleteOfflineMapCacheDialogAlert: SharedFlow<Boolean> = _deleteOfflineMapCacheDialogAlert


    protected val mapLayersLoaded = MutableStateFlow(false)

    private val _webMapAccessRestrictedDialogState = MutableStateFlow(WebMapAccessRestrictedDialogState())
    val webMapAccessRestrictedDialogState: StateFlow<WebMapAccessRestrictedDialogState> = _webMapAccessRestrictedDialogState.asStateFlow()

    /**
     * Sends through a coroutine because emit suspends, so UI code can call this without being a
     * coroutine.
     */
    fun showDeleteOfflineMapCacheDialogAlert(show: Boolean) {
      viewModelScope.launch {
          _deleteOfflineMapCacheDialogAlert.emit(show)
      }
    }

    private suspend fun showWebMapAccessRestrictedDialog(availableWebMaps: List<Application_WebMapConfig>) {

        // Reads the nested selected-web-map flow at call time; it is null while that nested state
        // holds null.
        val currentValidWebMapId = uiState.value.selectedWebMapUiState.value?.selectedWebMapId

        val organisation = globalDataRepository.queryOrganisation()
        // Null when no organisation is found; the comparisons with true below treat that the same
        // as a non-eBuilder backend.
        val isEbuilder = organisation?.isEbuilderBackend()

        // For example, with a null organisation isEbuilder is null, so the default dismiss-only
        // dialog is built, isEbuilderBackend becomes false and showAccessRestricted becomes true.
        val dialogProperties = if (isEbuilder == true) {
            // eBuilder backend: permission dialog with an authentication button
            GenericDialogProperties(
                dialogTitle = SharedRes.strings.web_map_permission_title.text(),
                dialogMessage = SharedRes.strings.web_map_permission_message.text(),
                positiveButtonTitle = SharedRes.strings.authentication_page_title.text(),
                negativeButtonTitle = SharedRes.strings.dismiss.text(),
                positiveButtonStyle = ButtonStyle.PRIMARY,
                negativeButtonStyle = ButtonStyle.OUTLINE_TERTIARY,
                showTitleWithNegativeButton = false,
            )
        } else {
            // Default dismiss dialog for other cases
            GenericDialogProperties(
                dialogTitle = SharedRes.strings.web_map_access_restriction_title.text(),
                dialogMessage = SharedRes.strings.web_map_access_restriction_message.text(),
                negativeButtonTitle = SharedRes.strings.dismiss.text(),
                negativeButtonStyle = ButtonStyle.SECONDARY,
                positiveButtonTitle = "",
                showTitleWithNegativeButton = true,
            )
        }

        // Replaces the whole state in one assignment, so collectors never see a visible dialog
        // without its properties or web map list.
        _webMapAccessRestrictedDialogState.value = WebMapAccessRestrictedDialogState(
            isVisible = true,
            selectedWebMapId = currentValidWebMapId,
            availableWebMaps = availableWebMaps,
            isEbuilderBackend = isEbuilder == true,
            showAccessRestricted = isEbuilder != true,
            dialogProperties = dialogProperties
        )
    }

    fun dismissWebMapAccessRestrictedDialog() {
        // The state is captured before the reset because the reset clears isEbuilderBackend, which
        // decides the navigation below.
        val dialogState = _webMapAccessRestrictedDialogState.value
        // Hiding the dialog happens right away on the caller's thread; only the navigation event
        // is sent later from a coroutine.
        _webMapAccessRestrictedDialogState.value = WebMapAccessRestrictedDialogState()
        viewModelScope.launch(Dispatchers.Default) {
            if (dialogState.isEbuilderBackend) {
                // The navigation event is emitted on the Main dispatcher, so UI collectors receive
                // it on the main thread; for non-eBuilder backends nothing is emitted.
                withContext(Dispatchers.Main) {
                    this@MapViewModel.uiEventFlow.emit(MapEvent.NavigateToUpdateServerUrl)
                }
            }
        }
    }

    /**
     * A fixed starting state with filters, clustering and map download turned off and no selected
     * item; selectedWebMapUiState is its own MutableStateFlow starting at null, so it can change
     * while this outer state stays the same object.
     */
    private val uiState: StateFlow<CommonMapUiState> = MutableStateFlow(
        CommonMapUiState(
            showFilterIcon = false,
            layerVisibilityMap = emptyMap(),
            selectedDomainItem = null,
            allowClustering = false,
            activeTaskId = null,
            isDownloadMapFeatureEnabled = false,
            selectedWebMapUiState = MutableStateFlow(null),
        )
    ).asStateFlow()

}

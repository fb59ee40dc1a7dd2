/*
 * Builds and maintains the state of a map screen by collecting repository, location, sync, search
 * and preference sources into one CommonMapUiState held in _uiState, with separate flows and
 * Compose states for snackbars, compass, bottom sheets and base maps. The init block starts
 * independent coroutines in viewModelScope, so they all stop when that scope is cancelled. Each
 * coroutine follows one source and writes through _uiState.update with copy, which retries on
 * contention, so parallel writers do not overwrite each other's fields. The UI sends MapEvent
 * values into uiEventFlow, and the init block dispatches them to mapRepository or the bottom sheet
 * state; results go back to the UI through uiState and the exposed shared flows.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.welvavex.data.FeatureItem
import com.welvavex.data.GlobalState
import com.welvavex.data.UserPrefUtils
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.domainitem.DomainItemDataHelperInterface
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.FilterConfigHelperInterface
import com.welvavex.data.repository.domainitem.QueriesRepository
import com.welvavex.data.repository.map.BasemapListItem
import com.welvavex.data.repository.map.MapHolderInterface
import com.welvavex.data.repository.map.SearchManager
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarUtil
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.data.sync.common.SyncProgress
import com.welvavex.kmp.compose.ui.commands.ExecuteDomainItemActionCommandInterface
import com.welvavex.kmp.compose.ui.common.TopAppBarStateHolder
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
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
import com.welvavex.presenter.map.MapRepository
import com.welvavex.storage.FileDependenciesHelperInterface
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Open view model whose constructor takes every collaborator, including the nullable
 * initialDomainItemId and mapHolderInterface; all of its work starts in init, so constructing it
 * begins collecting at once.
 */
open class MapViewModel(
    val mapRepository: MapRepository,
    val locationManager: UnityLocationManagerInterface,
    val domainItemRepository: DomainItemRepositoryInterface,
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
    private val mapHolderInterface: MapHolderInterface?,
    val topAppBarStateHolder: TopAppBarStateHolder,
    val assetSearchManager: SearchManager
) : ViewModel() {

    /**
     * Built from the same create helper, dialog delegate and repositories this class receives, so
     * drill-down actions act on the same data sources as the map.
     */
    private val actionsDrillDownHelper =
        ActionsDrillDownHelper(createDomainItemHelper, dialogDelegate, domainItemRepository, workflowRepository)
    private var firstLoadSetInitialExtent = true

    /**
     * Public and mutable so the UI can emit into it directly. With no replay or buffer, emit waits
     * until every current collector has taken the event, and an event emitted while nobody
     * collects is lost.
     */
    val uiEventFlow = MutableSharedFlow<MapEvent>()
    private val _modelToUiEventFlow = MutableSharedFlow<MapActionEvent>()
    val modelToUiEventFlow = _modelToUiEventFlow.asSharedFlow()
    /**
     * Public mutable input for compass visibility; the collector in init turns it into
     * showCompass.
     */
    val _updateCompassStateFlow = MutableSharedFlow<CompassState>()
    private val _updateCompassFlow = MutableSharedFlow<CompassInfo>()
    val updateCompassFlow = _updateCompassFlow.asSharedFlow()
    /**
     * Heading starts at 0.0 before any reading arrives.
     */
    private val _compassHeadingFlow = MutableStateFlow(0.0)
    val compassHeadingFlow = _compassHeadingFlow.asStateFlow()
    /**
     * Null means no snackbar is shown.
     */
    private var _snackBarState = MutableStateFlow<SnackbarState?>(null)
    val snackBarState = _snackBarState.asStateFlow()
    private val _customSnackbarEventFlow = MutableSharedFlow<MapEvent.ShowCustomSnackBar>()
    val customsnackbarEventFlow = _customSnackbarEventFlow.asSharedFlow()
    private val _deleteOfflineMapCacheDialogAlert = MutableSharedFlow<Boolean>()
    val deleteOfflineMapCacheDialogAlert = _deleteOfflineMapCacheDialogAlert.asSharedFlow()
    val topAppBarUiState: StateFlow<TopAppBarState> = topAppBarStateHolder.topAppBarUiState
    /**
     * The initial state carries modelToUiEventFlow, so a UI holding only uiState can still
     * subscribe to model-to-UI events.
     */
    private val _uiState = MutableStateFlow(CommonMapUiState(modelToUiEventFlow = modelToUiEventFlow))
    val uiState = _uiState.asStateFlow()
    var mapModified: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Holds the latest identify results copied from the state flow in init; stays null until the
     * first emission.
     */
    var identifyQueryResults: Map<String, List<FeatureItem>>? = null
    var expandableListNavigationRequest by mutableStateOf(false)
    var featureItemsAddRequest by mutableStateOf<FeatureItem?>(null)

    /**
     * Starts empty and is replaced whenever a non-null classification id arrives; it is never
     * filled here from anything else.
     */
    private var _baseMapListState: MutableState<PersistentList<BasemapListItem>> =
        mutableStateOf(emptyList<BasemapListItem>().toPersistentList())
    val baseMapListState: State<PersistentList<BasemapListItem>> = _baseMapListState
    private val _showBottomSheetInModuleView = MutableSharedFlow<BottomSheetContent>()
    val showBottomSheetInModuleView = _showBottomSheetInModuleView.asSharedFlow()
    /**
     * Stays false until the one-time repository check in init completes.
     */
    private val _canCreateDomainItemFromGISState = MutableStateFlow(false)
    val canCreateDomainItemFromGIS = _canCreateDomainItemFromGISState.asStateFlow()
    private val _identifyButtonState = MutableStateFlow(false)
    val identifyButtonState = _identifyButtonState.asStateFlow()
    private val _advancedLocateButtonState = MutableStateFlow(false)
    val advancedLocateButtonState = _advancedLocateButtonState.asStateFlow()
    /**
     * Starts as None and is switched to Attributes by the OpenAttributesWindow event.
     */
    private val _bottomSheetContent: MutableState<BottomSheetContent> = mutableStateOf(BottomSheetContent.None)
    val bottomSheetContent: State<BottomSheetContent> = _bottomSheetContent

    init {
        viewModelScope.launch {
            // combine emits only after both sources have emitted, then on every change of either
            // one, paired with the other's latest value. A change of the cache flag alone
            // therefore re-runs the last query. collectLatest cancels a search still in progress
            // when a new pair arrives.
            combine(
                assetSearchManager.shouldClearCache,
                assetSearchManager.searchAssetWithQueryFlow
            ) { shouldClearCache, (searchFrom, query) ->
                Triple(shouldClearCache, searchFrom, query)
            }.collectLatest { (shouldClearCache: Boolean, searchFrom: SearchFrom, query: String) ->

                if (shouldClearCache) {
                    // The cache is cleared before searching, so an offline search after a clear
                    // cannot return cached hits.
                    clearOfflineSearchCache()
                }
                // The search, info sheet and selection are reset on every pair, whichever source
                // the search uses.
                _uiState.update { old ->
                    old.copy(
                        searchAssets = false,
                        openInfoSheet = false,
                        selectedDomainItem = null
                    )
                }

                if (searchFrom == SearchFrom.Offline) {
                    // Without a current classification the offline search is skipped, and only the
                    // reset above takes effect.
                    val classificationId = GlobalState.currentClassificationIdFlow.value ?: return@collectLatest
                    searchForQuery(classificationId, query, SearchFrom.Offline)
                }
                else {
                    // Non-offline searches are not run here. The query goes into uniqueIdentifier
                    // together with searchFrom, for whatever observes the state to act on.
                    _uiState.update { old ->
                        old.copy(
                            openInfoSheet = false,
                            selectedDomainItem = null,
                            uniqueIdentifier = query,
                            searchFrom = searchFrom
                        )
                    }
                }
            }
        }

        viewModelScope.launch {
            // Web maps are reloaded on every value of the selected web map preference, which
            // defaults to an empty string.
            UserPrefUtils.getStringPrefFlow("pk_selected_webmap", "")
                .collectLatest {
                    updateWebMaps()
                }
        }

        viewModelScope.launch {
            // Null ids are ignored. The id's value is not used otherwise, because the name and id
            // written to the state come from the default creatable classification.
            GlobalState.currentClassificationIdFlow.collect {
                if (it != null) {
                    val classification =
                        domainItemDataHelper.getDefaultCreatableClassification() ?: return@collect
                    _uiState.update { old ->
                        old.copy(
                            currentClassificationName = classification.name ?: "",
                            currentClassificationId = classification.id
                        )
                    }
                    // The base map list comes from the srid string of the classification id; a
                    // null string gives an empty list.
                    _baseMapListState.value = getStringForSrid(classification.id)?.let { it1 -> getWebMapLayers(it1).toPersistentList() } ?: persistentListOf()
                }
            }
        }

        viewModelScope.launch {
            // Only Started, Failed and Finished produce a snackbar, each with LONG duration; any
            // other sync event is ignored.
            SyncProgress.syncEventFlow.collect {
                if (it == SyncProgress.SyncEvent.Started) {
                    snackbarUtil.showSnackbarState(
                        SnackbarState(contentResId =  R.string.feature_data_sync_started, snackbarDuration = SnackbarDuration.LONG))
                } else if (it == SyncProgress.SyncEvent.Failed) {
                    snackbarUtil.showSnackbarState(SnackbarState(contentResId =  R.string.failed_to_sync, snackbarDuration = SnackbarDuration.LONG))
                } else if (it == SyncProgress.SyncEvent.Finished) {
                    snackbarUtil.showSnackbarState(SnackbarState(contentResId =  R.string.feature_data_sync_completed, snackbarDuration = SnackbarDuration.LONG))
                }
            }
        }

        // Both lists are loaded once during construction, apart from the preference-driven reloads
        // above.
        updateWebMaps()
        updateOfflineMapsAreasList()

        // Checked once; later repository changes do not update canCreateDomainItemFromGIS.
        viewModelScope.launch {
            // Whether any domain item row has a map layer id compatible with the GIS map
            _canCreateDomainItemFromGISState.value = domainItemRepository.existsAnyRowWithCompatibleMapLayerId()
        }

        viewModelScope.launch {
            // Every UI event passes through this one collector, so events are handled one at a
            // time in emission order.
            uiEventFlow.collect { event ->
                when (event) {
                    is MapEvent.OpenAttributesWindow -> {
                        _bottomSheetContent.value = BottomSheetContent.Attributes
                    }

                    is MapEvent.CreateDomainItemFromGIS -> mapRepository.createGDEFromGIS(event)
                    is MapEvent.OnSaveButtonClicked -> {
                        // isSaving is raised before the repository call, for both save and
                        // discard. Nothing in this collector lowers it again.
                        _uiState.update { old -> old.copy(isSaving = true) }
                        mapRepository.saveGDEs(event)
                    }

                    is MapEvent.OnDiscardButtonClicked -> {
                        _uiState.update { old -> old.copy(isSaving = true) }
                        mapRepository.discardEdits(event)
                    }

                    is MapEvent.ShowBottomsheetError -> {
                        _uiState.update { old -> old.copy(showErrorInBottomSheet = event.show) }
                    }

                    else -> {
                        // Do nothing
                    }
                }
            }
        }

        viewModelScope.launch {
            // distinctUntilChanged drops an emission equal to the previous one. Only the first
            // entry is used, entries without coordinates are skipped, and a missing accuracy is
            // stored as 0.0.
            locationManager.extendedLocationsFlow.distinctUntilChanged().collect { locationData ->
                if (locationData?.isNotEmpty() == true) {
                    val location = locationData[0]
                    location?.coordinates?.let { point ->
                        _uiState.update {
                            it.copy(
                                lastLocation = point,
                                accuracy = location.accuracy ?: 0.0
                            )
                        }
                    }
                }
            }
        }

        // The job is kept so this count collection can be cancelled without cancelling the rest of
        // viewModelScope.
        domainItemCountCollectJob = viewModelScope.launch {
            // flatMapLatest drops the count flow of the previous query whenever a new query item
            // arrives.
            QueriesRepository.getQueryIdMap()
                .flatMapLatest { advancedLocateQueryItem ->
                    if (advancedLocateQueryItem?.query?.isEmpty() == true && advancedLocateQueryItem.table == "") {
                        // The count is set to 0 directly, because emptyFlow emits nothing that
                        // would reach the collector below.
                        _uiState.update { it.copy(displayedDomainItemCount = 0, domainItemAdvancedLocateQueriedEditText = "") }
                        return@flatMapLatest emptyFlow()
                    }

                    _uiState.update { it.copy(domainItemAdvancedLocateQueriedEditText = advancedLocateQueryItem?.query
                        ?: "") }
                    domainItemRepository.getFilteredDomainItemCount(
                        advancedLocateQueryItem?.classificationId ?: 0,
                        advancedLocateQueryItem?.arel ?: Arel()
                    )
                }
                .takeWhile { isActive }
                .collect {
                    _uiState.update { old ->
                        old.copy(displayedDomainItemCount = it)
                    }
                }
        }

        viewModelScope.launch {
            // The flow is taken from the state value when this coroutine starts. Each result map
            // is copied into identifyQueryResults for code that reads it without collecting.
            uiState.value.identifyQueryResultsFlow.collect { results ->
                identifyQueryResults = results
            }
        }

        viewModelScope.launch {
            // Without a current application id nothing is collected and userPreferencesEntity
            // keeps its initial value.
            GlobalState.currentApplicationId?.let {
                // A null or empty preference list leaves the previously stored preference
                // unchanged.
                mapRepository.getUserPreferenceListAsFlow(it).collect { userPrefEntities ->
                    // Use the first user preference of the application
                    userPrefEntities?.firstOrNull()?.let { userPrefEntity ->
                        _uiState.update { old -> old.copy(userPreferencesEntity = userPrefEntity) }
                    }
                }
            }
        }

        viewModelScope.launch {
            // Hide turns the compass off and every other state turns it on; repeated identical
            // states cause no update.
            _updateCompassStateFlow.distinctUntilChanged().collect { compassState ->
                when (compassState) {
                    CompassState.Hide -> _uiState.update { old -> old.copy(showCompass = false) }
                    else -> _uiState.update { old -> old.copy(showCompass = true) }
                }
            }
        }

        viewModelScope.launch {
            // Each heading reading is converted to Float for headingDegree.
            updateCompassFlow.collect { compassInfo ->
                _uiState.update { old -> old.copy(headingDegree = compassInfo.heading.toFloat()) }
            }
        }

        viewModelScope.launch {
            // Project document support is read once at start-up.
            _showProjectDocuments.value = attachmentRepositoryInterface.supportsProjectDocuments()
        }

        viewModelScope.launch {
            // Global map events are re-emitted into uiEventFlow, so they are handled by the same
            // dispatcher as UI events. Each emit waits until the collectors of uiEventFlow have
            // taken it.
            globalMapEventFlow.collect { mapEvent ->
                uiEventFlow.emit(mapEvent)
            }
        }

        viewModelScope.launch {
            // collectLatest follows the layer flow from the state value when this coroutine
            // starts. Two separate updates are made, so an observer can briefly see an empty
            // pagerData before the sorted list.
            uiState.value.mapLayers.collectLatest {
                // Clear the current list and add all the new map layers
                _uiState.update { old -> old.copy(pagerData = listOf())}
                // Sort Detail map layers to start from the 1st position in view pager
                _uiState.update { old -> old.copy(pagerData = it.sortedMapLayers())}
            }
        }

        viewModelScope.launch {
            // Each layer name emitted on the legend flow triggers a legend lookup, and the result
            // is stored as onInfoDialogData for the info dialog.
            _mapLegend.collect { layerName ->
                _uiState.update { old ->
                    old.copy(onInfoDialogData = fetchMapLegendData(layerName))
                }
            }
        }
    }

}

/*
 * Drives the module screen. Repository flows of records and per-classification counts are
 * collected into StateFlows that the composables observe, and user input comes back as
 * ModuleViewEvents through raiseEvent, which launches handleEvent on viewModelScope. Search, sort,
 * filter and classification changes rebuild the shown list from the cached totalDomainItemList;
 * only repository emissions rebuild the cards. GlobalState.currentClassificationId is the key for
 * sort, filter and saved-query choices, and ALL_ACTIVITY_TYPES stands for every classification.
 * Navigation is a route written to navigationTarget, one-off alerts go out on shared flows, and
 * sync callbacks settle query downloads and per-type syncing flags.
 */
package com.welvavex.kmp.compose.ui.content.module

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import com.welvavex.data.FeatureItem
import com.welvavex.data.BackendType
import com.welvavex.data.GlobalState
import com.welvavex.data.QueryResultState
import com.welvavex.data.UserPrefUtils
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.model.File
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.application.ApplicationRepositoryInterface
import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.data.repository.documents.DocumentsRepositoryInterface
import com.welvavex.data.repository.domainitem.CardConfig
import com.welvavex.data.repository.domainitem.DEFAULT_QUERY_ID
import com.welvavex.data.repository.domainitem.DomainItemCount
import com.welvavex.data.repository.domainitem.DomainItemListItem
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.DownloadStatus
import com.welvavex.data.repository.domainitem.FilterConfigHelperInterface
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.data.repository.domainitem.SubFilterItem
import com.welvavex.data.repository.domainitem.QueriesRepository
import com.welvavex.data.repository.domainitem.QueriesRepositoryInterface
import com.welvavex.data.repository.domainitem.QueryListState
import com.welvavex.data.repository.domainitem.QueryState
import com.welvavex.data.repository.domainitem.SortOptionsListState
import com.welvavex.data.repository.map.MapHelperInterface
import com.welvavex.data.repository.map.SearchManager
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.util.DocumentInfo
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.repository.util.SnackbarUtil
import com.welvavex.data.repository.util.WorkHandler
import com.welvavex.data.repository.util.operations.FileUploadOperation
import com.welvavex.data.repository.util.operations.Operation
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionConfig
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.data.sync.common.AssetConfigurations
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.common.SyncStatus
import com.welvavex.data.sync.common.SyncTaskSet
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.theme.draftBadgeBackgroundColor
import com.welvavex.kmp.compose.theme.draftBadgeBorderColor
import com.welvavex.kmp.compose.theme.tertiaryBadgeText
import com.welvavex.kmp.compose.ui.commands.CancelSyncCommandInterface
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.TopAppBarStateHolder
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.content.CreatableClassificationSheetDelegate
import com.welvavex.kmp.compose.ui.content.DialogDelegate
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.compose.ui.content.SyncProgressState
import com.welvavex.kmp.compose.ui.content.SyncSnackbarState
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeAction
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeDelegate
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeState
import com.welvavex.kmp.compose.ui.content.documents.DocumentsFileDelegate
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.domainitem.ActionsDrillDownHelper
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemResult
import com.welvavex.kmp.compose.ui.content.map.CreateFeatureDialogDelegate
import com.welvavex.kmp.compose.ui.content.map.MoreMapActionsComposable
import com.welvavex.kmp.compose.ui.content.module.ui.OverflowMenuItemId
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.module.ui.ActivityTypeDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ui.DomainItemBadge
import com.welvavex.kmp.compose.ui.content.module.ui.FileAction
import com.welvavex.kmp.compose.ui.content.module.ui.ModuleViewScreens
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogListContentItem
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.DialogTag
import com.welvavex.presenter.domainitem.ExtraArgKey
import com.welvavex.presenter.domainitem.GisAssetModel
import com.welvavex.presenter.domainitem.NavDomainItemModel
import com.welvavex.presenter.login.OneMobileLoginManager
import com.welvavex.presenter.map.CreateFeatureHelper
import com.welvavex.presenter.map.MapRepository
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.storage.FileDependenciesHelperInterface
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toImmutableMap
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

const val workflowsInCourtLimitToDisableSync = 10

/**
 * The module screen's view model: the records of the current app grouped by activity type
 * (classification), their search, sort, filter and saved queries, the bottom sheets and dialogs of
 * the screen, the project documents tab, barcode scans and the sync progress shown over it.
 *
 * [featureFlagType] is the bottom bar tab the screen opens on (ModuleScreen passes its
 * initialBottomBarSelection) and [isEditMode] tells that the module shows all projects at once.
 */
class ModuleViewModel(
    val featureFlagType: String?,
    val isEditMode: Boolean,
    internal val globalDataRepositoryInterface: GlobalDataRepositoryInterface,
    internal val oneMobileLoginManager: OneMobileLoginManager,
    internal val credentialsServiceInterface: CredentialsServiceInterface,
    internal val documentsRepository: DocumentsRepositoryInterface,
    internal val domainItemRepository: DomainItemRepositoryInterface,
    internal val configurableDomainItemHelperInterface: ConfigurableDomainItemHelperInterface,
    internal val fileDependenciesHelperInterface: FileDependenciesHelperInterface,
    internal val workHandler: WorkHandler,
    internal val connectivityUtil: ConnectivityUtil,
    internal val syncInterface: SyncInterface,
    internal val cancelSyncCommandInterface: CancelSyncCommandInterface,
    internal val queriesRepositoryInterface: QueriesRepositoryInterface,
    internal val snackbarUtil: SnackbarUtil,
    internal val analyticsInterface: AnalyticsInterface,
    internal val createDomainItemHelperInterface: CreateDomainItemHelperInterface,
    val domainItemDialogDelegate: DomainItemDialogDelegate,
    val createFeatureDialogDelegate: CreateFeatureDialogDelegate,
    val createFeatureHelper: CreateFeatureHelper,
    val documentsFileDelegate: DocumentsFileDelegate,
    val barcodeDelegate: BarcodeDelegate,
    val creatableClassificationSheetDelegate: CreatableClassificationSheetDelegate,
    internal val filterConfigHelperInterface: FilterConfigHelperInterface,
    internal val workflowRepositoryInterface: WorkflowRepositoryInterface,
    internal val mapHelperInterface: MapHelperInterface,
    internal val mapRepository: MapRepository,
    val configCacheInterface: ConfigCacheInterface,
    internal val searchManager: SearchManager,
    internal val applicationRepositoryInterface: ApplicationRepositoryInterface,
    internal val topAppBarStateHolderInterface: TopAppBarStateHolder,
) : ViewModel(), SyncProgressListenerInterface {

    companion object {
        /** The entry "all activity types": the records of every classification of the app. */
        val ALL_ACTIVITY_TYPE_DISPLAY_ITEM = ActivityTypeDisplayItem(
            classificationId = "ALL_ACTIVITY_TYPES",
            classificationLabel = text(SharedRes.strings.all_activity_types),
        )

        /** Sort by title, the default of every classification. */
        internal const val SORT_COLUMN_TITLE = "displayname"

        /** Sort by creation order (internal id), newest first when descending. */
        internal const val SORT_COLUMN_CREATED = "internalid"

        /** Barcode scans of the module view look up assets (ModuleView compares with this). */
        const val BARCODE_INVALID = 1

        /** Relates a record to a case (Cityworks service requests and inspections link to cases). */
        private const val CASE_RELATED_ITEM_TYPE = "Case"

        /** The route of the 3D model views (their list; the viewer opens from it with the chosen view). */
        private const val MODEL_3D_ROUTE = "/viewsListScreen"

        /** The route of the record screen. */
        private const val DOMAIN_ITEM_ROUTE = "/domain-item"

        /** The user preference that hides the welcome banner. */
        private const val WELCOME_BANNER_PREF_KEY = "module_welcome_banner_visible"

        /** The route of the map markup of a document. */
        private const val FILE_MARKUP_ROUTE = "/alt-image-markup"

        /** The route of the project details. */
        private const val PROJECT_INFO_ROUTE = "/project-details"
    }

    // Names the screens and the extension functions of this package use for the injected parts.
    val queriesRepository: QueriesRepositoryInterface get() = queriesRepositoryInterface
    val filterConfigHelper: FilterConfigHelperInterface get() = filterConfigHelperInterface
    val createDomainItemHelper: CreateDomainItemHelperInterface get() = createDomainItemHelperInterface
    val topAppBarStateHolder: TopAppBarStateHolder get() = topAppBarStateHolderInterface
    val assetSearchManager: SearchManager get() = searchManager
    internal val fileDependenciesHelper: FileDependenciesHelperInterface get() = fileDependenciesHelperInterface

    // quickActionDelegate below receives this same instance, so card quick actions and this
    // class's dialog handlers drive record creation through one helper.
    internal val actionsDrillDownHelper = ActionsDrillDownHelper(
        createDomainItemHelper = createDomainItemHelperInterface,
        dialogDelegate = domainItemDialogDelegate,
        domainItemRepository = domainItemRepository,
        workflowRepository = workflowRepositoryInterface,
    )

    // Serves the card quick actions that handleEvent forwards: directions, locate, open in web,
    // feature details and related activities.
    private val quickActionDelegate = QuickActionDelegate(
        domainItemRepository = domainItemRepository,
        mapHelperInterface = mapHelperInterface,
        createDomainItemHelper = createDomainItemHelperInterface,
        actionsDrillDownHelper = actionsDrillDownHelper,
        analytics = analyticsInterface,
    )

    // ---- screen state ----
    internal val _uiState = MutableStateFlow(
        ModuleViewState(
            selectedTab = featureFlagType,
            selectedTabIndex = tabIndexOf(featureFlagType),
            isQueriesSupported = domainItemRepository.isAssetQueriesSupported(),
            supportsOnDemandLoading = domainItemRepository.supportsOnDemandLoading(),
            // only the construction back end keeps project documents
            isDocumentsSupported = globalDataRepositoryInterface.getBackendType() == BackendType.UNITY_CONSTRUCT,
        )
    )
    // Exposes the state built above. That state starts on the tab from
    // tabIndexOf(featureFlagType), with back-end capabilities read once. Later,
    // onDomainItemsChanged re-reads the on-demand flag and onClassificationChanged re-reads the
    // queries flag.
    val uiState: StateFlow<ModuleViewState> = _uiState.asStateFlow()

    // Owned by the injected holder. Every write in this class copies the current value and passes
    // it to update, so any field not named is kept.
    val topAppBarUiState: StateFlow<TopAppBarState> get() = topAppBarStateHolderInterface.topAppBarUiState

    // Replaced whole by updateSyncProgressView and clearSyncProgressStates, never merged field by
    // field.
    internal val _syncProgessViewState = MutableStateFlow(SyncProgressState())
    val syncProgessViewState: StateFlow<SyncProgressState> = _syncProgessViewState.asStateFlow()

    // domainItemList is what the list shows after search, filter and sort. originalDomainItemList
    // is the current classification before those steps. totalDomainItemList holds the cards of
    // every classification and is the source that refreshListForCurrentClassification regroups.
    internal val _listUiState = MutableStateFlow(DomainItemListViewState())
    val listUiState: StateFlow<DomainItemListViewState> = _listUiState.asStateFlow()

    // A copy of totalDomainItemList narrowed to case records, rebuilt inside every
    // updateListUiState call.
    private val _caseDomainItemListUiState = MutableStateFlow(DomainItemListViewState())
    val caseDomainItemListUiState: StateFlow<DomainItemListViewState> = _caseDomainItemListUiState.asStateFlow()

    // Asset features by layer for the asset tab, written by updateAssetListUiState and by the
    // asset search.
    private val _assetListUiState = MutableStateFlow(AssetItemListViewState())
    val assetListUiState: StateFlow<AssetItemListViewState> = _assetListUiState.asStateFlow()

    // The same features flattened into one list for the saved-query asset view; both of its lists
    // are always set together.
    private val _savedQueryAssetListUiState = MutableStateFlow(SavedQueryAssetItemListViewState())
    val savedQueryAssetListUiState: StateFlow<SavedQueryAssetItemListViewState> =
        _savedQueryAssetListUiState.asStateFlow()

    // Saved queries. refreshQueries reloads them from the repository but keeps a DOWNLOADING
    // status that the repository does not report yet.
    internal val _queriesUiState = MutableStateFlow(QueryListState())
    val queriesUiState: StateFlow<QueryListState> = _queriesUiState.asStateFlow()

    // The query chip: the chosen query and a text count, written by updateSelectedQueryUiState and
    // updateSelectedQueryUiStateCount.
    internal val _selectedQueryUiState = MutableStateFlow(QueryState())
    val selectedQueryUiState: StateFlow<QueryState> = _selectedQueryUiState.asStateFlow()

    // Folder browsing state of the documents tab; loadFolder replaces its folders and files on
    // each emission.
    private val _documentsUiState = MutableStateFlow(DocumentsState())
    val documentsUiState: StateFlow<DocumentsState> = _documentsUiState.asStateFlow()

    // Replaced by whatever BarcodeState the barcode delegate returns for a scan click.
    private val _barcodeUiState = MutableStateFlow(BarcodeState())
    val barcodeUiState: StateFlow<BarcodeState> = _barcodeUiState.asStateFlow()

    // The current record search text. applySearchQueries reads it on every list rebuild, so
    // setting it alone changes nothing on screen until a refresh runs.
    private val _searchText = MutableStateFlow("")
    val searchText: StateFlow<String> = _searchText.asStateFlow()

    /** Sort options per classification as configured, and as the user changed them. */
    private val _defaultSortOptionsMapUiState = mutableMapOf<String, List<SortOptionsListState>>()
    val defaultSortOptionsMapUiState: Map<String, List<SortOptionsListState>> get() = _defaultSortOptionsMapUiState
    // A snapshot-state map, unlike the defaults map, so the sort sheet recomposes when
    // OnSortAppliedEvent stores a classification's new list.
    private val _sortOptionsMapUiState = androidx.compose.runtime.mutableStateMapOf<String, List<SortOptionsListState>>()
    val sortOptionsMapUiState: Map<String, List<SortOptionsListState>> get() = _sortOptionsMapUiState

    /** Filter options per classification as configured, and as the user set them. */
    private val _defaultFilterOptionsMapUiState = mutableMapOf<String, List<FilterOption>>()
    val defaultFilterOptionsMapUiState: Map<String, List<FilterOption>> get() = _defaultFilterOptionsMapUiState
    // Owned by the filter helper; this class writes filters only through setFilterOptions (in
    // setFilterAttributes and OnFilterAppliedEvent).
    val filterOptionsMapUiState: StateFlow<Map<String, List<FilterOption>>>
        get() = filterConfigHelperInterface.classificationFilterOptionsStateMap

    // Compose State rather than a flow, so the dialog composables read it directly. It holds one
    // dialog at a time, and null means none.
    private val _dialogState = mutableStateOf<DialogState?>(null)
    val dialogState: State<DialogState?> = _dialogState

    // Opened by related-activity actions that need the classification sheet, and set to false
    // before the path that skips the sheet.
    private val _showCreatableClassificationsSheet = mutableStateOf(false)
    val showCreatableClassificationsSheet: State<Boolean> = _showCreatableClassificationsSheet

    // Set by showClearActivitiesDialog with the query ids in its extraArgs;
    // OnClearWorkActivitiesEvent reads them back when the event carries none.
    private val _clearWorkActivitiesDialogState = mutableStateOf<DialogState?>(null)
    val clearWorkActivitiesDialogState: State<DialogState?> = _clearWorkActivitiesDialogState

    /** The route the asset views of the module open next ("" when none is pending). */
    val expandableViewCurrentRoute: MutableState<String> = mutableStateOf("")

    // "" means nothing is pending. StateFlow drops a value equal to the current one, so the same
    // route twice in a row reaches the screen again only after clearNavigationTargetState.
    private val _navigationTarget = MutableStateFlow("")
    val navigationTarget: StateFlow<String> = _navigationTarget.asStateFlow()

    /** The asset type (layer) the last barcode scan was meant for. */
    val barcodeScanTypeId = MutableStateFlow<String?>(null)

    // No replay and one buffer slot: emit does not suspend while the slot is free, and a value
    // emitted with no collector is lost. Both emitters in this class send ViewAssetDetails with a
    // scanned or searched text.
    private val _valueReceivedAfterBarcodeScan = MutableSharedFlow<Pair<ModuleViewEvents, String>>(extraBufferCapacity = 1)
    val valueReceivedAfterBarcodeScan: SharedFlow<Pair<ModuleViewEvents, String>> =
        _valueReceivedAfterBarcodeScan.asSharedFlow()

    /** A classification id with the features selected to create records of it from. */
    private val _performActionOnSelectedFeatures =
        MutableSharedFlow<Pair<String, List<FeatureItem>>>(extraBufferCapacity = 1)
    val performActionOnSelectedFeatures: SharedFlow<Pair<String, List<FeatureItem>>> =
        _performActionOnSelectedFeatures.asSharedFlow()

    // Each alert flow has no replay and one buffer slot. An alert raised while no dialog host
    // collects is dropped, not shown later.
    private val _barcodeScanNotAvailableDialogAlert = MutableSharedFlow<Boolean>(extraBufferCapacity = 1)
    val barcodeScanNotAvailableDialogAlert: SharedFlow<Boolean> = _barcodeScanNotAvailableDialogAlert.asSharedFlow()
    private val _filterNeedsConnectionDialogAlert = MutableSharedFlow<Boolean>(extraBufferCapacity = 1)
    val filterNeedsConnectionDialogAlert: SharedFlow<Boolean> = _filterNeedsConnectionDialogAlert.asSharedFlow()
    internal val _syncAlreadyInProgressDialogAlert = MutableSharedFlow<Boolean>(extraBufferCapacity = 1)
    val syncAlreadyInProgressDialogAlert: SharedFlow<Boolean> = _syncAlreadyInProgressDialogAlert.asSharedFlow()
    private val _actionNeedsConnectionDialogAlert = MutableSharedFlow<Boolean>(extraBufferCapacity = 1)
    val actionNeedsConnectionDialogAlert: SharedFlow<Boolean> = _actionNeedsConnectionDialogAlert.asSharedFlow()

    /** True when records can be created from the features of a map layer. */
    val canCreateDomainItemFromGIS: StateFlow<Boolean> =
        MutableStateFlow(domainItemRepository.existsAnyRowWithCompatibleMapLayerId()).asStateFlow()

    /** The identify results and the selected features of the module's asset lists. */
    val identifyFeaturesHelper = IdentifyFeaturesHelper(
        mapRepository = mapRepository,
        globalDataRepository = globalDataRepositoryInterface,
        identifyQueryResults = null,
        onIdentifyFeaturesEvent = { event ->
            if (event is IdentifyFeatureUIEvents.performActionOnSelectedFeatures) {
                // Only this identify event kind is acted on; it becomes an
                // OnCreateDomainItemWithFeaturesEvent through performActionOnSelectedFeatures.
                performActionOnSelectedFeatures(event.classificationId to event.selectedFeatures)
            }
        },
        createDomainItemHelper = createDomainItemHelperInterface,
        creatableClassificationSheetDelegate = creatableClassificationSheetDelegate,
    )

    private var isScreenActive = false
    private var isSearchInProgress = false
    private var appIndexFoundFileLikelyCaptured = false
    // Handles of the two repository collectors and the folder collector, kept so that each
    // restart, dispose or clear can cancel the previous run.
    private var listJob: Job? = null
    private var countJob: Job? = null
    private var documentsJob: Job? = null
    // The text and per-layer results of the last asset search. ViewAssetDetails sends
    // lastSearchText, and checkAndTriggerActionForSingleResult inspects lastSearchResults.
    private var lastSearchText: String = ""
    private var lastSearchResults: Map<String, List<FeatureItem>> = emptyMap()
    private var lastFilterPinnedLayerSet: String? = null
    private var selectedAssetNode: Pair<Int, String>? = null

    init {
        // Seeds the all-types sort defaults before any list is built; setSortAttributes only fills
        // keys that are missing.
        _defaultSortOptionsMapUiState[ALL_ACTIVITY_TYPE_DISPLAY_ITEM.classificationId!!] = defaultSortOptions()
        // Starts the record and count collectors at once, so the list fills even before
        // setActiveScreen(true) is called.
        startCollectingDomainItems()
        // Listens for finished uploads for the whole life of the view model.
        reloadFolderAfterUploads()
        // Each classification id from the shared flow, including null, reselects the filters,
        // sort, list, query and map mode. The collection lasts until viewModelScope ends.
        viewModelScope.launch {
            GlobalState.currentClassificationIdFlow.collect { classificationId ->
                onClassificationChanged(classificationId)
            }
        }
    }

    // ---- records of the module ----

    private fun startCollectingDomainItems() {
        // Cancelling first keeps a single collector per flow when setActiveScreen(true) restarts
        // them many times.
        listJob?.cancel()
        listJob = viewModelScope.launch {
            // distinctUntilChanged skips equal lists, and collectLatest cancels work on a list as
            // soon as a newer one arrives.
            domainItemRepository.getDomainItemsList().distinctUntilChanged().collectLatest { items ->
                onDomainItemsChanged(items)
            }
        }
        // The counts collector restarts the same way; it drives the activity types, the chip count
        // and the top bar.
        countJob?.cancel()
        countJob = viewModelScope.launch {
            domainItemRepository.getDomainItemCountByClassification().distinctUntilChanged().collectLatest { counts ->
                onDomainItemCountsChanged(counts)
            }
        }
    }

    // Cards are built for every classification and all three lists are stored. Search, sort and
    // filter narrow only the current classification's list.
    private suspend fun onDomainItemsChanged(items: List<DomainItemListItem>) {
        // Building cards for all classifications means a later classification switch needs no new
        // emission.
        val displayItems = items.map { buildDomainItemListDisplayItem(it) }
        // Cards with no classification are grouped under the key "", because
        // buildDomainItemListDisplayItem maps a null id to it.
        val byClassification = displayItems.groupBy { it.classificationId }
        // The defaults must exist before applySearchQueries reads the filter and sort maps for the
        // current key.
        setFilterAttributes()
        setSortAttributes()
        // With all types selected, every group is flattened. Otherwise only the current
        // classification's cards are kept, or none when it has no cards.
        val domainItemList = currentClassificationItems(byClassification)
        // The list is replaced before the chip count below, because that count reads the new
        // domainItemList.
        updateListUiState(
            domainItems = applySearchQueries(domainItemList),
            unfilteredDomainItems = domainItemList,
            allDisplayItems = displayItems,
            isManualSync = false,
        )
        // The map values become persistent lists, so the screen state stays immutable for Compose.
        _uiState.update { state ->
            state.copy(
                activityTypeDomainItemsMap = byClassification
                    .mapValues { it.value.toPersistentList() }
                    .toImmutableMap(),
                supportsOnDemandLoading = domainItemRepository.supportsOnDemandLoading(),
            )
        }
        // With a filter applied, the chip shows the size of the filtered list instead of the
        // repository total.
        if (filterConfigHelperInterface.isFilterApplied()) {
            updateDomainItemFilteredCountToQueriesChip(_listUiState.value.domainItemList)
        }
    }

    // Runs for each new count list and updates, in order, the activity types and start list, the
    // chip count and the query list, then the top bar.
    private suspend fun onDomainItemCountsChanged(counts: List<DomainItemCount>) {
        // Each pair is (total, synced). A null classification id becomes "", and a repeated id
        // keeps its last count.
        val countsMap = counts.associate {
            (it.classificationId ?: "") to (it.totalCount.toInt() to it.syncedCount.toInt())
        }
        // Only non-null ids become entries, but the "" key still adds to the total of the
        // all-types entry.
        val activityTypes = activityTypeDisplayItems(counts.mapNotNull { it.classificationId }, countsMap)
        // The start list holds the creatable types, plus an assets entry when the repository asks
        // for one.
        _uiState.update { state ->
            state.copy(
                activityTypes = activityTypes,
                // Cityworks adds its assets (new GIS features) to the types to start only.
                activityTypesToStart = (activityTypes.filter { it.manualCreationAllowed } + listOfNotNull(
                    ActivityTypeDisplayItem(AssetConfigurations.assetClassificationId, text(SharedRes.strings.assets), manualCreationAllowed = true)
                        .takeIf { domainItemRepository.shouldAddAssetsToCreateTypesOnly() },
                )).toImmutableList(),
            )
        }
        // A GIS query keeps its own chip count and query list, so both updates below are skipped
        // for it.
        if (!_selectedQueryUiState.value.isGisQuery()) {
            if (filterConfigHelperInterface.isFilterApplied()) {
                updateDomainItemFilteredCountToQueriesChip(_listUiState.value.domainItemList)
            } else {
                // Picks the count of the current classification. With all types selected and no
                // match, it uses one summed count instead: totals of 4 and 6 give 10. If nothing
                // matches, count stays null and the chip shows "0".
                val count = counts.firstOrNull { it.classificationId == GlobalState.currentClassificationId }
                    ?: counts.takeIf { isAllActivityTypesSelected() }?.let { all ->
                        DomainItemCount(null, all.sumOf { it.totalCount }, all.sumOf { it.syncedCount })
                    }
                // Only the default query shows the repository total; any other saved query keeps
                // its own count.
                if (QueriesRepository.selectedQueryId == DEFAULT_QUERY_ID) {
                    updateSelectedQueryUiStateCount((count?.totalCount ?: 0L).toString())
                }
            }
            refreshQueries()
        }
        // The title falls back to the all-types label when the current id has no entry. The tabs
        // and the create action are recomputed from the new types.
        topAppBarStateHolderInterface.update(
            topAppBarUiState.value.copy(
                topBarTitle = activityTypes.firstOrNull { it.classificationId == GlobalState.currentClassificationId }
                    ?.classificationLabel ?: ALL_ACTIVITY_TYPE_DISPLAY_ITEM.classificationLabel,
                tabs = setTabDisplayItems(),
                showCreateAction = canAddDomainItem(),
            )
        )
    }

    /** One activity type entry per classification of the counts, "all activity types" first. */
    internal fun activityTypeDisplayItems(
        classificationIds: List<String>,
        countsMap: Map<String, Pair<Int, Int>>,
    ): ImmutableList<ActivityTypeDisplayItem> {
        // Read once, so every entry built in this call carries the same flag.
        val supportsOnDemandLoading = domainItemRepository.supportsOnDemandLoading()
        // A classification counts as creatable when the workflow repository returns at least one
        // record type for it with no child records given.
        val creatable = classificationIds.filter { classificationId ->
            workflowRepositoryInterface.getDomainItemTypesByClassificationAndChildItems(
                classificationId = classificationId,
                childDomainItems = null,
            ).isNotEmpty()
        }.toSet()
        // With no current classification, the all-types entry is the selected one.
        val selectedId = GlobalState.currentClassificationId ?: ALL_ACTIVITY_TYPE_DISPLAY_ITEM.classificationId
        // Duplicate ids are dropped, and an id missing from the classification cache gives no
        // entry.
        val types = classificationIds.distinct().mapNotNull { classificationId ->
            val classification = configCacheInterface.domainItemClassificationCache[classificationId] ?: return@mapNotNull null
            // An id with no counts is shown as 0/0.
            val (total, synced) = countsMap[classificationId] ?: (0 to 0)
            // Example: total 5 and synced 3 give syncedItemCount "3/5" and areAllItemsSynced
            // false, while 0/0 counts as all synced. The label is the alias, or the short code
            // when there is no alias.
            ActivityTypeDisplayItem(
                classificationId = classification.id,
                classificationLabel = classification.alias ?: classification.shortCode,
                shortCode = classification.shortCode,
                classificationDisplayCode = classification.displayCode,
                isSelected = classification.id == selectedId,
                syncedItemCount = "$synced/$total",
                supportsOnDemandLoading = supportsOnDemandLoading,
                areAllItemsSynced = synced >= total,
                manualCreationAllowed = classification.id in creatable,
                itemCount = total,
            )
        }
        // The all-types entry is shown when the repository always wants it, or when there are at
        // least two types.
        val showAll = domainItemRepository.shouldShowAllActivityTypes() || types.size > 1
        // Its count is the sum of every total in countsMap, including the "" key of counts without
        // a classification.
        val all = ALL_ACTIVITY_TYPE_DISPLAY_ITEM.copy(
            isSelected = selectedId == ALL_ACTIVITY_TYPE_DISPLAY_ITEM.classificationId,
            itemCount = countsMap.values.sumOf { it.first },
        )
        // When shown, the all-types entry always comes first.
        return (if (showAll) listOf(all) + types else types).toImmutableList()
    }

    // Both null and the ALL_ACTIVITY_TYPES id mean every classification.
    private fun isAllActivityTypesSelected(): Boolean =
        GlobalState.currentClassificationId == null ||
            GlobalState.currentClassificationId == ALL_ACTIVITY_TYPE_DISPLAY_ITEM.classificationId

    private fun currentClassificationItems(
        byClassification: Map<String, List<DomainItemListDisplayItem>>,
    ): List<DomainItemListDisplayItem> =
        if (isAllActivityTypesSelected()) byClassification.values.flatten()
        else byClassification[GlobalState.currentClassificationId] ?: emptyList()

    /** Builds the list card of a record from its classification's card layout. */
    internal fun buildDomainItemListDisplayItem(domainItemListItem: DomainItemListItem): DomainItemListDisplayItem {
        // An item without a card layout uses an empty CardConfig.
        val cardConfigBodyContent = configurableDomainItemHelperInterface.getCardConfigBodyContent(
            domainItem = domainItemListItem.domainItem,
            cardConfig = domainItemListItem.cardConfig ?: CardConfig(),
            formDefinitionId = domainItemListItem.formDefinition._id,
        )
        // The card layout's title parts are joined with " • ", so ["Pump 4", "North"] gives "Pump
        // 4 • North". An empty or missing result falls back to the item's own title.
        val title = cardConfigBodyContent.titles?.notEmptyDisplayNames?.joinToString(" • ")
            ?.takeIf { it.isNotEmpty() } ?: domainItemListItem.title
        // Subtitles are joined the same way; missing subtitles give an empty description.
        val description = cardConfigBodyContent.subtitles?.notEmptyDisplayNames?.joinToString(" • ") ?: ""
        // Each row becomes one detail line, and a row without display names is dropped.
        val details = cardConfigBodyContent.rows?.mapNotNull { it.notEmptyDisplayNames?.joinToString(" • ") }
            ?: emptyList()
        val badges = ArrayList<DomainItemBadge>()
        // Badges with blank text are skipped, and missing colours fall back to the theme's badge
        // colours.
        cardConfigBodyContent.badges?.cardItems?.forEach { item ->
            val badgeText = item.displayName?.takeIf { it.isNotBlank() } ?: return@forEach
            badges.add(
                DomainItemBadge(
                    text = badgeText,
                    textColor = item.foregroundColor ?: tertiaryBadgeText,
                    backgroundColor = item.backgroundColor ?: draftBadgeBackgroundColor,
                    badgeIcon = item.badgeIcon,
                )
            )
        }
        // The local-draft badge always comes after the configured badges.
        if (domainItemListItem.isDraft) {
            badges.add(
                DomainItemBadge(
                    text = SharedRes.strings.local_draft.text(),
                    textColor = tertiaryBadgeText,
                    backgroundColor = draftBadgeBackgroundColor,
                    borderColor = draftBadgeBorderColor,
                )
            )
        }
        // openInWebAppUrl is the "cw_url" entry of the item's stored values, but only when that
        // entry is a JSON primitive. syncStatus matches the stored name against the enum entries
        // and falls back to SYNCED for a null or unknown name.
        return DomainItemListDisplayItem(
            domainItemId = domainItemListItem.id,
            title = title,
            description = description,
            details = details,
            isUnsynced = domainItemRepository.isDomainItemUnsynced(domainItemListItem.domainItem),
            isDraft = domainItemListItem.isDraft,
            badges = badges.toPersistentList(),
            relatedItemType = domainItemListItem.relatedItemType,
            domainItemTypeId = domainItemListItem.domainItemTypeId,
            classificationId = domainItemListItem.classificationId ?: "",
            openInWebAppUrl = domainItemListItem.domainItem.values_json?.valuesMap?.get("cw_url")
                ?.let { (it as? kotlinx.serialization.json.JsonPrimitive)?.content },
            showViewOnMap = domainItemListItem.cardConfig?.showViewOnMap == true && domainItemListItem.geometry != null,
            cardFooter = configurableDomainItemHelperInterface.parseCardFooter(domainItemListItem),
            syncStatus = com.welvavex.unity.api.model.DomainItemSyncStatus.entries.firstOrNull { it.name == domainItemListItem.syncStatus }
                ?: com.welvavex.unity.api.model.DomainItemSyncStatus.SYNCED,
            supportsOnDemandLoading = domainItemRepository.supportsOnDemandLoading(),
        )
    }

    /**
     * Narrows [domainItemList] to the records matching the search text and the active filters of
     * the current classification, in the selected sort order.
     */
    internal suspend fun applySearchQueries(
        domainItemList: List<DomainItemListDisplayItem>,
        shouldIncludeAssets: Boolean = true,
    ): List<DomainItemListDisplayItem> {
        // The search text is read at call time, so callers set _searchText before they refresh.
        val query = _searchText.value
        // Filters and sort are keyed by the current classification, or by the all-types id when
        // none is set.
        val classificationId = GlobalState.currentClassificationId ?: ALL_ACTIVITY_TYPE_DISPLAY_ITEM.classificationId!!
        val filterOptions = filterConfigHelperInterface.getClassificationFilterOptionsStateMap()[classificationId].orEmpty()
        // Only active filters count; with none active, every item passes the filter part of the
        // check.
        val activeFilters = filterOptions.filter { it.isActive }
        // An item stays when it is not an excluded asset, it matches the search text, and, if any
        // filters are active, it passes the repository's filter check.
        val matching = domainItemList.filter { item ->
            (shouldIncludeAssets || !GlobalState.assetClassificationIds.contains(item.classificationId)) &&
                item.doesMatchSearchQuery(query) &&
                (activeFilters.isEmpty() || domainItemRepository.doesDomainItemMatchFilterConfig(
                    domainItemId = item.domainItemId,
                    shouldExcludeInProgressAndTerminated = false,
                    classificationFilterOptionsList = activeFilters,
                ))
        }
        // With no sort option selected, the matches come back in the order they arrived.
        val sort = _sortOptionsMapUiState[classificationId]?.firstOrNull { it.isSelected } ?: return matching
        val sorted = when (sort.columnName) {
            // Creation order sorts by domainItemId; any other column sorts by the lower-cased
            // title.
            SORT_COLUMN_CREATED -> matching.sortedBy { it.domainItemId }
            else -> matching.sortedBy { it.title.lowercase() }
        }
        // Descending reverses the ascending result. For example, ids 3, 7, 5 sort to 3, 5, 7 and
        // show as 7, 5, 3 under the created option's default isAscending = false.
        return if (sort.isAscending) sorted else sorted.reversed()
    }

    /** Stores the configured filters of the current classification as its defaults (once). */
    internal fun setFilterAttributes() {
        val classificationId = GlobalState.currentClassificationId ?: ALL_ACTIVITY_TYPE_DISPLAY_ITEM.classificationId!!
        // Defaults are captured only on the first call for each classification, so later user
        // changes never overwrite them.
        if (classificationId !in _defaultFilterOptionsMapUiState) {
            // When the helper has no options for the key, coded-value options are built and also
            // handed to the helper, so applySearchQueries finds them.
            val configured = filterConfigHelperInterface.getClassificationFilterOptionsStateMap()[classificationId]
                ?: codedValueFilterOptions(classificationId).also { filterConfigHelperInterface.setFilterOptions(classificationId, it) }
            _defaultFilterOptionsMapUiState[classificationId] = configured
        }
    }

    /** The filters a classification offers: one per coded-value field of its forms, its values to check. */
    private fun codedValueFilterOptions(classificationId: String): List<FilterOption> =
        workflowRepositoryInterface.getDomainItemTypesByClassificationAndChildItems(classificationId, null)
            .flatMap { configCacheInterface.attributeDefinitionsByDomainItemTypeCache[it.id].orEmpty() }
            .filter { it.fieldType == FieldType.CODED_VALUE && it.domainName != null }
            .distinctBy { it.columnName }
            .map { attribute ->
                FilterOption(
                    id = attribute.id,
                    classification = classificationId,
                    columnName = attribute.columnName,
                    displayName = attribute.description ?: attribute.columnName,
                    fieldType = FieldType.CODED_VALUE,
                    subFilterItems = configCacheInterface.domainValueByDomainNameCache[attribute.domainName!!].orEmpty()
                        .mapIndexed { index, value -> SubFilterItem(value.code, value.description ?: value.code, false, index) },
                )
            }

    /** Gives the current classification its default sort options unless the user chose some. */
    internal fun setSortAttributes() {
        val classificationId = GlobalState.currentClassificationId ?: ALL_ACTIVITY_TYPE_DISPLAY_ITEM.classificationId!!
        // Default sort options are created once per classification key.
        val defaults = _defaultSortOptionsMapUiState.getOrPut(classificationId) { defaultSortOptions() }
        // getOrPut keeps a sort the user has already applied; only a new key gets the defaults.
        _sortOptionsMapUiState.getOrPut(classificationId) { defaults }
    }

    // Name is the preselected option. Date created starts descending, so once chosen it lists the
    // highest ids first.
    private fun defaultSortOptions(): List<SortOptionsListState> = listOf(
        SortOptionsListState(
            columnName = SORT_COLUMN_TITLE, displayName = text(SharedRes.strings.name), isSelected = true,
            ascendingDescription = text(SharedRes.strings.filter_description_a_to_z),
            descendingDescription = text(SharedRes.strings.filter_description_z_to_a),
        ),
        SortOptionsListState(
            columnName = SORT_COLUMN_CREATED, displayName = text(SharedRes.strings.filter_option_date_created), isAscending = false,
            ascendingDescription = text(SharedRes.strings.filter_option_date_created_description_last),
            descendingDescription = text(SharedRes.strings.filter_option_date_created_description_first),
        ),
    )

    /**
     * Replaces the record lists. A null argument keeps that list; [isManualSync] shows the list as
     * loading again until the next emission of the records.
     */
    internal fun updateListUiState(
        domainItems: List<DomainItemListDisplayItem>?,
        unfilteredDomainItems: List<DomainItemListDisplayItem>?,
        allDisplayItems: List<DomainItemListDisplayItem>?,
        isManualSync: Boolean,
    ) {
        // Every call sets isLoadingDomainItems to isManualSync and puts back a fresh empty-list
        // placeholder.
        _listUiState.update { state ->
            state.copy(
                domainItemList = domainItems?.toPersistentList() ?: state.domainItemList,
                originalDomainItemList = unfilteredDomainItems?.toPersistentList() ?: state.originalDomainItemList,
                totalDomainItemList = allDisplayItems?.toPersistentList() ?: state.totalDomainItemList,
                isLoadingDomainItems = isManualSync,
                emptyListPlaceholder = DomainItemListPlaceHolder(),
            )
        }
        // The records an activity can be added to (the case sheet) are the cases of the module.
        _caseDomainItemListUiState.update { state ->
            state.copy(
                domainItemList = _listUiState.value.totalDomainItemList
                    .filter { it.relatedItemType == CASE_RELATED_ITEM_TYPE }
                    .toPersistentList(),
                isLoadingDomainItems = false,
            )
        }
    }

    private suspend fun refreshListForCurrentClassification() {
        // Regroups the cached cards of every classification instead of waiting for the repository,
        // so search, sort, filter and classification changes show at once.
        val byClassification = _listUiState.value.totalDomainItemList.groupBy { it.classificationId }
        val domainItemList = currentClassificationItems(byClassification)
        // Passing null for the total list leaves totalDomainItemList unchanged.
        updateListUiState(applySearchQueries(domainItemList), domainItemList, null, false)
    }

    // Runs for each classification id from GlobalState, including null.
    private suspend fun onClassificationChanged(classificationId: String?) {
        // The defaults are set first, because the list rebuild reads the sort and filter maps of
        // the new key.
        setFilterAttributes()
        setSortAttributes()
        refreshListForCurrentClassification()
        // The query list is refreshed before the saved choice is looked up in it.
        refreshQueries()
        // applySavedQuery stores the chosen query id as a preference under the classification id.
        // -1 means none, and a null classification uses -1.
        val selectedQueryId = classificationId?.let { UserPrefUtils.getIntPref(it, -1) } ?: -1
        val selectedQuery = _queriesUiState.value.queryStateList.firstOrNull { it.queryId == selectedQueryId.toLong() }
        // An id that no longer matches any query resets the repository's selection to -1.
        QueriesRepository.setSelectedQueryId(selectedQuery?.queryId?.toInt() ?: -1, classificationId)
        // With a filter applied, the chip keeps its filter count. Otherwise it shows the
        // remembered query, or an empty QueryState.
        if (!filterConfigHelperInterface.isFilterApplied()) {
            updateSelectedQueryUiState(selectedQuery ?: QueryState())
        }
        // An id that is not among the activity types, null included, selects the all-types entry.
        val activityType = _uiState.value.activityTypes.firstOrNull { it.classificationId == classificationId }
            ?: ALL_ACTIVITY_TYPE_DISPLAY_ITEM
        _uiState.update { state ->
            state.copy(
                selectedActivityTypeId = activityType,
                activityTypes = state.activityTypes.map { it.copy(isSelected = it.classificationId == activityType.classificationId) }
                    .toImmutableList(),
                bottomSheetContent = if (BottomSheetContent.shouldResetOnSwitchingActivity(state.bottomSheetContent)) {
                    // Sheets for which shouldResetOnSwitchingActivity holds are closed; any other
                    // open sheet stays.
                    BottomSheetContent.None
                } else {
                    state.bottomSheetContent
                },
                isQueriesSupported = domainItemRepository.isAssetQueriesSupported(),
            )
        }
        topAppBarStateHolderInterface.update(topAppBarUiState.value.copy(topBarTitle = activityType.classificationLabel))
        // Asset classifications put the map in GIS filter mode; all others use feature selection
        // mode.
        val mapMode = if (GlobalState.isAssetClassification) MapMode.GIS_FILTER_MAP_MODE else MapMode.FEATURE_SELECTION_MODE
        _uiState.value.onMapEvent.emit(MapEvent.OnUpdateActivityType(mapMode = mapMode))
        // The features of a previous saved query are cleared from the map on every switch.
        _uiState.value.onMapEvent.emit(MapEvent.ResetSavedQueriesFeaturesEvent)
    }

    // ---- queries ----

    private fun refreshQueries() {
        // Queries being downloaded keep DOWNLOADING across the reload unless the repository
        // already reports them DOWNLOADED. For example, query 7 while downloading, reported as
        // DOWNLOAD, stays DOWNLOADING.
        val downloading = _queriesUiState.value.queryStateList
            .filter { it.downloadStatus == DownloadStatus.DOWNLOADING }
            .associate { it.queryId to it.downloadStatus }
        val queries = queriesRepositoryInterface.getQueriesDisplayItem().map { query ->
            if (query.downloadStatus == DownloadStatus.DOWNLOADED) query
            else query.copy(downloadStatus = downloading[query.queryId] ?: query.downloadStatus)
        }
        _queriesUiState.update { it.copy(queryStateList = queries) }
    }

    fun updateSelectedQueryUiState(queryState: QueryState) {
        _selectedQueryUiState.value = queryState
    }

    internal fun updateSelectedQueryUiStateCount(count: String) {
        _selectedQueryUiState.update { it.copy(count = count) }
    }

    /** With a filter applied, the query chip shows how many records pass it. */
    internal fun updateDomainItemFilteredCountToQueriesChip(domainItemList: List<DomainItemListDisplayItem>) {
        updateSelectedQueryUiStateCount(domainItemList.size.toString())
    }

    private suspend fun applySavedQuery(queryState: QueryState) {
        // The choice is stored in the repository and as a preference under the classification id,
        // which onClassificationChanged reads back on the next switch. This path serves apply, the
        // GIS variant and reset-to-default.
        QueriesRepository.setSelectedQueryId(queryState.queryId.toInt(), GlobalState.currentClassificationId)
        GlobalState.currentClassificationId?.let { UserPrefUtils.setPref(it, queryState.queryId.toInt()) }
        updateSelectedQueryUiState(queryState)
        refreshQueries()
        refreshListForCurrentClassification()
        hideBottomSheet()
    }

    // ---- events ----

    /** Handles an event of the module screen. */
    fun raiseEvent(event: ModuleViewEvents) {
        // Each event runs in its own coroutine, so two events raised together may interleave at
        // suspension points.
        viewModelScope.launch { handleEvent(event) }
    }

    /** The same as [raiseEvent], for the asset lists' callbacks. */
    fun onEvent(event: ModuleViewEvents) = raiseEvent(event)

    /** Handles [event] in the caller's coroutine. */
    internal suspend fun handleEvent(event: ModuleViewEvents) {
        when (event) {
            is ModuleViewEvents.ShowSnackBarMessage -> showSnackBarMessage(event.message, event.snackBarType)
            is ModuleViewEvents.ShowPrompt -> _uiState.update {
                // isError picks ERROR, and anything else picks SUCCESS, for the prompt the screen
                // shows.
                it.copy(
                    showPrompt = event.show,
                    message = event.message,
                    snackBarType = if (event.isError) SnackbarType.ERROR else SnackbarType.SUCCESS,
                )
            }
            ModuleViewEvents.DismissSnackbar -> {
                // Both the shared snackbar and this screen's prompt flag are cleared.
                snackbarUtil.hideSnackbar()
                _uiState.update { it.copy(showPrompt = false) }
            }
            ModuleViewEvents.ActivityTypePickerEvent -> showBottomSheet(BottomSheetContent.ActivityTypeContent)
            ModuleViewEvents.OpenSearchViewEvent ->
                topAppBarStateHolderInterface.update(topAppBarUiState.value.copy(showSearchView = true))
            ModuleViewEvents.CloseSearchViewEvent -> {
                // Closing the search clears the query, and the empty search brings back the list
                // without text narrowing.
                topAppBarStateHolderInterface.update(topAppBarUiState.value.copy(showSearchView = false, searchQuery = null))
                startSearchFlow("")
            }
            is ModuleViewEvents.OnSearchTextChangedEvent -> {
                topAppBarStateHolderInterface.update(topAppBarUiState.value.copy(searchQuery = event.searchText))
                startSearchFlow(event.searchText)
            }
            is ModuleViewEvents.OnSearchIMEActionEvent -> startSearchFlow(event.searchText)
            is ModuleViewEvents.OnBarcodeValueReceivedEvent -> onBarcodeScanned(event.value)
            is ModuleViewEvents.OnBarcodeScanClickedEvent -> {
                // A null state from the delegate means scanning is unavailable: the current state
                // is kept and the alert is raised.
                val newState = barcodeDelegate.raiseBarcodeEvent(event.barcodeAction, _barcodeUiState.value)
                if (newState == null) {
                    _barcodeScanNotAvailableDialogAlert.emit(true)
                } else {
                    _barcodeUiState.value = newState
                }
            }
            ModuleViewEvents.OpenAssetItemListBottomSheet ->
                showBottomSheet(BottomSheetContent.AssetItemsListContent(isScaffold = true))
            is ModuleViewEvents.TabSelectedEvent -> {
                topAppBarStateHolderInterface.update(
                    topAppBarUiState.value.copy(
                        selectedTab = event.displayGroupsDisplayItem.id,
                        tabs = topAppBarUiState.value.tabs.map { it.copy(isSelected = it.id == event.displayGroupsDisplayItem.id) },
                    )
                )
                // The tab's asset results are stored before the tab's own search callback runs.
                identifyFeaturesHelper.identifyQueryResults = event.assetQueryResult
                event.executeSearchOnChange()
            }
            ModuleViewEvents.OverflowClickEvent -> showBottomSheet(BottomSheetContent.ModuleViewOptionMenuContent)
            ModuleViewEvents.FabClickEvent -> {
                // On the documents tab the FAB opens the document action sheet; elsewhere it opens
                // the add-activity sheet.
                if (_uiState.value.selectedTabIndex == ModuleViewScreens.DOCUMENTS.ordinal) {
                    showBottomSheet(BottomSheetContent.ActionSheetContent(isScaffold = false) {})
                } else {
                    showBottomSheet(BottomSheetContent.AddActivitySheetContent)
                }
            }
            is ModuleViewEvents.OnCreateDomainItemWithFeaturesEvent -> {
                // The selected features are used twice. As GIS models they go into the dialog's
                // extraArgs under CHILD_GIS_ASSET_MODEL, which getCreateDomainItemRouteWithParams
                // reads later. Grouped by layer name, with "" for a missing name, they become the
                // identify results.
                val gisAssetModels = createDomainItemHelperInterface.convertFeatureItemsToGisModels(event.selectedFeatures)
                identifyFeaturesHelper.identifyQueryResults = event.selectedFeatures.groupBy { it.layerName ?: "" }
                // Nothing happens when the helper has no create model for the classification.
                createDomainItemHelperInterface.getCreateDomainItemModel(event.classificationId, null)
                    ?.dialogState
                    ?.let { it.copy(extraArgs = (it.extraArgs ?: mutableMapOf()).apply { put(ExtraArgKey.CHILD_GIS_ASSET_MODEL, gisAssetModels) }) }
                    ?.let { domainItemDialogDelegate.initDialogState(it) }
            }
            ModuleViewEvents.SortByChipEvent -> showBottomSheet(BottomSheetContent.SortByContent)
            is ModuleViewEvents.OnSortAppliedEvent -> {
                val classificationId = GlobalState.currentClassificationId ?: ALL_ACTIVITY_TYPE_DISPLAY_ITEM.classificationId!!
                // The chosen sort is stored under the current key and applied by the rebuild that
                // follows.
                _sortOptionsMapUiState[classificationId] = event.updatedSortListState
                refreshListForCurrentClassification()
                hideBottomSheet()
            }
            ModuleViewEvents.AllFiltersIconEvent -> showBottomSheet(BottomSheetContent.AllFiltersContent)
            is ModuleViewEvents.OnFilterAppliedEvent -> {
                val classificationId = GlobalState.currentClassificationId ?: ALL_ACTIVITY_TYPE_DISPLAY_ITEM.classificationId!!
                // The helper stores the filters, and the list rebuild reads them back through
                // applySearchQueries.
                filterConfigHelperInterface.setFilterOptions(classificationId, event.updatedAllFiltersState)
                refreshListForCurrentClassification()
                if (filterConfigHelperInterface.isFilterApplied()) {
                    updateDomainItemFilteredCountToQueriesChip(_listUiState.value.domainItemList)
                }
                // Tells the map to redraw with the new filter.
                _uiState.value.refreshMapViewOnFilterApplied.emit(true)
                hideBottomSheet()
            }
            ModuleViewEvents.CloseBottomSheet -> hideBottomSheet()
            // Closing the legend brings the list back beside the map.
            ModuleViewEvents.CloseModuleSplitContent ->
                _uiState.update { it.copy(moduleSplitContent = ModuleSplitContent.ActivityView) }
            is ModuleViewEvents.SetModuleSplitContent -> _uiState.update { it.copy(moduleSplitContent = event.content) }
            is ModuleViewEvents.ShowBottomSheet -> showBottomSheet(event.bottomSheetContent)
            is ModuleViewEvents.ViewOnMapEvent -> {
                // A feature item wins over the record id. With neither, nothing is emitted, but
                // the map tab still opens.
                val mapMode = event.mapMode ?: MapMode.FEATURE_SELECTION_MODE
                val target: Any? = event.featureItem ?: event.domainItemId
                target?.let { _uiState.value.viewOnMapFlow.emit(mapMode to it) }
                _uiState.update { it.copy(selectedTabIndex = ModuleViewScreens.MAP.ordinal) }
            }
            is ModuleViewEvents.View3dModelsEvent -> updateNavigationTargetWithRouteQueryData(MODEL_3D_ROUTE)
            is ModuleViewEvents.CaseDomainItemListSelectEvent -> {
                hideBottomSheet()
                // The case sheet closes, then the record screen opens by the case's id.
                updateNavigationTarget(event.domainItemId.toString())
            }
            is ModuleViewEvents.DomainItemListSelectEvent -> {
                // A draft first asks whether to apply or discard it. An unknown id does nothing,
                // and retainState keeps the sheet open.
                val domainItem = domainItemRepository.getDomainItem(event.domainItemId)
                if (domainItem?.domainItem?.isDraft == true) {
                    domainItemDialogDelegate.showApplyDraftOrDiscardDialog(event.domainItemId)
                } else if (domainItem != null) {
                    if (!event.retainState) hideBottomSheet()
                    updateNavigationTarget(event.domainItemId.toString())
                }
            }
            is ModuleViewEvents.ActivityTypeSelectedEvent -> {
                val classificationId = event.activityType.classificationId
                // The repository gets null for the all-types entry, while GlobalState keeps the
                // ALL_ACTIVITY_TYPES id. No refresh happens here; the list follows
                // onClassificationChanged, which runs for each value of
                // GlobalState.currentClassificationIdFlow.
                domainItemRepository.switchClassification(
                    classificationId.takeUnless { it == ALL_ACTIVITY_TYPE_DISPLAY_ITEM.classificationId }
                )
                GlobalState.currentClassificationId = classificationId
                hideBottomSheet()
            }
            is ModuleViewEvents.AddActivityTypeSelectedEvent -> {
                hideBottomSheet()
                // "Assets" opens the create-feature dialog (the feature layer, then its subtype).
                if (event.activityType.classificationId == AssetConfigurations.assetClassificationId) InitialDialogStateLoader(this)()
                else actionsDrillDownHelper.onContinueWithoutAsset(event.activityType.classificationId, null)
            }
            ModuleViewEvents.QueryChipClickEvent -> {
                // The queries are reloaded before their sheet opens.
                refreshQueries()
                showBottomSheet(BottomSheetContent.QueriesListContent)
            }
            is ModuleViewEvents.OnDownloadSavedQueryEvent -> downloadSavedQuery(event.queryState)
            is ModuleViewEvents.OnApplySavedQueryEvent -> applySavedQuery(event.selectedQuery)
            is ModuleViewEvents.OnQueryGisFeaturesAndApplySavedQueryEvent -> {
                applySavedQuery(event.selectedQuery)
                // After the saved query is applied, the map drops the previous query's features.
                _uiState.value.onMapEvent.emit(MapEvent.ResetSavedQueriesFeaturesEvent)
            }
            ModuleViewEvents.ResetToDefaultQueryEvent -> {
                // When no query is marked as default, an empty QueryState is applied.
                val defaultQuery = _queriesUiState.value.queryStateList.firstOrNull { it.isDefaultQuery } ?: QueryState()
                applySavedQuery(defaultQuery)
            }
            ModuleViewEvents.OnManageQueryEvent -> showBottomSheet(BottomSheetContent.ManageQueriesListContent)
            is ModuleViewEvents.showClearActivitiesDialog -> {
                // The ids to clear ride in the dialog's extraArgs until the user confirms.
                _clearWorkActivitiesDialogState.value = DialogState(
                    tag = DialogTag.ALERT_WITH_WARNING,
                    dialogTitle = text(SharedRes.strings.clear_work_activities),
                    positiveButtonText = text(SharedRes.strings.clear),
                    negativeButtonText = text(SharedRes.strings.cancel),
                    extraArgs = mutableMapOf(ExtraArgKey.CLEAR_QUERY_IDS to event.queriesIdsToBeCleared),
                )
            }
            is ModuleViewEvents.OnClearWorkActivitiesEvent -> {
                // Ids from the event win; otherwise the dialog's stored list is used, keeping only
                // Long values. With no ids, nothing is cleared, but the dialog still closes.
                val ids = event.queriesIdsToBeCleared
                    ?: (_clearWorkActivitiesDialogState.value?.extraArgs?.get(ExtraArgKey.CLEAR_QUERY_IDS) as? List<*>)
                        ?.filterIsInstance<Long>()
                    ?: emptyList()
                if (ids.isNotEmpty()) clearQueries(ids)
                dismissClearWorkActivitiesDialog()
            }
            is ModuleViewEvents.TabSelected -> _uiState.update {
                // Switching tabs always closes the open sheet.
                it.copy(selectedTabIndex = event.selectedIndex, bottomSheetContent = BottomSheetContent.None)
            }
            is ModuleViewEvents.OpenFolder -> loadFolder(event.folderId)
            ModuleViewEvents.GoUpOneFolder -> {
                // Going up first leaves the unsupported-file message; only after that does it load
                // the parent folder. At the root, where there is no parent, it does nothing.
                val parent = currentFolderParentId
                // from the unsupported file's message, up leads back to its folder
                if (_documentsUiState.value.unsupportedFile != null) _documentsUiState.update { it.copy(unsupportedFile = null) }
                else if (parent != null) loadFolder(parent)
            }
            is ModuleViewEvents.OpenFile -> openFile(event.file)
            is ModuleViewEvents.FileOptionsMenuClicked -> {
                // The file is remembered so that onFileAction knows which file the chosen option
                // applies to.
                _documentsUiState.update { it.copy(selectedFile = event.file) }
                showBottomSheet(BottomSheetContent.FileOptionMenuContent)
            }
            is ModuleViewEvents.FileOptionsItemClicked -> onFileAction(event.action)
            is ModuleViewEvents.DocumentsSearchChanged -> _documentsUiState.update { it.copy(documentsSearch = event.search) }
            is ModuleViewEvents.OverflowItemClickEvent -> onOverflowItemClicked(event.clickedItemId)
            ModuleViewEvents.SyncCancelled -> {
                // The progress view resets at once instead of waiting for a CANCELLED status.
                syncInterface.cancelSync()
                clearSyncProgressStates(SyncProgressState())
            }
            is ModuleViewEvents.DocumentUploadAction -> {
                // A null result from the delegate leaves the documents state unchanged.
                documentsFileDelegate.raiseDocumentAddEvent(event.fileAction, _documentsUiState.value)
                    ?.let { _documentsUiState.value = it }
            }
            ModuleViewEvents.DismissLockedFolderDialog ->
                _documentsUiState.update { it.copy(showLockedFolderTappedDialog = false) }
            ModuleViewEvents.LockedFolderTapped ->
                _documentsUiState.update { it.copy(showLockedFolderTappedDialog = true) }
            is ModuleViewEvents.UploadDocument -> {
                // The file is queued on the work handler, and showUploadProgress then follows the
                // queue's percentage.
                queueFilesForUpload(
                    listOf(DocumentInfo(path = event.filePath, fileName = event.fileName, fileExtension = event.extension)),
                    viewModelScope,
                )
                showUploadProgress()
            }
            is ModuleViewEvents.UploadMultipleDocuments -> {
                queueFilesForUpload(event.documentsInfo, viewModelScope)
                showUploadProgress()
            }
            is ModuleViewEvents.OnSyncEvent -> {
                // Reloading a record's details needs a connection; when offline, the alert is
                // raised instead.
                if (!connectivityUtil.isConnected.value) {
                    _actionNeedsConnectionDialogAlert.emit(true)
                } else {
                    // The record's external id is passed as it is, which is null when the record
                    // or its id is missing.
                    domainItemRepository.loadDomainItemDetailsFromServer(
                        domainItemRepository.getDomainItem(event.displayItem.domainItemId)?.domainItem?.externalid
                    )
                }
            }
            is ModuleViewEvents.OnDrivingDirectionsEvent -> {
                val geometry = domainItemRepository.getDomainItem(event.domainItemId)?.domainItem?.geometry
                // The geometry may be null; the lambda gives the delegate its way to show the
                // no-connection snackbar.
                quickActionDelegate.handleDrivingDirections(geometry) { showDirectionsUnavailable() }
            }
            is ModuleViewEvents.OnAssetDrivingDirectionsEvent ->
                quickActionDelegate.handleDrivingDirections(event.mapGeometry) { showDirectionsUnavailable() }
            is ModuleViewEvents.OnAssetCreateActivityEvent ->
                showBottomSheet(BottomSheetContent.ActivityTypeCreateContent(event.featureItem))
            is ModuleViewEvents.OnViewAssetDetailEvent ->
                quickActionDelegate.navigateToFeatureDetailScreen(event.featureItem, event.onNavigate)
            is ModuleViewEvents.OnCreateRelatedActivityEvent -> {
                // The record the activity relates to is kept on the shared quick action item: the
                // card's action stores it and opens the sheet; the sheet's choice (id 0) reads it.
                event.domainItemId?.takeIf { it > 0 }?.let {
                    // A null id, or an id of 0 or less, leaves the shared quick action item as it
                    // was.
                    quickActionDelegate.setRelatedActivityQuickActionItem(it.toString())
                }
                if (event.showCreatableClassificationSheet) {
                    updateCreatableClassificationsSheet(true)
                } else {
                    updateCreatableClassificationsSheet(false)
                    val quickActionItem = QuickActionDelegate.relatedActivityQuickActionItem
                    // The related column for the event's classification is written into the shared
                    // item's data before the item is used.
                    quickActionItem.quickActionData[ExtraArgKey.RELATED_ACTIVITY_ATTRIBUTE_COLUMN_NAME] =
                        createDomainItemHelperInterface.getRelatedActivityAttributeColumnName(event.classificationId)
                    val onQuickActionClick = event.onQuickActionClick
                    // When the caller passes a callback, the callback gets the item. Without one,
                    // the flow starts here only if both the column name and the record id stored
                    // on the item are present.
                    if (onQuickActionClick != null) {
                        onQuickActionClick(quickActionItem)
                    } else {
                        val columnName = quickActionItem.quickActionData[ExtraArgKey.RELATED_ACTIVITY_ATTRIBUTE_COLUMN_NAME] as? String
                        val domainItemId = quickActionItem.quickActionData[ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID]?.toString()?.toLongOrNull()
                        if (columnName != null && domainItemId != null) {
                            actionsDrillDownHelper.handleCreateRelatedActivityFlow(columnName, domainItemId)
                        }
                    }
                }
            }
            is ModuleViewEvents.OnAddChildDomainItemEvent -> event.domainItemId?.let {
                // A null record id is ignored.
                quickActionDelegate.handleCreateRelatedActivity(event.columnName, it)
            }
            is ModuleViewEvents.OnAdvanceLocateEvent -> quickActionDelegate.handleAdvanceLocate(
                event.domainItemId,
                onError = { showDirectionsUnavailable() },
                onNavigate = { updateNavigationTargetWithRouteQueryData(it) },
            )
            is ModuleViewEvents.OnGisAssetAdvanceLocateEvent -> quickActionDelegate.handleGisAssetAdvanceLocate(
                event.featureId,
                event.mapGeometry,
                onError = { showDirectionsUnavailable() },
                onNavigate = { updateNavigationTargetWithRouteQueryData(it) },
            )
            is ModuleViewEvents.OpenGisAssetInWebAppEvent -> quickActionDelegate.openInWebAppAction(
                event.featureId,
                event.mapLayerName,
                event.openUriHandler,
            )
            is ModuleViewEvents.OnDiscardDraftEvent -> {
                // The draft row is deleted before its record tree is discarded, and success is
                // reported after both.
                domainItemRepository.deleteDraftedDomainItem(event.domainItemId, true)
                createDomainItemHelperInterface.discardDomainItemTree(event.domainItemId)
                showSnackBarMessage(SharedRes.strings.discard_draft_success.text(), SnackbarType.SUCCESS)
            }
            is ModuleViewEvents.LoadMoreDomainItems -> loadMoreDomainItems()
            is ModuleViewEvents.OnDemandFilterOptionSelectedEvent -> {
                // When offline, the alert is raised; the caller learns the connection state either
                // way.
                val connected = connectivityUtil.isConnected.value
                if (!connected) _filterNeedsConnectionDialogAlert.emit(true)
                event.completion(connected)
            }
            is ModuleViewEvents.ToggleFilterRequiresConnectionDialog -> _filterNeedsConnectionDialogAlert.emit(event.show)
            is ModuleViewEvents.ChangeFileDescription -> {
                // sent to e-Builder first: the list shows the change once e-Builder has it
                runCatching { documentsRepository.updateDescription(event.file, event.newDescription) }.onSuccess {
                    // Only the edited file's entry changes in the list.
                    _documentsUiState.update { state ->
                        state.copy(files = state.files.map { if (it.id == event.file.id) it.copy(description = event.newDescription) else it })
                    }
                }.onFailure { showSnackBarMessage(it.message ?: text(SharedRes.strings.no_network_connection), SnackbarType.ERROR) }
                hideBottomSheet()
            }
            is ModuleViewEvents.ChangeFileName -> {
                // On failure, the list keeps the old name and the error message is shown, or a
                // no-connection text when there is none. The sheet closes in both cases.
                runCatching { documentsRepository.renameFile(event.file, event.newName) }.onSuccess {
                    _documentsUiState.update { state ->
                        state.copy(files = state.files.map { if (it.id == event.file.id) it.copy(name = event.newName) else it })
                    }
                }.onFailure { showSnackBarMessage(it.message ?: text(SharedRes.strings.no_network_connection), SnackbarType.ERROR) }
                hideBottomSheet()
            }
            is ModuleViewEvents.OnDuplicate -> {
                // A missing record or record type ends handleEvent here without navigating.
                val source = domainItemRepository.getDomainItem(event.domainItemId)?.domainItem ?: return
                // a draft of the source's type holding its values, opened on the record screen
                val type = configCacheInterface.domainItemTypeCache[source.domainitemtype_id] ?: return
                // A new draft is made from the source's type, with the source passed as its data,
                // and is then opened by its internal id.
                val copy = domainItemRepository.createEmptyDomainItem(null, type, NavDomainItemModel(type._id, domainItemData = source))
                copy.domainItem?.let { updateNavigationTarget(it.internalid.toString()) }
            }
            is ModuleViewEvents.LoadDomainItemLocation -> {
                val domainItem = domainItemRepository.getDomainItem(event.domainItemId)
                // The location is fetched only when the record has no geometry yet.
                if (domainItem?.domainItem?.geometry == null) {
                    domainItemRepository.loadDomainItemLocation(event.domainItemId)
                }
            }
            is ModuleViewEvents.DownloadAllInstancesDetailsOfType -> {
                // If a sync is already running, the alert is raised and handleEvent returns
                // without setting any flag.
                if (!canPerformDomainItemTypeSync()) {
                    _syncAlreadyInProgressDialogAlert.emit(true)
                    return
                }
                val classificationId = event.activityTypeDisplayItem.classificationId
                // The type shows as syncing until updateSyncProgressView sees an end status or the
                // cancel event clears the flag.
                _uiState.update { state ->
                    state.copy(activityTypes = state.activityTypes.map {
                        if (it.classificationId == classificationId) it.copy(isSyncing = true) else it
                    }.toImmutableList())
                }
                classificationId?.let { queueFetchAllInstanceDetailsOperation(it) }
            }
            is ModuleViewEvents.CancelDownloadAllInstancesDetailsOfType -> {
                // The stop applies to the whole current application, while only this type's flag
                // is cleared.
                GlobalState.currentApplicationId?.let { applicationRepositoryInterface.stopApplicationSync(it) }
                _uiState.update { state ->
                    state.copy(activityTypes = state.activityTypes.map {
                        if (it.classificationId == event.activityTypeDisplayItem.classificationId) it.copy(isSyncing = false) else it
                    }.toImmutableList())
                }
            }
            ModuleViewEvents.OnClearWorkActivitiesCompleteDialogDismissed -> dismissClearWorkActivitiesDialog()
            // Re-sends the last search text as a ViewAssetDetails value, the same way a barcode
            // scan does.
            ModuleViewEvents.ViewAssetDetails -> _valueReceivedAfterBarcodeScan.emit(event to lastSearchText)
            // Without a parent app id, nothing opens.
            ModuleViewEvents.OnOpenInWeb -> _uiState.value.parentAppId?.let {
                updateNavigationTargetWithRouteQueryData(PROJECT_INFO_ROUTE.addQueryParamToRoutePath("PROJECT_ID", it))
            }
            // Sets closeRequested for the screen to act on.
            ModuleViewEvents.OnBack -> _uiState.update { it.copy(closeRequested = true) }
        }
    }

    /** An entry of the module's overflow menu ([OverflowMenuItemId]). */
    private suspend fun onOverflowItemClicked(itemId: Int) {
        // The sheet closes before any action, even for an unknown id.
        hideBottomSheet()
        val userId = credentialsServiceInterface.userId ?: ""
        // An id that matches no OverflowMenuItemId gives null and does nothing.
        when (OverflowMenuItemId.entries.firstOrNull { it.itemId == itemId }) {
            // The app chooser opens over the module, as the settings' Switch opens it.
            OverflowMenuItemId.SWITCH_APP -> updateNavigationTargetWithRouteQueryData("/app-chooser")
            OverflowMenuItemId.PROJECT_INFO -> _uiState.value.parentAppId?.let {
                updateNavigationTargetWithRouteQueryData(PROJECT_INFO_ROUTE.addQueryParamToRoutePath("PROJECT_ID", it))
            }
            OverflowMenuItemId.RESTORE_NOTIFICATION -> setWelcomeBannerVisibility(true)
            // A manual sync needs a connection and no sync already running, checked in that order.
            OverflowMenuItemId.TRIGGER_SYNC -> if (!connectivityUtil.isConnected.value) {
                _actionNeedsConnectionDialogAlert.emit(true)
            } else if (!canPerformDomainItemTypeSync()) {
                _syncAlreadyInProgressDialogAlert.emit(true)
            } else {
                syncInterface.manualSync()
            }
            OverflowMenuItemId.OFFLINE_MAP_AREAS -> {
                // A wide window has no map tab: its map is the split view's (the bar would move the map tab back, and close the sheet).
                _uiState.update { if (it.selectedTabIndex == ModuleViewScreens.SPLIT_VIEW.ordinal) it else it.copy(selectedTabIndex = ModuleViewScreens.MAP.ordinal) }
                showBottomSheet(BottomSheetContent.MapOfflineMapAreasBottomSheetContent(isScaffold = true))
            }
            // The three config syncs share one path and check only the running-sync guard, not
            // connectivity.
            OverflowMenuItemId.TRIGGER_CONFIG_SYNC,
            OverflowMenuItemId.TRIGGER_FIELD_VALIDATION_SYNC,
            OverflowMenuItemId.TRIGGER_SMART_FORMS_CONFIG_SYNC -> if (!syncInterface.shouldSync(userId)) {
                _syncAlreadyInProgressDialogAlert.emit(true)
            } else {
                syncInterface.configSyncForMaintain()
            }
            null -> Unit
        }
    }

    // ---- bottom sheets, dialogs, navigation ----

    private fun showBottomSheet(content: BottomSheetContent) {
        // Only one sheet exists at a time, so showing one replaces whatever was open.
        _uiState.update { it.copy(bottomSheetContent = content) }
    }

    fun hideBottomSheet() {
        _uiState.update { it.copy(bottomSheetContent = BottomSheetContent.None) }
    }

    fun showSnackBarMessage(message: String, snackbarType: SnackbarType) {
        // The message goes both to the shared snackbar and to this screen's prompt state.
        snackbarUtil.showSnackbar(SnackbarState(message = message, type = snackbarType))
        _uiState.update { it.copy(showPrompt = true, message = message, snackBarType = snackbarType) }
    }

    private fun showDirectionsUnavailable() {
        showSnackBarMessage(text(SharedRes.strings.no_network_connection), SnackbarType.ERROR)
    }

    /** Shows the snackbar of a known message [id] (see [BARCODE_INVALID]). */
    fun setSnackBarData(id: Int, subId: Int?, isError: Boolean) {
        val message = when (id) {
            BARCODE_INVALID -> text(SharedRes.strings.barcode_not_recognized)
            else -> text(SharedRes.strings.empty_string)
        }
        showSnackBarMessage(message, if (isError) SnackbarType.ERROR else SnackbarType.SUCCESS)
    }

    // A single slot: setting a dialog replaces any dialog on show, and null closes it.
    fun updateDialogState(dialogState: DialogState?) {
        _dialogState.value = dialogState
    }

    /** Asks the user to confirm the logout. */
    fun updateLogoutConfirmationDialogState() {
        updateDialogState(
            DialogState(
                tag = DialogTag.LOGOUT_CONFIRMATION,
                dialogTitle = text(SharedRes.strings.logout),
                positiveButtonText = text(SharedRes.strings.yes),
                negativeButtonText = text(SharedRes.strings.no),
            )
        )
    }

    suspend fun logout() {
        // Auto sync is cancelled before the record collectors are stopped and the session ends.
        syncInterface.cancelAutoSync()
        // The module's record lists read the session's databases: they end before the session closes.
        listOfNotNull(listJob, countJob).forEach { it.cancelAndJoin() }
        oneMobileLoginManager.logout(disableTimer = false)
        // No app is chosen any more (as the app chooser's logout leaves it): the next sign-in's chooser signs out on close.
        credentialsServiceInterface.projectId = null
        credentialsServiceInterface.projectName = null
        GlobalState.currentApplicationId = null
    }

    fun updateCreatableClassificationsSheet(show: Boolean) {
        _showCreatableClassificationsSheet.value = show
    }

    fun dismissClearWorkActivitiesDialog() {
        _clearWorkActivitiesDialogState.value = null
    }

    /** Opens the record screen of [domainItemId] (its internal id). */
    fun updateNavigationTarget(domainItemId: String) {
        // Example: id 42 gives "/domain-item" with isCreate=false and internalId=42 added by
        // addQueryParamToRoutePath.
        _navigationTarget.value = DOMAIN_ITEM_ROUTE
            .addQueryParamToRoutePath("isCreate", "false")
            .addQueryParamToRoutePath("internalId", domainItemId)
    }

    /** Navigates to [route], which already carries its query parameters. */
    fun updateNavigationTargetWithRouteQueryData(route: String) {
        // Takes routes that are already built with addQueryParamToRoutePath, such as the project
        // info route with PROJECT_ID.
        _navigationTarget.value = route
    }

    fun clearNavigationTargetState() {
        // Resets the target to "", so a later identical route is delivered again.
        _navigationTarget.value = ""
    }

    /** Shows the record list (after records were created from the map). */
    fun updateStateToNavigateListView() {
        _uiState.update { it.copy(selectedTabIndex = ModuleViewScreens.ACTIVITIES.ordinal) }
    }

    /** Creates an activity related to the record [domainItemId] (insight types: from the sheet). */
    fun onCreateRelatedActivity(domainItemId: String, isInsightType: Boolean) {
        // The related record is stored on the shared quick action item first, so a later choice in
        // the sheet can read it.
        viewModelScope.launch {
            quickActionDelegate.setRelatedActivityQuickActionItem(domainItemId)
            if (isInsightType) {
                updateCreatableClassificationsSheet(true)
            } else {
                // A non-numeric id, or a classification without a related column, does nothing.
                domainItemId.toLongOrNull()?.let { id ->
                    val classificationId = domainItemRepository.getDomainItem(id)?.domainItem?.classification_id
                    createDomainItemHelperInterface.getRelatedActivityAttributeColumnName(classificationId)
                        ?.let { columnName -> actionsDrillDownHelper.handleCreateRelatedActivityFlow(columnName, id) }
                }
            }
        }
    }

    /** A button of a dialog shown by [dialogDelegate] was pressed. */
    fun handleDialogActions(newDialogState: DialogState, dialogDelegate: DialogDelegate) {
        viewModelScope.launch { handleDialogActionsBody(newDialogState, dialogDelegate) }
    }

    /** An entry of the record dialog was chosen: its next step, or the record screen in create mode. */
    fun onDialogListItemSelected(
        currentDialogState: DialogState,
        selectedItem: DialogListContentItem,
        moreInfo: Map<ExtraArgKey, Any?>,
        forResult: suspend (String) -> Any?,
    ) {
        // Entries in moreInfo override the dialog's extraArgs with the same key. toMutableMap
        // makes a new map, so the dialog's own map is left unchanged.
        val extraArgs = currentDialogState.extraArgs.orEmpty().toMutableMap().apply { putAll(moreInfo) }
        // The value of forResult reaches the helper only when it is a DomainItemResult; otherwise
        // the helper gets null.
        actionsDrillDownHelper.onDialogListItemSelected(
            currentDialogState,
            selectedItem.itemId,
            extraArgs,
            { route -> forResult(route) as? DomainItemResult },
            viewModelScope,
        )
    }

    /** An entry of the create-feature dialog was chosen: the next level, or the feature form. */
    fun onCreateFeatureDialogListItemSelected(
        currentDialogState: DialogState,
        selectedItem: DialogListContentItem,
        moreInfo: Map<ExtraArgKey, Any?>,
        forResult: (String) -> Unit,
    ) {
        viewModelScope.launch {
            // A null next state ends the drill-down: the dialog closes, and the chosen template,
            // if any, opens its feature form.
            val next = createFeatureHelper.getNextDialogStateForState(currentDialogState, selectedItem.itemId, moreInfo)
            if (next != null) {
                createFeatureDialogDelegate.updateDialogState(next)
            } else {
                createFeatureDialogDelegate.updateDialogState(null)
                createFeatureHelper.getSelectedTemplate()?.let { chosen ->
                    // The feature form of the layer and subtype chosen here; its geometry is drawn from the form.
                    val screen = com.welvavex.kmp.compose.ui.screens.GISFeatureCreateScreen
                    // The geometry type travels as its enum ordinal, and a missing asset type or
                    // template becomes an empty parameter.
                    forResult(
                        screen.route.addQueryParamToRoutePath(screen.ROUTE_QUERY_LAYER, chosen.id)
                            .addQueryParamToRoutePath(screen.ROUTE_QUERY_LAYER_NAME, chosen.layerName)
                            .addQueryParamToRoutePath(screen.ROUTE_QUERY_ASSET_TYPE, chosen.selectedAssetType.orEmpty())
                            .addQueryParamToRoutePath(screen.ROUTE_QUERY_TEMPLATE, chosen.selectedAssetTemplate.orEmpty())
                            .addQueryParamToRoutePath(screen.ROUTE_GEOMETRY_TYPE, chosen.geometryType.ordinal.toString()),
                    )
                }
            }
        }
    }

    // ---- tabs, labels, screen lifetime ----

    /** The tab named [tab], by its name or by its route (a project card's Documents gives "/documents-view"). */
    private fun tabIndexOf(tab: String?): Int =
        ModuleViewScreens.entries.firstOrNull { it.name.equals(tab?.removePrefix("/")?.removeSuffix("-view"), ignoreCase = true) }?.ordinal
            ?: ModuleViewScreens.ACTIVITIES.ordinal

    /** The top bar tabs: activities, and assets where the module has asset queries. */
    internal fun setTabDisplayItems(): List<com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem> {
        // When no tab is selected yet, the activities tab counts as selected.
        val selected = topAppBarUiState.value.selectedTab ?: com.welvavex.kmp.compose.ui.content.module.ui.TobBarTab.ACTIVITIES.id
        val tabs = buildList {
            add(com.welvavex.kmp.compose.ui.content.module.ui.TobBarTab.ACTIVITIES to text(SharedRes.strings.activities))
            // The assets tab exists only where the repository supports asset queries.
            if (domainItemRepository.isAssetQueriesSupported()) {
                add(com.welvavex.kmp.compose.ui.content.module.ui.TobBarTab.ASSETS to text(SharedRes.strings.assets))
            }
        }
        return tabs.map { (tab, title) ->
            com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem(
                id = tab.id,
                title = title,
                isSelected = tab.id == selected,
            )
        }
    }

    fun setTopAppBarUiState(state: TopAppBarState) {
        topAppBarStateHolderInterface.update(state)
    }

    // Uses the selected activity type's label, then the top bar title.
    fun getModuleLabel(): String =
        _uiState.value.selectedActivityTypeId?.classificationLabel
            ?: topAppBarUiState.value.topBarTitle
            ?: ""

    // An empty project name in the screen state falls back to the project name in the documents
    // state.
    fun getSelectedProjectLabel(): String =
        if (isAllProjectsSelected()) text(SharedRes.strings.all_projects)
        else _uiState.value.projectName.ifEmpty { _documentsUiState.value.projectName }

    fun isAllProjectsSelected(): Boolean = isEditMode

    /** True when the current activity type allows creating records by hand. */
    fun canAddDomainItem(): Boolean {
        // Example: with type A creatable and type B not, a current classification of B gives
        // false, while A, null or all types give true.
        val current = GlobalState.currentClassificationId
        return _uiState.value.activityTypes.any {
            it.manualCreationAllowed && (current == null || it.classificationId == current ||
                current == ALL_ACTIVITY_TYPE_DISPLAY_ITEM.classificationId)
        }
    }

    /** True when no sync runs, so details of a whole type may be fetched. */
    internal fun canPerformDomainItemTypeSync(): Boolean =
        syncInterface.shouldSync(credentialsServiceInterface.userId ?: "")

    /** Asks the sync to fetch the full details of every record of [classificationId]. */
    internal suspend fun queueFetchAllInstanceDetailsOperation(classificationId: String) {
        // Nothing happens when there is no current application.
        val application = GlobalState.currentApplicationId ?: return
        // The repository switches to this type before the instance details are requested, and the
        // sync then runs immediately.
        domainItemRepository.switchClassification(classificationId)
        applicationRepositoryInterface.loadInstanceDetailsForApplication(application)
        syncInterface.syncData(immediate = true)
    }

    /** The quick actions of a classification's cards (an empty set when none are configured). */
    fun getQuickActionConfig(classificationId: String?): QuickActionConfig {
        // Uses the given id, or the current classification when it is null; an unknown id gives no
        // classification.
        val classification = (classificationId ?: GlobalState.currentClassificationId)
            ?.let { configCacheInterface.domainItemClassificationCache[it] }
        // Missing or unparseable JSON gives an empty config instead of an error.
        return classification?.quickActionConfig?.let {
            runCatching { Json.decodeFromString(QuickActionConfig.serializer(), it) }.getOrNull()
        } ?: QuickActionConfig(emptyList(), emptyList(), emptyList())
    }

    fun setActiveScreen(isActive: Boolean) {
        isScreenActive = isActive
        // Becoming active restarts both collectors, and startCollectingDomainItems cancels the old
        // ones first.
        if (isActive) startCollectingDomainItems()
    }

    fun setWelcomeBannerVisibility(visible: Boolean) {
        UserPrefUtils.setPref(WELCOME_BANNER_PREF_KEY, visible)
    }

    /** A map menu action of the banner: the map tab with the sheet of that map view. */
    fun handleMapActions(action: MoreMapActionsComposable.Action) {
        viewModelScope.launch {
            // Every map action first switches to the map tab.
            _uiState.update { it.copy(selectedTabIndex = ModuleViewScreens.MAP.ordinal) }
            when (action) {
                MoreMapActionsComposable.Action.WEB_MAPS -> _uiState.value.onMapEvent.emit(MapEvent.ViewWebMapsEvent)
                MoreMapActionsComposable.Action.BASE_MAPS -> _uiState.value.onMapEvent.emit(MapEvent.ViewBaseMapsEvent)
                MoreMapActionsComposable.Action.LEGEND -> _uiState.value.onMapEvent.emit(MapEvent.ViewMapLegendEvent(true))
                // Offline areas go through the overflow handler, which also closes the current
                // sheet before opening its own.
                MoreMapActionsComposable.Action.OFFLINE_MAP_AREAS ->
                    handleEvent(ModuleViewEvents.OverflowItemClickEvent(OverflowMenuItemId.OFFLINE_MAP_AREAS.itemId))
            }
        }
    }

    /** Called when the module view enters composition. */
    fun initDisposableEffect() {
        // The collectors restart and the queries reload each time the view enters composition.
        setActiveScreen(true)
        refreshQueries()
        // The project root folder loads only the first time; a folder already on show is kept.
        if (_uiState.value.isDocumentsSupported && _documentsUiState.value.currentFolderId == null) {
            credentialsServiceInterface.projectRootFolderId?.let { loadFolder(it) }
        }
    }

    /** Called when the module view leaves composition. */
    fun onDispose() {
        // Leaving composition stops the collectors; initDisposableEffect starts them again through
        // setActiveScreen(true).
        setActiveScreen(false)
        listJob?.cancel()
        countJob?.cancel()
        documentsJob?.cancel()
    }

    /** Resets the split view: the record list of the current classification, nothing selected. */
    fun reset() {
        _uiState.update {
            it.copy(moduleSplitContent = ModuleSplitContent.ActivityView, bottomSheetContent = BottomSheetContent.None)
        }
        // Clearing the identify results also stops earlier identified features from feeding
        // findMathingAssets.
        identifyFeaturesHelper.identifyQueryResults = null
    }

    /** Uploads waiting in the work queue are retried when the module opens. */
    fun checkAndTriggerUploadTimer() {
        // Retries run only when work is queued and the device is online; otherwise the queue
        // waits.
        if (workHandler.operations.value.isNotEmpty() && connectivityUtil.isConnected.value) {
            workHandler.retryFailed()
            syncInterface.scheduleUploadSync()
        }
    }

    // ---- search, assets and barcodes ----

    /** Searches the records (and the assets of the asset tab) for [query]. */
    fun startSearchFlow(query: String) {
        // The text is set before the coroutine starts, so applySearchQueries sees it.
        _searchText.value = query
        viewModelScope.launch {
            refreshListForCurrentClassification()
            // For asset classifications with a non-blank query, every identified layer is searched
            // too, and barcodeScanTypeId serves as the result list's key.
            if (GlobalState.isAssetClassification && query.isNotBlank()) {
                findMathingAssets(query, null, false, barcodeScanTypeId.value, null)
            }
        }
    }

    fun setSearchInProgressState(inProgress: Boolean) {
        isSearchInProgress = inProgress
        // The list shows its loading state while a search runs.
        _listUiState.update { it.copy(isLoadingDomainItems = inProgress) }
    }

    /** Loads the next page of records of an on-demand (maintenance) back end. */
    fun loadMoreAssetGalleryDomainItemsEvent() {
        viewModelScope.launch { loadMoreDomainItems() }
    }

    private suspend fun loadMoreDomainItems() {
        // Only on-demand back ends load further pages, and never past the end of the list.
        if (!domainItemRepository.supportsOnDemandLoading() || _listUiState.value.isEndOfScroll) return
        if (!connectivityUtil.isConnected.value) {
            _filterNeedsConnectionDialogAlert.emit(true)
            return
        }
        // The page counter moves forward before the details request and the sync.
        _listUiState.update { it.copy(onDemandDomainItemsPage = it.onDemandDomainItemsPage + 1) }
        GlobalState.currentApplicationId?.let { applicationRepositoryInterface.loadInstanceDetailsForApplication(it) }
        syncInterface.syncData(immediate = true)
    }

    /** On an on-demand back end an active filter needs the server: warns when offline. */
    fun checkOnDemandFilterSelection() {
        if (domainItemRepository.supportsOnDemandLoading() &&
            filterConfigHelperInterface.isFilterApplied() &&
            !connectivityUtil.isConnected.value
        ) {
            // tryEmit is used because this function does not suspend; it succeeds while the single
            // buffer slot is free.
            _filterNeedsConnectionDialogAlert.tryEmit(true)
        }
    }

    fun updateAssetListUiState(featureItems: Map<String, List<FeatureItem>>, listEmpty: Boolean) {
        // An empty result installs a fresh placeholder; a non-empty result keeps the current one.
        _assetListUiState.update {
            it.copy(
                assetItemListByLayers = featureItems,
                emptyListPlaceholder = if (listEmpty) AssetItemListPlaceHolder() else it.emptyListPlaceholder,
            )
        }
        _savedQueryAssetListUiState.update {
            // Both lists of the saved-query asset view get the same flattened features.
            val items = featureItems.values.flatten()
            it.copy(featureItems = items, originalFeatureItems = items)
        }
    }

    fun updateSearchQueryResults(searchText: String, results: Map<String, List<FeatureItem>>) {
        lastSearchText = searchText
        lastSearchResults = results
        // The results also become the identify results that findMathingAssets searches.
        identifyFeaturesHelper.identifyQueryResults = results
    }

    /** A finished asset query: its features become the asset list. */
    internal fun handleQuerySuccess(result: QueryResultState.Success) {
        // A result counts as empty when every layer's list is empty, which includes a result with
        // no layers at all.
        updateAssetListUiState(result.items, result.items.values.all { it.isEmpty() })
        // The earlier search text stays; only the results change.
        updateSearchQueryResults(lastSearchText, result.items)
        checkAndTriggerActionForSingleResult()
    }

    /** A failed asset query empties the asset list and tells why. */
    internal fun handleQueryError(result: QueryResultState.Error) {
        // A failed query empties the asset list and shows the query's error text.
        updateAssetListUiState(emptyMap(), true)
        showSnackBarMessage(result.message, SnackbarType.ERROR)
    }

    /** A scan or search that found exactly one asset opens it at once. */
    fun checkAndTriggerActionForSingleResult() {
        // Acts only when exactly one feature exists across all layers and the list came from a
        // barcode event.
        val single = lastSearchResults.values.flatten().singleOrNull() ?: return
        if (_assetListUiState.value.isBarcodeEvent) {
            viewModelScope.launch {
                handleEvent(ModuleViewEvents.ViewOnMapEvent(null, single, MapMode.FEATURE_SELECTION_MODE))
            }
        }
    }

    /** Results of an asset search as the list of the asset tab: [typeId]'s matches of [searchText]. */
    fun createAssetSearchResultItemPair(
        searchText: String,
        featureItems: List<FeatureItem>,
        typeId: String?,
        isBarcodeEvent: Boolean = true,
    ) {
        // Matches the title or any attribute value, ignoring case, and a blank text keeps every
        // feature. For example, "p-12" matches an attribute value "P-12A".
        val matches = featureItems.filter { feature ->
            searchText.isBlank() || feature.title.contains(searchText, ignoreCase = true) ||
                feature.attributes.values.any { it?.toString()?.contains(searchText, ignoreCase = true) == true }
        }
        // The key is typeId, else the first match's layer, else "", and all matches go under that
        // one key.
        val layer = typeId ?: matches.firstOrNull()?.layerName ?: ""
        _assetListUiState.update {
            it.copy(
                assetItemListByLayers = mapOf(layer to matches),
                isBarcodeEvent = isBarcodeEvent,
            )
        }
        // Records the search, so ViewAssetDetails and the single-result check use it.
        updateSearchQueryResults(searchText, mapOf(layer to matches))
    }

    /** Searches the features of [layerId] whose attributes hold [value]. */
    fun findMathingAssets(
        value: String,
        featureItems: List<FeatureItem>?,
        isBarcodeEvent: Boolean,
        layerId: String?,
        layerName: String?,
    ) {
        viewModelScope.launch {
            // Given features win. Otherwise the identify results are used, limited to layerName
            // when one is given; with neither, the search runs on an empty list.
            val candidates = featureItems ?: identifyFeaturesHelper.identifyQueryResults
                ?.filterKeys { layerName == null || it == layerName }
                ?.values?.flatten()
                ?: emptyList()
            // layerName takes precedence over layerId as the key of the result list.
            createAssetSearchResultItemPair(value, candidates, layerName ?: layerId, isBarcodeEvent)
            // The search spinner stops after the list has been written.
            setSearchInProgressState(false)
        }
    }

    fun setNodeIdOnAssetItemExpandableViewClick(nodeId: Int, typeId: String) {
        // The tapped layer becomes barcodeScanTypeId, which later text searches and QR links use
        // as the key of the result list.
        selectedAssetNode = nodeId to typeId
        barcodeScanTypeId.value = typeId
    }

    fun setLastFilterPinnedLayerSetEvent(typeId: String?) {
        lastFilterPinnedLayerSet = typeId
    }

    /** A scanned value: asset links and values of the asset tab look up the asset. */
    fun onBarcodeScanned(value: String?) {
        // Null or empty scans are ignored.
        if (value.isNullOrEmpty()) return
        viewModelScope.launch {
            // checkAndTriggerActionForSingleResult acts only while this flag is set, so the flag
            // is raised before the value goes out.
            _assetListUiState.update { it.copy(isBarcodeEvent = true) }
            _valueReceivedAfterBarcodeScan.emit(ModuleViewEvents.ViewAssetDetails to value)
        }
    }

    /** Opens the asset a QR deep link names. */
    fun qrDeepLink(value: String) {
        // The id is the text after the last '/' and then after the last '=', so "a/b?id=42" gives
        // "42". A value with neither character is used whole.
        val featureId = value.substringAfterLast('/').substringAfterLast('=')
        if (featureId.isNotBlank()) {
            findMathingAssets(featureId, null, true, barcodeScanTypeId.value, null)
        }
    }

    // Clearing the flag stops later single results from opening on the map by themselves.
    fun resetBarcodeEvent() {
        _assetListUiState.update { it.copy(isBarcodeEvent = false) }
    }

    fun updateBarcodeUiState(state: BarcodeState) {
        _barcodeUiState.value = state
    }

    /** Records of a classification are to be created from features selected on the map: its record types to choose. */
    fun performActionOnSelectedFeatures(action: Pair<String, List<FeatureItem>>) {
        // Goes through raiseEvent, so the creation runs in its own coroutine.
        raiseEvent(ModuleViewEvents.OnCreateDomainItemWithFeaturesEvent(action.first, action.second))
    }

    /** Starts creating records of the chosen classification from the selected features. */
    fun onAssetSearchActionSelected(options: Pair<String, List<FeatureItem>>) {
        val (classificationId, selectedFeatures) = options
        // An empty selection is ignored, and the search view is asked to close before creation
        // starts.
        if (selectedFeatures.isEmpty()) return
        raiseEvent(ModuleViewEvents.CloseSearchViewEvent)
        raiseEvent(ModuleViewEvents.OnCreateDomainItemWithFeaturesEvent(classificationId, selectedFeatures))
    }

    /** A quick action of an asset card of a saved query's list. */
    fun assetItemAction(action: ModuleViewEvents) {
        raiseEvent(action)
    }

    // ---- documents ----

    private var currentFolderParentId: String? = null

    /** Downloads [file] for offline use; the list shows it downloading, then SYNCED (or as before on failure). */
    private fun downloadFile(file: File) {
        // Replaces only the entry whose id matches the file being downloaded.
        fun setFile(updated: File) = _documentsUiState.update { state ->
            state.copy(files = state.files.map { if (it.id == file.id) updated else it })
        }
        // The list shows DOWNLOADING before the request starts.
        setFile(file.copy(downloaded = AttachmentSyncStatus.DOWNLOADING))
        viewModelScope.launch {
            runCatching { documentsRepository.downloadFile(file) }
                .onSuccess { setFile(it) }
                .onFailure {
                    // Cancellation is rethrown so that runCatching does not swallow it and the
                    // coroutine still ends.
                    if (it is CancellationException) throw it
                    // A failed download puts the file back as it was and shows the error.
                    setFile(file)
                    showSnackBarMessage(it.message ?: text(SharedRes.strings.no_network_connection), SnackbarType.ERROR)
                }
        }
    }

    private fun loadFolder(folderId: String) {
        // A newer folder cancels the older collection, so a late emission of the old folder cannot
        // overwrite the new one.
        documentsJob?.cancel()
        documentsJob = viewModelScope.launch {
            runCatching {
                // Each emission of the folder replaces the folders, files and flags, and clears
                // the unsupported-file message.
                documentsRepository.loadFolder(folderId).collect { folder ->
                    currentFolderParentId = folder.parentFolderId
                    _documentsUiState.update {
                        it.copy(
                            folders = folder.subFolders,
                            files = folder.files,
                            isRootFolder = folder.parentFolderId == null,
                            currentFolderName = folder.name,
                            currentFolderId = folder.id,
                            canUpload = folder.canUpload,
                            unsupportedFile = null,
                        )
                    }
                }
            }.onFailure { error ->
                if (error is CancellationException) throw error
                showSnackBarMessage(error.message ?: text(SharedRes.strings.no_network_connection), SnackbarType.ERROR)
            }
        }
    }

    /** How much of the files of the uploads in the work [queue] is sent, in percent. */
    private fun uploadPercent(queue: List<Operation>): Int {
        // Counts files, not operations, and the integer percentage rounds down. For example,
        // uploads of 3 and 1 files with 2 and 1 sent give 100 * 3 / 4 = 75; no uploads give 100.
        val uploads = queue.filterIsInstance<FileUploadOperation>()
        val files = uploads.sumOf { it.filePaths.size }
        return if (files == 0) 100 else 100 * uploads.sumOf { it.uploadedCount } / files
    }

    /** The upload message follows the work queue until its uploads are sent (100 %), or it is closed or replaced. */
    private fun showUploadProgress() {
        // Each call starts its own watcher coroutine on the work queue.
        viewModelScope.launch {
            var shown: String? = null
            // first ends the watching when the percentage reaches 100, or when the message shown
            // earlier has been closed or replaced by another, so a closed message is not reopened.
            workHandler.operations.map { uploadPercent(it) }.distinctUntilChanged().first { percent ->
                if (shown != null && (!_uiState.value.showPrompt || _uiState.value.message != shown)) return@first true
                // Each distinct percentage replaces the snackbar text; the first value is always
                // shown.
                shown = text(SharedRes.strings.upload_progress, percent).also { showSnackBarMessage(it, SnackbarType.SUCCESS) }
                percent == 100
            }
        }
    }

    /** An upload sent into the folder shown (from this tab, the document properties or a markup) is read into its list. */
    private fun reloadFolderAfterUploads() {
        // Each finished operation is checked against the folder on screen at that moment.
        viewModelScope.launch {
            workHandler.finished.collect { done ->
                val folderId = _documentsUiState.value.currentFolderId
                // Only uploads into the folder on screen reload it; all others are ignored.
                if (done is FileUploadOperation && done.parentFolderId == folderId) loadFolder(done.parentFolderId)
            }
        }
    }

    private fun openFile(file: File) {
        viewModelScope.launch {
            // a file not on this machine yet is downloaded first
            val local = if (file.path == null) runCatching { documentsRepository.downloadFile(file) }.getOrElse {
                if (it is CancellationException) throw it
                // A failed download shows the error and ends this open without the
                // unsupported-file message.
                showSnackBarMessage(it.message ?: text(SharedRes.strings.no_network_connection), SnackbarType.ERROR)
                return@launch
            } else file
            val path = local.path
            // No path after the download, or a path that cannot be opened, shows the
            // unsupported-file message instead.
            if (path == null || !openFilePath(path, local)) {
                _documentsUiState.update { it.copy(unsupportedFile = file) }
            }
        }
    }

    private fun onFileAction(action: FileAction) {
        // Nothing happens unless a file was chosen through the options menu.
        val file = _documentsUiState.value.selectedFile ?: return
        when (action) {
            // Mark-up needs a local path; without one, nothing opens.
            FileAction.MARK_UP -> file.path?.let {
                updateNavigationTargetWithRouteQueryData(FILE_MARKUP_ROUTE.addQueryParamToRoutePath("IMAGE_FILE_PATH", it))
            }
            FileAction.DOWNLOAD_FOR_OFFLINE_USE -> downloadFile(file)
            FileAction.CHECK_FOR_DOCUMENT_UPDATES ->
                _documentsUiState.value.currentFolderId?.let { loadFolder(it) }
            FileAction.REMOVE_FILE_FROM_LOCAL_STORAGE -> {
                // The local copy is deleted and the entry is marked UNSYNCED with no path, so
                // opening it downloads it again.
                file.path?.let { fileDependenciesHelperInterface.fileStorage.deleteFile(it) }
                _documentsUiState.update { state ->
                    state.copy(files = state.files.map { if (it.id == file.id) it.copy(path = null, downloaded = AttachmentSyncStatus.UNSYNCED) else it })
                }
            }
            FileAction.RENAME_FILE -> showBottomSheet(BottomSheetContent.DocumentRenameSheetContent)
            FileAction.CHANGE_DESCRIPTION -> showBottomSheet(BottomSheetContent.DocumentDescriptionSheetContent)
        }
        // Rename and change-description open their own sheet; every other action closes the sheet.
        if (action != FileAction.RENAME_FILE && action != FileAction.CHANGE_DESCRIPTION) hideBottomSheet()
    }

    fun updateDocumentsUiState(state: DocumentsState) {
        _documentsUiState.value = state
    }

    /** Remembers that the picker reported a capture (the next documents refresh shows it). */
    fun setAppIndexFoundFileLikelyCaptured(captured: Boolean) {
        appIndexFoundFileLikelyCaptured = captured
    }

    private suspend fun downloadSavedQuery(queryState: QueryState) {
        // Downloading a saved query needs a connection.
        if (!connectivityUtil.isConnected.value) {
            _actionNeedsConnectionDialogAlert.emit(true)
            return
        }
        // Marks the query DOWNLOADING; the sync's end status later turns it into DOWNLOADED, or
        // back to DOWNLOAD.
        _queriesUiState.update { state ->
            state.copy(queryStateList = state.queryStateList.map {
                if (it.queryId == queryState.queryId) it.copy(downloadStatus = DownloadStatus.DOWNLOADING) else it
            })
        }
        syncInterface.syncData(immediate = true)
    }

    // ---- sync progress ----

    override fun updateSyncProgressView(
        syncProgressViewState: SyncProgressState?,
        syncSnackbarState: SyncSnackbarState?,
        syncStatus: SyncStatus?,
    ) {
        // A null argument leaves its part of the state unchanged.
        syncProgressViewState?.let { newState -> _syncProgessViewState.update { newState } }
        syncSnackbarState?.takeIf { it.showSnackBar }?.let {
            showSnackBarMessage(it.snackBarMessage, it.snackbarType)
        }
        // An end status stops every type's syncing flag, settles the query downloads and ends the
        // list's loading state.
        if (syncStatus == SyncStatus.COMPLETE || syncStatus == SyncStatus.FAILED || syncStatus == SyncStatus.CANCELLED) {
            _uiState.update { state ->
                state.copy(activityTypes = state.activityTypes.map { it.copy(isSyncing = false) }.toImmutableList())
            }
            if (syncStatus == SyncStatus.COMPLETE) {
                // Runs before the state update below, because that update is where the DOWNLOADING
                // entries read here are changed.
                queriesRepositoryInterface.setDownloaded(_queriesUiState.value.queryStateList.filter { it.downloadStatus == DownloadStatus.DOWNLOADING }.map { it.queryId })
            }
            _queriesUiState.update { state ->
                state.copy(queryStateList = state.queryStateList.map {
                    if (it.downloadStatus == DownloadStatus.DOWNLOADING) {
                        // COMPLETE gives DOWNLOADED, and a failed or cancelled sync returns the
                        // query to DOWNLOAD.
                        it.copy(downloadStatus = if (syncStatus == SyncStatus.COMPLETE) DownloadStatus.DOWNLOADED else DownloadStatus.DOWNLOAD)
                    } else it
                })
            }
            _listUiState.update { it.copy(isLoadingDomainItems = false) }
        }
    }

    override fun clearSyncProgressStates(syncProgressState: SyncProgressState) {
        _syncProgessViewState.update { syncProgressState }
    }

    override fun onCleared() {
        listJob?.cancel()
        countJob?.cancel()
        documentsJob?.cancel()
        super.onCleared()
    }
}

/*
 * Keeps the project list screen's state: the signed-in user's projects from the repository, the
 * list derived from them, and the one-shot events the screen reacts to. Two state flows work
 * together: _uiState holds the unfiltered projects, search text and dialogs, and
 * _uiFilterSortState holds draft and applied filter and sort choices. appsList is always rebuilt
 * by sortAndFilterProjects, which reads both flows, so each writer updates its inputs before
 * recomputing. UI events come in through emitAppChooserEvents and onSortEvent, which mostly launch
 * coroutines on dispatcher. Long-running jobs are kept in runningJobs so logout and close can
 * cancel them, and unsynced projects get their image and location loaded one at a time through
 * loadQueue.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import com.welvavex.data.GlobalState
import com.welvavex.data.cache.ClearableCache
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.appchooser.AppChooserRepositoryInterface
import com.welvavex.data.repository.appchooser.AppListDisplayItem
import com.welvavex.data.repository.application.ApplicationRepositoryInterface
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.kmp.compose.launchDrivingDirections
import com.welvavex.kmp.compose.ui.commands.FetchWorkflowTypesToStartCommandInterface
import com.welvavex.kmp.compose.ui.commands.OfflineMapDownloadCommandInterface
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserEvent
import com.welvavex.kmp.compose.ui.content.appchooser.AppChooserUIState
import com.welvavex.kmp.compose.ui.content.projectDetails.ProjectAction
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ProductArea
import com.welvavex.kmp.core.analytics.ProductFeature
import com.welvavex.kmp.core.analytics.SubFeature
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.presenter.login.OneMobileLoginManager
import com.welvavex.presenter.map.MapRepository
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.storage.FileDependenciesHelperInterface
import com.welvavex.storage.FileStorage
import com.welvavex.unity.api.model.ApplicationDetailsSyncStatus
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import unnamed.FILE_PATH_SEPARATOR

/**
 * Every dependency comes through the constructor; dispatcher defaults to Dispatchers.IO and is
 * used for most launched work, while some branches use viewModelScope's own dispatcher.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class ProjectListViewModel(
    internal val repository: AppChooserRepositoryInterface,
    credentials: CredentialsServiceInterface,
    private val oneMobileLoginManager: OneMobileLoginManager,
    private val downloadFilesAndFoldersCommand: FetchWorkflowTypesToStartCommandInterface,
    private val configCache: ConfigCacheInterface,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val analytics: AnalyticsInterface,
    internal val applicationRepository: ApplicationRepositoryInterface,
    private val mapRepository: MapRepository,
    fileDependenciesHelper: FileDependenciesHelperInterface,
    private val connectivityUtil: ConnectivityUtil,
    private val offlineMapDownloadCommand: OfflineMapDownloadCommandInterface
) : ViewModel() {
    /**
     * One-shot events for the screen to act on, such as navigation. It is built with no replay and
     * no buffer, so emit waits for active collectors, and an event emitted while nobody collects
     * is lost.
     */
    val uiEventFlow = MutableSharedFlow<AppChooserEvent>()

    // Straight after sign-in no project is chosen yet: the list offers logout, as the app chooser does.
    internal val _uiState: MutableStateFlow<AppChooserUIState> = MutableStateFlow(AppChooserUIState(isFromLoginScreen = credentials.projectId == null))
    val uiState: StateFlow<AppChooserUIState> = _uiState.asStateFlow()

    /**
     * Holds draft choices (statusList, sortField, sortDirection) edited in the bottom sheet, and
     * the applied values (appliedStatusFilter, appliedSortField, appliedSortDirection). Only the
     * applied values feed sortAndFilterProjects.
     */
    private val _uiFilterSortState: MutableStateFlow<FilterSortUIState> = MutableStateFlow(FilterSortUIState())
    val uiFilterSortState: StateFlow<FilterSortUIState> = _uiFilterSortState.asStateFlow()
    /**
     * cancelRunningJob cancels every job held here. Jobs are never removed once finished;
     * cancelAndJoin on a completed job returns at once.
     */
    private val runningJobs = mutableListOf<Job>()
    private val runningJobsMutex = Mutex()
    /**
     * UNLIMITED capacity means send never suspends. The single loop in init reads the items in
     * order, so a project sent twice is handled twice.
     */
    internal val loadQueue = Channel<AppListDisplayItem>(Channel.UNLIMITED)

    init {
        // Without a user id, neither the project flow nor the load loop starts; only the status
        // job below runs, so appsList stays empty.
        val userId = credentials.userId
        val projectImagesDir =
            fileDependenciesHelper.fileStorage.getFilesDir(fileType = FileStorage.FileType.PROJECT_IMAGE) + FILE_PATH_SEPARATOR
        if (userId != null) {
            runningJobs += viewModelScope.launch(dispatcher) {
                // Each emitted project list replaces the previous one. distinctUntilChanged skips
                // lists equal to the last one.
                repository
                    .getChildApplicationsFlow(userId, "EB", projectImagesDir)
                    .distinctUntilChanged()
                    .flatMapLatest { projects ->
                        _uiState.update {
                            it.copy(unfilteredProjects = projects)
                        }
                        // This must follow the update above, because sortAndFilterProjects reads
                        // unfilteredProjects from _uiState.value.
                        _uiState.update {
                            it.copy(appsList = sortAndFilterProjects())
                        }
                        // The transform emits into this inner flow. The plain collect() below has
                        // no action, so it only drives the work and the emitted values are
                        // dropped.
                        flow { ProjectListApplicationsTransform(this@ProjectListViewModel).transform(this, projects) }
                    }
                    .collect()
            }

            // Loads image and location of queued projects that are not synced yet
            runningJobs += viewModelScope.launch(dispatcher) {
                // The loop suspends while the channel is empty and ends only when this job is
                // cancelled, for example by cancelRunningJob. Items sent after that are queued but
                // never read.
                for (app in loadQueue) {
                    if (app.syncStatus != ApplicationDetailsSyncStatus.SYNCED){
                        applicationRepository.loadApplicationImageAndLocation(app.appId)
                    }
                }
            }
        }

        runningJobs += viewModelScope.launch(dispatcher) {
            // This is null when the key is missing. Then both maps are empty, and because any()
            // over an empty applied filter is false, sortAndFilterProjects returns an empty list.
            val statusList = configCache.domainValueByDomainNameCache["ebuilder_project_status"]
            // Every status starts both checked and applied. For example, statuses [A, B] give
            // statusList {A=true, B=true} and appliedStatusFilter {A, B}.
            val allStatus = statusList
                ?.associateWith { true }?.toMutableMap() ?: mutableMapOf()
            _uiFilterSortState.update {
                it.copy(
                    appliedStatusFilter = allStatus.keys,
                    statusList = statusList?.associateWith { true }?.toMutableMap() ?: mutableMapOf()
                )
            }
            // Projects that arrived before the statuses were filtered by none: filter them again.
            _uiState.update { it.copy(appsList = sortAndFilterProjects()) }
        }
    }

    /**
     * Analytics are tracked first, then the event is handled. Most branches launch a coroutine, so
     * state changes land after this returns. SearchChanged and the early returns in
     * ProjectActionEvent run on the caller's thread.
     */
    fun emitAppChooserEvents(event: AppChooserEvent) {
        trackAnalytics(event)
        when (event) {
            is AppChooserEvent.LogoutEvent -> {
                viewModelScope.launch(dispatcher) {
                    _uiState.update {
                        it.copy(
                            showProgressDialog = true,
                            progressMessage = "Logging out..."
                        )
                    }
                    // Stops the project flow, the load loop and any manual sync, and asks the
                    // repository to stop syncing the selected project, all before logout.
                    cancelRunningJob()
                    oneMobileLoginManager.logout(false)
                    _uiState.update {
                        it.copy(
                            showProgressDialog = false
                        )
                    }
                    // The event is re-emitted only after logout returns and the dialog is hidden,
                    // so the screen moves on last.
                    uiEventFlow.emit(event)
                }
            }

            is AppChooserEvent.CloseEvent -> {
                viewModelScope.launch(dispatcher) {
                    // Cancels the same jobs as logout, but keeps the session.
                    cancelRunningJob()
                    uiEventFlow.emit(event)
                }
            }

            is AppChooserEvent.AppSelectEvent -> {
                viewModelScope.launch(dispatcher) {
                    // Clears global and cached project state before another project's data is
                    // loaded.
                    GlobalState.currentClassificationId = null
                    ClearableCache.clearCaches()
                    _uiState.update {
                        it.copy(
                            showProgressDialog = true,
                            progressMessage = text(SharedRes.strings.sync_downloading_offline_maps),
                            showPrompt = false,
                        )
                    }

                    // Offline maps come first. A failure does not stop the document step; it only
                    // shows a prompt.
                    val offlineMapDownloadSuccess = offlineMapDownloadCommand.execute(event.app.appId)
                    if (!offlineMapDownloadSuccess) {
                        _uiState.update {
                            it.copy(
                                showProgressDialog = false,
                                showPrompt = true,
                                promptMessage = text(SharedRes.strings.sync_downloading_offline_map_cache_failed),
                            )
                        }
                    }

                    // showPrompt = !offlineMapDownloadSuccess keeps the map-failure prompt visible
                    // while documents are fetched.
                    _uiState.update {
                        it.copy(
                            showProgressDialog = true,
                            progressMessage = text(SharedRes.strings.fetching_project_documents),
                            showPrompt = !offlineMapDownloadSuccess
                        )
                    }
                    // On success, a fresh AppSelectEvent with the same app is emitted for the
                    // screen; on failure, a prompt replaces the progress dialog.
                    if (downloadFilesAndFoldersCommand.execute(event.app)) {
                        uiEventFlow.emit(AppChooserEvent.AppSelectEvent(event.app))
                    } else {
                        _uiState.update {
                            it.copy(
                                showProgressDialog = false,
                                showPrompt = true,
                                promptMessage = text(SharedRes.strings.document_download_failed)
                            )
                        }
                    }
                    // This runs on every path, so the dialog always closes. Any failure prompt
                    // stays because showPrompt is not touched here.
                    _uiState.update { it.copy(showProgressDialog = false, progressMessage = "") }
                }
            }

            is AppChooserEvent.OpenAppDetailsEvent -> {
                viewModelScope.launch {
                    // Reads the current connectivity value once. Offline, details open only for
                    // apps that have an appFormDefinitionId.
                    val isConnected = connectivityUtil.isConnected()
                    if (!isConnected.value && event.app.appFormDefinitionId == null) {
                        _uiState.update {
                            it.copy(
                                showPrompt = true,
                                promptMessage = text(SharedRes.strings.no_network_connection)
                            )
                        }
                    } else {
                        uiEventFlow.emit(AppChooserEvent.OpenAppDetailsEvent(event.app))
                    }
                }
            }

            is AppChooserEvent.SearchChanged -> {
                // Search is stored first, because sortAndFilterProjects reads searchValue from
                // _uiState. The list then jumps back to the top.
                _uiState.update {
                    it.copy(
                        searchValue = event.searchValue,
                    )
                }
                val sortedFilteredProjects = sortAndFilterProjects()
                _uiState.update {
                    it.copy(
                        appsList = sortedFilteredProjects,
                        scrollPosition = 0,
                    )
                }
            }

            is AppChooserEvent.ShowPrompt -> {
                viewModelScope.launch(dispatcher) {
                    _uiState.update {
                        it.copy(
                            showPrompt = event.isShown,
                            promptMessage = event.message
                        )
                    }
                }
            }

            is AppChooserEvent.View3DModelsEvent -> {
                viewModelScope.launch {
                    uiEventFlow.emit(event)
                }
            }

            is AppChooserEvent.OpenBottomSheet -> {
                // Sets both the sheet screen and the item the sheet acts on. Direction and
                // ViewDetails later read that item.
                viewModelScope.launch(dispatcher) {
                    _uiFilterSortState.update {
                        it.copy(
                            screenState = event.screen
                        )
                    }
                    _uiState.update {
                        it.copy(
                            showBottomSheet = true,
                            selectedListItem = event.selectedListItem
                        )
                    }
                }
            }

            is AppChooserEvent.ProjectActionEvent -> {
                when (event.projectAction) {
                    ProjectAction.Direction -> {
                        // The return exits emitAppChooserEvents, so with no item selected the
                        // action does nothing.
                        val selectedItem = _uiState.value.selectedListItem ?: return
                        viewModelScope.launch {
                            // If there is no stored geometry or it fails to parse, no directions
                            // are launched.
                            applicationRepository.getApplicationMapGeometry(selectedItem.appId)?.let { MapGeometry.parseJsonGeometry(it) }?.let {
                                launchDrivingDirections(it, mapRepository.getMapHelperInterface())
                            }
                        }
                    }

                    ProjectAction.ViewDetails -> {
                        // Same connectivity rule as OpenAppDetailsEvent, applied to the selected
                        // item.
                        val selectedItem = _uiState.value.selectedListItem ?: return
                        viewModelScope.launch {
                            val isConnected = connectivityUtil.isConnected()
                            if (!isConnected.value && selectedItem.appFormDefinitionId == null) {
                                _uiState.update {
                                    it.copy(
                                        showPrompt = true,
                                        promptMessage = text(SharedRes.strings.no_network_connection)
                                    )
                                }
                            } else {
                                uiEventFlow.emit(AppChooserEvent.OpenAppDetailsEvent(selectedItem))
                            }
                        }
                    }

                    ProjectAction.Documents -> {
                        // The event's own item wins; otherwise the selected item is used; if both
                        // are null, nothing happens.
                        val selectedItem = event.selectedListItem ?: _uiState.value.selectedListItem ?: return
                        viewModelScope.launch(dispatcher) {
                            GlobalState.currentClassificationId = null
                            ClearableCache.clearCaches()
                            _uiState.update {
                                it.copy(
                                    showProgressDialog = true,
                                    progressMessage = text(SharedRes.strings.fetching_project_documents),
                                    showPrompt = false
                                )
                            }
                            if (downloadFilesAndFoldersCommand.execute(selectedItem)) {
                                // Same document download as AppSelectEvent, minus the offline
                                // maps, with "/documents-view" passed along in the emitted event.
                                uiEventFlow.emit(AppChooserEvent.AppSelectEvent(selectedItem, "/documents-view"))
                            } else {
                                _uiState.update {
                                    it.copy(
                                        showProgressDialog = false,
                                        showPrompt = true,
                                        promptMessage = text(SharedRes.strings.document_download_failed)
                                    )
                                }
                            }
                            _uiState.update { it.copy(showProgressDialog = false, progressMessage = "") }
                        }
                    }
                }
            }

            is AppChooserEvent.LoadProjectImageAndLocation -> {
                // send is a suspend function, so it runs in a coroutine even though the unlimited
                // channel never makes it wait.
                viewModelScope.launch {
                    loadQueue.send(event.app)
                }
            }

            is AppChooserEvent.SyncProjectEvent -> {
                // The app is selected first, so cancelRunningJob can later stop this project's
                // sync.
                viewModelScope.launch {
                    _uiState.update {
                        it.copy(
                            selectedListItem = event.app
                        )
                    }
                    val isConnected = connectivityUtil.isConnected()
                    if (!isConnected.value) {
                        _uiState.update {
                            it.copy(
                                showPrompt = true,
                                promptMessage = text(SharedRes.strings.no_network_connection)
                            )
                        }
                        return@launch
                    }
                    // Only one project may be syncing instances at a time; otherwise the user is
                    // told a sync is in progress.
                    if (canSyncProject()) {
                        runningJobsMutex.withLock {
                            // Recorded under the mutex so cancelRunningJob, which holds the same
                            // lock, sees every sync job.
                            runningJobs += viewModelScope.launch {
                                applicationRepository.syncApplication(event.app.appId)
                            }
                        }
                    } else {
                        _uiState.update {
                            it.copy(
                                showPrompt = true,
                                promptMessage = text(SharedRes.strings.project_sync_in_progress)
                            )
                        }
                    }
                }
            }

            else -> Unit
        }
    }

    // this state is inferred from the unfiltered projects
    private fun canSyncProject(): Boolean {
        // all() is true on an empty list, so syncing is allowed before any projects have loaded.
        return _uiState.value.unfilteredProjects.all {
            it.syncStatus != ApplicationDetailsSyncStatus.SYNCING_INSTANCES
        }
    }

    /**
     * Holds runningJobsMutex while cancelling and joining each job in turn. Then it stops the sync
     * of whichever item is selected, if any.
     */
    private suspend fun cancelRunningJob() {
        runningJobsMutex.withLock {
            runningJobs.filterNotNull().forEach {
                it.cancelAndJoin()
            }
        }
        val selectedApp = _uiState.value.selectedListItem
        if (selectedApp != null) {
            applicationRepository.stopApplicationSync(selectedApp.appId)
        }
    }

    /**
     * Changes only the filter and sort state. ApplyFilter and ToggleInCourtFilter are the only
     * branches that rebuild appsList.
     */
    fun onSortEvent(filterSortEvent: FilterSortEvent) {
        when (filterSortEvent) {
            is FilterSortEvent.OpenBottomSheet -> {
                viewModelScope.launch(dispatcher) {
                    _uiFilterSortState.update {
                        it.copy(
                            screenState = filterSortEvent.screen
                        )
                    }
                    _uiState.update {
                        it.copy(showBottomSheet = true)
                    }
                }
            }

            is FilterSortEvent.CloseModal -> {
                // Throws away unapplied edits. For example, applied {A} with draft {A=false,
                // B=true} becomes {A=true, B=false}, and the sort returns to the applied field and
                // direction.
                viewModelScope.launch(dispatcher) {
                    _uiState.update {
                        it.copy(showBottomSheet = false)
                    }

                    _uiFilterSortState.update {
                        val statusList = it.statusList
                        it.copy(
                            screenState = ApplicationSheetState.Filter,
                            statusList = statusList.mapValues { status ->
                                it.appliedStatusFilter.contains(status.key)
                            },
                            sortField = it.appliedSortField,
                            sortDirection = it.appliedSortDirection
                        )
                    }
                }
            }

            is FilterSortEvent.SelectSort -> {
                viewModelScope.launch(dispatcher) {
                    _uiFilterSortState.update {
                        // Picking a field always resets the direction to Descending.
                        it.copy(sortField = filterSortEvent.sortField, sortDirection = SortDirection.Descending)
                    }
                    analytics.trackEvent(
                        ProductArea.Projects,
                        ProductFeature.SortProjects,
                        SubFeature.None,
                        emptyMap()
                    )
                }
            }

            is FilterSortEvent.ChangeSortDirection -> {
                viewModelScope.launch(dispatcher) {
                    _uiFilterSortState.update {
                        it.copy(sortDirection = filterSortEvent.direction)
                    }
                }
            }

            is FilterSortEvent.Done -> {
                viewModelScope.launch(dispatcher) {
                    _uiFilterSortState.update {
                        it.copy(screenState = ApplicationSheetState.Filter)
                    }
                }
            }

            is FilterSortEvent.ResetSort -> {
                viewModelScope.launch(dispatcher) {
                    _uiFilterSortState.update {
                        it.copy(sortField = SortField.Name, sortDirection = SortDirection.Ascending)
                    }
                }
            }

            is FilterSortEvent.SelectStatus -> {
                // With selectAll, every entry gets the same value, the negation of
                // isSelectAllChecked.
                if (filterSortEvent.selectAll) {
                    viewModelScope.launch(dispatcher) {
                        _uiFilterSortState.update {
                            it.copy(statusList = it.statusList.mapValues { status ->
                                !it.isSelectAllChecked
                            })
                        }
                    }
                } else {
                    // When selectAll is false, status must be non-null or this throws
                    // NullPointerException.
                    val status = filterSortEvent.status!!
                    viewModelScope.launch(dispatcher) {
                        _uiFilterSortState.update {
                            // Flips only the entry whose key matches; the others keep their value.
                            it.copy(statusList = it.statusList.mapValues { s ->
                                if (s.key == status) !s.value else s.value
                            })
                        }
                    }
                }
            }

            is FilterSortEvent.ApplyFilter -> {
                viewModelScope.launch(dispatcher) {
                    // Copies the draft into the applied values. For example, {A=true, B=false}
                    // gives appliedStatusFilter {A}.
                    _uiFilterSortState.update { it ->
                        it.copy(
                            appliedStatusFilter = it.statusList.filter { it.value }.map { it.key }.toSet(),
                            appliedSortField = it.sortField,
                            appliedSortDirection = it.sortDirection
                        )
                    }
                    // Runs after the update above, because sortAndFilterProjects reads the applied
                    // values from _uiFilterSortState.value.
                    _uiState.update {
                        it.copy(
                            appsList = sortAndFilterProjects(),
                            showBottomSheet = false,
                            scrollPosition = 0
                        )
                    }
                    analytics.trackEvent(
                        ProductArea.Projects,
                        ProductFeature.FilterProjects,
                        SubFeature.None,
                        emptyMap()
                    )
                }
            }

            is FilterSortEvent.ResetFilter -> {
                viewModelScope.launch(dispatcher) {
                    // Checks and applies every status and resets the draft sort to Name ascending;
                    // the applied sort is left as it was.
                    _uiFilterSortState.update {
                        it.copy(
                            statusList = it.statusList.mapValues { true },
                            appliedStatusFilter = it.statusList.mapValues { true }.keys,
                            sortField = SortField.Name,
                            sortDirection = SortDirection.Ascending
                        )
                    }
                }
            }

            is FilterSortEvent.ResetStatus -> {
                // The full map is built from the current state before launching, then written as
                // both the draft and the applied filter.
                val allCheckedStatus = _uiFilterSortState.value.statusList.mapValues { true }
                viewModelScope.launch(dispatcher) {
                    _uiFilterSortState.update {
                        it.copy(
                            statusList = allCheckedStatus,
                            appliedStatusFilter = allCheckedStatus.keys
                        )
                    }
                }
            }

            is FilterSortEvent.ToggleInCourtFilter -> {
                viewModelScope.launch(dispatcher) {
                    _uiFilterSortState.update {
                        // The in-court toggle takes effect at once, without ApplyFilter.
                        it.copy(hasInCourtItemsToggled = filterSortEvent.isChecked)
                    }

                    val filteredProjects = sortAndFilterProjects()
                    _uiState.update {
                        it.copy(
                            appsList = filteredProjects
                        )
                    }
                }
            }
        }

    }

    /**
     * Reads both state flows and returns a new list without writing state. A project is kept when
     * its statusName equals the description of some applied status, the search text is blank or
     * found in its title or description, and, with in-court on, its badgeCount is above 0. For
     * example, search "Tower" keeps a project titled "North tower".
     */
    internal fun sortAndFilterProjects(): List<AppListDisplayItem> {
        var filteredList: List<AppListDisplayItem> = _uiState.value.unfilteredProjects
        val sortField = _uiFilterSortState.value.appliedSortField
        val sortDirection = _uiFilterSortState.value.appliedSortDirection
        val statusFilter = _uiFilterSortState.value.appliedStatusFilter
        // Lowercased and trimmed, so matching ignores case and surrounding spaces.
        val searchValue = _uiState.value.searchValue.lowercase().trim()
        filteredList = filteredList.filter { app ->
            statusFilter.any { it.description == app.statusName } &&
                    (searchValue.isBlank() ||
                            app.title.lowercase().trim().contains(searchValue) ||
                            (app.description ?: "").lowercase().trim().contains(searchValue)) &&
                    (!_uiFilterSortState.value.hasInCourtItemsToggled || app.badgeCount > 0)
        }

        // sortedBy and sortedByDescending are stable, so projects with equal keys keep their order
        // from the repository.
        val sortedList = when (sortField) {
            SortField.Name -> if (sortDirection == SortDirection.Descending) {
                filteredList.sortedByDescending { it.title }
            } else {
                filteredList.sortedBy { it.title }
            }

            SortField.Status -> if (sortDirection == SortDirection.Descending) {
                filteredList.sortedByDescending { it.statusName }
            } else {
                filteredList.sortedBy { it.statusName }
            }

            SortField.StartDate -> if (sortDirection == SortDirection.Descending) {
                filteredList.sortedByDescending { it.startDate }
            } else {
                filteredList.sortedBy { it.startDate }
            }

            SortField.TargetDate -> if (sortDirection == SortDirection.Descending) {
                filteredList.sortedByDescending { it.targetDate }
            } else {
                filteredList.sortedBy { it.targetDate }
            }

            SortField.LastOpened -> if (sortDirection == SortDirection.Descending) {
                filteredList.sortedByDescending { it.lastOpened }
            } else {
                filteredList.sortedBy { it.lastOpened }
            }

            SortField.CreatedDate -> if (sortDirection == SortDirection.Descending) {
                filteredList.sortedByDescending { it.createdDate }
            } else {
                filteredList.sortedBy { it.createdDate }
            }
        }
        return sortedList
    }

    /**
     * Only SearchChanged, AppSelectEvent and SyncProjectEvent are tracked. Because
     * emitAppChooserEvents calls this for each event, every search change sends one SearchProjects
     * event.
     */
    fun trackAnalytics(event: AppChooserEvent) {
        when (event) {
            is AppChooserEvent.SearchChanged -> {
                analytics.trackEvent(
                    area = ProductArea.Projects,
                    feature = ProductFeature.SearchProjects,
                )
            }

            is AppChooserEvent.AppSelectEvent -> {
                analytics.trackEvent(
                    area = ProductArea.Projects,
                    feature = ProductFeature.OpenProject,
                    properties = mapOf(
                        "projectId" to event.app.appId,
                        "projectName" to event.app.title
                    ),
                )
            }

            is AppChooserEvent.SyncProjectEvent -> {
                // subTitle takes the app's description, which may be null.
                analytics.trackEvent(
                    area = ProductArea.Projects,
                    feature = ProductFeature.ManualSync,
                    properties = mapOf(
                        "title" to event.app.title,
                        "subTitle" to event.app.description
                    ),
                )
            }

            else -> Unit
        }
    }
}

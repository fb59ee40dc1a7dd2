/*
 * Backs a project list screen: it loads the user's child applications into an observable UI state,
 * keeps a filtered and sorted copy for display, and turns user events into loading, error and
 * navigation updates. observeProjectListData must run first, because it starts the list flow, the
 * background image and location loader and the status filter setup. Every later event reads or
 * writes the same two state flows: the list is recomputed from unfilteredProjects plus the applied
 * filter settings. Long-running coroutines go into the shared jobs list, which cancelRunningJob
 * drains before logout or close.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import com.welvavex.data.GlobalState
import com.welvavex.data.cache.ClearableCache
import com.welvavex.data.cache.ConfigCacheInterface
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
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import tables.forms.DomainValue
import unnamed.FILE_PATH_SEPARATOR

/**
 * dispatcher defaults to Dispatchers.IO and is used for most launched work; a few branches launch
 * on viewModelScope's own dispatcher instead. Results go to callers through uiState,
 * uiFilterSortState and uiEventFlow rather than return values.
 */
class ProjectListViewModel (
    private val repository: AppChooserRepositoryInterface,
    private val credentials: CredentialsServiceInterface,
    private val oneMobileLoginManager: OneMobileLoginManager,
    private val fetchWorkflowTypesToStartCommand: FetchWorkflowTypesToStartCommandInterface,
    private val configCache: ConfigCacheInterface,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val analytics: AnalyticsInterface,
    private val applicationRepository: ApplicationRepositoryInterface,
    private val mapRepository: MapRepository,
    private val fileDependenciesHelper: FileDependenciesHelperInterface,
    private val connectivityUtil: ConnectivityUtil,
    private val offlineMapDownloadCommand: OfflineMapDownloadCommandInterface
) : ViewModel() {
    /**
     * Carries one-shot navigation events such as logout, close, project open and details open. It
     * is a SharedFlow with no replay, so an event emitted while nothing is collecting is lost
     * rather than kept for a later subscriber.
     */
    val uiEventFlow = MutableSharedFlow<AppChooserEvent>()

    /**
     * Holds both the full project list and the displayed list, plus loading, error, search and
     * sheet flags. Each change goes through update so it is applied atomically to the current
     * value.
     */
    private val _uiState = MutableStateFlow(AppChooserUIState())
    val uiState: StateFlow<AppChooserUIState> = _uiState.asStateFlow()

    /**
     * Keeps draft sort and status choices (sortField, sortDirection, statusList) separate from the
     * applied ones (appliedSortField, appliedSortDirection, appliedStatusFilter). Only the applied
     * ones feed sortAndFilterProjects, so a draft takes effect only after ApplyFilter.
     */
    private val _uiFilterSortState = MutableStateFlow(FilterSortUIState())
    val uiFilterSortState: StateFlow<FilterSortUIState> = _uiFilterSortState.asStateFlow()

    /**
     * Unlimited capacity means a send never suspends. The consumer started in
     * observeProjectListData handles queued items one at a time, in arrival order.
     */
    private val loadQueue = Channel<AppListDisplayItem>(Channel.UNLIMITED)
    /**
     * Collects the project flow job, the queue consumer, the status setup job and sync jobs, so
     * cancelRunningJob and AppSelectEvent can stop them all at once.
     */
    private var jobs: MutableList<Job> = mutableListOf()

    /**
     * Call once when the screen starts. A second call launches another set of the same jobs and
     * adds them to jobs.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun observeProjectListData() {
        // A null user id skips the project flow, the queue consumer and the one-shot empty check.
        // Only the status filter job below still runs.
        val userId = credentials.getUserId()
        val fileStorage = fileDependenciesHelper.getFileStorage()
        // Builds the directory path for project images, with a trailing separator, so the
        // repository can append file names to it.
        val dirFile = fileStorage.getFilesDir(fileType = FileStorage.FileType.PROJECT_IMAGE) + FILE_PATH_SEPARATOR
        // Inside this block, it refers to the non-null user id.
        userId?.let {
            jobs.add(viewModelScope.launch(dispatcher) {
                _uiState.update {
                    it.copy(
                        isLoading = true,
                        loadingMessage = text(SharedRes.strings.loading_projects)
                    )
                }
                // distinctUntilChanged drops an emission equal to the previous one, so an
                // unchanged list does not trigger a recompute. flatMapLatest is used only for its
                // side effects: each list updates state and maps to an empty flow, so collect
                // never receives values but keeps the flow running until the job is cancelled.
                repository.getChildApplicationsFlow(it, "EB", dirFile)
                    .distinctUntilChanged()
                    .flatMapLatest { childApplications ->
                        _uiState.update { state ->
                            state.copy(
                                isEmpty = childApplications.isEmpty(),
                                unfilteredProjects = childApplications,
                                isLoading = false,
                                loadingMessage = ""
                            )
                        }
                        // This must run after the update above, because sortAndFilterProjects
                        // reads unfilteredProjects from _uiState.value. Swapping the two steps
                        // would filter the previous list.
                        _uiState.update { state ->
                            state.copy(filteredProjects = sortAndFilterProjects())
                        }
                        // An empty flow completes at once, so nothing reaches collect. When a
                        // newer list arrives, flatMapLatest moves on to that list's work.
                        emptyFlow<Unit>()
                    }
                    .collect()
            })
            // Loads image and location one project at a time for projects that are not yet synced
            jobs.add(viewModelScope.launch(dispatcher) {
                // Iterating a channel suspends while it is empty and ends only when the channel is
                // closed or the job is cancelled. Projects are therefore loaded one after another,
                // never in parallel.
                for(project in loadQueue){
                    // Projects already in the SYNCED state are taken off the queue without any
                    // repository call.
                    if(project.syncStatus != ApplicationDetailsSyncStatus.SYNCED) {
                        applicationRepository.loadApplicationImageAndLocation(appId = project.appId)
                    }
                }
            })
            // A one-shot, non-flow read made on the calling thread. When it returns an empty list,
            // the screen shows the empty state at once, without waiting for the flow's first
            // emission.
            val childApplicationList =
                repository.getChildApplications(it, "EB")
            // Counts and the displayed list are reset here. unfilteredProjects is left as it is,
            // so the flow's next emission can still overwrite this state.
            if (childApplicationList.isEmpty()) {
                _uiState.update { appChooserUIState ->
                    appChooserUIState.copy(
                        isEmpty = true,
                        filteredProjects = emptyList(),
                        isLoading = false,
                        loadingMessage = "",
                        activeCount = 0,
                        pendingTarget = 0
                    )
                }
            }
        }
        // Launched whether or not a user id exists. It sets up the status options that
        // sortAndFilterProjects filters against.
        jobs.add(
            viewModelScope.launch(dispatcher) {
                // Reads the status domain values from the config cache under a fixed key, with an
                // unchecked cast to a nullable list. If the key is missing, both maps below end up
                // empty. sortAndFilterProjects keeps a project only when some applied status
                // matches, so no project would then pass.
                val statusList =
                    configCache.getDomainValueByDomainNameCache()["ebuilder_project_status"] as List<DomainValue>?
                val statusListValues = statusList?.associateWith {
                    true
                }?.toMutableMap() ?: mutableMapOf()
                // By default only statuses described as "Active" are applied. Example: statuses
                // Active and Closed give appliedStatusFilter {Active} and statusList {Active=true,
                // Closed=false}. filteredProjects is not recomputed here; it changes on the next
                // list emission or filter or search event.
                _uiFilterSortState.update { filterSortState ->
                    filterSortState.copy(
                        appliedStatusFilter = statusListValues.keys.filter {
                            it.description == "Active"
                        }.toSet(),
                        statusList = statusList?.associateWith {
                            it.description == "Active"
                        }?.toMutableMap() ?: mutableMapOf()
                    )
                }
            }
        )
    }

    /**
     * Single entry point for UI events. Analytics is recorded first for every event, then the
     * matching branch runs. Most branches launch coroutines and report back through state or
     * uiEventFlow.
     */
    fun emitAppChooserEvents(
        event: AppChooserEvent,
    ) {
        // Runs before the branch logic, so an event is tracked even when its branch later fails or
        // returns early.
        trackAnalytics(event)
        when (event) {
            is AppChooserEvent.LogoutEvent -> {
                // The order matters: loading is shown, tracked jobs are cancelled and joined, then
                // logout runs, and only afterwards is the logout event emitted for navigation.
                viewModelScope.launch(dispatcher) {
                    _uiState.update { appChooserUIState ->
                        appChooserUIState.copy(
                            isLoading = true,
                            loadingMessage = "Logging out..."
                        )
                    }
                    // Suspends until every tracked job has stopped, and stops sync for the
                    // selected project, before logout begins.
                    cancelRunningJob()
                    oneMobileLoginManager.logout(false)
                    _uiState.update { appChooserUIState ->
                        appChooserUIState.copy(
                            isLoading = false
                        )
                    }
                    // The incoming event object is not forwarded; a fresh LogoutEvent is emitted
                    // once logout has finished.
                    uiEventFlow.emit(AppChooserEvent.LogoutEvent)
                }
            }

            is AppChooserEvent.CloseEvent -> {
                // Close waits for job cancellation before emitting, so navigation happens only
                // after background work has ended.
                viewModelScope.launch(dispatcher) {
                    cancelRunningJob()
                    uiEventFlow.emit(AppChooserEvent.CloseEvent)
                }
            }

            is AppChooserEvent.AppSelectEvent -> {
                // Clears the global classification id and shared caches before loading the chosen
                // project. This keeps the previous project's cached data from carrying into the
                // new one.
                viewModelScope.launch(dispatcher) {
                    GlobalState.currentClassificationId = null
                    ClearableCache.clearCaches()
                    // Unlike cancelRunningJob, this cancels without joining and does not stop
                    // repository sync. The jobs stay in the list in their cancelled state.
                    jobs.filterNotNull().forEach {
                        it.cancel()
                    }
                    _uiState.update { appChooserUIState ->
                        appChooserUIState.copy(
                            isLoading = true,
                            loadingMessage = text(SharedRes.strings.fetching_project_documents),
                            showError = false
                        )
                    }
                    // The command returns a Boolean despite the variable name. On false, an error
                    // is shown and the offline map step is skipped.
                    val workflowTypeToStartList =
                        fetchWorkflowTypesToStartCommand.execute(event.app)
                    // Returning from the launch ends only this coroutine; no navigation event is
                    // emitted.
                    if (!workflowTypeToStartList) {
                        _uiState.update { appChooserUIState ->
                            appChooserUIState.copy(
                                isLoading = false,
                                showError = true,
                                errorMessage = text(SharedRes.strings.document_download_failed)
                            )
                        }
                        return@launch
                    }
                    _uiState.update { appChooserUIState ->
                        appChooserUIState.copy(
                            isLoading = true,
                            loadingMessage = text(SharedRes.strings.sync_downloading_offline_maps),
                            showError = false
                        )
                    }
                    // Downloads offline maps for the chosen project and reports progress through
                    // the callback. Navigation happens only when the download reports success.
                    val result = offlineMapDownloadCommand.execute(
                        appId = event.app.appId
                    ) { progress ->
                        _uiState.update {
                            // Progress below 100 keeps the dialog open with that value: for
                            // example, 40 gives isLoading true and dialogProgress 40. At 100,
                            // isLoading becomes false and dialogProgress null.
                            it.copy(
                                isLoading = progress < 100,
                                loadingMessage = text(SharedRes.strings.sync_downloading_offline_maps),
                                dialogProgress = progress.takeIf { p -> p < 100 }
                            )
                        }
                    }
                    // A new AppSelectEvent carrying the same app is emitted, so the collector
                    // receives a navigation event rather than the original UI input.
                    if (result) {
                        uiEventFlow.emit(AppChooserEvent.AppSelectEvent(event.app))
                    } else {
                        _uiState.update { appChooserUIState ->
                            appChooserUIState.copy(
                                isLoading = false,
                                showError = true,
                                errorMessage = text(SharedRes.strings.sync_downloading_offline_map_cache_failed)
                            )
                        }
                    }
                    // Runs after both outcomes, clearing the loading state. On failure, showError
                    // stays set from the update above.
                    _uiState.update { appChooserUIState ->
                        appChooserUIState.copy(
                            isLoading = false,
                            loadingMessage = ""
                        )
                    }
                }
            }

            is AppChooserEvent.OpenAppDetailsEvent -> {
                // Uses viewModelScope's default dispatcher, not the injected one. isConnected
                // returns a state whose current value is read once.
                viewModelScope.launch {
                    // Details are blocked only when offline and the app has no
                    // appFormDefinitionId. With an id present, details open even without a
                    // connection.
                    if (!connectivityUtil.isConnected().value && event.app.appFormDefinitionId == null) {
                        _uiState.update { state ->
                            state.copy(
                                showError = true,
                                errorMessage = text(SharedRes.strings.no_network_connection)
                            )
                        }
                        return@launch
                    }
                    uiEventFlow.emit(AppChooserEvent.OpenAppDetailsEvent(event.app))
                }
            }

            is AppChooserEvent.SearchChanged -> {
                // Runs on the caller's thread with no coroutine. searchValue must be stored before
                // the recompute, because sortAndFilterProjects reads it from state.
                _uiState.update { appChooserUIState ->
                    appChooserUIState.copy(searchValue = event.searchValue)
                }
                // The result is computed outside update and then written. pendingCount is reset to
                // zero together with the new list.
                val filteredProjectList = sortAndFilterProjects()
                _uiState.update { appChooserUIState ->
                    appChooserUIState.copy(
                        filteredProjects = filteredProjectList,
                        pendingCount = 0
                    )
                }
            }

            is AppChooserEvent.ShowPrompt -> {
                // The event's isShown and message are copied straight into the error fields, so
                // this event can both show and hide the prompt.
                viewModelScope.launch(dispatcher) {
                    _uiState.update { appChooserUIState ->
                        appChooserUIState.copy(
                            showError = event.isShown,
                            errorMessage = event.message
                        )
                    }
                }
            }

            is AppChooserEvent.View3DModelsEvent -> {
                // Delegates to view3DModels with this view model, on viewModelScope's default
                // dispatcher.
                viewModelScope.launch {
                   view3DModels(event, this@ProjectListViewModel)
                }
            }

            is AppChooserEvent.OpenBottomSheet -> {
                // Records which sheet screen to show and which list item the sheet acts on. Later
                // ProjectActionEvent branches read that stored item.
                viewModelScope.launch(dispatcher) {
                    _uiFilterSortState.update {
                        it.copy(
                            screen = event.screen
                        )
                    }
                    _uiState.update { appChooserUIState ->
                        appChooserUIState.copy(
                            isSheetVisible = true,
                            selectedListItem = event.selectedListItem
                        )
                    }
                }
            }

            is AppChooserEvent.ProjectActionEvent -> {
                // Each action resolves its project before any coroutine starts. When none is
                // found, return exits emitAppChooserEvents with no state change.
                when (event.projectAction) {
                    ProjectAction.Documents -> {
                        // Prefers the item carried by the event and falls back to the item stored
                        // by OpenBottomSheet.
                        val app = event.selectedListItem ?: _uiState.value.selectedListItem ?: return
                        viewModelScope.launch(dispatcher) {
                            GlobalState.currentClassificationId = null
                            ClearableCache.clearCaches()
                            _uiState.update {
                                it.copy(
                                    isLoading = true,
                                    loadingMessage = text(SharedRes.strings.fetching_project_documents),
                                    showError = false
                                )
                            }
                            // Runs the same preparation as AppSelectEvent, but without the offline
                            // map download, and then routes to the documents view.
                            val success = fetchWorkflowTypesToStartCommand.execute(app)
                            if (success) {
                                // The second argument gives the route the collector should open,
                                // unlike the plain AppSelectEvent emitted above.
                                uiEventFlow.emit(AppChooserEvent.AppSelectEvent(app, "/documents-view"))
                            } else {
                                _uiState.update {
                                    it.copy(
                                        isLoading = false,
                                        showError = true,
                                        errorMessage = text(SharedRes.strings.document_download_failed)
                                    )
                                }
                            }
                            // Clears loading after either outcome; showError stays true on
                            // failure.
                            _uiState.update { it.copy(isLoading = false, loadingMessage = "") }
                        }
                    }
                    ProjectAction.ViewDetails -> {
                        // Uses only the item stored by OpenBottomSheet. The connectivity rule is
                        // the same as in OpenAppDetailsEvent.
                        val app = _uiState.value.selectedListItem ?: return
                        viewModelScope.launch {
                            if (!connectivityUtil.isConnected().value && app.appFormDefinitionId == null) {
                                _uiState.update { it.copy(showError = true, errorMessage = text(SharedRes.strings.no_network_connection)) }
                                return@launch
                            }
                            uiEventFlow.emit(AppChooserEvent.OpenAppDetailsEvent(app))
                        }
                    }
                    ProjectAction.Direction -> {
                        val app = _uiState.value.selectedListItem ?: return
                        viewModelScope.launch {
                            // When no geometry is stored for the app, nothing happens and no error
                            // is shown.
                            val geometry = applicationRepository.getApplicationMapGeometry(app.appId)
                            geometry?.let { geoJson ->
                                launchDrivingDirections(geoJson, mapRepository.mapHelperInterface)
                            }
                        }
                    }
                }
            }

            is AppChooserEvent.LoadProjectImageAndLocation -> {
                // Delegates to loadProjectImageAndLocation with this view model.
                viewModelScope.launch {
                    loadProjectImageAndLocation(event, this@ProjectListViewModel)
                }
            }

            is AppChooserEvent.SyncProjectEvent -> {
                // The project is stored as selectedListItem before the checks. Because of that,
                // cancelRunningJob later stops sync for this app.
                viewModelScope.launch {
                    _uiState.update {
                        it.copy(
                            selectedListItem = event.app
                        )
                    }
                    // Unlike the details branches, sync needs a connection no matter what the app
                    // contains.
                    if (!connectivityUtil.isConnected().value) {
                        _uiState.update {
                            it.copy(
                                showError = true,
                                errorMessage = text(SharedRes.strings.no_network_connection)
                            )
                        }
                        return@launch
                    }
                    // Only one project may be in the SYNCING_INSTANCES state at a time; any other
                    // request gets the in-progress error.
                    if (canSyncProject()) {
                        // The sync job is tracked, so logout and close cancel it through
                        // cancelRunningJob.
                        jobs.add(viewModelScope.launch {
                            syncProject(this@ProjectListViewModel, event)
                        })
                    } else {
                        _uiState.update {
                            it.copy(
                                showError = true,
                                errorMessage = text(SharedRes.strings.project_sync_in_progress)
                            )
                        }
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * Scans the full list, not the filtered one. A project hidden by search or filters still
     * blocks a new sync.
     */
    private fun canSyncProject(): Boolean {
        return _uiState.value.unfilteredProjects.none { it.syncStatus == ApplicationDetailsSyncStatus.SYNCING_INSTANCES }
    }

    /**
     * Suspends until every tracked job is inactive, then asks the repository to stop syncing the
     * selected project, if there is one. With no selected item, the function returns after the
     * jobs have stopped.
     */
    suspend fun cancelRunningJob() {
        withContext(Dispatchers.Main) {
            // The list is filtered again on each pass, so a job added while earlier ones were
            // being joined is also cancelled. The loop ends only after a pass finds no active job.
            do {
                val running = jobs.filter { it.isActive }
                running.forEach {
                    it.cancelAndJoin()
                }
            } while (running.isNotEmpty())
        }
        // Runs back on the caller's context after the Main section.
        val project = _uiState.value.selectedListItem ?: return
        applicationRepository.stopApplicationSync(project.appId)
    }

    /**
     * Handles the filter and sort sheet. Most events change only draft values; ApplyFilter and
     * ToggleInCourtFilter are the ones that recompute the displayed list.
     */
    fun onSortEvent(filterSortEvent: FilterSortEvent) {
        when (filterSortEvent) {
            is FilterSortEvent.OpenBottomSheet -> {
                viewModelScope.launch(dispatcher) {
                    _uiFilterSortState.update {
                        it.copy(
                            screen = filterSortEvent.screen
                        )
                    }
                    _uiState.update { appChooserUIState ->
                        appChooserUIState.copy(
                            isSheetVisible = true
                        )
                    }
                }
            }

            is FilterSortEvent.CloseModal -> {
                viewModelScope.launch(dispatcher) {
                    _uiState.update { appChooserUIState ->
                        appChooserUIState.copy(
                            isSheetVisible = false
                        )
                    }
                    // Closing throws away unapplied drafts. Sort values return to the applied
                    // ones, and each status is checked only if it is in appliedStatusFilter.
                    // Example: applied {Active} with statuses Active and Closed gives
                    // {Active=true, Closed=false}.
                    _uiFilterSortState.update { filterSortUIState ->
                        filterSortUIState.copy(
                            screen = ApplicationSheetState.Filter,
                            sortField = filterSortUIState.appliedSortField,
                            sortDirection = filterSortUIState.appliedSortDirection,
                            statusList = filterSortUIState.statusList.mapValues { (key, _) ->
                                filterSortUIState.appliedStatusFilter.contains(key)
                            }
                        )
                    }
                }
            }

            is FilterSortEvent.SelectSort -> {
                viewModelScope.launch(dispatcher) {
                    // Choosing a field always resets the draft direction to Descending, whatever
                    // direction was set before.
                    _uiFilterSortState.update { filterSortState ->
                        filterSortState.copy(
                            sortField = filterSortEvent.sortField,
                            sortDirection = SortDirection.Descending
                        )
                    }
                    analytics.trackEvent(
                        productArea = ProductArea.Projects,
                        feature = ProductFeature.SortProjects,
                        SubFeature.None,
                        emptyMap()
                    )
                }
            }

            is FilterSortEvent.ChangeSortDirection -> {
                viewModelScope.launch(dispatcher) {
                    _uiFilterSortState.update { filterSortState ->
                        filterSortState.copy(
                            sortDirection = filterSortEvent.direction
                        )
                    }
                }
            }

            is FilterSortEvent.Done -> {
                viewModelScope.launch(dispatcher) {
                    _uiFilterSortState.update { filterSortState ->
                        filterSortState.copy(screen = ApplicationSheetState.Filter)
                    }
                }
            }

            is FilterSortEvent.ResetSort -> {
                viewModelScope.launch(dispatcher) {
                    _uiFilterSortState.update { filterSortState ->
                        filterSortState.copy(
                            sortField = SortField.Name,
                            sortDirection = SortDirection.Ascending
                        )
                    }
                }
            }

            is FilterSortEvent.SelectStatus -> {
                // Select-all sets every status to the opposite of isSelectAllChecked. For example,
                // when it is true, all entries become false.
                if (filterSortEvent.selectAll) {
                    viewModelScope.launch(dispatcher) {
                        _uiFilterSortState.update { filterSortState ->
                            filterSortState.copy(
                                statusList = filterSortState.statusList.mapValues {
                                    !filterSortState.isSelectAllChecked
                                }
                            )
                        }
                    }
                } else {
                    // When selectAll is false the event must carry a status; a null one throws
                    // here, before any coroutine starts.
                    val statusSelected = filterSortEvent.status!!
                    viewModelScope.launch(dispatcher) {
                        _uiFilterSortState.update { filterSortState ->
                            filterSortState.copy(
                                statusList = filterSortState.statusList.mapValues {
                                    // Flips only the matching entry and leaves the others as they
                                    // are.
                                    if (it.key == statusSelected) !it.value else it.value
                                }
                            )
                        }
                    }
                }
            }

            is FilterSortEvent.ApplyFilter -> {
                viewModelScope.launch(dispatcher) {
                    // Copies the drafts into the applied fields. The applied status set is the
                    // statuses currently checked.
                    _uiFilterSortState.update { filterSortState ->
                        filterSortState.copy(
                            appliedSortField = filterSortState.sortField,
                            appliedSortDirection = filterSortState.sortDirection,
                            appliedStatusFilter = filterSortState.statusList.filter { it.value }.keys
                        )
                    }

                    // Must follow the update above, because sortAndFilterProjects reads the
                    // applied values just written. It also closes the sheet and resets
                    // pendingCount.
                    _uiState.update { appChooserUIState ->
                        appChooserUIState.copy(
                            filteredProjects = sortAndFilterProjects(),
                            isSheetVisible = false,
                            pendingCount = 0
                        )
                    }
                    analytics.trackEvent(
                        productArea = ProductArea.Projects,
                        feature = ProductFeature.FilterProjects,
                        SubFeature.None,
                        emptyMap()
                    )
                }
            }

            is FilterSortEvent.ResetFilter -> {
                viewModelScope.launch(dispatcher) {
                    // Checks and applies every status and resets the draft sort to Name ascending.
                    // The applied sort fields and the displayed list are left unchanged until
                    // ApplyFilter runs.
                    _uiFilterSortState.update { filterSortState ->
                        filterSortState.copy(
                            appliedStatusFilter = filterSortState.statusList.mapValues { true }.keys,
                            sortField = SortField.Name,
                            sortDirection = SortDirection.Ascending,
                            statusList = filterSortState.statusList.mapValues { true }
                        )
                    }
                }
            }

            is FilterSortEvent.ResetStatus -> {
                // Reads the status map on the caller's thread, before launching, so the coroutine
                // writes a snapshot taken when the event arrived.
                val statusList =
                    _uiFilterSortState.value.statusList.mapValues { _ -> true }
                viewModelScope.launch(dispatcher) {
                    _uiFilterSortState.update { filterSortState ->
                        filterSortState.copy(
                            appliedStatusFilter = statusList.keys,
                            statusList = statusList
                        )
                    }
                }
            }

            is FilterSortEvent.ToggleInCourtFilter -> {
                // Takes effect at once, without ApplyFilter, and recomputes the displayed list
                // right after storing the flag.
                viewModelScope.launch(dispatcher) {
                    _uiFilterSortState.update { filterSortState ->
                        filterSortState.copy(
                            hasInCourtItemsToggled = filterSortEvent.isChecked
                        )
                    }
                    // Must run after the flag is stored, because sortAndFilterProjects reads
                    // hasInCourtItemsToggled from state.
                    val filteredProjectList = sortAndFilterProjects()
                    _uiState.update { state ->
                        state.copy(filteredProjects = filteredProjectList)
                    }
                }
            }
        }
    }

    /**
     * Builds the displayed list from current state, using the applied sort and status settings,
     * the search text and the in-court flag. It writes nothing; callers store the result.
     */
    private fun sortAndFilterProjects(): List<AppListDisplayItem> {
        val unfilteredProjects = _uiState.value.unfilteredProjects
        val sortField = _uiFilterSortState.value.appliedSortField
        val sortDirection = _uiFilterSortState.value.appliedSortDirection
        val statusFilter = _uiFilterSortState.value.appliedStatusFilter
        val searchValue = _uiState.value.searchValue.lowercase().trim()
        // A project is kept only if all three tests pass: its statusName equals the description of
        // an applied status; the search is blank or appears in its lowercased, trimmed title or
        // description; and the in-court toggle is off or badgeCount is above zero. Example: search
        // " Tower " becomes "tower" and matches the title "North Tower".
        val filteredList = unfilteredProjects.filter { listItem ->
            statusFilter.any { status ->
                status.description == listItem.statusName
            } && (searchValue.isBlank() ||
                    listItem.title.lowercase().trim().contains(searchValue) ||
                    listItem.description.lowercase().trim().contains(searchValue)) &&
                    (!(_uiFilterSortState.value.hasInCourtItemsToggled) || listItem.badgeCount > 0)
        }
        // Each field sorts in either direction with the standard library's stable sorts, so items
        // with equal keys keep their filtered order.
        return when (sortField) {
            SortField.CreatedDate -> {
                if (sortDirection == SortDirection.Descending) {
                    filteredList.sortedByDescending { it.createdDate }
                } else {
                    filteredList.sortedBy { it.createdDate }
                }
            }

            SortField.Name -> {
                if (sortDirection == SortDirection.Descending) {
                    filteredList.sortedByDescending { it.title }
                } else {
                    filteredList.sortedBy { it.title }
                }
            }

            SortField.Status -> {
                if (sortDirection == SortDirection.Descending) {
                    filteredList.sortedByDescending { it.statusName }
                } else {
                    filteredList.sortedBy { it.statusName }
                }
            }

            SortField.StartDate -> {
                if (sortDirection == SortDirection.Descending) {
                    filteredList.sortedByDescending { it.startDate }
                } else {
                    filteredList.sortedBy { it.startDate }
                }
            }

            SortField.TargetDate -> {
                if (sortDirection == SortDirection.Descending) {
                    filteredList.sortedByDescending { it.targetDate }
                } else {
                    filteredList.sortedBy { it.targetDate }
                }
            }

            SortField.LastOpened -> {
                if (sortDirection == SortDirection.Descending) {
                    filteredList.sortedByDescending { it.lastOpenedDate }
                } else {
                    filteredList.sortedBy { it.lastOpenedDate }
                }
            }
        }
    }

    /**
     * Sends analytics only for search changes, project selection and manual sync. SearchChanged
     * fires on each change with no parameters, and every other event is ignored.
     */
    fun trackAnalytics(event: AppChooserEvent) {
        when (event) {
            is AppChooserEvent.SearchChanged -> {
                analytics.trackEvent(
                    productArea = ProductArea.Projects,
                    feature = ProductFeature.SearchProjects
                )
            }

            is AppChooserEvent.AppSelectEvent -> analytics.trackEvent(
                productArea = ProductArea.Projects,
                feature = ProductFeature.OpenProject,
                params = mapOf(
                    "projectId" to event.app.appId,
                    "projectName" to event.app.title
                )
            )
            is AppChooserEvent.SyncProjectEvent -> analytics.trackEvent(
                productArea = ProductArea.Projects,
                feature = ProductFeature.ManualSync,
                params = mapOf(
                    "title" to event.app.title,
                    "subTitle" to event.app.description
                )
            )
            else -> {}
        }
    }
}

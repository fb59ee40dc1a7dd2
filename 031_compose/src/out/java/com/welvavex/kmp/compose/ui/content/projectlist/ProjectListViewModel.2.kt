/*
 * Drives a project list screen by collecting the user's child applications into a list state,
 * filling in images and locations for unsynced projects from a queue, and turning user events into
 * state updates or one-shot events for the screen. Two state flows are kept apart: one for the
 * list, progress and messages, and one for the filter and sort sheet. In the sheet state, pending
 * choices (statusList, sortField, sortDirection) only affect the list once they are copied into
 * their applied counterparts. sortAndFilterProjects reads both flows to rebuild displayItems from
 * unfilteredProjects. Long-running observers are kept in listDataJobs so that logout can cancel
 * them together before signing out.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import com.welvavex.data.GlobalState
import com.welvavex.data.cache.ClearableCache
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.appchooser.AppChooserRepositoryInterface
import com.welvavex.data.repository.appchooser.AppListDisplayItem
import com.welvavex.data.repository.application.ApplicationRepositoryInterface
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.util.DateUtilsJvm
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
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import tables.forms.DomainValue
import unnamed.FILE_PATH_SEPARATOR

/**
 * The dispatcher defaults to Dispatchers.IO and is used by most launches here. Launches that pass
 * no dispatcher run on viewModelScope's own default context instead.
 */
class ProjectListViewModel(
    private val repository: AppChooserRepositoryInterface,
    private val credentials: CredentialsServiceInterface,
    private val oneMobileLoginManager: OneMobileLoginManager,
    private val fetchWorkflowTypesToStartCommand: FetchWorkflowTypesToStartCommandInterface,
    private val configCache: ConfigCacheInterface,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val analytics: AnalyticsInterface,
    internal val applicationRepository: ApplicationRepositoryInterface,
    private val mapRepository: MapRepository,
    private val fileDependenciesHelper: FileDependenciesHelperInterface,
    private val connectivityUtil: ConnectivityUtil,
    private val offlineMapDownloadCommand: OfflineMapDownloadCommandInterface
) : ViewModel() {
    /**
     * Carries one-shot events for the screen to act on, such as navigation and logout. It is built
     * with no replay and no buffer, so emit suspends until current collectors take the value, and
     * a value emitted while nobody collects is dropped.
     */
    val uiEventFlow: MutableSharedFlow<AppChooserEvent> = MutableSharedFlow()
    internal val _uiState: MutableStateFlow<AppChooserUIState> = MutableStateFlow(AppChooserUIState())
    val uiState: StateFlow<AppChooserUIState> = _uiState.asStateFlow()
    /**
     * Holds the sheet's pending selections next to the applied ones. Only the applied fields feed
     * sortAndFilterProjects, so editing the sheet changes nothing in the list until ApplyFilter
     * runs.
     */
    private val _uiFilterSortState: MutableStateFlow<FilterSortUIState> = MutableStateFlow(FilterSortUIState())
    val uiFilterSortState: StateFlow<FilterSortUIState> = _uiFilterSortState.asStateFlow()
    /**
     * The queue is unbounded, so sending to it never suspends. The second job in
     * observeProjectListData drains it, and closing it on logout ends that job's loop.
     */
    internal val loadQueue = Channel<AppListDisplayItem>(Channel.UNLIMITED)
    /**
     * Cancelled as a group on logout. The logout coroutine is not added here, so it keeps running
     * while it cancels these jobs.
     */
    private val listDataJobs = mutableListOf<Job>()

    init {
        // Observation starts during construction, so loading begins as soon as the view model
        // exists, before any event is handled.
        observeProjectListData()
    }

    private fun observeProjectListData() {
        // When there is no user id, none of the three list jobs start. Only the status-list job
        // further down runs.
        val userId = credentials.getUserId()
        // The project-image directory gets a trailing separator so the repository receives a ready
        // prefix for image paths.
        val path = "${fileDependenciesHelper.getFileStorage().getFilesDir(
            fileType = FileStorage.FileType.PROJECT_IMAGE
        )}$FILE_PATH_SEPARATOR"
        userId?.let {
            listDataJobs.add(
                viewModelScope.launch(dispatcher) {
                    // The loading message is shown before the first emission arrives from the
                    // flow.
                    _uiState.update { it.copy(showLoadingMessage = true, title = text(SharedRes.strings.loading_projects)) }
                    // distinctUntilChanged drops an emission equal to the one before it, so the
                    // collector does no repeat work for an unchanged list.
                    repository.getChildApplicationsFlow(it, "EB", path).distinctUntilChanged().collect(
                        projectListCollector(this@ProjectListViewModel)
                    )
                }
            )
            listDataJobs.add(
                viewModelScope.launch(dispatcher) {
                    // The loop suspends while the queue is empty. It ends normally once the
                    // channel is closed.
                    for (app in loadQueue) {
                        // Checked before each item, so cancellation stops the loop between loads
                        // even if more items are waiting in the queue.
                        if (!isActive) {
                            break
                        }
                        // Synced items are still taken off the queue but are skipped without a
                        // repository call.
                        if (app.syncStatus != ApplicationDetailsSyncStatus.SYNCED) {
                            // Only load image and map geometry for apps which are not synced
                            applicationRepository.loadApplicationImageAndLocation(app.appId)
                        }
                    }
                }
            )
            listDataJobs.add(
                viewModelScope.launch {
                    // A one-time read of the cached list. Only when that list is empty does the
                    // state switch to isLoading, with no items and zero counts. Otherwise the
                    // state is left for the flow collector to fill.
                    val cachedList = repository.getChildApplications(it, "EB")
                    if (cachedList.isEmpty()) {
                        _uiState.update {
                            it.copy(
                                isLoading = true,
                                displayItems = emptyList(),
                                showLoadingMessage = false,
                                projectsCount = 0,
                                totalCount = 0
                            )
                        }
                    }
                }
            )
        }
        // Started whether or not a user id exists, and tracked in listDataJobs so logout cancels
        // it too.
        listDataJobs.add(
            viewModelScope.launch(dispatcher) {
                // A missing domain entry gives an empty list, which leaves both the pending map
                // and the applied set empty.
                val statusList = configCache.getDomainValueByDomainNameCache()["ebuilder_project_status"] ?: emptyList()
                val statusListValues = statusList.associateWith { true }.toMutableMap()
                // Only statuses described as "Active" start checked and applied. For example,
                // statuses Active and Closed give statusList {Active: true, Closed: false} and
                // appliedStatusFilter {Active}. The all-true map is used only for its keys.
                _uiFilterSortState.update { state ->
                    state.copy(
                        statusList = statusList.associateWith { it.description == "Active" }.toMutableMap(),
                        appliedStatusFilter = statusListValues.keys.filter { it.description == "Active" }.toSet()
                    )
                }
            }
        )
    }

    /**
     * Analytics are recorded before the event is dispatched. Most branches launch a coroutine and
     * return before their work finishes. SearchChanged and the early returns in ProjectActionEvent
     * run on the caller's thread.
     */
    fun emitAppChooserEvents(event: AppChooserEvent) {
        trackAnalytics(event)
        when (event) {
            AppChooserEvent.LogoutEvent -> {
                viewModelScope.launch(dispatcher) {
                    _uiState.update {
                        it.copy(
                            showProgress = true,
                            title = text(SharedRes.strings.log_out_message)
                        )
                    }
                    // Observers are cancelled and the queue closed before logout, so no list job
                    // is left writing state for the departing user.
                    listDataJobs.forEach { job ->
                        job.cancel()
                    }
                    listDataJobs.clear()
                    loadQueue.close()
                    // Stops the sync of the selected project, if one is selected, before the
                    // session ends.
                    cancelRunningJob()
                    oneMobileLoginManager.logout(false)
                    _uiState.update { it.copy(showProgress = false) }
                    // Emitted only after the progress flag is cleared, so the screen receives the
                    // event with the progress already hidden.
                    uiEventFlow.emit(AppChooserEvent.LogoutEvent)
                }
            }

            is AppChooserEvent.OpenAppDetailsEvent -> {
                viewModelScope.launch {
                    // Opening is allowed offline only when the item has a form definition id.
                    // Offline with a null id shows the no-network message instead. Online, the
                    // item always opens.
                    if (connectivityUtil.isConnected().value || event.app.appFormDefinitionId != null) {
                        uiEventFlow.emit(AppChooserEvent.OpenAppDetailsEvent(event.app))
                    } else {
                        _uiState.update {
                            it.copy(
                                message = text(SharedRes.strings.no_network_connection),
                                isShown = true
                            )
                        }
                    }
                }
            }

            AppChooserEvent.CloseEvent -> {
                viewModelScope.launch(dispatcher) {
                    cancelRunningJob()
                    uiEventFlow.emit(AppChooserEvent.CloseEvent)
                }
            }

            is AppChooserEvent.AppSelectEvent -> {
                viewModelScope.launch(dispatcher) {
                    // The global classification and the clearable caches are reset before
                    // documents are fetched for the newly chosen project.
                    GlobalState.currentClassificationId = null
                    ClearableCache.clearCaches()
                    _uiState.update {
                        it.copy(
                            title = text(SharedRes.strings.fetching_project_documents),
                            showProgress = true,
                            isShown = false
                        )
                    }

                    // If the fetch reports false, the failure message is shown and the coroutine
                    // returns. The offline map download is never attempted, and no selection event
                    // is emitted.
                    val result = fetchWorkflowTypesToStartCommand.execute(event.app)
                    if (!result) {
                        _uiState.update {
                            it.copy(
                                title = "",
                                showProgress = false,
                                isShown = true,
                                message = text(SharedRes.strings.document_download_failed)
                            )
                        }
                        return@launch
                    }
                    //download map offline
                    _uiState.update {
                        it.copy(
                            title = text(SharedRes.strings.sync_downloading_offline_maps),
                            showProgress = true,
                            isShown = false
                        )
                    }
                    // The callback reports download progress. Each report rewrites the title and
                    // the progress fields.
                    val isMapDownloaded = offlineMapDownloadCommand.execute(
                        event.app.appId
                    ) { progress ->
                        val showBar = progress < 100
                        _uiState.update {
                            it.copy(
                                title = text(SharedRes.strings.sync_downloading_offline_maps),
                                showProgress = showBar,
                                progress = if (showBar) {
                                    progress
                                } else {
                                    null
                                }
                            )
                        }
                    }
                    // The screen is told about the selection only when the map download succeeds.
                    // A failure shows the cache error message instead.
                    if (isMapDownloaded) {
                        uiEventFlow.emit(AppChooserEvent.AppSelectEvent(event.app))
                    } else {
                        _uiState.update {
                            it.copy(
                                showProgress = false,
                                isShown = true,
                                message = text(SharedRes.strings.sync_downloading_offline_map_cache_failed)
                            )
                        }
                    }

                    // Runs after both outcomes. It clears the title and the progress flag but
                    // keeps any message and isShown set by the failure branch.
                    _uiState.update {
                        it.copy(
                            title = "",
                            showProgress = false,
                        )
                    }
                }
            }

            is AppChooserEvent.SearchChanged -> {
                // The search text is stored first because sortAndFilterProjects reads it from
                // _uiState.
                _uiState.update {
                    it.copy(searchValue = event.searchValue)
                }
                val searchResults = sortAndFilterProjects()
                // Each new search result list scrolls back to the top.
                _uiState.update {
                    it.copy(
                        displayItems = searchResults,
                        scrollPosition = 0
                    )
                }
            }

            is AppChooserEvent.ShowPrompt -> {
                viewModelScope.launch(dispatcher) {
                    _uiState.update {
                        it.copy(
                            isShown = event.isShown,
                            message = event.message
                        )
                    }
                }
            }

            is AppChooserEvent.ProjectActionEvent -> {
                when (event.projectAction) {
                    ProjectAction.Direction -> {
                        // Falls back to the item saved by OpenBottomSheet. When neither exists,
                        // the return leaves emitAppChooserEvents and nothing happens.
                        val selectedListItem = event.selectedListItem ?: _uiState.value.selectedListItem
                        ?: return
                        viewModelScope.launch {
                            // A project with no map geometry produces no directions request.
                            applicationRepository.getApplicationMapGeometry(selectedListItem.appId)?.let { geometry ->
                                launchDrivingDirections(geometry, mapRepository.mapHelperInterface)
                            }
                        }
                    }

                    ProjectAction.ViewDetails -> {
                        val selectedListItem = event.selectedListItem ?: _uiState.value.selectedListItem
                        ?: return
                        viewModelScope.launch {
                            // Follows the same rule as OpenAppDetailsEvent: this needs a
                            // connection unless the item has a form definition id.
                            if (connectivityUtil.isConnected().value || selectedListItem.appFormDefinitionId != null) {
                                uiEventFlow.emit(AppChooserEvent.OpenAppDetailsEvent(selectedListItem))
                            } else {
                                _uiState.update {
                                    it.copy(
                                        message = text(SharedRes.strings.no_network_connection),
                                        isShown = true
                                    )
                                }
                            }
                        }
                    }

                    ProjectAction.Documents -> {
                        val selectedListItem = event.selectedListItem ?: _uiState.value.selectedListItem
                        ?: return
                        viewModelScope.launch(dispatcher) {
                            GlobalState.currentClassificationId = null
                            ClearableCache.clearCaches()
                            _uiState.update {
                                it.copy(
                                    title = text(SharedRes.strings.fetching_project_documents),
                                    showProgress = true,
                                    isShown = false
                                )
                            }
                            val result = fetchWorkflowTypesToStartCommand.execute(selectedListItem)
                            if (result) {
                                // Passes a route along with the item, so the screen opens that
                                // route for the project.
                                uiEventFlow.emit(AppChooserEvent.AppSelectEvent(selectedListItem, "/documents-view"))
                            } else {
                                _uiState.update {
                                    it.copy(
                                        showProgress = false,
                                        isShown = true,
                                        message = text(SharedRes.strings.document_download_failed)
                                    )
                                }
                            }
                            // Clears the title and progress after both success and failure.
                            _uiState.update {
                                it.copy(
                                    title = "",
                                    showProgress = false,
                                )
                            }
                        }
                    }
                    else -> {}
                }
            }

            is AppChooserEvent.OpenBottomSheet -> {
                // Saves the item the sheet was opened for, so later ProjectActionEvents without an
                // item fall back to it.
                viewModelScope.launch(dispatcher) {
                    _uiFilterSortState.update {
                        it.copy(sheetState = event.screen)
                    }
                    _uiState.update {
                        it.copy(isSheetShown = true, selectedListItem = event.selectedListItem)
                    }
                }
            }

            is AppChooserEvent.SyncProjectEvent -> {
                viewModelScope.launch {
                    // The selection is saved before the checks. It therefore stays set even when
                    // the sync is refused, and cancelRunningJob later targets this item.
                    _uiState.update { it.copy(selectedListItem = event.app) }
                    if (!connectivityUtil.isConnected().value) {
                        _uiState.update {
                            it.copy(
                                message = text(SharedRes.strings.no_network_connection),
                                isShown = true
                            )
                        }
                        return@launch
                    } else if (canSyncProject()) {
                        // The sync runs in its own child coroutine, so the outer coroutine
                        // finishes without waiting for it.
                        viewModelScope.launch {
                            syncProject(this@ProjectListViewModel, event)
                        }

                    } else {
                        _uiState.update {
                            it.copy(
                                message = text(SharedRes.strings.project_sync_in_progress),
                                isShown = true
                            )
                        }
                    }
                }
            }

            is AppChooserEvent.LoadProjectImageAndLocation -> {
                viewModelScope.launch {
                    loadProjectImageAndLocation(event, this@ProjectListViewModel)
                }
            }

            is AppChooserEvent.AcknowledgeProjectsCountExceededNotification -> {
                // Setting the acknowledged flag stops ToggleInCourtFilter from showing the count
                // notification again.
                viewModelScope.launch(dispatcher) {
                    _uiState.update {
                        it.copy(
                            showProjectsCountExceededNotification = false,
                            projectsCountExceededAcknowledged = true
                        )
                    }
                }
            }

            is AppChooserEvent.View3DModelsEvent -> {
                viewModelScope.launch {
                    view3DModels(event, this@ProjectListViewModel)
                }
            }

            else -> {}
        }
    }

    /**
     * Returns false while any unfiltered project is syncing instances. An empty list returns true.
     */
    private fun canSyncProject(): Boolean {
        // Allow sync only if no other project is currently syncing
        return _uiState.value.unfilteredProjects.none { it.syncStatus == ApplicationDetailsSyncStatus.SYNCING_INSTANCES }
    }

    suspend fun cancelRunningJob() {
        // Does nothing when no item is selected. Otherwise it asks the repository to stop that
        // application's sync.
        val selectedListItem = _uiState.value.selectedListItem ?: return
        applicationRepository.stopApplicationSync(selectedListItem.appId)
    }

    /**
     * Most branches only change the pending sheet state. Only ApplyFilter and ToggleInCourtFilter
     * recompute displayItems.
     */
    fun onSortEvent(filterSortEvent: FilterSortEvent) {
        when (filterSortEvent) {
            is FilterSortEvent.OpenBottomSheet -> {
                viewModelScope.launch(dispatcher) {
                    _uiFilterSortState.update {
                        it.copy(sheetState = filterSortEvent.screen)
                    }
                    _uiState.update {
                        it.copy(isSheetShown = true)
                    }
                }
            }

            is FilterSortEvent.SelectSort -> {
                viewModelScope.launch(dispatcher) {
                    _uiFilterSortState.update {
                        // Picking a new sort field always sets the direction to Descending,
                        // whatever direction was chosen before.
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

            is FilterSortEvent.ResetSort -> {
                viewModelScope.launch(dispatcher) {
                    _uiFilterSortState.update {
                        // Resets only the pending sort. The applied sort stays as it was until
                        // ApplyFilter copies it over.
                        it.copy(sortField = SortField.Name, sortDirection = SortDirection.Ascending)
                    }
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
                        // Takes the sheet back to its Filter screen without applying anything.
                        it.copy(sheetState = ApplicationSheetState.Filter)
                    }
                }
            }

            is FilterSortEvent.SelectStatus -> {
                // Sets every status to the inverse of isSelectAllChecked, so all entries end up
                // with the same value.
                if (filterSortEvent.selectAll) {
                    viewModelScope.launch(dispatcher) {
                        _uiFilterSortState.update {
                            it.copy(statusList = it.statusList.mapValues { entry ->
                                !it.isSelectAllChecked
                            })
                        }
                    }
                } else {
                    val selectedStatus = filterSortEvent.status!!
                    viewModelScope.launch(dispatcher) {
                        _uiFilterSortState.update {
                            // Flips only the entry whose key equals the chosen status and leaves
                            // every other entry unchanged.
                            it.copy(statusList = it.statusList.mapValues { entry ->
                                if (entry.key == selectedStatus) {
                                    !entry.value
                                } else {
                                    entry.value
                                }
                            })
                        }
                    }
                }
            }

            is FilterSortEvent.ApplyFilter -> {
                viewModelScope.launch(dispatcher) {
                    // Pending values are copied to the applied fields before the list is rebuilt,
                    // because sortAndFilterProjects reads the applied fields from the flow's
                    // current value. For example, statusList {Active: true, Closed: false} becomes
                    // appliedStatusFilter {Active}.
                    _uiFilterSortState.update {
                        it.copy(appliedStatusFilter = it.statusList.filter {
                            it.value
                        }.keys,
                            appliedSortField = it.sortField,
                            appliedSortDirection = it.sortDirection
                        )
                    }
                    _uiState.update {
                        it.copy(displayItems = sortAndFilterProjects(), isSheetShown = false, scrollPosition = 0)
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
                    _uiFilterSortState.update {
                        // Checks every status and applies all of them, and resets the pending sort
                        // to Name Ascending. displayItems is not rebuilt here, and the applied
                        // sort fields are left as they were.
                        val newStatusList = it.statusList.mapValues { true }
                        it.copy(
                            appliedStatusFilter = newStatusList.keys,
                            sortField = SortField.Name,
                            sortDirection = SortDirection.Ascending,
                            statusList = newStatusList
                        )
                    }
                }
            }

            is FilterSortEvent.CloseModal -> {
                viewModelScope.launch(dispatcher) {
                    _uiState.update {
                        it.copy(isSheetShown = false)
                    }
                    // Closing throws away unapplied edits by rebuilding the pending values from
                    // the applied ones. For example, with applied {Active} and pending {Active:
                    // false, Closed: true}, the pending map returns to {Active: true, Closed:
                    // false}.
                    _uiFilterSortState.update {
                        it.copy(
                            sheetState = ApplicationSheetState.Filter,
                            statusList = it.statusList.mapValues { entry ->
                                it.appliedStatusFilter.contains(entry.key)
                            },
                            sortField = it.appliedSortField,
                            sortDirection = it.appliedSortDirection
                        )
                    }
                }
            }

            is FilterSortEvent.ResetStatus -> {
                // The map is read on the calling thread before the launch, so the update writes
                // the statuses as they stood when the event arrived.
                val statusList = _uiFilterSortState.value.statusList.mapValues { true }
                viewModelScope.launch(dispatcher) {
                    _uiFilterSortState.update {
                        it.copy(appliedStatusFilter = statusList.keys, statusList = statusList)
                    }
                }
            }

            is FilterSortEvent.ToggleInCourtFilter -> {
                viewModelScope.launch(dispatcher) {
                    _uiFilterSortState.update {
                        // Unlike the status filter, this toggle takes effect at once without
                        // waiting for ApplyFilter.
                        it.copy(hasInCourtItemsToggled = filterSortEvent.isChecked)
                    }
                    val filteredApps = sortAndFilterProjects()
                    _uiState.update {
                        it.copy(
                            displayItems = filteredApps,
                            showProjectsCountExceededNotification = !it.projectsCountExceededAcknowledged && filteredApps.size >
                                    TOO_MANY_PROJECTS_THRESHOLD
                        )
                    }
                }
            }
        }
    }

    internal fun sortAndFilterProjects(): List<AppListDisplayItem> {
        // Each input is read once from the current flow values, so a concurrent update midway may
        // or may not be reflected.
        val apps = _uiState.value.unfilteredProjects
        val sortField = _uiFilterSortState.value.appliedSortField
        val sortDirection = _uiFilterSortState.value.appliedSortDirection
        val statusFilter = _uiFilterSortState.value.appliedStatusFilter
        val searchValue = _uiState.value.searchValue.trim().toString()

        // Step 1: Apply all filters in a single pass
        val filteredProjects = apps
            .asSequence()
            .filter { app ->
                // Status filter
                val statusMatches = statusFilter.any { it.description == app.statusName }

                // Search filter
                val searchMatches = searchValue.isBlank() || run {
                    // The search text is trimmed and matched case-insensitively against the
                    // trimmed title, description and row values. The formatted target date is
                    // matched case-sensitively. For example, "  tower " becomes "tower" and
                    // matches the title "North Tower".
                    app.title.trim().contains(searchValue, ignoreCase = true) ||
                            app.description.trim().contains(searchValue, ignoreCase = true) ||
                            app.rows?.values?.any { it.trim().contains(searchValue, ignoreCase = true) } == true ||
                            app.targetDate?.let { DateUtilsJvm.format(it) }?.contains(searchValue) == true
                }

                // In-court filter (only applied if enabled)
                val inCourtMatches = !_uiFilterSortState.value.hasInCourtItemsToggled || app.badgeCount > 0

                // An app is kept only if it passes all three checks. An empty applied status set
                // lets no app through.
                statusMatches && searchMatches && inCourtMatches
            }

        // Step 2: Apply sorting (single sort operation)
        val sortedProjects = when (sortField to sortDirection) {
            // The sort is chosen on the field and direction pair. The else branch covers
            // LastOpened Descending and any other combination not listed.
            SortField.Name to SortDirection.Ascending -> filteredProjects.sortedWith(nameAscendingComparator())
            SortField.Name to SortDirection.Descending -> filteredProjects.sortedWith(nameDescendingComparator())
            SortField.Status to SortDirection.Ascending -> filteredProjects.sortedWith(statusAscendingComparator())
            SortField.Status to SortDirection.Descending -> filteredProjects.sortedWith(statusDescendingComparator())
            SortField.CreatedDate to SortDirection.Ascending -> filteredProjects.sortedWith(createdDateAscendingComparator())
            SortField.CreatedDate to SortDirection.Descending -> filteredProjects.sortedWith(createdDateDescendingComparator())
            SortField.StartDate to SortDirection.Ascending -> filteredProjects.sortedWith(startDateAscendingComparator())
            SortField.StartDate to SortDirection.Descending -> filteredProjects.sortedWith(startDateDescendingComparator())
            SortField.TargetDate to SortDirection.Ascending -> filteredProjects.sortedWith(targetDateAscendingComparator())
            SortField.TargetDate to SortDirection.Descending -> filteredProjects.sortedWith(targetDateDescendingComparator())
            SortField.LastOpened to SortDirection.Ascending -> filteredProjects.sortedWith(lastOpenedAscendingComparator())
            else -> filteredProjects.sortedWith(lastOpenedDescendingComparator())
        }

        // Step 3: Convert the filtered and sorted result to a list
        return sortedProjects.toList()
    }

    /**
     * Only search, selection and manual sync events are tracked. Selection is recorded when it is
     * requested, before the fetch, so it is tracked even if the fetch fails. Events emitted
     * through uiEventFlow do not pass through here.
     */
    fun trackAnalytics(analyticsEvent: AppChooserEvent) {
        when (analyticsEvent) {
            is AppChooserEvent.SearchChanged -> {
                analytics.trackEvent(
                    ProductArea.Projects,
                    ProductFeature.SearchProjects
                )
            }

            is AppChooserEvent.AppSelectEvent -> {
                analytics.trackEvent(
                    ProductArea.Projects,
                    ProductFeature.OpenProject,
                    params = mapOf(
                        "projectId" to analyticsEvent.app.appId,
                        "projectName" to analyticsEvent.app.title
                    )
                )
            }

            is AppChooserEvent.SyncProjectEvent -> {
                analytics.trackEvent(
                    ProductArea.Projects,
                    ProductFeature.ManualSync,
                    params = mapOf(
                        "title" to analyticsEvent.app.title,
                        "subTitle" to analyticsEvent.app.description
                    )
                )
            }

            else -> {
                //no tracking
            }
        }
    }

    companion object {
        /**
         * Compared with a strict greater-than, so exactly 250 filtered projects do not trigger the
         * notification.
         */
        const val TOO_MANY_PROJECTS_THRESHOLD = 250
    }
}

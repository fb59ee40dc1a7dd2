/*
 * Drives a project list screen: it turns UI events into updates of two state flows and into
 * one-shot outcome events on a shared flow that the screen collects. Project data comes from a
 * repository flow keyed by the current user and is passed to childApplicationsCollector. Projects
 * sent to loadQueue are handled one at a time by a background loop. The filter and sort sheet
 * keeps a staged selection (statusList, sortField, sortDirection) next to an applied copy. Only
 * ApplyFilter copies the staged values into the applied ones, and sortAndFilterProjects reads only
 * the applied values. Most handlers launch coroutines, so state changes land after the handler
 * returns.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import com.welvavex.data.GlobalState
import com.welvavex.data.cache.Cache
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.appchooser.AppChooserRepositoryInterface
import com.welvavex.data.repository.appchooser.AppListDisplayItem
import com.welvavex.data.repository.application.ApplicationRepositoryInterface
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.kmp.compose.launchDrivingDirections
import com.welvavex.kmp.compose.ui.commands.FetchWorkflowTypesToStartCommandInterface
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
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import tables.forms.DomainValue
import unnamed.FILE_PATH_SEPARATOR

/**
 * The dispatcher parameter has a default but sits before parameters without defaults, so callers
 * that skip it must pass the later arguments by name.
 */
class ProjectListViewModel(
    private val repository: AppChooserRepositoryInterface,
    credentials: CredentialsServiceInterface,
    private val oneMobileLoginManager: OneMobileLoginManager,
    private val downloadFilesAndFoldersCommand: FetchWorkflowTypesToStartCommandInterface,
    private val configCache: ConfigCacheInterface,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val analytics: AnalyticsInterface,
    private val applicationRepository: ApplicationRepositoryInterface,
    private val mapRepository: MapRepository,
    private val fileDependenciesHelper: FileDependenciesHelperInterface,
    private val connectivityUtil: ConnectivityUtil
) : ViewModel() {

    /**
     * Created with no replay and no buffer. An emit with no active collector is dropped. With
     * collectors present, emit suspends until each collector has received the value, which delays
     * any step written after it.
     */
    val uiEventFlow = MutableSharedFlow<AppChooserEvent>()
    private val _uiState = MutableStateFlow(AppChooserUIState())
    val uiState: StateFlow<AppChooserUIState> = _uiState.asStateFlow()
    /**
     * Holds both the staged sheet selection and the applied filter and sort that the visible list
     * is built from.
     */
    private val _uiFilterSortState = MutableStateFlow(FilterSortUIState())
    val uiFilterSortState: StateFlow<FilterSortUIState> = _uiFilterSortState.asStateFlow()
    /**
     * The channel is unbounded, so sends never suspend. If userId was null at construction,
     * nothing consumes it and queued items simply accumulate.
     */
    val loadQueue = Channel<AppListDisplayItem>(Channel.UNLIMITED)

    init {
        // When userId is null, neither the project collection nor the queue consumer is started,
        // and the list keeps its initial state.
        val userId = credentials.userId

        // The directory path ends with the separator and is built once; it is passed to the
        // repository together with the user id.
        val picturePath = "${fileDependenciesHelper.fileStorage.getFilesDir(fileType = FileStorage.FileType.PROJECT_IMAGE)}${FILE_PATH_SEPARATOR}"

        userId?.let {
            viewModelScope.launch(dispatcher) {
                // distinctUntilChanged drops emissions equal to the previous one. collectLatest
                // cancels a collector call that is still running when a newer emission arrives.
                repository.getChildApplicationsFlow(userId, "EB", picturePath).distinctUntilChanged().collectLatest(childApplicationsCollector(this@ProjectListViewModel))
            }
            // Loads image and location for queued projects that are not synced yet
            viewModelScope.launch(dispatcher) {
                // Iterating the channel suspends while it is empty and ends only when the channel
                // is closed or viewModelScope is cancelled. Loads therefore run strictly one after
                // another.
                for (app in loadQueue) {
                    // Items are not de-duplicated. The same unsynced project queued twice is
                    // loaded twice, while items whose status is SYNCED are skipped.
                    if (app.syncStatus != ApplicationDetailsSyncStatus.SYNCED) {
                        applicationRepository.loadApplicationImageAndLocation(app.appId)
                    }
                }
            }
        }

        // Runs whether or not a user id exists, so the status filter list is filled even when no
        // projects are loaded.
        viewModelScope.launch(dispatcher) {
            // The cast is unchecked. A missing cache entry yields null, which falls back to an
            // empty map, and the sheet then offers no statuses.
            val projectFilters =
                configCache.domainValueByDomainNameCache["ebuilder_project_status"] as List<DomainValue>?
            _uiFilterSortState.update {
                // Every status starts unselected; three domain values give a map of three entries,
                // all false.
                it.copy(statusList = projectFilters?.associateWith { false }?.toMutableMap() ?: mutableMapOf())
            }
        }
    }

    /**
     * Handles screen events. Only SearchChanged and the early null checks of ProjectAction run
     * synchronously on the caller; every other branch only launches a coroutine.
     */
    fun emitAppChooserEvents(event: AppChooserEvent) {
        when (event) {
            is AppChooserEvent.LogoutEvent -> { // logout
                // Logout sets the loading flag first, clears it once logout(false) returns, and
                // only then re-emits LogoutEvent. The same event type thus serves as input here
                // and as output to the screen.
                viewModelScope.launch(dispatcher) {
                    _uiState.update {
                        it.copy(
                            isLoading = true,
                            loadingText = "Logging out..."
                        )
                    }
                    oneMobileLoginManager.logout(false)
                    _uiState.update { it.copy(isLoading = false) }
                    uiEventFlow.emit(AppChooserEvent.LogoutEvent)
                }
            }

            is AppChooserEvent.CloseEvent ->
                viewModelScope.launch(dispatcher) {
                    uiEventFlow.emit(AppChooserEvent.CloseEvent)
                }

            is AppChooserEvent.OpenAppDetailsEvent -> {
                // No dispatcher is given, so this runs on viewModelScope's default dispatcher
                // rather than the injected one.
                viewModelScope.launch {
                    // Opening is refused only when offline and the project has no
                    // appFormDefinitionId; a project with a form definition id opens even without
                    // a connection.
                    if (!connectivityUtil.isConnected().value && event.app.appFormDefinitionId == null) {
                        _uiState.update {
                            it.copy(
                                error = true,
                                errorMessage = text(SharedRes.strings.no_network_connection)
                            )
                        }
                        return@launch
                    } else {
                        uiEventFlow.emit(AppChooserEvent.OpenAppDetailsEvent(event.app))
                    }
                }
            }

            is AppChooserEvent.SearchChanged -> {
                // The query is lowercased and trimmed for matching, while the raw text is stored
                // in searchText. For example, "  Tower " becomes "tower" and matches the title
                // "North TOWER".
                val searchValue = event.searchValue.lowercase().trim()
                // The base list already has the applied status filter and sort, so search narrows
                // that result rather than the raw list.
                val filteredProjects =
                    sortAndFilterProjects().let { projects ->
                        if (searchValue.isNotBlank()) {
                            projects.filter {
                                it.title.lowercase().trim().contains(searchValue) ||
                                    it.description.lowercase().trim().contains(searchValue)
                            }.also {
                                // Tracked on every SearchChanged with a non-blank query, not once
                                // per search session.
                                analytics.trackEvent(
                                    ProductArea.Projects,
                                    ProductFeature.SearchProjects,
                                    SubFeature.None,
                                    emptyMap()
                                )
                            }
                        } else {
                            projects
                        }
                    }
                // firstVisibleItemIndex is reset to 0 so the narrowed list is shown from its first
                // item.
                _uiState.update {
                    it.copy(
                        searchText = event.searchValue,
                        filteredProjects = filteredProjects,
                        firstVisibleItemIndex = 0
                    )
                }
            }

            is AppChooserEvent.OpenBottomSheet -> {
                // Besides opening the sheet, this stores selectedListItem. ProjectAction.Direction
                // later depends on that stored item.
                viewModelScope.launch(dispatcher) {
                    _uiFilterSortState.update {
                        it.copy(
                            selectedFilterSortSheetState = event.screen
                        )
                    }
                    _uiState.update {
                        it.copy(
                            isFilterSortBottomSheetOpen = true,
                            selectedListItem = event.selectedListItem
                        )
                    }
                }
            }

            is AppChooserEvent.AppSelectEvent -> {
                // The classification id and caches are cleared before the download, so nothing
                // cached for an earlier selection is left in them.
                viewModelScope.launch(dispatcher) {
                    GlobalState.currentClassificationId = null
                    Cache.clearCaches()
                    _uiState.update {
                        it.copy(
                            isLoading = true,
                            loadingText = text(SharedRes.strings.fetching_project_documents),
                            error = false
                        )
                    }
                    // execute reports success as a Boolean. On success the loading flag stays set
                    // until after the AppSelectEvent has been emitted.
                    var success = downloadFilesAndFoldersCommand.execute(event.app)
                    if (success) {
                        uiEventFlow.emit(AppChooserEvent.AppSelectEvent(event.app))
                    } else {
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                error = true,
                                errorMessage = text(SharedRes.strings.document_download_failed)
                            )
                        }
                    }

                    // Runs after both outcomes. On the success path it waits until the emit above
                    // has returned, which is only once the collectors have taken the event.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            loadingText = ""
                        )
                    }
                }
            }

            is AppChooserEvent.ShowPrompt -> {
                // When isShown is false the error flag is cleared, but errorMessage is still
                // overwritten with the event's message.
                viewModelScope.launch(dispatcher) {
                    _uiState.update {
                        it.copy(
                            error = event.isShown,
                            errorMessage = event.message
                        )
                    }
                }
            }

            is AppChooserEvent.View3DModelsEvent -> {
                // Passes the event and this view model on, without the injected dispatcher.
                viewModelScope.launch() {
                    emitView3DModels(event, this@ProjectListViewModel)
                }
            }

            is AppChooserEvent.ProjectActionEvent -> {
                when (event.projectAction) {
                    ProjectAction.Direction -> {
                        // Direction uses only the item stored by OpenBottomSheet. If none is
                        // stored, the whole handler returns without launching anything.
                        val currentProject = _uiState.value.selectedListItem ?: return
                        viewModelScope.launch {
                            // A project without map geometry ends the coroutine silently, and no
                            // directions are launched.
                            val mapGeometry = applicationRepository.getApplicationMapGeometry(
                                currentProject.appId
                            ) ?: return@launch
                            val mapHelper =
                                mapRepository.mapHelperInterface
                            launchDrivingDirections(mapGeometry, mapHelper)
                        }
                    }

                    ProjectAction.Documents -> {
                        // The event's own item takes precedence, and the stored selection is the
                        // fallback. Returns without any effect if both are null.
                        val currentProject = event.selectedListItem ?: _uiState.value.selectedListItem ?: return
                        viewModelScope.launch(dispatcher) {
                            GlobalState.currentClassificationId = null
                            Cache.clearCaches()
                            _uiState.update {
                                it.copy(
                                    isLoading = true,
                                    loadingText = text(SharedRes.strings.fetching_project_documents),
                                    error = false
                                )
                            }
                            val success =
                                downloadFilesAndFoldersCommand.execute(currentProject)
                            // Same flow as AppSelectEvent, but the emitted event carries the
                            // "/documents-view" argument along with the project.
                            if (success) {
                                uiEventFlow.emit(
                                    AppChooserEvent.AppSelectEvent(
                                        currentProject, "/documents-view"
                                    )
                                )
                            } else {
                                _uiState.update {
                                    it.copy(
                                        isLoading = false,
                                        error = true,
                                        errorMessage = text(SharedRes.strings.document_download_failed)
                                    )
                                }
                            }
                            _uiState.update {
                                it.copy(
                                    isLoading = false,
                                    loadingText = ""
                                )
                            }
                        }
                    }
                }
            }

            is AppChooserEvent.LoadProjectImageAndLocation -> {
                // Passes the event and this view model on, on the default dispatcher of
                // viewModelScope.
                viewModelScope.launch() {
                    loadProjectImageAndLocation(event, this@ProjectListViewModel)
                }
            }
        }
    }

    /**
     * Handles the filter and sort sheet. Every branch except ResetStatus's snapshot and
     * SelectStatus's null check runs inside a launched coroutine.
     */
    fun onApplicationEvent(filterSortEvent: FilterSortEvent) {
        when (filterSortEvent) {
            is FilterSortEvent.OpenBottomSheet ->
                viewModelScope.launch(dispatcher) {
                    _uiFilterSortState.update {
                        it.copy(selectedFilterSortSheetState = filterSortEvent.screen)
                    }
                    // Unlike AppChooserEvent.OpenBottomSheet, this leaves selectedListItem
                    // unchanged.
                    _uiState.update { it.copy(isFilterSortBottomSheetOpen = true) }
                }

            is FilterSortEvent.CloseModal -> {
                viewModelScope.launch(dispatcher) {
                    _uiState.update { it.copy(isFilterSortBottomSheetOpen = false) }
                    // Discard unapplied changes by restoring the applied selection
                    _uiFilterSortState.update {
                        it.copy(
                            selectedFilterSortSheetState = ApplicationSheetState.Filter,
                            statusList = it.statusList.mapValues { entry ->
                                it.appliedStatusFilter.contains(entry.key)
                            },
                            sortField = it.appliedSortField,
                            sortDirection = it.appliedSortDirection
                        )
                    }
                }
            }

            is FilterSortEvent.SelectSort -> viewModelScope.launch(dispatcher) {
                _uiFilterSortState.update {
                    // Choosing a field always switches the staged direction to "desc", whatever
                    // the previous direction was.
                    it.copy(sortField = filterSortEvent.sortField, sortDirection = "desc")
                }
                analytics.trackEvent(
                    ProductArea.Projects,
                    ProductFeature.SortProjects,
                    SubFeature.None,
                    emptyMap()
                )
            }

            is FilterSortEvent.ChangeSortDirection -> {
                viewModelScope.launch(dispatcher) {
                    _uiFilterSortState.update { it.copy(sortDirection = filterSortEvent.direction) }
                }
            }

            is FilterSortEvent.Done -> {
                viewModelScope.launch(dispatcher) {
                    _uiFilterSortState.update {
                        it.copy(selectedFilterSortSheetState = ApplicationSheetState.Filter)
                    }
                }
            }

            is FilterSortEvent.ResetSort -> {
                // Changes only the staged sort; the list keeps its order until ApplyFilter.
                viewModelScope.launch(dispatcher) {
                    _uiFilterSortState.update {
                        it.copy(sortField = SortField.Name, sortDirection = "asc")
                    }
                }
            }

            is FilterSortEvent.SelectStatus -> {
                // Every entry is set to the negation of isSelectAllChecked, read from the same
                // state snapshot inside update.
                if (filterSortEvent.selectAll) {
                    viewModelScope.launch(dispatcher) {
                        _uiFilterSortState.update {
                            it.copy(
                                statusList = it.statusList.mapValues { entry ->
                                    !it.isSelectAllChecked
                                }
                            )
                        }
                    }
                } else {
                    // status must be non-null when selectAll is false; the !! throws otherwise,
                    // before any coroutine is launched.
                    val status = filterSortEvent.status!!
                    viewModelScope.launch(dispatcher) {
                        _uiFilterSortState.update {
                            // Only the matching key is toggled. A status that is not already in
                            // the map is not added.
                            it.copy(statusList = it.statusList.mapValues { entry ->
                                if (entry.key == status) !entry.value else entry.value
                            })
                        }
                    }
                }
            }

            is FilterSortEvent.ApplyFilter -> {
                // The first update must come before the list rebuild, because
                // sortAndFilterProjects reads the applied fields it sets. The applied filter keeps
                // only the keys whose value is true.
                viewModelScope.launch(dispatcher) {
                    _uiFilterSortState.update {
                        it.copy(
                            statusList = it.statusList,
                            appliedStatusFilter = it.statusList.filter {
                                it.value
                            }.keys,
                            appliedSortField = it.sortField,
                            appliedSortDirection = it.sortDirection
                        )
                    }
                    _uiState.update {
                        it.copy(
                            isFilterSortBottomSheetOpen = false,
                            filteredProjects = sortAndFilterProjects().filter { app ->
                                val searchValue = it.searchText.lowercase().trim()
                                // A blank search keeps every project; otherwise the same title and
                                // description match as in SearchChanged is applied.
                                searchValue.isBlank() ||
                                    app.title.lowercase().trim().contains(searchValue) ||
                                    app.description.lowercase().trim().contains(searchValue)
                            }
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
                // Clears staged statuses and resets the staged sort to Name ascending. The applied
                // values stay until ApplyFilter, and CloseModal would restore them.
                viewModelScope.launch(dispatcher) {
                    _uiFilterSortState.update {
                        it.copy(
                            statusList = it.statusList.mapValues { _ ->
                                false
                            },
                            sortField = SortField.Name,
                            sortDirection = "asc"
                        )
                    }
                }
            }

            is FilterSortEvent.ResetStatus -> {
                // The cleared map is built synchronously from the state at call time, and the
                // launched update writes that captured map.
                val statusList = _uiFilterSortState.value.statusList.mapValues { false }
                viewModelScope.launch(dispatcher) {
                    _uiFilterSortState.update {
                        it.copy(statusList = statusList)
                    }
                }
            }
        }
    }

    /**
     * Builds the list from unfilteredProjects using only the applied filter and sort; the staged
     * sheet values have no effect here.
     */
    private fun sortAndFilterProjects(
    ): List<AppListDisplayItem> {
        var projects = _uiState.value.unfilteredProjects

        val sortField = _uiFilterSortState.value.appliedSortField
        val sortDirection = _uiFilterSortState.value.appliedSortDirection
        val statusFilter = _uiFilterSortState.value.appliedStatusFilter

        // An empty applied set means no status filtering. Statuses combine as OR, matched by
        // description against statusName; applied {Active, Closed} keeps a project whose
        // statusName is Active.
        if (statusFilter.isNotEmpty()) {
            projects =
                projects.filter { app ->
                    statusFilter.any { statusItem -> statusItem.description == app.statusName }
                }
        }

        // Any direction other than "desc" sorts ascending. sortedBy is stable, so equal keys keep
        // their prior order.
        projects = when (sortField) {
            SortField.CreatedDate -> {
                if (sortDirection == "desc") {
                    projects.sortedByDescending { it.createdDate }
                } else {
                    projects.sortedBy { it.createdDate }
                }
            }

            // Titles compare with String's natural ordering, which is case-sensitive: ascending
            // puts "Zeta" before "apple".
            SortField.Name -> {
                if (sortDirection == "desc") {
                    projects.sortedByDescending { it.title }
                } else {
                    projects.sortedBy { it.title }
                }
            }

            SortField.StartDate -> {
                if (sortDirection == "desc") {
                    projects.sortedByDescending { it.startDate }
                } else {
                    projects.sortedBy { it.startDate }
                }
            }

            SortField.TargetDate -> {
                if (sortDirection == "desc") {
                    projects.sortedByDescending { it.targetDate }
                } else {
                    projects.sortedBy { it.targetDate }
                }
            }

            SortField.Status -> {
                if (sortDirection == "desc") {
                    projects.sortedByDescending { it.statusName }
                } else {
                    projects.sortedBy { it.statusName }
                }
            }
        }
        // Always returns a new list, or the original list if no filter applied; unfilteredProjects
        // itself is never modified.
        return projects
    }

}

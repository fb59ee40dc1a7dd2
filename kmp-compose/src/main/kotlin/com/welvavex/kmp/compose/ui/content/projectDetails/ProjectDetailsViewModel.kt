/*
 * Drives the project details screen. It collects the project from the repository, rebuilds the
 * attribute pages, geometry, picture and field list for each emission, and turns screen events
 * into downloads or navigation signals. Each emission marks the attributes as loading and runs
 * loadProjectDetails. That call either refetches from the repository when the custom fields were
 * never synced or are stale, or builds everything from the config cache. All results go into one
 * MutableStateFlow through update/copy. One-shot navigation signals go out on uiEventFlow, and
 * open or document requests flip the progress and no-internet dialog flags.
 */
package com.welvavex.kmp.compose.ui.content.projectDetails

import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import com.welvavex.data.GlobalState
import com.welvavex.data.cache.ClearableCache
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.application.ApplicationRepositoryInterface
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.data.repository.domainitem.CustomFieldPage
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItem
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActions
import com.welvavex.kmp.compose.launchDrivingDirections
import com.welvavex.kmp.compose.ui.commands.FetchWorkflowTypesToStartCommandInterface
import com.welvavex.kmp.compose.ui.commands.OfflineMapDownloadCommandInterface
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.toAttributeUiState
import com.welvavex.kmp.compose.ui.screens.AttributeListItem
import com.welvavex.kmp.compose.ui.screens.BaseListItem
import com.welvavex.kmp.compose.ui.screens.InfoListItem
import com.welvavex.presenter.map.MapRepository
import com.welvavex.storage.FileDependenciesHelperInterface
import com.welvavex.storage.FileStorage
import com.welvavex.util.getImageBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import unnamed.FILE_PATH_SEPARATOR

/**
 * When shouldSyncProject is false, the download commands are skipped; null behaves like true and
 * runs them.
 */
class ProjectDetailsViewModel(
    private val projectId: String,
    private val shouldSyncProject: Boolean?,
    private val applicationRepository: ApplicationRepositoryInterface,
    private val configCache: ConfigCacheInterface,
    private val downloadFilesAndFoldersCommand: FetchWorkflowTypesToStartCommandInterface,
    private val mapRepository: MapRepository,
    private val fileDependenciesHelper: FileDependenciesHelperInterface,
    private val connectivityUtil: ConnectivityUtil,
    private val offlineMapDownloadCommand: OfflineMapDownloadCommandInterface
) : ViewModel() {

    /**
     * Several coroutines write here, including the IO collector, the image loader and event
     * handlers, so every write goes through update with copy to avoid dropping fields set by
     * another writer.
     */
    private val _uiState = MutableStateFlow(ProjectDetailsViewState())
    val uiState: StateFlow<ProjectDetailsViewState> = _uiState.asStateFlow()

    /**
     * Created with no replay or buffer, so an event emitted while the screen is not collecting is
     * lost, and emit suspends until current collectors take it.
     */
    val uiEventFlow = MutableSharedFlow<ProjectDetailsViewEvent>()

    init {
        // If attributesUiState is still null, the safe call leaves it null, so only an existing
        // attribute state is marked as loading.
        _uiState.update { it.copy(attributesUiState = it.attributesUiState?.copy(isLoading = true)) }
        // collectLatest cancels a loadProjectDetails that is still running when a newer project
        // arrives, so only the latest project's details are applied.
        viewModelScope.launch(Dispatchers.IO) {
            applicationRepository.getApplicationFlow(projectId)
                .collectLatest { project ->
                    _uiState.update {
                        it.copy(
                            project = project,
                            attributesUiState = it.attributesUiState?.copy(isLoading = true)
                        )
                    }
                    // loadProjectDetails reads the project back from uiState, so the update above
                    // must happen first.
                    loadProjectDetails()
                }
        }
    }

    fun raiseEvent(event: ProjectDetailsViewEvent) {
        // Every event is ignored until the collector has delivered a project.
        val project = uiState.value.project ?: return
        when (event) {
            ProjectDetailsViewEvent.OpenProject -> {
                GlobalState.currentClassificationId = null
                ClearableCache.clearCaches()
                _uiState.update { uiState -> uiState.copy(showProgressDialog = true) }
                viewModelScope.launch {
                    // Only an explicit false skips syncing. On failure, the no-internet dialog is
                    // raised only when the device is offline. An online failure just hides the
                    // progress dialog.
                    if (shouldSyncProject == false) {
                        uiEventFlow.emit(ProjectDetailsViewEvent.OpenProject)
                    } else if (downloadFilesAndFoldersCommand.execute(project) &&
                        offlineMapDownloadCommand.execute(project.id)
                    ) {
                        uiEventFlow.emit(ProjectDetailsViewEvent.OpenProject)
                    } else if (!connectivityUtil.isConnected().value) {
                        _uiState.update {
                            it.copy(
                                showNoInternetDialog = true
                            )
                        }
                    }

                    // Reached on every branch once the suspending calls return, so the progress
                    // dialog is always cleared.
                    _uiState.update { uiState -> uiState.copy(showProgressDialog = false) }
                }
            }

            ProjectDetailsViewEvent.DrivingDirections -> {
                viewModelScope.launch {
                    // Does nothing when no geometry has been loaded yet.
                    uiState.value.geometry?.let { launchDrivingDirections(it, mapRepository.getMapHelperInterface()) }
                }
            }

            // Same flow as OpenProject, but without the offline map download.
            ProjectDetailsViewEvent.LoadDocuments -> {
                GlobalState.currentClassificationId = null
                ClearableCache.clearCaches()

                _uiState.update { uiState ->
                    uiState.copy(showProgressDialog = true)
                }
                viewModelScope.launch {
                    if (shouldSyncProject == false) {
                        uiEventFlow.emit(ProjectDetailsViewEvent.LoadDocuments)
                    } else if (downloadFilesAndFoldersCommand.execute(project)) {
                        uiEventFlow.emit(ProjectDetailsViewEvent.LoadDocuments)
                    } else if (!connectivityUtil.isConnected().value) {
                        _uiState.update {
                            it.copy(
                                showNoInternetDialog = true
                            )
                        }
                    }
                    _uiState.update { uiState ->
                        uiState.copy(
                            showProgressDialog = false
                        )
                    }
                }
            }

            ProjectDetailsViewEvent.ZoomToLocation -> {
                viewModelScope.launch {
                    uiEventFlow.emit(ProjectDetailsViewEvent.ZoomToLocation)
                }
            }

            ProjectDetailsViewEvent.HideNoInternetDialog -> {
                _uiState.update { it.copy(showNoInternetDialog = false) }
            }
        }
    }

    /**
     * When the fields were never synced and the device is offline, loading stops and the
     * no-internet dialog shows. When online, the repository is asked to fetch, and this branch
     * leaves attributesUiState untouched, so isLoading stays true here.
     */
    private suspend fun loadProjectDetails() {
        val project = uiState.value.project ?: return
        if (project.lastCustomFieldsSync == null) {
            if (!connectivityUtil.isConnected().value) {
                _uiState.update {
                    it.copy(
                        attributesUiState = it.attributesUiState?.copy(isLoading = false),
                        showNoInternetDialog = true
                    )
                }

                return
            }
            applicationRepository.loadApplicationImageAndLocation(project.id)
            applicationRepository.fetchProjectDetails(project.id)
        } else {
            val now = Clock.System.now().toEpochMilliseconds()
            val lastCustomFieldsSync =
                Instant.parse(project.lastCustomFieldsSync).toEpochMilliseconds()
            // For a sync eleven days ago, this holds 950,400,000 ms, which exceeds 864,000,000, so
            // the details are refetched if the device is online.
            val oneDayBefore = now.minus(lastCustomFieldsSync)
            // Refetch when the custom fields were synced more than ten days ago and the device is
            // online; offline, the cached copy is shown
            if (oneDayBefore.compareTo(864_000_000L) > 0 && connectivityUtil.isConnected().value) {
                applicationRepository.loadApplicationImageAndLocation(project.id)
                applicationRepository.fetchProjectDetails(project.id)
            } else {
                // Reads the project from uiState rather than the local value. With no
                // formDefinitionId it returns without clearing isLoading.
                val formDefinitionId = uiState.value.project?.formDefinitionId ?: return
                val attributeDefinitions =
                    configCache.formDefinitionAttributeDefinitionsCache[formDefinitionId]
                        ?.values
                        ?: listOf()
                // Keyed by column name, as the pages list their fields
                val applicationAttributes =
                    applicationRepository.getFormAttributes(project, attributeDefinitions).mapKeys { it.key.columnName }
                val attributesUiState = getAttributesUiState(
                    formDefinitionId,
                    attributeDefinitions,
                    applicationAttributes
                )
                // The geometry is looked up by the constructor's projectId. A null geometry hides
                // geometry-dependent quick actions.
                val geometry = MapGeometry.parseJsonGeometry(applicationRepository.getApplicationMapGeometry(id = projectId))
                // The image is read and decoded in its own coroutine off the main thread, so it
                // holds up neither the attribute update below nor the UI.
                viewModelScope.launch(Dispatchers.IO) {
                    loadProjectImage()
                }
                _uiState.update { it.copy(attributesUiState = attributesUiState, geometry = geometry) }
                // Launched after the update above, so getProjectFields reads the freshly built
                // attributesUiState.
                viewModelScope.launch {
                    getProjectFields()
                }
            }
        }
    }

    /**
     * Builds the picture path from the project image directory, the separator and
     * applicationPicturePath, then requests a 200 by 200 decode.
     */
    private fun loadProjectImage() {
        val project = uiState.value.project ?: return
        val fileDir =
            fileDependenciesHelper.fileStorage.getFilesDir(
                fileType = FileStorage.FileType.PROJECT_IMAGE
            )
        val absolutePath =
            "$fileDir${FILE_PATH_SEPARATOR}${project.applicationPicturePath}"
        val bitmap = getImageBitmap(
            path = absolutePath,
            reqWidth = 200,
            reqHeight = 200
        )
        _uiState.update { it.copy(projectPictureBitmap = bitmap) }
    }

    /**
     * Makes one page per display group, keyed by id, and appends each definition's column name to
     * its group's page. Definitions with no group, or with a group not in the cache, appear on no
     * page. associateBy and filterValues keep the display group order, and the first remaining
     * page is the selected tab. For example, groups A and B with definition x in A and y in
     * unknown group C yield only page A holding [x], and A is selected.
     */
    private fun getAttributesUiState(
        formDefinition: String,
        attributeDefinitions: Collection<AttributeDefinitionData>,
        applicationAttributes: Map<String, CustomFieldData>
    ): AttributesUiState {
        val attributeDisplayGroups =
            configCache.attributeDisplayGroupsByFormDefinitionCache[formDefinition] ?: listOf()

        val pages = attributeDisplayGroups.map {
            CustomFieldPage(
                it.id,
                it.name,
                arrayListOf()
            )
        }.associateBy { it.id }
        attributeDefinitions.forEach {
            if (it.attributeDisplayGroup != null) {
                pages[it.attributeDisplayGroup]?.let { customfieldPage ->
                    if (it.visibility
                        && (it.fieldType == FieldType.FieldTypePositionMetaData ||
                                it.fieldType == FieldType.FieldTypeGeometry)
                    ) {
                        // An invisible location field is still listed on the page but does not set
                        // hasLocationField.
                        customfieldPage.hasLocationField = true
                    }
                    customfieldPage.fields.add(it.columnName)
                }
            }
        }
        // Pages left without fields are dropped before tabs are built, so no empty tab appears.
        val filteredPages = pages.filterValues { it.fields.isNotEmpty() }.toMutableMap()
        val displayGroupList = filteredPages.values.mapIndexed { index, customfieldPage ->
            DisplayGroupsDisplayItem(
                title = customfieldPage.name.orEmpty(),
                isSelected = index == 0,
                id = customfieldPage.id
            )
        }
        return AttributesUiState(
            isLoading = false,
            customFieldPages = filteredPages.values.toList(),
            displayGroupList = displayGroupList,
            domainItemAttributes = applicationAttributes.mapValues { pair ->
                pair.value.toAttributeUiState()
            }
        )
    }

    /**
     * Keeps ProjectAction.entries order and carries each sortOrder along. Actions that require
     * geometry are shown only once a geometry is loaded.
     */
    fun getQuickActions(): QuickActions {
        val actions = ProjectAction.entries
            .filter { action ->
                // Show if no geometry required OR geometry exists
                !action.requiresGeometry || uiState.value.geometry != null
            }
            .map { action ->
                QuickActionItem(
                    action = action.title,
                    sortOrder = action.sortOrder
                )
            }

        return QuickActions(actions = actions)
    }

    /**
     * Lists fields of the first page whose show flag is set. Each visible field adds an attribute
     * row, plus an info row when it has a message. One counter numbers both row kinds. For fields
     * a (visible, with info), b (hidden) and c (visible), the rows are a=0, a-info=1, c=2. Missing
     * or hidden fields are skipped.
     */
    private fun getProjectFields() {
        viewModelScope.launch {
            val state = _uiState.value.attributesUiState
            if (state != null) {
                val tab = state.customFieldPages?.firstOrNull { it.show }
                // The derived value is computed when read in the update below, from the state
                // captured above.
                val listItems by derivedStateOf {
                    buildList<BaseListItem> {
                        var i = 0
                        state.domainItemAttributes?.let { domainItemAttributes ->
                            tab?.fields?.forEach { columnName ->
                                val field = domainItemAttributes[columnName]
                                if (field?.visible == true) {
                                    add(AttributeListItem(index = i, attributeUiState = field))
                                    i++
                                    if (!field.infoMessage.isNullOrEmpty()) {
                                        add(
                                            InfoListItem(
                                                index = i,
                                                uniqueKey = field.columnName + "___INFO",
                                                message = field.infoMessage
                                            )
                                        )
                                        i++
                                    }
                                }
                            }
                        }
                    }
                }
                _uiState.update {
                    it.copy(detailFields = listItems)
                }
            }
        }
    }
}

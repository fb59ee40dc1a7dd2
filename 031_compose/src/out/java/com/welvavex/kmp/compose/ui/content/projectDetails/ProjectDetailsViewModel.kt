/*
 * Shows one project's details by keeping a ProjectDetailsViewState in a StateFlow and updating it
 * from the repository's flow for projectId. Each time the project is emitted, loadProjectDetails
 * either asks the repository to fetch details (never synced, older than ten days, or NOT_SYNCED)
 * or builds attribute tabs, map geometry, a thumbnail and the first visible tab's list rows from
 * the form configuration cache. raiseEvent handles screen actions only after a project has
 * arrived. It runs the workflow-type and offline-map commands and, when they allow it, re-emits
 * the same event on uiEventFlow so the screen can act on it. Every state change goes through
 * _uiState.update, so coroutines running at the same time each change only the fields they copy.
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
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.storage.FileDependenciesHelperInterface
import com.welvavex.storage.FileStorage
import com.welvavex.util.getImageBitmap
import kotlin.coroutines.CoroutineContext
import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import unnamed.FILE_PATH_SEPARATOR

class ProjectDetailsViewModel(
    private val projectId: String,
    private val shouldSyncProject: Boolean?,
    private val applicationRepository: ApplicationRepositoryInterface,
    private val configCache: ConfigCacheInterface,
    private val fetchWorkflowTypesToStartCommand: FetchWorkflowTypesToStartCommandInterface,
    private val mapRepository: MapRepository,
    private val fileDependenciesHelper: FileDependenciesHelperInterface,
    private val connectivityUtil: ConnectivityUtil,
    private val offlineMapDownloadCommand: OfflineMapDownloadCommandInterface,
    dispatcher: CoroutineContext = Dispatchers.IO,
) : ViewModel() {
    /**
     * Single mutable source of screen state; outside code only sees the read-only uiState view.
     */
    private val _uiState =
        MutableStateFlow(
            ProjectDetailsViewState(),
        )
    val uiState: StateFlow<ProjectDetailsViewState> = _uiState.asStateFlow()

    /**
     * Default MutableSharedFlow has no replay and no buffer, so emit waits for current collectors
     * and an event emitted while nothing collects is dropped.
     */
    val uiEventFlow = MutableSharedFlow<ProjectDetailsViewEvent>()

    /**
     * If the default state has no attributesUiState, the ?.copy leaves it null and no loading flag
     * is shown.
     */
    init {
        _uiState.update { currentState ->
            currentState.copy(
                attributesUiState =
                    currentState.attributesUiState?.copy(
                        showLoadingAttributes = true,
                    ),
            )
        }
        viewModelScope.launch(dispatcher) {
            // collectLatest cancels a loadProjectDetails still suspended from an earlier emission
            // when a newer project value arrives.
            applicationRepository.getApplicationFlow(projectId).collectLatest {
                _uiState.update { currentState ->
                    currentState.copy(
                        project = it,
                        attributesUiState =
                            currentState.attributesUiState?.copy(
                                showLoadingAttributes = true,
                            ),
                    )
                }
                // Called after the update because loadProjectDetails reads the project back from
                // uiState, not from the emitted value.
                loadProjectDetails()
            }
        }
    }

    fun raiseEvent(event: ProjectDetailsViewEvent) {
        // Every event, including HideNoInternetDialog, is ignored until the first project emission
        // has been stored.
        val project = uiState.value.project ?: return
        when (event) {
            ProjectDetailsViewEvent.OpenProject -> {
                // Resets the classification and clears shared caches before syncing so the opened
                // project starts from fresh cached data.
                GlobalState.currentClassificationId = null
                ClearableCache.clearCaches()
                _uiState.update { state -> state.copy(isLoading = true, loadingText = text(SharedRes.strings.fetching_project_documents)) }
                viewModelScope.launch {
                    // shouldSyncProject is nullable, and only an explicit false skips syncing;
                    // null behaves like true.
                    if (shouldSyncProject == false) {
                        uiEventFlow.emit(ProjectDetailsViewEvent.OpenProject)
                    } else if (fetchWorkflowTypesToStartCommand.execute(project) &&
                        offlineMapDownloadCommand.execute(project.id)
                    ) {
                        uiEventFlow.emit(ProjectDetailsViewEvent.OpenProject)
                    } else if (!connectivityUtil.isConnected().value) {
                        _uiState.update { state -> state.copy(showNoInternetDialog = true) }
                    }
                    // Runs after whichever branch ran, and after emit has returned, so the spinner
                    // stays until collectors have received the event.
                    _uiState.update { state -> state.copy(isLoading = false) }
                }
            }
            // Does nothing when no geometry has been loaded.
            ProjectDetailsViewEvent.DrivingDirections -> {
                viewModelScope.launch {
                    uiState.value.geometry?.let {
                        launchDrivingDirections(
                            it,
                            mapRepository.mapHelperInterface,
                        )
                    }
                }
            }

            // Same flow as OpenProject except that it skips the offline map download.
            ProjectDetailsViewEvent.LoadDocuments -> {
                GlobalState.currentClassificationId = null
                ClearableCache.clearCaches()
                _uiState.update { state -> state.copy(isLoading = true, loadingText = text(SharedRes.strings.fetching_project_documents)) }

                viewModelScope.launch {
                    if (shouldSyncProject == false) {
                        uiEventFlow.emit(ProjectDetailsViewEvent.LoadDocuments)
                    } else if (fetchWorkflowTypesToStartCommand.execute(project)) {
                        uiEventFlow.emit(ProjectDetailsViewEvent.LoadDocuments)
                    } else if (!connectivityUtil.isConnected().value) {
                        _uiState.update { state -> state.copy(showNoInternetDialog = true) }
                    }
                    _uiState.update { state -> state.copy(isLoading = false) }
                }
            }
            // Unlike OpenProject, both commands run whatever they return, and the event is always
            // emitted afterwards.
            ProjectDetailsViewEvent.ZoomToLocation -> {
                viewModelScope.launch {
                    _uiState.update {
                        it.copy(isLoading = true, loadingText = text(SharedRes.strings.project_detail_init_map))
                    }
                    // Globals are set before the commands run so code reading GlobalState during
                    // them sees this project and all activity types.
                    GlobalState.currentApplicationId = uiState.value.project?.id
                    GlobalState.currentClassificationId = "ALL_ACTIVITY_TYPES"
                    fetchWorkflowTypesToStartCommand.execute(project)
                    offlineMapDownloadCommand.execute(project.id)
                    _uiState.update {
                        it.copy(isLoading = false)
                    }
                    uiEventFlow.emit(ProjectDetailsViewEvent.ZoomToLocation)
                }
            }

            // The only event handled synchronously, with no coroutine.
            ProjectDetailsViewEvent.HideNoInternetDialog -> {
                _uiState.update { it.copy(showNoInternetDialog = false) }
            }
        }
    }

    /**
     * For a project with a custom field sync time, a ten-day-old sync or status NOT_SYNCED leads
     * to a fetch request, and otherwise the screen is built from the cached form configuration.
     */
    private suspend fun loadProjectDetails() {
        val application = uiState.value.project ?: return
        val lastSync = application.lastCustomFieldsSync

        // Never synced: when offline, the spinner stops and the no-internet dialog shows; when
        // online, a fetch is requested and this call builds nothing.
        if (lastSync == null) {
            if (!connectivityUtil.isConnected().value) {
                _uiState.update { state ->
                    state.copy(
                        attributesUiState = state.attributesUiState?.copy(showLoadingAttributes = false),
                        showNoInternetDialog = true,
                    )
                }
                return
            }

            applicationRepository.loadApplicationImageAndLocation(application.id)
            applicationRepository.fetchProjectDetails(application.id)
            return
        }

        // Worked number: the threshold is 1000*60*60*24*10 = 864,000,000 ms, so a sync 11 days old
        // (950,400,000 ms) triggers a refetch. A lastSync that Instant.parse cannot read throws
        // here.
        val now = Clock.System.now().toEpochMilliseconds()
        val lastSyncTime =
            Instant
                .parse(lastSync)
                .toEpochMilliseconds()

        // Sync after 10 days
        if ((now - lastSyncTime) > 1000L * 60 * 60 * 24 * 10) {
            applicationRepository.loadApplicationImageAndLocation(application.id)
            applicationRepository.fetchProjectDetails(application.id)
            return
        }

        if (application.sync_status == "NOT_SYNCED") {
            applicationRepository.loadApplicationImageAndLocation(application.id)
            applicationRepository.fetchProjectDetails(application.id)
            return
        }

        // Reads formDefinitionId from current state; if it is null the method returns and
        // attributesUiState stays as it was.
        val formDefinition =
            uiState.value.project
                ?.formDefinitionId ?: return
        // A form with no cached attribute definitions gives an empty list, which produces no tabs.
        val attributeForms =
            this.configCache.formDefinitionAttributeDefinitionsCache.get(formDefinition)?.values
                ?: emptyList()
        val applicationAttributes =
            applicationRepository.getFormAttributes(
                application,
                attributeForms,
            )
        val attributesUiState =
            getAttributesUiState(
                formDefinition,
                attributeForms,
                applicationAttributes,
            )
        // Geometry is looked up by projectId, and the quick actions that need geometry depend on
        // it.
        val geometry = applicationRepository.getApplicationMapGeometry(projectId)
        // The thumbnail is loaded in its own coroutine so decoding the image does not delay
        // publishing attributes and geometry.
        viewModelScope.launch {
            loadProjectImage()
        }
        _uiState.update { state ->
            state.copy(
                attributesUiState = attributesUiState,
                geometry = geometry,
            )
        }
        // Launched after the update because getProjectFields reads attributesUiState from
        // _uiState.
        viewModelScope.launch {
            getProjectFields()
        }
    }

    /**
     * Builds the image path as the PROJECT_IMAGE files directory, a separator and the project's
     * picture path, then stores a bitmap requested at 200 by 200.
     */
    private fun loadProjectImage() {
        val project = this.uiState.value.project ?: return
        val applicationImagePath = project.applicationPicturePath
        val imageFilePath =
            fileDependenciesHelper.fileStorage.getFilesDir(
                fileType = FileStorage.FileType.PROJECT_IMAGE,
            ) +
                FILE_PATH_SEPARATOR +
                applicationImagePath

        val imageBitmap =
            getImageBitmap(
                imagePath = imageFilePath,
                newWidth = 200,
                newHeight = 200,
            )
        _uiState.update { it.copy(bitmap = imageBitmap) }
    }

    /**
     * Makes one page per configured display group keyed by group id, and fills each page with the
     * column names of the definitions assigned to it. Pages left empty are dropped and the first
     * remaining page is marked selected. Example: groups A, B, C with definitions only in A and C
     * give tabs A and C, with A selected.
     */
    private fun getAttributesUiState(
        formDefinition: String,
        attributeDefinitions: Collection<AttributeDefinitionData>,
        applicationAttributes: Map<String, CustomFieldData>,
    ): AttributesUiState {
        val attributeDisplayGroups =
            this.configCache.attributeDisplayGroupsByFormDefinitionCache.get(formDefinition) ?: emptyList()
        val groups =
            attributeDisplayGroups
                .map { group ->
                    CustomFieldPage(id = group._id, name = group.description, fields = mutableListOf())
                }.associateBy { customFieldPage -> customFieldPage.id }
        for (definition in attributeDefinitions) {
            // Definitions with no group, or a group missing from the configuration, are skipped.
            val groupId = definition.attributeDisplayGroup ?: continue
            val group = groups[groupId] ?: continue
            // Only visible position-metadata or geometry fields mark a page as having a location
            // field, yet hidden fields are still added to the page below.
            if (definition.visibility) {
                if (definition.fieldType == FieldType.FieldTypePositionMetaData || definition.fieldType == FieldType.FieldTypeGeometry) {
                    group.hasLocationField = true
                }
            }
            group.fields.add(definition.columnName)
        }
        val tabs =
            groups
                .filter { it.value.fields.isNotEmpty() }
                .toMutableMap()
        val attributeTabsDisplayItems =
            tabs.values.mapIndexed { index, customFieldPage ->
                DisplayGroupsDisplayItem(
                    displayText = customFieldPage.name,
                    isSelected = index == 0,
                    id = customFieldPage.id,
                )
            }

        // Converts values and keeps keys, and getProjectFields looks these up by the column names
        // stored in each page.
        val domainItemAttributes = applicationAttributes.mapValues { (_, value) -> value.toAttributeUiState() }
        return AttributesUiState(
            showLoadingAttributes = false,
            customFieldPages = tabs.values.toList(),
            displayGroups = attributeTabsDisplayItems,
            domainItemAttributes = domainItemAttributes,
        )
    }

    /**
     * Recomputed on every read from the ProjectAction entries in declaration order; actions that
     * need geometry appear only once geometry has loaded.
     */
    val quickActions
        get() =
            QuickActions(
                quickActions =
                    ProjectAction.entries
                        .filter {
                            if (it.requiresGeometry) {
                                this.uiState.value.geometry != null
                            } else {
                                true
                            }
                        }.map { QuickActionItem(it.title, it.sortOrder) },
            )

    /**
     * Builds list rows for the first page whose show flag is set; with no such page, or no
     * attribute map, the list is empty.
     */
    private fun getProjectFields() {
        viewModelScope.launch {
            val attributesUiState = this@ProjectDetailsViewModel._uiState.value.attributesUiState ?: return@launch
            val tab = attributesUiState.customFieldPages?.firstOrNull { it.show }
            // The by delegate computes the value when listItems is read in the update below.
            val listItems by
                derivedStateOf {
                    val listItems = mutableListOf<BaseListItem>()
                    // Ids are handed out in sequence across both row types. Example: fields [a,
                    // b], where a is visible with an info message and b is hidden, give a at 0 and
                    // its info row at 1.
                    var itemId = 0
                    val attributes =
                        attributesUiState.domainItemAttributes
                            ?: return@derivedStateOf emptyList()
                    val fields = tab?.fields ?: emptyList()
                    fields.forEach { name ->
                        val attribute = attributes[name] ?: return@forEach
                        if (attribute.visible) {
                            listItems.add(AttributeListItem(itemId++, attribute))
                            if (!attribute.infoMessage.isNullOrEmpty()) {
                                // The info row key is the column name plus "___INFO", which keeps
                                // it separate from the attribute row's key.
                                listItems.add(
                                    InfoListItem(itemId++, "${attribute.columnName}___INFO", attribute.infoMessage),
                                )
                            }
                        }
                    }
                    return@derivedStateOf listItems
                }
            _uiState.update { it.copy(listItems = listItems) }
        }
    }
}

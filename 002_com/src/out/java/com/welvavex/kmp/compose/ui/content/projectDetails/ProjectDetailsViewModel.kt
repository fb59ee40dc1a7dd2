/*
 * Drives a project details screen by watching one application record, building its attribute tabs,
 * map geometry, picture and list rows into a single view state, and turning user actions into
 * one-off navigation events. The init block collects the repository flow for the project and
 * reruns the detail load on every emission, cancelling any load still in progress. That load fills
 * the attribute tabs from cached form configuration, then starts the picture load and the list-row
 * build as separate coroutines. User actions go through raiseEvent, which may first run the
 * download command and then re-emit the action on uiEventFlow for the screen to act on.
 */
package com.welvavex.kmp.compose.ui.content.projectDetails

import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import com.welvavex.data.GlobalState
import com.welvavex.data.cache.Cache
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
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import unnamed.FILE_PATH_SEPARATOR

/**
 * shouldSyncProject decides whether open and document actions run the download command first; only
 * an explicit false skips it, so null behaves like true.
 */
class ProjectDetailsViewModel(
    private val projectId: String,
    private val shouldSyncProject: Boolean?,
    private val applicationRepository: ApplicationRepositoryInterface,
    private val configCache: ConfigCacheInterface,
    private val downloadFilesAndFoldersCommand: FetchWorkflowTypesToStartCommandInterface,
    private val mapRepository: MapRepository,
    private val fileDependenciesHelper: FileDependenciesHelperInterface,
    private val connectivityUtil: ConnectivityUtil
) : ViewModel() {
    /**
     * Single mutable state; every change goes through update so concurrent coroutines (IO loaders
     * and event handlers) do not overwrite each other's fields.
     */
    private val _uiState: MutableStateFlow<ProjectDetailsViewState> = MutableStateFlow(ProjectDetailsViewState())
    val uiState: StateFlow<ProjectDetailsViewState> = _uiState.asStateFlow()

    /**
     * Created with no replay or buffer, so emit suspends until current collectors take the event
     * and an event emitted with no collector is lost.
     */
    val uiEventFlow: MutableSharedFlow<ProjectDetailsViewEvent> = MutableSharedFlow()

    /**
     * Marks attributes as loading before the first emission; copy through ?. only has effect if
     * attributesUiState is already non-null.
     */
    init {
        _uiState.update {
            it.copy(attributesUiState = it.attributesUiState?.copy(isLoading = true))
        }

        viewModelScope.launch(Dispatchers.IO) {
            // collectLatest cancels a still-running loadProjectDetails when a newer application
            // arrives, so state is built from the latest record.
            applicationRepository.getApplicationFlow(projectId).collectLatest { application ->
                _uiState.update {
                    it.copy(
                        project = application,
                        attributesUiState = it.attributesUiState?.copy(isLoading = true)
                    )
                }
                loadProjectDetails()

            }
        }
    }

    fun raiseEvent(event: ProjectDetailsViewEvent) {
        // All actions are ignored until the repository flow has delivered a project.
        val project = uiState.value.project ?: return
        when (event) {
            // Clears the global classification and caches, then either forwards the action
            // directly or only after the download command succeeds.
            ProjectDetailsViewEvent.OpenProject -> {
                GlobalState.currentClassificationId = null
                Cache.clearCaches()

                _uiState.update { it.copy(isLoading = true) }
                viewModelScope.launch {
                    if (shouldSyncProject == false) {
                        uiEventFlow.emit(ProjectDetailsViewEvent.OpenProject)
                    } else {
                        // On failure while still connected nothing is shown; the dialog appears
                        // only when connectivity reports offline.
                        val result = downloadFilesAndFoldersCommand.execute(project)
                        if (result) {
                            uiEventFlow.emit(ProjectDetailsViewEvent.OpenProject)
                        } else if (!connectivityUtil.isConnected().value) {
                            _uiState.update {
                                it.copy(showNoInternetDialog = true)
                            }
                        }
                    }

                    // Runs on every path, including failure, so the spinner set before launch is
                    // always cleared.
                    _uiState.update { it.copy(isLoading = false) }
                }
            }

            // Does nothing when no geometry was loaded for the project.
            ProjectDetailsViewEvent.DrivingDirections -> {
                viewModelScope.launch {
                    uiState.value.geometry?.let {
                        launchDrivingDirections(it, mapRepository.getMapHelperInterface())
                    }
                }
            }

            // Same flow as OpenProject but forwards LoadDocuments.
            ProjectDetailsViewEvent.LoadDocuments -> {
                GlobalState.currentClassificationId = null
                Cache.clearCaches()

                _uiState.update { it.copy(isLoading = true) }
                viewModelScope.launch {
                    if (shouldSyncProject == false) {
                        uiEventFlow.emit(ProjectDetailsViewEvent.LoadDocuments)
                    } else {
                        val result = downloadFilesAndFoldersCommand.execute(project)

                        if (result) {
                            uiEventFlow.emit(ProjectDetailsViewEvent.LoadDocuments)
                        } else if (!connectivityUtil.isConnected().value) {
                            _uiState.update {
                                it.copy(showNoInternetDialog = true)
                            }
                        }
                    }
                    _uiState.update { it.copy(isLoading = false) }
                }
            }

            // Only forwards the action so the screen can handle the zoom itself.
            ProjectDetailsViewEvent.ZoomToLocation -> {
                viewModelScope.launch {
                    uiEventFlow.emit(ProjectDetailsViewEvent.ZoomToLocation)
                }
            }

            ProjectDetailsViewEvent.HideNoInternetDialog -> {
                _uiState.update {
                    it.copy(
                        showNoInternetDialog = false
                    )
                }
            }

        }
    }

    /**
     * Reads the project from state set by the init collector, so it must run after that update.
     */
    private suspend fun loadProjectDetails() {
        val project = uiState.value.project ?: return
        // Without a form definition it asks the repository to fetch details and stops; the
        // attribute state stays as set by the collector, and a new emission triggers this method
        // again.
        val formDefinitionId = uiState.value.project?.formDefinitionId ?: run {
            applicationRepository.fetchProjectDetails(project.id)
            return
        }
        // Definitions absent from the config cache give an empty collection, which yields tabs
        // with no fields.
        val attributesDefinitions = configCache.formDefinitionAttributeDefinitionsCache[formDefinitionId]?.values.orEmpty()

        val attributes = applicationRepository.getFormAttributes(
            application = project,
            attributeDefinitions = attributesDefinitions,
        )

        val attributesUiState = getAttributesUiState(
            formDefinitionId,
            attributesDefinitions,
            attributes,
        )
        val mapGeometry = applicationRepository.getApplicationMapGeometry(projectId)

        // The picture loads on its own IO coroutine so decoding does not delay the attribute and
        // geometry update.
        viewModelScope.launch(Dispatchers.IO) {
            loadProjectImage()
        }

        _uiState.update {
            it.copy(
                attributesUiState = attributesUiState,
                geometry = mapGeometry,
            )
        }

        // Launched after the update so getProjectFields reads the new attributesUiState.
        viewModelScope.launch {
            getProjectFields()
        }
    }
    private fun loadProjectImage() {
        val project = uiState.value.project ?: return
        // Path is the project image directory, the separator and the project's stored picture
        // path.
        val path = "${fileDependenciesHelper.fileStorage.getFilesDir(fileType = FileStorage.FileType.PROJECT_IMAGE)}$FILE_PATH_SEPARATOR${project.applicationPicturePath}"
        // Decodes a 200 by 200 bitmap.
        val imageSize = 200
        val image = path.getImageBitmap(imageSize, imageSize)
        _uiState.update { it.copy(bitmap = image) }
    }

    /**
     * Builds one page per cached display group of the form, assigns each attribute definition to
     * the page of its display group and keeps only pages that received fields.
     */
    private fun getAttributesUiState(
        formDefinition: String,
        attributeDefinitions: Collection<AttributeDefinitionData>,
        applicationAttributes: Map<String, CustomFieldData>
    ): AttributesUiState {
        val displayGroups = configCache.attributeDisplayGroupsByFormDefinitionCache[formDefinition].orEmpty()

        // associateBy on the list gives an insertion-ordered map, so tab order follows the cached
        // display group order.
        val customFieldPagesMap =
            displayGroups.map { displayGroup ->
                CustomFieldPage(
                    id = displayGroup._id,
                    name = displayGroup.description,
                    fields = mutableListOf()
                )
            }.associateBy { customFieldPage -> customFieldPage.id }

        // Definitions with no display group, or whose group is not among the cached groups, are
        // not placed on any page.
        attributeDefinitions.forEach { attributeDefinition ->
            if (attributeDefinition.attributeDisplayGroup != null) {
                customFieldPagesMap[attributeDefinition.attributeDisplayGroup]?.apply {
                    // A page is flagged as having a location field only for a visible
                    // position-metadata or geometry field; the field is added either way.
                    if (attributeDefinition.visibility && (attributeDefinition.fieldType == FieldType.FieldTypePositionMetaData ||
                                attributeDefinition.fieldType == FieldType.FieldTypeGeometry)
                    ) {
                        hasLocationField = true
                    }

                    fields.add(attributeDefinition.columnName)
                }
            }
        }

        // Example: groups A, B, C with fields only in A and C give pages A and C, and the next
        // step marks A selected.
        val customFieldPages = customFieldPagesMap.filterValues { it.fields.isNotEmpty() }
        val displayGroupsDisplayItem = customFieldPages.values
            .mapIndexed { index, customFieldPage ->
                DisplayGroupsDisplayItem(
                    name = customFieldPage.name,
                    isSelected = index == 0,
                    id = customFieldPage.id
                )
            }

        // Converts every attribute, not only those placed on a page; pages look them up by column
        // name.
        val domainAttributes = applicationAttributes.mapValues {
            it.value.toAttributeUiState()
        }

        return AttributesUiState(
            isLoading = false,
            customFieldPages = customFieldPages.values.toList(),
            displayGroups = displayGroupsDisplayItem,
            domainItemAttributes = domainAttributes
        )
    }

    /**
     * Keeps ProjectAction declaration order and drops actions needing geometry when the project
     * has none.
     */
    fun getQuickActions(): QuickActions {
        val quickActions = ProjectAction.entries.filter {
            // skip actions that require geometry if it is not available in the project
            !(it.requiresGeometry && uiState.value.geometry == null)
        }.map {
            QuickActionItem(it.title, it.sortOrder)
        }

        return QuickActions(quickActions)
    }

    /**
     * Builds the rows for the first page whose show flag is set, using the attribute state present
     * at launch time.
     */
    private fun getProjectFields() {
        viewModelScope.launch {
            _uiState.value.attributesUiState?.let { attributesUiState ->
                val currentTab = attributesUiState.customFieldPages?.firstOrNull{it.show}
                // Read right away through the delegate, so the list is computed once per call.
                val listItems by derivedStateOf {
                    val items = mutableListOf<BaseListItem>()
                    // Shared counter gives attribute and info rows consecutive display ids across
                    // the whole list.
                    var index = 0

                    attributesUiState.domainItemAttributes?.let {
                        // Column names with no matching attribute are skipped.
                        currentTab?.fields.orEmpty().forEach {
                            attributesUiState.domainItemAttributes?.get(it)?.apply {
                                // Hidden attributes add no row and no info row.
                                if (visible) {
                                    items.add(
                                        AttributeListItem(
                                            displayId = index++,
                                            attribute = this
                                        )
                                    )

                                    // Example: fields x (visible, info "m"), y (hidden), z
                                    // (visible) give x id 0, info id 1, z id 2.
                                    if (infoMessage?.isNotEmpty() == true) {
                                        items.add(
                                            InfoListItem(
                                                displayId = index++,
                                                message = infoMessage,
                                                attributeName = "${columnName}___INFO"
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }

                    items

                }


                // Replaces the whole row list rather than merging with earlier rows.
                _uiState.update {
                    it.copy(
                        listItems = listItems
                    )
                }
            }
        }
    }


}

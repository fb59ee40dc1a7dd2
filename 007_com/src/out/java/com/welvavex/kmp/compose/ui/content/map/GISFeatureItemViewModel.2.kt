/*
 * A view model for one GIS map feature that, when built, syncs the feature's attachments, loads
 * its attributes and turns them into edit, read-only and attachment UI states held in state flows.
 * The attachment state combines a base attribute state, the repository's attachment stream for the
 * numeric feature id and the read-only flag, filling photo fields and setting photo counts on
 * display group tabs. Init then resolves hierarchy navigation on the IO dispatcher and hands site
 * data to an IdentifyFeaturesHelper, whose OpenHierarchy callback also writes the navigation
 * target. Two more coroutines record whether a compatible domain item exists and mirror the metric
 * units setting.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.attachments.FeatureAttachmentRepositoryInterface
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.map.MapHelperInterface
import com.welvavex.data.repository.map.SearchManager
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.CreatableClassificationSheetDelegate
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.documents.DocumentsFileDelegate
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.toAttachmentListDisplayItem
import com.welvavex.kmp.compose.ui.utils.getAttributesUiState
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.location.UnityLocationManagerInterface
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.map.MapRepository
import com.welvavex.storage.FileDependenciesHelperInterface
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

class GISFeatureItemViewModel(
    val mapRepository: MapRepository,
    val globalDataRepository: GlobalDataRepositoryInterface,
    val gisFeatureId: String,
    private val featureGeometry: String,
    val entityName: String,
    val mapLayerName: String,
    private val title: String,
    private val parentDomainItemId: Long? = null,
    private val mode: GISFeatureMode,
    private val creatableClassificationSheetDelegate: CreatableClassificationSheetDelegate,
    private val createDomainItemHelper: CreateDomainItemHelperInterface,
    private val dialogDelegate: DomainItemDialogDelegate,
    val mapHelperInterface: MapHelperInterface,
    val domainItemRepository: DomainItemRepositoryInterface,
    private val workflowRepository: WorkflowRepositoryInterface,
    private val documentsFileDelegate: DocumentsFileDelegate,
    private val fileDependenciesHelper: FileDependenciesHelperInterface,
    featureAttachmentRepository: FeatureAttachmentRepositoryInterface,
    private val analytics: AnalyticsInterface,
    private val locationManager: UnityLocationManagerInterface,
    val gisFeatureHelper: GISFeatureHelper,
    private val searchManager: SearchManager
) : ViewModel() {

    companion object {
        /**
         * Prefix put on error logs from the secondary data load and from the OpenHierarchy
         * callback.
         */
        val LOG_PREFIX = "GISFeatureItemVM_TASKLOCUS"
    }

    /**
     * Editable attribute state, built in init and handed as a mutable flow to
     * gisFeatureHelper.observeAttachments.
     */
    private val _featureEditAttributesUIState: MutableStateFlow<AttributesUiState?> =
        MutableStateFlow(null)
    private val featureEditAttributesUIState: StateFlow<AttributesUiState?> =
        _featureEditAttributesUIState
    private val _documentsUiState: MutableStateFlow<DocumentsState> =
        MutableStateFlow(DocumentsState())
    private val documentsUiState: StateFlow<DocumentsState> = _documentsUiState.asStateFlow()
    private val _showProgressView: MutableStateFlow<Boolean> = MutableStateFlow(false)
    private val showProgressView: StateFlow<Boolean> = _showProgressView.asStateFlow()
    private var progressMessage = ""
    /**
     * Starts as true; every change is fed into the attachment combine, where it decides whether
     * camera and unsynced icons show.
     */
    private val _readOnlyView: MutableStateFlow<Boolean> = MutableStateFlow(true)
    private val readonlyView: StateFlow<Boolean> = _readOnlyView


    /**
     * Base state for the attachment combine, null until init assigns it from
     * getAttributesUiState().
     */
    private val _attachmentsUIState: MutableStateFlow<AttributesUiState?> = MutableStateFlow(null)
    /**
     * Until init sets the base state, the combine maps a null state and emits null. With
     * WhileSubscribed(5000) the upstream runs only while collected and stops five seconds after
     * the last collector leaves.
     */
    private val attachmentsUIState: StateFlow<AttributesUiState?> =
        combine(
            _attachmentsUIState,
            gisFeatureId.toLongOrNull()?.let {
                featureAttachmentRepository.getFeatureAttachments(
                    id = it
                )
            } ?: emptyFlow(),
            _readOnlyView
        ) { pUiState, pAttachments, readOnlyView ->
            info("GISFeatureItemViewModel.combine start...")

            // Rebuilt through copy calls below, so each tab or page change is applied to the
            // newest copy rather than to pUiState.
            var updatedState = pUiState
            // Only photo fields get the repository's attachments; every other field passes through
            // unchanged. With two attachments, a photo field ends up with a list of two display
            // items.
            val newMap = updatedState?.domainItemAttributes?.mapValues { entry ->
                val aui = entry.value
                if (aui.fieldType != FieldType.FieldTypePhotos) {
                    aui
                } else {
                    aui.copy(
                        attachments = pAttachments.map {
                            it.toAttachmentListDisplayItem()
                        }.toPersistentList(),
                        showParentIsUnsyncedIcon = !readOnlyView,
                        showCameraIcon = !readOnlyView // Hidden in read-only mode
                    )
                }
            }

            // Update the display group items with the photo counter to show on the tab or not
            updatedState?.displayGroupList?.forEachIndexed { i, displayGroup ->
                updatedState?.customFieldPages?.find { displayGroup.id == it.id }?.let { customFieldPage ->
                    val attributesWithCustomField: List<AttributeUiState> = customFieldPage.fields.mapNotNull { fieldName ->
                        newMap?.get(fieldName)
                    }
                    // Changes the page object in place: it takes the column name of the page's
                    // first field that exists in newMap, or null when none does.
                    customFieldPage.attributeUIStateColumnName = attributesWithCustomField.firstOrNull()?.columnName

                    // Puts the changed page back at the index of the first page with the same id,
                    // inside a fresh list copy.
                    updatedState = updatedState?.copy(
                        customFieldPages = updatedState?.customFieldPages?.toMutableList()?.apply { set(indexOfFirst { it.id == customFieldPage.id }, customFieldPage) }
                    )

                    // check if the display group has attributes to show an icon on the tab
                    for (attribute in attributesWithCustomField) {
                        // Only photo fields change the tab; any other field type leaves the
                        // display group as it is.
                        when (attribute.fieldType) {
                            FieldType.FieldTypePhotos -> {
                                // The count comes from newMap, so it reflects the attachments just
                                // merged in. With three attachments the tab gets itemsCount 3 and
                                // haveAppEdits true. If a group holds several photo fields, the
                                // last one sets the count.
                                val attachmentItemsCount = attribute.attachments?.size ?: 0
                                // The forced non-null is backed by the loop itself iterating
                                // displayGroupList, and index i stays valid because set replaces
                                // items without changing the list size.
                                val displayGroupItem: DisplayGroupsDisplayItem = updatedState?.displayGroupList!![i].copy(
                                    itemsCount = attachmentItemsCount,
                                    haveAppEdits = true
                                )
                                updatedState = updatedState?.copy(
                                    displayGroupList = updatedState?.displayGroupList?.toMutableList()?.apply { set(i, displayGroupItem) }
                                )
                                // Refreshes the selected tab only when it is this group and its
                                // stored count differs from the new one.
                                if (selectedDisplayGroupItem.value?.id == displayGroupItem.id && (selectedDisplayGroupItem.value == null || selectedDisplayGroupItem.value!!.itemsCount != displayGroupItem.itemsCount)) {
                                    updateSelectedDisplayGroupInReadOnlyMode(displayGroupItem)
                                }
                            }

                            else -> {
                                // Do nothing
                            }
                        }
                    }
                }
            }

            // The merged attribute map is applied after the tab and page updates, so the emitted
            // state carries both.
            updatedState = updatedState?.copy(domainItemAttributes = newMap)

            info("GISFeatureItemViewModel.combine end.")
            // Null when the base state is null.
            updatedState
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = AttributesUiState(true)
        )

    /**
     * Read-only copy of the edit state without position metadata fields, set once in init.
     */
    private val _readOnlyUIState: MutableStateFlow<AttributesUiState> =
        MutableStateFlow(AttributesUiState(true))
    private val readOnlyUIState: StateFlow<AttributesUiState> = _readOnlyUIState

    /**
     * Empty until init or the OpenHierarchy callback writes a map route into it.
     */
    private val _navigationTarget = MutableStateFlow("")
    private val navigationTarget = _navigationTarget.asStateFlow()

    private val _showAttributesEditorView = MutableStateFlow(false)
    private val showAttributesEditorView = _showAttributesEditorView.asStateFlow()

    private val _selectedDisplayGroupItem = MutableStateFlow<DisplayGroupsDisplayItem?>(null)
    /**
     * Public, and read inside the attachment combine to decide whether the selected tab's count
     * must be refreshed.
     */
    val selectedDisplayGroupItem = _selectedDisplayGroupItem.asStateFlow()

    private val _selectedDisplayGroupItemInEditMode =
        MutableStateFlow<DisplayGroupsDisplayItem?>(null)
    private val selectedDisplayGroupItemInEditMode =
        _selectedDisplayGroupItemInEditMode.asStateFlow()

    /**
     * Has no replay, so an event sent while nothing collects is not kept for later collectors.
     */
    private val _snackbarFlow = MutableSharedFlow<GISFeatureItemScreenEvents.SnackbarEvent>()
    private val snackbarFlow = _snackbarFlow.asSharedFlow()

    // Create IdentifyFeaturesHelper with lambda to handle openHierarchy event directly
    private var identifyFeaturesHelper = IdentifyFeaturesHelper(
        mapRepository = mapRepository,
        globalDataRepository = globalDataRepository,
        canCreateNewItemFlowUIEvents = null,
        onExitMode = null,
        zoomToSite = null,
        onIdentifyFeatureUiEvent = { event ->
            when (event) {
                // Fetches the hierarchy params again on each request and builds a route with
                // showHierarchy set to true; any other event is ignored.
                IdentifyFeatureUIEvents.OpenHierarchy -> {
                    viewModelScope.launch {
                        val navParams = mapRepository.getGISFeatureHierarchyNavigationParams(
                            gisFeatureId = gisFeatureId,
                            entityName = entityName
                        )
                        // When the params are null it only logs, and the previous navigation
                        // target stays.
                        if (navParams != null) {
                            _navigationTarget.value = MapNavRoutes.createMapPathWithNavParams(
                                navParams = navParams,
                                readOnly = false,
                                addNewDomainItem = false,
                                showHierarchy = true,
                                gisFeatureId = gisFeatureId,
                                entityName = entityName,
                                mapLayerName = mapLayerName
                            )
                        } else {
                            errorLog("$LOG_PREFIX OpenHierarchy: navParams is null for gisFeatureId=$gisFeatureId")
                        }
                    }
                }
                else -> {
                    // No-op for other events
                }
            }
        },
        createDomainItemHelper = createDomainItemHelper
    )

    /**
     * Set to true in init when the navigation params have no ancestor id.
     */
    private var showHierarchyButton = mutableStateOf(false)
    private val halfExpand = mutableStateOf(false)

    private val _uiEvents: MutableStateFlow<IdentifyFeatureUIEvents?> = MutableStateFlow(null)
    private val uiEvents: StateFlow<IdentifyFeatureUIEvents?> = _uiEvents


    /**
     * Filled in init; stays an empty map when the repository returns null.
     */
    private var featureAttributes = mapOf<AttributeDefinitionData, Any?>()
    private var featureItemsAddRequest by mutableStateOf<DisplayGroupsDisplayItem?>(
        null
    )

    private val _canCreateDomainItemFromGISState = MutableStateFlow(false)
    private val canCreateDomainItemFromGIS = _canCreateDomainItemFromGISState.asStateFlow()
    /**
     * Public; a null answer from canUpdate counts as false.
     */
    var canEdit = mutableStateOf(false)
    private var isUnsynced = mutableStateOf(false)
    private val isUseMetric = MutableStateFlow(false)
    private val isUseMetricState: StateFlow<Boolean> = isUseMetric.asStateFlow()

    init {
        // Steps run in order: attachment sync, attribute load, UI state build, edit check,
        // attachment observing, then secondary data. A failed sync is logged and passed to
        // handleAttachmentSyncError, but loading goes on.
        viewModelScope.launch {
            // Sync attachments
            val syncResult = mapRepository.getGISFeatureAttachments(
                syncItems = listOf(mapLayerName, entityName),
                gisFeatureId = gisFeatureId
            )
            if (!syncResult.ok) {
                errorLog("Failed to get attachments for GIS Feature: $gisFeatureId")
                handleAttachmentSyncError(syncResult.errorCode)
            }

            // Get feature data
            featureAttributes =
                mapRepository.getGISFeatureAttributes(
                    syncItems = listOf(mapLayerName, entityName),
                    gisFeatureId = gisFeatureId
                )
                    ?: mapOf()
            // A null answer counts as not editable, and its negation is passed to
            // getAttributesUiState below.
            val isEditable = mapHelperInterface.canEditGeometry(gisFeatureId = gisFeatureId) == true
            // Wraps each attribute value in CustomFieldData keyed by its definition, the input
            // getAttributesUiState takes.
            val customFields = featureAttributes.mapValues {
                CustomFieldData(
                    key = it.key,
                    value = it.value
                )
            }
            // Built before the three state flows below, since each of them takes this result or
            // sits beside it.
            val uiState = getAttributesUiState(customFields, true, !isEditable)

            _attachmentsUIState.value = getAttributesUiState()

            _featureEditAttributesUIState.value = uiState

            // Drops position metadata fields and hides the unsynced and camera icons; if the edit
            // state has no attribute map, the read-only map is null too.
            val readonlyAttributes =
                uiState.domainItemAttributes?.filter { it.value.fieldType != FieldType.FieldTypePositionMetaData }?.mapValues {
                    it.value.copy(
                        showParentIsUnsyncedIcon = false,
                        showCameraIcon = false
                    )
                }
            // Apart from the filtered attribute map, the read-only state copies every other field
            // of the edit state.
            _readOnlyUIState.value = uiState.copy(domainItemAttributes = readonlyAttributes)

            // Check if the feature is editable
            canEdit.value = mapHelperInterface.canUpdate(gisFeatureId) == true

            // Receives the mutable flow itself rather than its read-only view, and runs after the
            // edit state has been assigned above.
            gisFeatureHelper.observeAttachments(
                gisFeatureId = gisFeatureId,
                featureEditAttributesUIState = _featureEditAttributesUIState
            )

            // Load secondary data (hierarchy, site navigation) on the IO dispatcher
            withContext(Dispatchers.IO) {
                // Only this secondary load is guarded: an exception here is logged, and the states
                // set earlier remain.
                try {
                    // Fetch navigation params
                    val navigationParams = mapRepository.getGISFeatureHierarchyNavigationParams(
                        gisFeatureId = gisFeatureId,
                        entityName = entityName
                    )
                    // isNullOrEmpty is also true when navigationParams is null, so a missing
                    // result shows the hierarchy button. With an ancestor id present, an analytics
                    // event is sent instead.
                    if (navigationParams?.slPlcyAncestorId.isNullOrEmpty()) {
                        showHierarchyButton.value = true
                    } else {
                        // The null fallback in the params can't occur on this branch, since it
                        // runs only when the ancestor id is present.
                        analytics.trackEvent(
                            eventName = "Animate Hierarchy Transition",
                            category = "Map Interaction",
                            params = mapOf(
                                "navigation_params_id" to (navigationParams?.slPlcyAncestorId
                                    ?: "null"),
                                "gis_feature_id" to gisFeatureId
                            )
                        )
                    }
                    // Sets a route with showHierarchy false whenever params exist; a later
                    // OpenHierarchy event replaces it.
                    navigationParams?.let {
                        _navigationTarget.value = MapNavRoutes.createMapPathWithNavParams(
                            navParams = it,
                            readOnly = false,
                            addNewDomainItem = false,
                            showHierarchy = false,
                            gisFeatureId = gisFeatureId,
                            entityName = entityName,
                            mapLayerName = mapLayerName,
                        )
                    }

                    // Fetch site navigation data
                    val siteNavigationResponse =
                        mapRepository.getFeatureSiteNavigationParams(gisFeatureId = gisFeatureId)
                    // Display groups are set up before the site data is passed in, and both calls
                    // are skipped when no site response comes back.
                    if (siteNavigationResponse != null) {
                        identifyFeaturesHelper.initializeDisplayGroupsWithSiteData()
                        identifyFeaturesHelper.setSiteNavigationData(siteNavigationResponse)
                    }
                } catch (e: Exception) {
                    errorLog("$LOG_PREFIX Error loading secondary data: ${e.message}")
                }
            }
        }

        // Runs in its own coroutine, alongside the load above, so this flag can be set before or
        // after the attributes arrive.
        viewModelScope.launch {
            _canCreateDomainItemFromGISState.value =
                domainItemRepository.existsAnyRowWithCompatibleMapLayerId()
        }
        viewModelScope.launch {
            // Keeps collecting for as long as the repository flow emits and viewModelScope is
            // active, so every unit change lands in isUseMetric.
            globalDataRepository.getUseMetricUnits().collect {
                isUseMetric.value = it
            }
        }


    }

}

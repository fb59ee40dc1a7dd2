/*
 * Backs the screen for creating or editing one domain item and exposes its UI state as flows and
 * Compose state. The save button's enabled flag is combined from the helper's section data, its
 * section save event and a flag for a blank classification in create mode. Attribute editor
 * visibility comes from the same section data, and the document picker flag comes from the
 * documents delegate. Bottom sheets are shown and hidden through the injected sheet delegate. A
 * structure change observer stores the latest item data and then picks a form version from the
 * item's upload state.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.welvavex.config.ConfigDatabase
import com.welvavex.data.FeatureItem
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.attachments.FeatureAttachmentRepositoryInterface
import com.welvavex.data.repository.documents.DocumentsRepositoryInterface
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemDataHelperInterface
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.util.WorkHandler
import com.welvavex.data.repository.weather.WeatherRepositoryInterface
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.data.sync.common.AttachmentSyncInterface
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.di.Computed
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.commands.CancelSyncCommandInterface
import com.welvavex.kmp.compose.ui.commands.ExecuteDomainItemActionCommandInterface
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.BottomSheetDelegateImpl
import com.welvavex.kmp.compose.ui.content.BottomSheetItem
import com.welvavex.kmp.compose.ui.content.BottomSheetState
import com.welvavex.kmp.compose.ui.content.CreatableClassificationSheetDelegate
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.compose.ui.content.SyncProgressState
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeDelegate
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeState
import com.welvavex.kmp.compose.ui.content.documents.DocumentsFileDelegate
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.module.ConfigurableDomainItemHelperInterface
import com.welvavex.kmp.compose.ui.content.module.QuickActionDelegate
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.permissions.PermissionsController
import com.welvavex.location.UnityLocationManagerInterface
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.map.MapRepository
import com.welvavex.presenter.settings.SettingsManagerInterface
import com.welvavex.storage.FileDependenciesHelperInterface
import kotlin.Pair
import kotlin.Unit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * The defaults for actionsDrillDownHelper and quickActionDelegate are built from parameters
 * declared before them, and quickActionDelegate's default uses actionsDrillDownHelper, so these
 * parameters must stay below the ones they read.
 */
class DomainItemViewModel(
    val isCreate: Boolean = false,
    name: String? = null,
    parentId: Long? = null,
    val domainItemRepository: DomainItemRepositoryInterface,
    val workflowRepository: WorkflowRepositoryInterface,
    val configCache: ConfigCacheInterface,
    private val analytics: AnalyticsInterface,
    private val domainItemDataHelper: DomainItemDataHelperInterface,
    private val attachmentRepository: AttachmentRepositoryInterface,
    private val featureAttachmentRepository: FeatureAttachmentRepositoryInterface,
    private val attachmentSync: AttachmentSyncInterface,
    private val executeDomainItemActionCommand: ExecuteDomainItemActionCommandInterface,
    private val configurableDomainItemHelper: ConfigurableDomainItemHelperInterface,
    val createDomainItemHelper: CreateDomainItemHelperInterface,
    val dialogDelegate : DomainItemDialogDelegate,
    val syncManager : SyncInterface,
    cancelSyncCommandInterface : CancelSyncCommandInterface,
    val globalDataRepository: GlobalDataRepositoryInterface,
    credentialsService: CredentialsServiceInterface,
    val workHandler: WorkHandler,
    val locationManager: UnityLocationManagerInterface,
    val scriptHelper: ScriptHelperInterface,
    val mapRepository: MapRepository,
    val barcodeDelegate: BarcodeDelegate,
    val creatableClassificationSheetDelegate: CreatableClassificationSheetDelegate,
    val documentsFileDelegate: DocumentsFileDelegate,
    documentsRepository: DocumentsRepositoryInterface,
    val parentDomainItemId: Long? = null,
    fileDependenciesHelperInterface: FileDependenciesHelperInterface,
    val connectivityUtil: ConnectivityUtil,
    val actionsDrillDownHelper: ActionsDrillDownHelper = ActionsDrillDownHelper(
        createDomainItemHelper = createDomainItemHelper,
        dialogDelegate = dialogDelegate,
        domainItemRepository = domainItemRepository,
        workflowRepository = workflowRepository
    ),
    val quickActionDelegate: QuickActionDelegate = QuickActionDelegate(
        domainItemRepository = domainItemRepository,
        mapHelperInterface = mapRepository.getMapHelperInterface(),
        createDomainItemHelper = createDomainItemHelper,
        actionsDrillDownHelper = actionsDrillDownHelper,
        analytics = analytics
    ),
    private val permissionsController: PermissionsController,
    private val weatherRepository: WeatherRepositoryInterface,
    private val settingsManager: SettingsManagerInterface,
   val bottomSheetDelegate: BottomSheetDelegateImpl
) : ViewModel(), DbClient, SyncProgressListenerInterface {
    // Obtained through the Computed property delegate instead of being passed into the
    // constructor.
    val configDatabase: ConfigDatabase by Computed()

    // Built on first access; a null name becomes an empty featureId and a null parentId becomes
    // 0L, while parentDomainItemId is passed through unchanged.
    private val _domainItemSelectedArgs by lazy {
        DomainItemSelectedArgs(
            isCreate = isCreate,
            featureId = name ?: "",
            parentId = parentId ?: 0L,
            parentDomainItemId = parentDomainItemId,
            domainItemDataHelper = domainItemDataHelper,
            configurableDomainItemHelper = configurableDomainItemHelper
        )
    }

    // True only in create mode with a blank classification. The && short-circuits, so when
    // editing, the lazy args are not built here and the flag starts false.
    private val _isEmptyDomainName = MutableStateFlow(isCreate && _domainItemSelectedArgs.classification.isBlank())

    // Collection starts at construction on viewModelScope with the Default dispatcher. Until all three
    // sources have emitted once, the button reads the initial value true.
    val enableSaveButtonState: StateFlow<Boolean> =
        combine(
            domainItemDataHelper.sectionsData,
            domainItemDataHelper.sectionSaveEvent,
            _isEmptyDomainName
        ) { sectionDataMap, isSectionSaveEvent, isDomainNameEmpty ->
            when {
                // With no section data yet, only the create-mode name rule applies. For example,
                // isCreate true, hasDomainNameData() true and an empty name give false, so the
                // button stays disabled.
                sectionDataMap.isEmpty() -> {
                    // False only when all three hold: create mode, the helper reports domain name
                    // data, and the latest empty-name flag is true. hasDomainNameData() is read
                    // fresh on each emission, not taken from a flow.
                    val canSave = !(isCreate && domainItemDataHelper.hasDomainNameData() && isDomainNameEmpty)
                    canSave
                }
                // Until a section save event is true, validation failures are ignored and the same
                // name rule decides.
                !isSectionSaveEvent -> {
                    val canSave = !(isCreate && domainItemDataHelper.hasDomainNameData() && isDomainNameEmpty)
                    canSave
                }
                else -> {
                    // Only the first entry in the map's iteration order is checked for validation
                    // failures; the other sections do not affect the result.
                    val firstSection = sectionDataMap.values.firstOrNull()
                    // The == false comparison also covers a missing section: with a null
                    // firstSection it is false, so the else branch's name rule is used. Example: a
                    // visible, enabled first section that fails validation, while editing, gives
                    // true.
                    val canSave = if (firstSection?.isHidden == false &&
                        !firstSection.isDisabled &&
                        firstSection.hasValidationFailure()
                    ) {
                        // Enable button if editing existing item OR if domain name has data
                        !isCreate || domainItemDataHelper.hasDomainNameData()
                    } else {
                        // Otherwise enable unless creating with an empty domain name
                        !(isCreate && domainItemDataHelper.hasDomainNameData() && isDomainNameEmpty)
                    }
                    // For a create with no domain name data, the validation branch gives false,
                    // while the else branch would give true.
                    canSave
                }
            }
        }.stateIn(
            scope = viewModelScope + Dispatchers.Default,
            started = SharingStarted.Eagerly,
            initialValue = true
        )

    // Recomputed on every section data change. An empty map gives false, and so does a map whose
    // sections are all hidden or disabled.
    val showAttributesEditorView: StateFlow<Boolean> =
        domainItemDataHelper.sectionsData.map { sectionDataMap ->
            // Show attributes view if at least one section is visible and enabled
            val hasVisibleEnabledSections = sectionDataMap.any { (_, sectionData) ->
                !sectionData.isHidden && !sectionData.isDisabled
            }
            // This flow starts at false before the first emission, so the editor stays hidden
            // until section data arrives.
            hasVisibleEnabledSections
        }.stateIn(
            scope = viewModelScope + Dispatchers.Default,
            started = SharingStarted.Eagerly,
            initialValue = false
        )

    // Starts with a default DisplayGroupsDisplayItem and is exposed only as a read-only StateFlow.
    val selectedDisplayGroupItem: StateFlow<DisplayGroupsDisplayItem> = MutableStateFlow(DisplayGroupsDisplayItem())

    // Starts false, so no scroll to a page with a validation error happens until the value
    // changes.
    val autoScrollToPageWithValidationError: StateFlow<Boolean> = MutableStateFlow(false)

    // Like the save and attributes flows, this one is tied to viewModelScope, so its collection
    // stops when the view model is cleared.
    val showDPDDocumentPicker: StateFlow<Boolean> =
        documentsFileDelegate.documentsState.map { it.showDocumentPicker }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = false
    )
    // Starts true; kept internal and mutable so it can be changed within the module, while the UI
    // gets the read-only view below.
    internal val _showAddCommentsOptionMenu = MutableStateFlow(true)

    // asStateFlow gives a read-only view over the same state, so collectors see every change made
    // to the internal flow.
    val showAddCommentsOptionMenu: StateFlow<Boolean> = _showAddCommentsOptionMenu.asStateFlow()

    val showAddCommentsForm: StateFlow<Boolean> = MutableStateFlow(false)

    val showHeirarchyButton: StateFlow<Boolean> = MutableStateFlow(false)

    val domainItemSheetContent: StateFlow<DomainItemSheetContent> = MutableStateFlow(DomainItemSheetContent())

    // The delegate's own state flow is handed to the UI directly, with no mapping.
    val documentsUiState: StateFlow<DocumentsState> = documentsFileDelegate.documentsState

    // Though declared lazy, the delegate is created during construction, because
    // commentAttachmentItems reads it below. The lambda forwards upload items to isCommentUpload
    // for the delegate's decisions.
    private val commentsDelegate by lazy {
        CommentsDelegate(
            scope = viewModelScope,
            configCache = configCache,
            domainItemRepository = domainItemRepository,
            attachmentSync = attachmentSync,
            analytics = analytics
        ) { uploadItems -> isCommentUpload(uploadItems) }
    }

    // Reading commentAttachments here forces the lazy commentsDelegate to be created when the view
    // model is built.
    val commentAttachmentItems: StateFlow<List<AttachmentListDisplayItem>> = commentsDelegate.commentAttachments

    val showAddAttachmentsSheet: StateFlow<FieldAddAttachmentSheetState> = MutableStateFlow(FieldAddAttachmentSheetState())

    val weatherInformationState: StateFlow<WeatherInformationState> = MutableStateFlow(WeatherInformationState())

    val syncProgessViewState: StateFlow<SyncProgressState> = MutableStateFlow(SyncProgressState())

    val showHierarchyListMoreOptionsSheet: StateFlow<Boolean> = MutableStateFlow(false)

    val showStandAloneAttachmentsScreen: StateFlow<Pair<Boolean, List<AttachmentListDisplayItem>>> =
        MutableStateFlow(false to emptyList())

    // Mutable flow of bottom sheet items, initially empty.
    val formListItems: MutableStateFlow<List<BottomSheetItem>> = MutableStateFlow(emptyList())

    // Compose state initially false; the showFormList function of the same name does not change
    // it.
    var showFormList: MutableState<Boolean> = mutableStateOf(false)

    // Null until assigned; readers must handle the unset case.
    var featureAttributesUIState: AttributesUiState? = null

    var initialCommentId: Long = 0L

    // Null until the structure change observer stores the first item data from the repository
    // flow.
    var domainItemData: DomainItemData? = null

    var featureItem: FeatureItem? = null

    var childFeatureItem: FeatureItem? = null

    // Compose state for the half-expanded sheet, initially false.
    val halfExpand: MutableState<Boolean> = mutableStateOf(false)

    val _domainItemHeaderAttributes: List<String> = mutableListOf()

    // Starts as a fresh helper and can be replaced, since it is a var.
    var identifyFeaturesHelper: IdentifyFeaturesHelper = IdentifyFeaturesHelper()

    // Starts false until the value is changed.
    val canCreateDomainItemFromGIS: StateFlow<Boolean> = MutableStateFlow(false)

    var isAssociatedModelsAvailable: Boolean = false

    val showCircularProgressBar: StateFlow<Boolean> = MutableStateFlow(false)

    // Shares the barcode delegate's state flow directly, so barcode updates reach the UI without
    // mapping.
    val barcodeUiState: StateFlow<BarcodeState> = barcodeDelegate.barcodeState

    val domainItemUiState: StateFlow<DomainItemUiState> = MutableStateFlow(DomainItemUiState())

    // Builds a BottomSheetState from the title, items and selection callback and hands it to the
    // sheet delegate; formListItems and the showFormList state are not used.
    fun showFormList(
        items: List<BottomSheetItem>,
        title: String,
        onItemSelected: (BottomSheetItem) -> Unit
    ) {
        // The selection callback goes into the sheet state unchanged, so the delegate invokes it
        // when an item is chosen.
        bottomSheetDelegate.showSheet(BottomSheetState(title, items, onItemSelected, false))
    }

    // Hides whichever sheet the delegate is currently showing.
    fun hideBottomSheet() {
        bottomSheetDelegate.hideSheet()
    }

    // Combines six flows, passing each latest value to the transform with its own type.
    @Suppress("UNCHECKED_CAST")
    private inline fun <T1, T2, T3, T4, T5, T6, R> combine(
        flow: Flow<T1>,
        flow2: Flow<T2>,
        flow3: Flow<T3>,
        flow4: Flow<T4>,
        flow5: Flow<T5>,
        flow6: Flow<T6>,
        crossinline transform: suspend (T1, T2, T3, T4, T5, T6) -> R
    ): Flow<R> = kotlinx.coroutines.flow.combine(flow, flow2, flow3, flow4, flow5, flow6) { args ->
        transform(
            args[0] as T1,
            args[1] as T2,
            args[2] as T3,
            args[3] as T4,
            args[4] as T5,
            args[5] as T6
        )
    }

    /**
     * Observes structure changes and applies the form version of the latest domain item data.
     */
    private fun observeDomainItemDataChanges() {
        // Runs on viewModelScope, so observation stops when the view model is cleared.
        viewModelScope.launch {
            // Each structure change starts a nested collection. The outer collector moves on to
            // the next event only after that inner collection ends.
            domainItemDataHelper.structureChangeEvent.collect {
                // The repository is read from the helper's state value at the moment each event
                // arrives, so a later replacement is picked up only on the next event.
                domainItemDataHelper.domainItemRepositoryInterface.value.flow.collect { domainItemData ->
                    // Update domainItemData
                    this@DomainItemViewModel.domainItemData = domainItemData

                    // Apply current version when data is available
                    domainItemData.formVersion?.let { formVersion ->
                        applyCurrentVersion(formVersion)
                    }
                }
            }
        }
    }

    /**
     * Applies the current version of the form.
     *
     * Version Selection Priority:
     * 1. If there is no upload state → setIsSaveAsNew(getIsSaveAsNew())
     * 2. If the upload state has no old version → setCurrentVersion(formVersion)
     * 3. Otherwise → the parent's version, if applicable
     */
    private fun applyCurrentVersion(formVersion: String) {
        // Each call launches its own coroutine, so overlapping calls can run concurrently and
        // finish in any order.
        viewModelScope.launch {

            // Null means the local item has no upload state; otherwise the map's keys choose the
            // version branch below.
            val hasUploadState = getLatestUploadStateForLocalItem()

            // Records the fetched upload state in the log message before any branch runs.
            this@DomainItemViewModel.formVersionLogMessage = "Fetched hasUploadState is : $hasUploadState"

            // The null check comes first, so the later branches use the map as non-null.
            when {
                // Priority 1: No upload state
                hasUploadState == null -> {
                    // Applies only when formsSettingsHelper is non-null; it feeds the helper's own
                    // save-as-new value back through its setter.
                    formsSettingsHelper?.run {
                        setIsSaveAsNew(getIsSaveAsNew())
                    }
                }
                // Priority 2: No old version in the upload state
                !hasUploadState.containsKey(Constants.FIELD_OLD_DI_VERSION) -> {
                    // With no old version key present, the item's own formVersion becomes the
                    // current version.
                    formsSettingsHelper?.let {
                        it.setCurrentVersion(formVersion)
                    }
                }
                // Priority 3: Apply parent version if applicable
                else -> {
                    // Reached only when the upload state holds the old version key; the version
                    // then comes from the parent item.
                    applyParentVersionIfApplicable(hasUploadState)
                }
            }
        }
    }

    /**
     * Looks up the parent item and applies its version:
     * parent.oldVersion, or parent.formVersion if oldVersion is blank.
     */
    private suspend fun applyParentVersionIfApplicable(hasUploadState: MutableMap<String, Any?>) {

        // The map must hold a Long under this key for the cast to succeed. This local shadows the
        // parentDomainItemId property inside the function.
        val parentDomainItemId = hasUploadState[Constants.FIELD_PARENT_DI_VERSION] as Long

        // Records the ID taken from the upload state before the lookup.
        this@DomainItemViewModel.formVersionLogMessage =
            "Parent DomainItem ID is: $parentDomainItemId"

        // Get parent domain item from database
        val parentDomainItem = getDomainItemById(parentDomainItemId)

        // When no item is found for the ID, nothing is logged and no version is set.
        parentDomainItem?.let {
            this@DomainItemViewModel.formVersionLogMessage =
                "Parent DomainItem Fetched is: $parentDomainItem"

            // Runs only when formsSettingsHelper is non-null, so a found parent is ignored
            // otherwise.
            formsSettingsHelper?.run {
                // Use parent's oldVersion (or formVersion if oldVersion is blank)
                val parentVersion = parentDomainItem.oldVersion.ifBlank {
                    // Used when oldVersion is blank. For example, oldVersion "  " with formVersion
                    // "3" gives "3", and a null formVersion gives an empty version.
                    parentDomainItem.formVersion ?: ""
                }
                // Sets the version chosen above, on formsSettingsHelper as the receiver of run.
                setCurrentVersion(parentVersion)
            }

        }
    }

}

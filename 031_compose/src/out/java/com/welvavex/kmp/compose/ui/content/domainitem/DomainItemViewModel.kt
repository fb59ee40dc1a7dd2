/*
 * Backs a domain item screen: it reads the create flag, a data string and a parent id from the
 * saved state handle, and resolves its repositories, delegates and helpers from Koin while it is
 * being built. Screen state is held in private or internal MutableStateFlows, and each one is
 * exposed as a read-only StateFlow for the UI. The central domainItemUiState merges a locally held
 * state with the repository's flow for the current domainItemId: display fields come from the
 * repository's latest emission and all other fields keep their local values. Property initializers
 * run from top to bottom, so values such as domainItemId, scriptProvider and dbUiState depend on
 * actionCommand and scriptHelper being declared above them.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.SavedStateHandle
import com.russhwolf.settings.Settings
import com.welvavex.config.ConfigDatabase
import com.welvavex.data.FeatureItem
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.attachments.AttachmentDomainModel
import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.attachments.FeatureAttachmentRepositoryInterface
import com.welvavex.data.repository.documents.DocumentsRepositoryInterface
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemDataHelperInterface
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.util.SnackbarUtil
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
import com.welvavex.work.WorkDatabase
import kotlin.Pair
import kotlin.collections.ArrayDeque
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import org.koin.core.qualifier.named

/**
 * As a DbClient it supplies configDatabase, workDatabase and userPreferences through the delegated
 * properties below, and viewModelScope limits how long domainItemUiState collects from the
 * repository.
 */
class DomainItemViewModel(
    savedStateHandle: SavedStateHandle
) : ViewModel(), DbClient, SyncProgressListenerInterface {
    companion object {
        val LOG_PREFIX = "DomainItemViewModel"

        /**
         * A hash set, so looking up a column name costs constant time; duplicate names would
         * collapse into one entry.
         */
        val DROPDOWN_ATTRIBUTE_COLUMN_NAMES_FOR_ANALYTICS_TRACKING = hashSetOf(
            "caseStatusId",
            "cw_checklist_json"
        )
        //Parameter when capturing analytics for DomainItem comments
        val COMMENTS_ATTRIBUTE_COLUMN_NAME_FOR_ANALYTICS_TRACKING = "comments_comment"
    }

    /**
     * A missing key gives false, so a screen opened without the flag is not in create mode.
     */
    private val isCreate: Boolean = savedStateHandle["isCreate"] ?: false
    /**
     * Null when the saved state has no data entry; there is no fallback value.
     */
    private val dataString: String? = savedStateHandle["data"]

    /**
     * Every get() resolves at once during construction, so each type must already be registered in
     * Koin; a missing definition makes Koin throw while the view model is being created.
     */
    private val domainItemRepository: DomainItemRepositoryInterface = getKoin().get()
    private val workflowRepository: WorkflowRepositoryInterface = getKoin().get()
    private val configCache: ConfigCacheInterface = getKoin().get()
    private val analytics: AnalyticsInterface = getKoin().get()
    private val domainItemDataHelper: DomainItemDataHelperInterface = getKoin().get()
    internal val attachmentRepositoryInterface: AttachmentRepositoryInterface = getKoin().get()
    private val featureAttachmentRepository: FeatureAttachmentRepositoryInterface = getKoin().get()
    internal val attachmentsSync: AttachmentSyncInterface = getKoin().get()

    /**
     * Reading .value on the Lazy from inject right away resolves the dependency at construction,
     * just like get(); nothing is deferred.
     */
    internal val actionCommand: ExecuteDomainItemActionCommandInterface = getKoin().inject<ExecuteDomainItemActionCommandInterface>().value

    private val configurableDomainItemHelper: ConfigurableDomainItemHelperInterface = getKoin().get()

    private val createDomainItemHelper: CreateDomainItemHelperInterface = getKoin().get()
    private val dialogDelegate = getKoin().inject<DomainItemDialogDelegate>().value
    private val syncManager: SyncInterface = getKoin().get()

    private val cancelSyncCommand: CancelSyncCommandInterface = getKoin().inject<CancelSyncCommandInterface>().value

    private val globalDataRepository: GlobalDataRepositoryInterface = getKoin().get()
    internal val credentials: CredentialsServiceInterface = getKoin().get()
    private val workHandler: WorkHandler = getKoin().get()
    private val locationManager: UnityLocationManagerInterface = getKoin().get()
    private val scriptHelper: ScriptHelperInterface = getKoin().get()
    private val mapRepository: MapRepository = getKoin().get()
    private val barcodeDelegate = getKoin().inject<BarcodeDelegate>().value
    private val creatableClassificationSheetDelegate =
        getKoin().inject<CreatableClassificationSheetDelegate>().value
    private val documentsFileDelegate = getKoin().inject<DocumentsFileDelegate>().value
    private val documentsRepository: DocumentsRepositoryInterface = getKoin().get()
    /**
     * Null when no parent id was passed in the saved state.
     */
    private val parentDomainItemId: Long? = savedStateHandle["parentDomainItemId"]
    internal val fileDependenciesHelper: FileDependenciesHelperInterface = getKoin().get()
    private val connectivityUtil: ConnectivityUtil = getKoin().get()
    private val actionsDrillDownHelper: ActionsDrillDownHelper = getKoin().get()
    private val quickActionDelegate = getKoin().inject<QuickActionDelegate>().value
    private val permissionsController: PermissionsController = getKoin().get()
    private val weatherRepository: WeatherRepositoryInterface = getKoin().get()
    private val settingsManager: SettingsManagerInterface = getKoin().get()
    private val bottomSheetDelegate: BottomSheetDelegateImpl = getKoin().get()

    private val snackbarUtil: SnackbarUtil = getKoin().get()

    /**
     * Each read of configDatabase or workDatabase calls the getValue operator of the resolved
     * Computed delegate; the value is not stored in a field of this class.
     */
    override val configDatabase: ConfigDatabase by getKoin().get<Computed>(named<ConfigDatabase>())
    override val workDatabase: WorkDatabase by getKoin().get<Computed>(named<WorkDatabase>())

    /**
     * inject returns a Lazy, so the qualified Settings is resolved on first access and then reused
     * for later reads.
     */
    override val userPreferences: Settings? by getKoin().inject(named<Settings>())

    /**
     * Copies the Long once from actionCommand, which must already be initialized above; later
     * changes to actionCommand.domainItemId do not reach this value.
     */
    internal val domainItemId: Long = actionCommand.domainItemId

    /**
     * The save button starts disabled; modifiedSinceLastSaved below is a plain var, so changes to
     * it notify no observer.
     */
    private val _enableSaveButtonState = MutableStateFlow(false)
    val enableSaveButtonState = _enableSaveButtonState.asStateFlow()
    internal var modifiedSinceLastSaved = false

    private val _showAttributesEditorView = MutableStateFlow(true)
    val showAttributesEditorView = _showAttributesEditorView.asStateFlow()
    /**
     * Null means no error dialog; only dismissAlertDialog below sets it back, and it has no public
     * read-only view here.
     */
    private val showErrorDialog = MutableStateFlow<String?>(null)
    /*
      Display Model Properties
     */

    // Holds the Pager state of the currently selected page
    private val _selectedDisplayGroupItem = MutableStateFlow<DisplayGroupsDisplayItem?>(null)
    val selectedDisplayGroupItem = _selectedDisplayGroupItem.asStateFlow()

    private val _autoScrollToPageWithValidationError = MutableStateFlow(false)
    val autoScrollToPageWithValidationError = _autoScrollToPageWithValidationError.asStateFlow()
    /**
     * Internal mutable flows such as this one let code in the same module write state directly,
     * while the UI only gets the read-only view.
     */
    internal val _showDPDDocumentPicker = MutableStateFlow(false)
    val showDPDDocumentPicker = _showDPDDocumentPicker.asStateFlow()

    private val _showAddCommentsOptionMenu = MutableStateFlow(false)
    val showAddCommentsOptionMenu = _showAddCommentsOptionMenu.asStateFlow()

    /**
     * Show Add Comment Sheet when user adds from the OptionMenu
     */
    private val _showAddCommentsForm = MutableStateFlow(false)
    val showAddCommentsForm = _showAddCommentsForm.asStateFlow()

    /**
     *  Flag to hold the previous fieldTypeComments status menu is visible or not
     */
    private val _showFieldTypeAddCommentsForm = MutableStateFlow(false)
    val showFieldTypeAddCommentsForm = _showFieldTypeAddCommentsForm.asStateFlow()

    /**
     * Public/Private switch UI toggle for field team comments
     */
    private val _fieldTypeCommentsPublicPrivateEnabled = MutableStateFlow(false)
    val fieldTypeCommentsPublicPrivateEnabled = _fieldTypeCommentsPublicPrivateEnabled.asStateFlow()

    private val _showHeirarchyButton = MutableStateFlow(true)
    val showHeirarchyButton = _showHeirarchyButton.asStateFlow()

    /**
     * Starts at None, so no sheet content is shown until something sets a value.
     */
    private val _domainItemSheetContent = MutableStateFlow<DomainItemSheetContent>(DomainItemSheetContent.None)
    val domainItemSheetContent = _domainItemSheetContent.asStateFlow()

    internal val _documentsUiState = MutableStateFlow(DocumentsState())
    val documentsUiState = _documentsUiState.asStateFlow()

    /**
     * Its size is read into commentAttachmentCount each time dbUiState maps a repository emission.
     */
    internal val _commentAttachmentItems = MutableStateFlow<List<AttachmentListDisplayItem>>(emptyList())
    val commentAttachmentItems = _commentAttachmentItems.asStateFlow()

    private val _showAddAttachmentsSheet =
        MutableStateFlow(FieldAddAttachmentSheetState())
    val showAddAttachmentsSheet = _showAddAttachmentsSheet.asStateFlow()

    internal val _weatherInformationState = MutableStateFlow(WeatherInformationState())
    val weatherInformationState = _weatherInformationState.asStateFlow()

    internal val _syncProgessViewState = MutableStateFlow(SyncProgressState())
    val syncProgessViewState = _syncProgessViewState.asStateFlow()

    private val _showHierarchyListMoreOptionsSheet = MutableStateFlow(false)
    val showHierarchyListMoreOptionsSheet = _showHierarchyListMoreOptionsSheet.asStateFlow()

    /**
     * Pairs the visibility flag with the attachments to show; it starts hidden with an empty list.
     */
    private val _showStandAloneAttachmentsScreen: MutableStateFlow<Pair<Boolean, List<AttachmentListDisplayItem>>> =
        MutableStateFlow(Pair(false, emptyList()))
    val showStandAloneAttachmentsScreen = _showStandAloneAttachmentsScreen.asStateFlow()

    private val _showAssetDeleteConfirmationDialog = MutableStateFlow(false)
    val showAssetDeleteConfirmationDialog = _showAssetDeleteConfirmationDialog.asStateFlow()

    /**
     * Public and mutable, unlike the other flows, so any caller can replace the form list.
     */
    val formListItems = MutableStateFlow<List<BottomSheetItem>>(emptyList())

    /* Public Properties For DropDown */
    var showFormList = mutableStateOf(false)

    /**
     * Null until something assigns attributes state.
     */
    private var featureAttributesUIState: AttributesUiState? = null

    private var folderJob: Job? = null
    private val previousFolders : ArrayDeque<String> = ArrayDeque()

    /**
     * Starts at 0L.
     */
    private var initialCommentId: Long = 0L
    // Domain Item specific properties
    private var domainItemData: DomainItemData? = null
    private var featureItem: FeatureItem? = null
    private var childFeatureItem: FeatureItem? = null

    internal val _featureAttachmentFlow =
        MutableStateFlow<List<AttachmentDomainModel>>(emptyList())

    private val halfExpand = mutableStateOf(false)
    /**
     * Always empty, because it is a val set to listOf() with no elements.
     */
    private val _domainItemHeaderAttributes = listOf<String>()
    /**
     * Built directly from actionCommand rather than resolved from Koin.
     */
    private var identifyFeaturesHelper: IdentifyFeaturesHelper = IdentifyFeaturesHelper(actionCommand)

    /**
     * The mutable flow and its read-only view are both private, so the value is neither exposed
     * nor set from outside this class.
     */
    private val _canCreateDomainItemFromGISState = MutableStateFlow(false)
    private val canCreateDomainItemFromGIS = _canCreateDomainItemFromGISState.asStateFlow()

    /**
     * Whether the domain item is associated with models - includes both assets and structures
     */
    private var isAssociatedModelsAvailable = false

    private val _showCircularProgressBar = MutableStateFlow(false)
    val showCircularProgressBar = _showCircularProgressBar.asStateFlow()

    private var searchJob: Job? = null
    private val debounceTimeMillis: Long = 500
    /**
     * Internal mutable barcode state; its read-only view below is private.
     */
    internal val _barcodeUiState = MutableStateFlow(BarcodeState())

    private val barcodeUiState = _barcodeUiState.asStateFlow()

    /**
     * Resolved by the ApplicationScope qualifier rather than taken from viewModelScope.
     */
    internal val applicationScope = getKoin().inject<CoroutineScope>(named<ApplicationScope>()).value

    /**
     * scriptHelper must be declared above, because this initializer reads it during construction.
     */
    private val scriptProvider = DomainItemScriptProvider(
        solutionName = actionCommand.solutionName,
        scriptHelper = scriptHelper
    )
    /**
     * The lambda reads actionCommand.scriptProviderCallback on each call, so every option-list
     * lookup by table code goes to the callback that is current at that moment.
     */
    private val scriptExecutionCallback = DomainItemScriptExecutionCallback(
        getOptionListItemCallback = { tableCode ->
            actionCommand.scriptProviderCallback.getOptionListItem(tableCode)
        },
        listeners = actionCommand.listeners
    )

    /**
     * Each repository emission is copied with values computed locally; for example, if
     * isFeatureEnabled returns null, then null == true is false, so enableForLocalNotification
     * becomes false. commentAttachmentCount is read only when an emission is mapped, so a change
     * to the comment attachments alone does not emit a new value.
     */
    private val dbUiState: Flow<DomainItemUiState> = domainItemRepository.domainItemUiState(actionCommand.scriptProviderCallback, domainItemId, Label(actionCommand.domainItemResources))
        .map { uiState ->
            uiState.copy(
                isDisconnectedField = domainItemId.isNullOrBlankOrZero(),
                enableForLocalNotification = actionCommand.sotFieldSubSettings.isFeatureEnabled(SubSetting.LOCAL_NOTIFICATION) == true,
                commentAttachmentCount = _commentAttachmentItems.value.size,
                messageTemplateAttachmentAvailable = uiState.messageTemplateAttachmentAvailable,
                enableForAssociatedStructureModels = actionCommand.sotFieldSubSettings.isModelFeaturesAvailable()
            )
        }

    /**
     * Holds the local side of the merge, starting with the same three computed flags that
     * dbUiState applies and that stateIn uses as its initial value.
     */
    internal val _domainItemUiState = MutableStateFlow(
        DomainItemUiState(
            isDisconnectedField = domainItemId.isNullOrBlankOrZero(),
            enableForLocalNotification = actionCommand.sotFieldSubSettings.isFeatureEnabled(SubSetting.LOCAL_NOTIFICATION) == true,
            enableForAssociatedStructureModels = actionCommand.sotFieldSubSettings.isModelFeaturesAvailable()
        )
    )

    /**
     * combine emits only after both flows have emitted once, and then again whenever either one
     * emits. Only the listed fields come from the repository; for example, title follows curr
     * while isDisconnectedField and commentAttachmentCount keep old's values. The
     * updateResourcesOnSOT lambda captures curr.resourceDefinitions from the emission that built
     * it. With WhileSubscribed() the upstream is collected only while there is a subscriber, and
     * the initial state below is shown until the first combined value arrives.
     */
    val domainItemUiState: StateFlow<DomainItemUiState> = _domainItemUiState.combine(dbUiState) { old, curr ->
        old.copy(
            icon = curr.icon,
            title = curr.title,
            modifiedOnDate = curr.modifiedOnDate,
            showTabs = curr.showTabs,
            caseId = curr.caseId,
            showNotificationOptions = curr.showNotificationOptions,
            messageTemplateAttachmentAvailable = curr.messageTemplateAttachmentAvailable,
            hasLabelDefinitions = curr.hasLabelDefinitions,
            hasMoreThanFiveImageAttachment = curr.hasMoreThanFiveImageAttachment,
            hasMoreImageAttachment = curr.hasMoreImageAttachment,
            showAddCommentWithAttachmentOption = curr.showAddCommentWithAttachmentOption,
            dataOwners = curr.dataOwners,
            updateResourcesOnSOT = {
                updateSOTDomainItemResourceStrings(curr.resourceDefinitions)
            },
            shouldShowCommentHistoryOption = curr.shouldShowCommentHistoryOption
        )
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(),
        DomainItemUiState(
            isDisconnectedField = domainItemId.isNullOrBlankOrZero(),
            enableForLocalNotification = actionCommand.sotFieldSubSettings.isFeatureEnabled(SubSetting.LOCAL_NOTIFICATION) == true,
            enableForAssociatedStructureModels = actionCommand.sotFieldSubSettings.isModelFeaturesAvailable()
        )
    )

    /**
     * Clears the error dialog message by setting it back to null.
     */
    private val dismissAlertDialog: () -> Unit = {
        showErrorDialog.value = null
    }

    /**
     * A no-op that ignores all three arguments.
     */
    private val updateToleranceAttributeUiState: (Boolean, AnnotatedString, () -> Unit) -> Unit = { _, _, _ -> }

}

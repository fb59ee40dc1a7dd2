/*
 * Holds the screen state for viewing or creating a domain item, as a precompose ViewModel that is
 * also a DbClient and a sync progress listener. Injected repositories, delegates and helpers feed
 * many StateFlows. Most are built by combining upstream flows and sharing the result in
 * viewModelScope through stateIn or stateInWhileSubscribed, with a given initial value until the
 * first emission. Two init blocks tie the work handler to the view model's lifetime and relay
 * snackbar dismiss events. Property initializers run in declaration order, so a flow built from
 * another property here must be declared after it, as showAddCommentsForm is after
 * showDPDDocumentPicker.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.welvavex.config.ConfigDatabase
import com.welvavex.data.FeatureItem
import com.welvavex.data.PrefUtilsInterface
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
import com.welvavex.work.WorkDatabase
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Default arguments may read earlier parameters, so actionsDrillDownHelper is built from
 * createDomainItemHelper, dialogDelegate and the two repositories before quickActionDelegate's
 * default receives it. Reordering these parameters would break both defaults, and passing an
 * explicit actionsDrillDownHelper also changes the one the default quickActionDelegate uses.
 */
class DomainItemViewModel(
    val isCreate: Boolean = false,
    val dataString: String? = null,
    domainItemId: Long? = null,
    val domainItemRepository: DomainItemRepositoryInterface,
    val workflowRepository: WorkflowRepositoryInterface,
    val configCache: ConfigCacheInterface,
    analytics: AnalyticsInterface,
    domainItemDataHelper: DomainItemDataHelperInterface,
    attachmentRepository: AttachmentRepositoryInterface,
    featureAttachmentRepository: FeatureAttachmentRepositoryInterface,
    attachmentSync: AttachmentSyncInterface,
    executeDomainItemActionCommand: ExecuteDomainItemActionCommandInterface,
    configurableDomainItemHelper: ConfigurableDomainItemHelperInterface,
    val createDomainItemHelper: CreateDomainItemHelperInterface,
    val dialogDelegate: DomainItemDialogDelegate,
    val syncManager: SyncInterface,
    cancelSyncCommand: CancelSyncCommandInterface,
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
    fileDependenciesHelper: FileDependenciesHelperInterface,
    val connectivityUtil: ConnectivityUtil,
    val actionsDrillDownHelper: ActionsDrillDownHelper = ActionsDrillDownHelper(
        createDomainItemHelper,
        dialogDelegate,
        domainItemRepository,
        workflowRepository
    ),
    val quickActionDelegate: QuickActionDelegate = QuickActionDelegate(
        domainItemRepository,
        mapRepository.getMapHelperInterface(),
        createDomainItemHelper,
        actionsDrillDownHelper,
        analytics
    ),
    permissionsController: PermissionsController,
    weatherRepository: WeatherRepositoryInterface,
    settingsManager: SettingsManagerInterface,
    val bottomSheetDelegate: BottomSheetDelegateImpl,
    snackbarUtil: SnackbarUtil
) : ViewModel(),
    DbClient,
    SyncProgressListenerInterface {

    // The database comes from DATABASE_NAME_CONFIG.setUpDatabase through the Computed delegate
    // rather than being opened in the constructor; workDatabase below follows the same pattern
    // with the work database name.
    val configDatabase: ConfigDatabase by this.Computed { DATABASE_NAME_CONFIG.setUpDatabase(this) }
    internal val workDatabase: WorkDatabase by this.Computed {
        DATABASE_NAME_WORK.setUpDatabase(this)
    }

    // Read from UnityProvider on first access, not at construction, and cached after that by the
    // lazy delegate.
    private val userPreferences: PrefUtilsInterface by lazy { UnityProvider.getUserPreferences() }

    // Registers workHandler with the view model, so it is closed along with the view model instead
    // of outliving the screen.
    init {
        addCloseable(workHandler)
    }

    // The collector runs for as long as viewModelScope does. Because collect handles one event at
    // a time, every dismiss event waits 500 ms before dismissSnackbarState is set, and any later
    // event is handled only after that delay ends.
    init {
        viewModelScope.launch {

            snackbarUtil.dismissSnackbarMessageSharedFlow.collect {
                delay(500)
                dismissSnackbarState.value = Unit
            }
        }
    }

    // combine pairs the latest item id with the latest attachment list, and the result with the
    // latest form state, so a new attachment list or form state updates the button at once. The
    // button stays false until each source has a value. It is always false when the item id is null.
    // Otherwise it is true only when hasChanges reports changes and the form state's
    // validWithDirty is false. WhileSubscribed(5000) keeps the upstream running for five seconds
    // after the last collector leaves.
    val enableSaveButtonState: StateFlow<Boolean> =
        getCurrentDomainItemIdFlow().combine(attachmentState) { itemId, attachmentList ->
            if (itemId == null) return@combine false
            // If there are changes return true
            val repositoryExpression: Deferred<Boolean> =
                viewModelScope.async { hasChanges(attachmentList) }
            // The combine transform suspends here until hasChanges finishes, so a slow check holds
            // back every later pair.
            return@combine repositoryExpression.await()
        }.combine(
            combinedUIState(this)
        ) { hasChanges, formState ->
            return@combine hasChanges && !formState.validWithDirty
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    // Resolves to false when adapterUiState holds null and true only when
    // requiresViewAttributeFormEditorChooser returns true; the comparison with true turns the
    // nullable result into a plain Boolean.
    val showAttributesEditorView = adapterUiState.mapAndStateInWhileSubscribed(
        viewModelScope,
        initial = false
    ) {
        it?.requiresViewAttributeFormEditorChooser() == true
    }

    val showErrorDialog = MutableStateFlow("")

    // createAttributeTabDisplayItem is called twice, once for the source flow and once for the
    // initial value, so both start from the attribute tab item.
    val selectedDisplayGroupItem: StateFlow<DisplayGroupsDisplayItem> = MutableStateFlow(createAttributeTabDisplayItem())
        .stateInWhileSubscribed(
            viewModelScope,
            createAttributeTabDisplayItem()
        )

    val autoScrollToPageWithValidationError =
        autoScrollToPageWithValidationError()
            .stateInWhileSubscribed(viewModelScope, false)

    val showDPDDocumentPicker = showDPDDocumentPicker()
        .stateInWhileSubscribed(viewModelScope, false)

    // Exposed to the module as a mutable flow so that other members can write it, while the UI
    // reads the read-only view below.
    internal val _showAddCommentsOptionMenu = MutableStateFlow(false)

    val showAddCommentsOptionMenu = _showAddCommentsOptionMenu.asStateFlow()

    // Shows the form only when neither source is true. For example, both false gives true, and an
    // open document picker gives false whatever showAddCommentsForm emits. This relies on
    // showDPDDocumentPicker being initialized above.
    val showAddCommentsForm = showAddCommentsForm().combine(showDPDDocumentPicker) { showAddComments, isDpdDocumentPickerOpen ->
        !(showAddComments || isDpdDocumentPickerOpen)
    }
        .stateInWhileSubscribed(viewModelScope, false)

    // Uses the same inversion as showAddCommentsForm, but with the field-type comments source:
    // true only when both the field-type flow and the document picker flow are false.
    val showFieldTypeAddCommentsForm = showFieldTypeAddCommentsForm().combine(showDPDDocumentPicker) { showAddComments, isDpdDocumentPickerOpen ->
        !(showAddComments || isDpdDocumentPickerOpen)
    }
        .stateInWhileSubscribed(viewModelScope, false)

    val fieldTypeCommentsPublicPrivateEnabled =
        fieldTypeCommentsPublicPrivateEnabled().stateInWhileSubscribed(viewModelScope, false)

    val showHeirarchyButton = showHeirarchyButton().stateInWhileSubscribed(
        viewModelScope,
        false
    )

    // Read-only view of _domainItemUiState, and the source that domainItemSheetContent reads
    // below.
    val domainItemUiState: StateFlow<DomainItemUiState> = _domainItemUiState.asStateFlow()

    // Goes through the private six-flow combine at the end of the class. The domain item itself is
    // read from domainItemUiState.value when the transform runs, not from a combined argument, and
    // the result is null until that state holds domainItemData.
    val domainItemSheetContent: StateFlow<DomainItemSheetContent?> = combine(
        isSelectedInstanceDeleted(),
        currentSelectedInstanceId(),
        selectedDisplayGroupItem,
        adapterUiState,
        dialogDelegate.showSyncRequiredDialog(),
        domainItemUiState.mapAndStateInWhileSubscribed(viewModelScope, null) {
            // Only the instances list feeds the combine, so changes elsewhere in domainItemUiState
            // do not re-run the transform unless another source also changes.
            it.domainItemData?.instances
        }
    ) { isDeleted, selectedInstanceId, selectedTabItem, adapterRunnerElements, showSyncRequiredDialog, instances ->
        val domainItem = domainItemUiState.value.domainItemData ?: return@combine null

        // The sync status is active only when the instance is not deleted, a form editor adapter
        // exists and reports valid, and the selected tab is not MAP_DISPLAY_GROUP; a missing
        // adapter counts as invalid. A deleted instance is reported as deleted only while the
        // sync-required dialog is hidden. For example, deleted with the dialog shown gives
        // isDeleted false and canDelete equal to hasSynchronizeAccess. isMultiInstance needs more
        // than one instance, so a null or single list gives false. domainItem.name is asserted
        // non-null twice and throws if it is null.
        DomainItemSheetContent(
            syncStatus = getSyncStatus(
                selectedInstanceId,
                isActive = !isDeleted && (adapterRunnerElements?.getFormEditorAdapter()?.isValid()
                    ?: false) && selectedTabItem.tabId != MAP_DISPLAY_GROUP
            ),
            featureOptionsUiState = FeatureOptionsUiState(
                domainClassName = domainItem.name!!,
                domainItemId = domainItem.domainItemId,
                isSimulated = domainItem.isSimulated,
                isImagery = domainItem.isImagery,
                isEditable = domainItem.isEditable(),
                domainItemIsInstantiable = domainItem.isInstantiable,
                isDeleted = isDeleted && !showSyncRequiredDialog,
                isSynchronized = domainItem.isSynchronized,
                isDeletable = domainItem.isDeletable(),
                isInstantiable = domainItem.isInstantiable,
                isDrawableGeom = CollectableItem.isDrawableGeom(domainItem.name!!),
                isSystemDefined = domainItem.isSystemDefined(),
                canAddAttachment = domainItem.canAddAttachment(),
                canAddComment = domainItem.canAddComment(),
                canEdit = domainItem.hasUpdateAccess(),
                canDelete = domainItem.hasSynchronizeAccess() && (!isDeleted || showSyncRequiredDialog),
                isMultiInstance = instances != null && instances.size > 1,
                canRecover = domainItem.hasSynchronizeAccess(),
            ),
            tabFormTitle = selectedTabItem.tabGroupName,
            domainItemId = getDomainItemId(),
            domainClassId = getDomainClassId(),
        )
    }.probe("domainItemActionsState").stateInWhileSubscribed(viewModelScope, null)

    // Starts as DocumentsState.Empty() until documentsUIState emits.
    val documentsUiState =
        documentsUIState.stateInWhileSubscribed(viewModelScope, DocumentsState.Empty())
    // Starts as an empty list until attachmentDisplayItem emits.
    val commentAttachmentItems = attachmentDisplayItem().stateInWhileSubscribed(
        viewModelScope,
        emptyList()
    )
    // Stays null until a caller assigns it; nothing in this class sets it.
    var featureAttributesUIState: AttributesUiState? = null

    // A default FieldAddAttachmentSheetState is the value seen before getFieldAddAttachments first
    // emits.
    val showAddAttachmentsSheet =
        getFieldAddAttachments().stateInWhileSubscribed(
            viewModelScope,
            FieldAddAttachmentSheetState()
        )

    // Reports WeatherInformationState.NotFetched until the weather repository emits.
    val weatherInformationState = weatherRepository.weatherInformationState
        .stateInWhileSubscribed(viewModelScope, WeatherInformationState.NotFetched())

    // Combines six flows, so it goes through the private vararg combine overload. While
    // domainItemData emits null, the class id and commit id stay null and
    // wasSavedToTransactionStore falls back to false. The shared value is null until all six
    // sources have emitted.
    val syncProgessViewState = combine(
        syncProgress,
        syncBytesState,
        domainItemData(),
        hierarchyListHasSelectedInstanceState(),
        currentSelectedInstanceHasAttachmentsState(),
        selectedDisplayGroupItem
    ) { syncProgress, syncBytes, domainItemData, hierarchyListHasSelectedInstanceId, selectedInstanceHasAttachments, selectedDisplayGroupItem ->
        SyncProgressState(
            domainItemData?.domainClassId,
            hierarchyListHasSelectedInstanceId,
            domainItemData?.commitId,
            domainItemData?.wasSavedToTransactionStore ?: false,
            syncProgress,
            syncBytes,
            selectedInstanceHasAttachments,
            selectedDisplayGroupItem.tabGroupName
        )
    }.stateInWhileSubscribed(viewModelScope, null)

    val showHierarchyListMoreOptionsSheet = MutableStateFlow(false).stateInWhileSubscribed(viewModelScope, false)

    val showStandAloneAttachmentsScreen = MutableStateFlow<Pair<Boolean, List<AttachmentListDisplayItem>>?>(null)
        .stateInWhileSubscribed(viewModelScope, null)

    val showAssetDeleteConfirmationDialog = MutableStateFlow(false).stateInWhileSubscribed(viewModelScope, false)

    // Starts empty; showFormList below passes its items straight to the bottom sheet and does not
    // read or write this flow.
    val formListItems = MutableStateFlow<List<BottomSheetItem>>(emptyList())

    // Compose state that shares its name with the showFormList function but is separate from it;
    // calling that function does not change this value.
    var showFormList: MutableState<Boolean> = mutableStateOf(false)

    var initialCommentId = -1L

    var domainItemData: DomainItemData? = null

    var featureItem: FeatureItem? = null

    var childFeatureItem: FeatureItem? = null

    // Compose MutableState, so writes recompose any composable that reads it.
    val halfExpand: MutableState<Boolean> = mutableStateOf(false)

    val _domainItemHeaderAttributes: List<String> = mutableListOf()

    // A fresh helper per view model; declared var so it can be replaced.
    var identifyFeaturesHelper: IdentifyFeaturesHelper = IdentifyFeaturesHelper()

    val canCreateDomainItemFromGIS = MutableStateFlow(false).stateInWhileSubscribed(viewModelScope, false)

    var isAssociatedModelsAvailable = false

    val showCircularProgressBar = MutableStateFlow(false).stateInWhileSubscribed(viewModelScope, false)

    // barcodeDelegate builds this flow in viewModelScope, so it ends when the view model is
    // cleared.
    val barcodeUiState: StateFlow<BarcodeState> = barcodeDelegate.createBarcodeUiStateFlow(viewModelScope)

    // Hands the items, title and callback to bottomSheetDelegate as one BottomSheetState with
    // columns set to false. The selection callback is passed through unchanged, so the caller
    // decides whether to close the sheet.
    fun showFormList(
        items: List<BottomSheetItem>,
        title: String,
        onItemSelected: (BottomSheetItem) -> Unit
    ) {
        bottomSheetDelegate.showSheet(
            BottomSheetState(
                title = title,
                items = items,
                onItemSelected = onItemSelected,
                columns = false
            )
        )
    }

    // Closes whatever sheet bottomSheetDelegate is showing, including one opened by showFormList.
    fun hideBottomSheet() {
        bottomSheetDelegate.hideSheet()
    }

    // kotlinx.coroutines has typed combine overloads only up to five flows, so six go through the vararg form.
    @Suppress("UNCHECKED_CAST")
    private fun <T1, T2, T3, T4, T5, T6, R> combine(
        flow: Flow<T1>,
        flow2: Flow<T2>,
        flow3: Flow<T3>,
        flow4: Flow<T4>,
        flow5: Flow<T5>,
        flow6: Flow<T6>,
        transform: suspend (T1, T2, T3, T4, T5, T6) -> R
    ): Flow<R> {
        // The vararg form hands the transform an array in argument order, so args[0] to args[5]
        // map to flow to flow6. The casts are unchecked under erasure, so mixing up the order
        // would not fail here but later, where a value is used as the wrong type. Like any
        // combine, nothing is emitted until all six flows have produced a value.
        return kotlinx.coroutines.flow.combine(
            flow,
            flow2,
            flow3,
            flow4,
            flow5,
            flow6
        ) { args ->
            transform(
                args[0] as T1,
                args[1] as T2,
                args[2] as T3,
                args[3] as T4,
                args[4] as T5,
                args[5] as T6
            )
        }
    }

}

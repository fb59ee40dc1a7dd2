/*
 * Holds the screen state for viewing or creating one domain item in a precompose ViewModel. Most
 * screen values are public read-only StateFlows, each backed by a MutableStateFlow that starts at
 * a default such as false, an empty list or a fresh state object. The current item, its feature
 * and attribute state live in plain nullable fields that start out unset. Bottom sheet requests go
 * straight to the injected bottomSheetDelegate, and a private six-way combine merges typed flows
 * into one.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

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
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import moe.tlaster.precompose.viewmodel.ViewModel

/**
 * The defaulted constructor arguments actionsDrillDownHelper and quickActionDelegate are built
 * from parameters declared before them. That order matters: quickActionDelegate receives
 * actionsDrillDownHelper, so it must stay after it. A caller can also pass its own instance of
 * either one in place of the default.
 */
class DomainItemViewModel(
    val isCreate: Boolean = false,
    private val featureId: String? = null,
    private val domainItemId: Long? = null,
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
    val dialogDelegate: DomainItemDialogDelegate,
    val syncManager: SyncInterface,
    private val cancelSyncCommand: CancelSyncCommandInterface,
    val globalDataRepository: GlobalDataRepositoryInterface,
    private val credentialsService: CredentialsServiceInterface,
    val workHandler: WorkHandler,
    val locationManager: UnityLocationManagerInterface,
    val scriptHelper: ScriptHelperInterface,
    val mapRepository: MapRepository,
    val creatableClassificationSheetDelegate: CreatableClassificationSheetDelegate,
    val documentsFileDelegate: DocumentsFileDelegate,
    private val documentsRepository: DocumentsRepositoryInterface,
    val parentDomainItemId: Long? = null,
    private val fileDependenciesHelper: FileDependenciesHelperInterface,
    val connectivityUtil: ConnectivityUtil,
    val actionsDrillDownHelper: ActionsDrillDownHelper = ActionsDrillDownHelper(
        createDomainItemHelper = createDomainItemHelper,
        dialogDelegate = dialogDelegate,
        domainItemRepository = domainItemRepository,
        workflowRepository = workflowRepository
    ),
    val quickActionDelegate: QuickActionDelegate = QuickActionDelegate(
        domainItemRepository = domainItemRepository,
        mapHelper = mapRepository.getMapHelperInterface(),
        createDomainItemHelper = createDomainItemHelper,
        actionsDrillDownHelper = actionsDrillDownHelper,
        analytics = analytics
    ),
    private val permissionsController: PermissionsController,
    private val weatherRepository: WeatherRepositoryInterface,
    private val settingsManager: SettingsManagerInterface,
    val bottomSheetDelegate: BottomSheetDelegateImpl,
) : ViewModel(), DbClient, SyncProgressListenerInterface {

    // configDatabase is not a constructor argument; each read goes through the Computed property
    // delegate, so its value comes from that delegate's getValue.
    val configDatabase: ConfigDatabase by Computed()

    // The declared type is StateFlow but the object is a MutableStateFlow. Collectors get a
    // read-only view, and code that sets the value must cast back to MutableStateFlow. The same
    // holds for every StateFlow property below that wraps an inline MutableStateFlow.
    val enableSaveButtonState: StateFlow<Boolean> = MutableStateFlow(false)

    val showAttributesEditorView: StateFlow<Boolean> = MutableStateFlow(false)

    val selectedDisplayGroupItem: StateFlow<DisplayGroupsDisplayItem> = MutableStateFlow(DisplayGroupsDisplayItem())

    val autoScrollToPageWithValidationError: StateFlow<Boolean> = MutableStateFlow(false)

    val showDPDDocumentPicker: StateFlow<Boolean> = MutableStateFlow(false)

    // Unlike the other flags, the mutable flow is kept in its own internal field. Code in the same
    // module can set it without a cast, and the public showAddCommentsOptionMenu below is the same
    // instance seen as read-only.
    internal val _showAddCommentsOptionMenu = MutableStateFlow(false)

    val showAddCommentsOptionMenu: StateFlow<Boolean> = _showAddCommentsOptionMenu

    val showAddCommentsForm: StateFlow<Boolean> = MutableStateFlow(false)

    val showHeirarchyButton: StateFlow<Boolean> = MutableStateFlow(false)

    val domainItemSheetContent: StateFlow<DomainItemSheetContent> = MutableStateFlow(DomainItemSheetContent())

    val documentsUiState: StateFlow<DocumentsState> = MutableStateFlow(DocumentsState())

    val commentAttachmentItems: StateFlow<List<AttachmentListDisplayItem>> = MutableStateFlow(emptyList())

    val showAddAttachmentsSheet: StateFlow<FieldAddAttachmentSheetState> =
        MutableStateFlow(FieldAddAttachmentSheetState())

    val weatherInformationState: StateFlow<WeatherInformationState> = MutableStateFlow(WeatherInformationState())

    val syncProgessViewState: StateFlow<SyncProgressState> = MutableStateFlow(SyncProgressState())

    val showHierarchyListMoreOptionsSheet: StateFlow<Boolean> = MutableStateFlow(false)

    val showFeatureDetailEditScreen: StateFlow<Boolean> = MutableStateFlow(false)

    // Starts as Pair(false, emptyList()), so the screen begins hidden with no attachments
    // attached.
    val showStandAloneAttachmentsScreen: StateFlow<Pair<Boolean, List<AttachmentListDisplayItem>>> =
        MutableStateFlow(Pair(false, emptyList()))

    // formListItems and the Compose state showFormList are separate from the showFormList function
    // below. That function does not read or write either of them.
    val formListItems = MutableStateFlow<List<BottomSheetItem>>(emptyList())
    var showFormList = mutableStateOf(false)

    // Wraps the title, items and selection callback into a BottomSheetState, with false as the
    // fourth argument, and hands it to bottomSheetDelegate. Nothing is kept in the view model, so
    // the delegate alone holds the open sheet.
    fun showFormList(items: List<BottomSheetItem>, title: String, onItemSelected: (BottomSheetItem) -> Unit) {
        bottomSheetDelegate.showSheet(BottomSheetState(title,items,onItemSelected,false))
    }

    // Goes through the same delegate as showFormList, so it closes the sheet that call opened.
    fun hideBottomSheet() {
        bottomSheetDelegate.hideSheet()
    }

    // Null until it is assigned, so every reader must handle null. The same holds for the nullable
    // fields that follow.
    var featureAttributesUIState: AttributesUiState? = null

    var uniqueKeyForFeatureEditScreen: String? = null

    // Starts at 0L until a real comment id is assigned.
    var initialCommentId: Long = 0L

    var domainItemData: DomainItemData? = null

    var featureItem: FeatureItem? = null

    var childFeatureItem: FeatureItem? = null

    // A Compose mutableStateOf, so writing a new value recomposes any composable that reads
    // halfExpand.
    val halfExpand = mutableStateOf(false)

    // The val fixes only the list reference. Its contents can still be added to or cleared through
    // the public property, even though the name starts with an underscore.
    val _domainItemHeaderAttributes = mutableListOf<String>()

    // Created at construction from its own getMapHelperInterface() call and configCache. Being a
    // var, it can be swapped for another instance later.
    var identifyFeaturesHelper =
        IdentifyFeaturesHelper(
            mapHelper = mapRepository.getMapHelperInterface(),
            configCache = configCache
        )

    val canCreateDomainItemFromGIS: StateFlow<Boolean> = MutableStateFlow(false)

    var isAssociatedModelsAvailable: Boolean = false

    val showCircularProgressBar: StateFlow<Boolean> = MutableStateFlow(false)

    // Typed combine for six flows, built on the array-based combine.
    private fun <T1, T2, T3, T4, T5, T6, R> combine(
        flow: Flow<T1>,
        flow2: Flow<T2>,
        flow3: Flow<T3>,
        flow4: Flow<T4>,
        flow5: Flow<T5>,
        flow6: Flow<T6>,
        transform: suspend (T1, T2, T3, T4, T5, T6) -> R
    ): Flow<R> {
        // Combine lists the flows in argument order, so args[0] to args[5] line up with T1 to T6.
        // The casts are unchecked because type parameters are erased, so each index must keep
        // matching the flow in the same position. As with the standard combine, nothing is emitted
        // until all six flows have produced a value, and after that any new value from any flow
        // emits again.
        return combine(
            listOf(flow, flow2, flow3, flow4, flow5, flow6)
        ) { args: Array<Any?> ->
            @Suppress("UNCHECKED_CAST")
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

    // Starts from a default DomainItemUiState() and is exposed read-only like the other flows.
    val domainItemUiState: StateFlow<DomainItemUiState> = MutableStateFlow(DomainItemUiState())

}

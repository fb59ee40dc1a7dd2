package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.AnnotatedString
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
import kotlin.collections.ArrayDeque
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import moe.tlaster.precompose.viewmodel.ViewModel

/**
 * This class is a precompose ViewModel that also implements DbClient and
 * SyncProgressListenerInterface, so it receives sync progress callbacks. parentDomainItemId is
 * nullable, so an item may have no parent.
 */
internal class DomainItemViewModel(
        private val isCreate: Boolean,
        val dataString: String?,
        private val domainItemRepository: DomainItemRepositoryInterface,
        private val workflowRepository: WorkflowRepositoryInterface,
        private val configCache: ConfigCacheInterface,
        val analytics: AnalyticsInterface,
        private val domainItemDataHelper: DomainItemDataHelperInterface,
        val attachmentRepositoryInterface: AttachmentRepositoryInterface,
        private val featureAttachmentRepository: FeatureAttachmentRepositoryInterface,
        val attachmentsSync: AttachmentSyncInterface,
        val actionCommand: ExecuteDomainItemActionCommandInterface,
        private val configurableDomainItemHelper: ConfigurableDomainItemHelperInterface,
        private val createDomainItemHelper: CreateDomainItemHelperInterface,
        private val dialogDelegate: DomainItemDialogDelegate,
        private val syncManager :SyncInterface,
        val cancelSyncCommand : CancelSyncCommandInterface,
        private val globalDataRepository : GlobalDataRepositoryInterface,
        val credentials : CredentialsServiceInterface,
        private val workHandler : WorkHandler,
        private val locationManager: UnityLocationManagerInterface,
        private val scriptHelper: ScriptHelperInterface,
        private val mapRepository: MapRepository,
        private val creatableClassificationSheetDelegate: CreatableClassificationSheetDelegate,
        private val documentsFileDelegate: DocumentsFileDelegate,
        private val documentsRepository: DocumentsRepositoryInterface,
        private val parentDomainItemId: Long?,
        private val fileDependenciesHelper : FileDependenciesHelperInterface,
        private val connectivityUtil : ConnectivityUtil,
        private val actionsDrillDownHelper:ActionsDrillDownHelper,
        private val quickActionDelegate : QuickActionDelegate,
        private val permissionsController: PermissionsController,
        private val weatherRepository: WeatherRepositoryInterface,
        private val settingsManager: SettingsManagerInterface,
        private val bottomSheetDelegate: BottomSheetDelegateImpl
): ViewModel(),
    DbClient,
    SyncProgressListenerInterface {

        companion object {
            /**
             * This is a plain val rather than const, so it is read through the companion object at
             * runtime.
             */
            val LOG_PREFIX = "DomainItemViewModel"
        }

        // Every lateinit field in this class must be assigned before its first read. Otherwise
        // Kotlin throws UninitializedPropertyAccessException instead of returning null.
        private lateinit var configDatabaseDelegate : Computed

        // Other fields
        var domainItemId: Long = 0

        /**
     * Enable/Disable Save button
     */
        private val _enableSaveButtonState: MutableStateFlow<Boolean> = MutableStateFlow(false)
        // The mutable source above is created eagerly with false, so Save starts disabled, but
        // this read-only view is lateinit. Reading it before it is assigned throws
        // UninitializedPropertyAccessException.
        private lateinit var enableSaveButtonState: StateFlow<Boolean>
        // This starts as false, so a freshly opened item counts as unmodified.
        var modifiedSinceLastSaved: Boolean = false

        private lateinit var _showAttributesEditorView : MutableStateFlow<Boolean>
        private lateinit var showAttributesEditorView : StateFlow<Boolean>

        private lateinit var _selectedDisplayGroupItem : MutableStateFlow<DisplayGroupsDisplayItem>
        private lateinit var selectedDisplayGroupItem : StateFlow<DisplayGroupsDisplayItem>

        private lateinit var _autoScrollToPageWithValidationError: MutableStateFlow<Boolean>
        private lateinit var autoScrollToPageWithValidationError: StateFlow<Boolean>

        private lateinit var _showDPDDocumentPicker: MutableStateFlow<Boolean>
        private lateinit var showDPDDocumentPicker: StateFlow<Boolean>

        private lateinit var _showAddCommentsOptionMenu : MutableStateFlow<Boolean>
        private lateinit var showAddCommentsOptionMenu : StateFlow<Boolean>
        private lateinit var _showAddCommentsForm: MutableStateFlow<Boolean>
        private lateinit var showAddCommentsForm: StateFlow<Boolean>

        private lateinit var _showHeirarchyButton: MutableStateFlow<Boolean>
        private lateinit var showHeirarchyButton: StateFlow<Boolean>

        private lateinit var _domainItemSheetContent : MutableStateFlow<DomainItemSheetContent>
        private lateinit var domainItemSheetContent : StateFlow<DomainItemSheetContent>

        //Documents
        private lateinit var _documentsUiState: MutableStateFlow<DocumentsState>
        private lateinit var documentsUiState: StateFlow<DocumentsState>

        //Attachments
        private lateinit var _commentAttachmentItems: MutableStateFlow<List<AttachmentListDisplayItem>>
        private lateinit var commentAttachmentItems: StateFlow<List<AttachmentListDisplayItem>>

        private lateinit var _showAddAttachmentsSheet : MutableStateFlow<FieldAddAttachmentSheetState>
        private lateinit var showAddAttachmentsSheet : StateFlow<FieldAddAttachmentSheetState>

        private lateinit var _weatherInformationState : MutableStateFlow<WeatherInformationState>
        private lateinit var weatherInformationState : StateFlow<WeatherInformationState>

        private lateinit var _syncProgessViewState: MutableStateFlow<SyncProgressState>
        private lateinit var syncProgessViewState: StateFlow<SyncProgressState>

        private lateinit var _showHierarchyListMoreOptionsSheet : MutableStateFlow<Boolean>
        private lateinit var showHierarchyListMoreOptionsSheet : StateFlow<Boolean>

        private lateinit var _showFeatureDetailEditScreen : MutableStateFlow<Boolean>
        private lateinit var showFeatureDetailEditScreen : StateFlow<Boolean>

        // The Boolean says whether the screen is shown, and the list is the set of attachments it
        // shows. Both travel in one emission, so the flag and its items always arrive together.
        private lateinit var _showStandAloneAttachmentsScreen: MutableStateFlow<Pair<Boolean,List<AttachmentListDisplayItem>>>
        private lateinit var showStandAloneAttachmentsScreen: StateFlow<Pair<Boolean,List<AttachmentListDisplayItem>>>

        private lateinit var formListItems: MutableStateFlow<List<BottomSheetItem>>
        // This is Compose snapshot state, unlike the StateFlow fields. Writes to it trigger
        // recomposition directly instead of going through a collector.
        private lateinit var showFormList : MutableState<Boolean>
        // This stays null until feature attributes are set, so every read must handle null.
        private var featureAttributesUIState : AttributesUiState? = null

        private var uniqueKeyForFeatureEditScreen : String? = null

        // A Job reference is kept so that running folder work can be cancelled. previousFolders is
        // a val, so the deque itself is never replaced, but its contents can change.
        var folderJob: Job? = null
        val previousFolders: ArrayDeque<String> = ArrayDeque()

        var initialCommentId = 0L
        private var domainItemData: DomainItemData? = null
        var featureItem: FeatureItem? = null
        var childFeatureItem: FeatureItem? = null

        internal lateinit var _featureAttachmentFlow: MutableStateFlow<List<AttachmentDomainModel>>

        private lateinit var halfExpand : MutableState<Boolean>



        private lateinit var _domainItemHeaderAttributes : List<String>

        private lateinit var identifyFeaturesHelper: IdentifyFeaturesHelper

        /*
    *  flow that tells whether a domain item can be created from GIS.
    * */
        private lateinit var _canCreateDomainItemFromGISState : MutableStateFlow<Boolean>
        private lateinit var canCreateDomainItemFromGIS : StateFlow<Boolean>
        // This starts as true, so associated models count as available until something sets it to
        // false.
        private var isAssociatedModelsAvailable = true

        private lateinit var _showCircularProgressBar: MutableStateFlow<Boolean>
        private lateinit var showCircularProgressBar: StateFlow<Boolean>

        // Holding the Job lets a pending search be cancelled before a new one starts.
        // debounceTimeMillis below gives the window as 500 ms.
        private var searchJob : Job? = null
        private val debounceTimeMillis = 500L

        private lateinit var scriptProvider: ScriptProvider
        private lateinit var scriptExecutionCallback: ScriptExecutionCallback

        // DB
        private lateinit var dbUiState: Flow<DomainItemUiState>

        // UI
        private lateinit var _domainItemUiState: MutableStateFlow<DomainItemUiState>

        // This is the read-only view of _domainItemUiState, which is private and mutable. It is
        // internal so the same module can collect it without being able to emit into it.
        internal lateinit var domainItemUiState: StateFlow<DomainItemUiState>
        private lateinit var dismissAlertDialog: () -> Unit
        // Takes a Boolean, the text to display and a callback. It is lateinit like the other
        // function fields, so calling it before assignment throws.
        private lateinit var updateToleranceAttributeUiState: (Boolean, AnnotatedString, () -> Unit) -> Unit
    }

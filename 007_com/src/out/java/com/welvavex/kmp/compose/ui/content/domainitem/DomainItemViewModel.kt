/*
 * Declares a precompose ViewModel that also implements DbClient and SyncProgressListenerInterface
 * and holds, as fields only, the collaborators and screen state for a domain item. Collaborators
 * are lateinit references, so each one must be assigned before it is first read, or Kotlin throws
 * UninitializedPropertyAccessException. Most screen state comes in pairs: an underscore-prefixed
 * MutableStateFlow that is written, and a read-only StateFlow that observers collect. Members
 * marked internal can be read and written from anywhere in the same module. Plain vars hold ids,
 * flags and coroutine jobs, and changing them does not notify observers.
 */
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
import kotlin.collections.ArrayDeque
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import moe.tlaster.precompose.viewmodel.ViewModel

/**
 * The primary constructor takes no parameters, so none of the lateinit collaborators below is set
 * at construction; each has to be assigned before its first use.
 */
class DomainItemViewModel(
) : ViewModel(), DbClient, SyncProgressListenerInterface {

    // Injected dependencies
    internal var dataString: String? = null
    /**
     * Like every lateinit field here, this is non-null once set, and reading it before assignment
     * throws instead of returning null.
     */
    private lateinit var domainItemRepository: DomainItemRepositoryInterface

    companion object {
        /**
         * Declared as a val in the companion object, so one string is shared by all instances; it
         * is not const, so it is read through a property getter.
         */
        val LOG_PREFIX: String = "DomainItemViewModel"
    }

    // Injected dependencies
    private lateinit var workflowRepository: WorkflowRepositoryInterface

    /**
     * Typed only by its interface, so any implementation of ConfigCacheInterface can be assigned.
     */
    private lateinit var configCache: ConfigCacheInterface

    private lateinit var analytics: AnalyticsInterface

    private lateinit var domainItemDataHelper: DomainItemDataHelperInterface

    internal lateinit var attachmentRepositoryInterface: AttachmentRepositoryInterface

    private lateinit var featureAttachmentRepository: FeatureAttachmentRepositoryInterface

    internal lateinit var attachmentsSync: AttachmentSyncInterface

    internal lateinit var actionCommand: ExecuteDomainItemActionCommandInterface

    private lateinit var configurableDomainItemHelper: ConfigurableDomainItemHelperInterface

    private lateinit var createDomainItemHelper: CreateDomainItemHelperInterface

    private lateinit var dialogDelegate: DomainItemDialogDelegate

    private lateinit var syncManager: SyncInterface

    private lateinit var cancelSyncCommand: CancelSyncCommandInterface

    private lateinit var globalDataRepository: GlobalDataRepositoryInterface

    internal lateinit var credentials: CredentialsServiceInterface

    private lateinit var workHandler: WorkHandler

    private lateinit var locationManager: UnityLocationManagerInterface

    private lateinit var scriptHelper: ScriptHelperInterface

    private lateinit var mapRepository: MapRepository

    private lateinit var barcodeDelegate: BarcodeDelegate

    private lateinit var creatableClassificationSheetDelegate: CreatableClassificationSheetDelegate

    private lateinit var documentsFileDelegate: DocumentsFileDelegate

    private lateinit var documentsRepository: DocumentsRepositoryInterface

    private var parentDomainItemId: Long? = null

    internal lateinit var fileDependenciesHelper: FileDependenciesHelperInterface

    private lateinit var connectivityUtil: ConnectivityUtil

    private lateinit var actionsDrillDownHelper: ActionsDrillDownHelper

    private lateinit var quickActionDelegate: QuickActionDelegate

    private lateinit var permissionsController: PermissionsController

    private lateinit var weatherRepository: WeatherRepositoryInterface

    private lateinit var settingsManager: SettingsManagerInterface

    private lateinit var bottomSheetDelegate: BottomSheetDelegateImpl

    /**
     * Typed as Computed; the field gives no further detail about it.
     */
    private lateinit var configDatabaseDelegate: Computed

    // Domain item data
    internal var domainItemId: Long = 0L

    // Domain item controls states
    // Save button state
    private lateinit var _enableSaveButtonState: MutableStateFlow<Boolean>
    /**
     * Assigned separately from the mutable holder above, so nothing in these declarations ties
     * this view to that particular MutableStateFlow; both must be set, and set consistently.
     */
    private lateinit var enableSaveButtonState: StateFlow<Boolean>
    /**
     * A plain Boolean that starts false; changing it emits nothing, unlike the StateFlow-backed
     * flags around it.
     */
    internal var modifiedSinceLastSaved = false

    // Show attribute editor mode
    private lateinit var _showAttributesEditorView: MutableStateFlow<Boolean>
    private lateinit var showAttributesEditorView:StateFlow<Boolean>

    // selected item in top horizontal items
    private lateinit var _selectedDisplayGroupItem: MutableStateFlow<DisplayGroupsDisplayItem>
    private lateinit var selectedDisplayGroupItem:StateFlow<DisplayGroupsDisplayItem>

    //If the field has validation error, auto scroll to corresponding form page.
    private lateinit var _autoScrollToPageWithValidationError: MutableStateFlow<Boolean>
    /**
     * A StateFlow keeps only its latest value and skips equal values, so setting true twice in a
     * row produces a single emission.
     */
    private lateinit var autoScrollToPageWithValidationError:StateFlow<Boolean>

    /**
     * The writable holder is internal while its reader is private, so code elsewhere in the module
     * can change this flag without touching the view.
     */
    internal lateinit var _showDPDDocumentPicker: MutableStateFlow<Boolean>
    private lateinit var showDPDDocumentPicker:StateFlow<Boolean>
    private lateinit var _showAddCommentsOptionMenu: MutableStateFlow<Boolean>
    private lateinit var showAddCommentsOptionMenu: StateFlow<Boolean>
    private lateinit var _showAddCommentsForm: MutableStateFlow<Boolean>
    private lateinit var showAddCommentsForm: StateFlow<Boolean>

    //Domain Item Hierarchy Button
    private lateinit var _showHeirarchyButton: MutableStateFlow<Boolean>
    /**
     * Read-only counterpart of the hierarchy button flag; collectors see only its current value
     * and later changes.
     */
    private lateinit var showHeirarchyButton: StateFlow<Boolean>

    /**
     * Defaults to false until code sets it.
     */
    private var isCreate: Boolean = false
    private lateinit var _domainItemSheetContent: MutableStateFlow<DomainItemSheetContent>
    /**
     * A read-only view of the sheet content flow, exposed the same way as the boolean flags.
     */
    private lateinit var domainItemSheetContent: StateFlow<DomainItemSheetContent>

    //Documents UI state
    internal lateinit var _documentsUiState: MutableStateFlow<DocumentsState>

    /**
     * Read-only view of the internal documents holder above.
     */
    private lateinit var documentsUiState: StateFlow<DocumentsState>

    //Comment attachments list
    internal lateinit var _commentAttachmentItems: MutableStateFlow<List<AttachmentListDisplayItem>>
    /**
     * Always holds some list once assigned, so an absent list is represented by an empty one
     * rather than null.
     */
    private lateinit var commentAttachmentItems: StateFlow<List<AttachmentListDisplayItem>>

    // Add attachment sheet state
    private lateinit var _showAddAttachmentsSheet: MutableStateFlow<FieldAddAttachmentSheetState>
    /**
     * Unlike the boolean flags, this pair carries a FieldAddAttachmentSheetState value.
     */
    private lateinit var showAddAttachmentsSheet: StateFlow<FieldAddAttachmentSheetState>
    /**
     * Internal, so module code can set weather information directly on this holder.
     */
    internal lateinit var _weatherInformationState: MutableStateFlow<WeatherInformationState>
    private lateinit var weatherInformationState: StateFlow<WeatherInformationState>

    // sync progress view visible state
    internal lateinit var _syncProgessViewState: MutableStateFlow<SyncProgressState>
    /**
     * Read-only view of the internal sync progress holder, which other module code can write.
     */
    private lateinit var syncProgessViewState: StateFlow<SyncProgressState>
    private lateinit var _showHierarchyListMoreOptionsSheet: MutableStateFlow<Boolean>
    private lateinit var showHierarchyListMoreOptionsSheet: StateFlow<Boolean>

    // Toogle state for opening existing list screen on more icon click
    private lateinit var _showStandAloneAttachmentsScreen: MutableStateFlow<Pair<Boolean, List<AttachmentListDisplayItem?>>>
    /**
     * The Boolean and the list travel together in one Pair, so both change in a single emission;
     * entries in the list may be null.
     */
    private lateinit var showStandAloneAttachmentsScreen: StateFlow<Pair<Boolean, List<AttachmentListDisplayItem?>>>

    /**
     * A MutableStateFlow with no read-only partner, so whatever receives it can also write to it.
     */
    private lateinit var formListItems: MutableStateFlow<List<BottomSheetItem>>

    /**
     * A Compose MutableState rather than a StateFlow, so reads inside composition are tracked by
     * the Compose runtime, not by flow collection.
     */
    private lateinit var showFormList: MutableState<Boolean>
    /**
     * Nullable with a null default, so it has no value until code assigns one.
     */
    private var featureAttributesUIState: AttributesUiState? = null
    /**
     * Holds at most one Job reference; null means no job is held.
     */
    private var folderJob: Job? = null
    /**
     * ArrayDeque allows insertion and removal at both ends, and its element type admits null
     * entries.
     */
    private lateinit var previousFolders: ArrayDeque<String?>

    /**
     * Starts at 0L until code assigns it.
     */
    private var initialCommentId: Long = 0L

    /**
     * Nullable with a null default, unlike the lateinit fields, so reading it before assignment
     * yields null rather than an exception.
     */
    private var domainItemData: DomainItemData? = null

    private var featureItem: FeatureItem? = null

    /**
     * A second FeatureItem reference, kept separate from featureItem and also null until set.
     */
    private var childFeatureItem: FeatureItem? = null

    /**
     * Internal and typed as a list of AttachmentDomainModel, unlike the display-item lists used
     * for comments.
     */
    internal lateinit var _featureAttachmentFlow: MutableStateFlow<List<AttachmentDomainModel>>

    // MultiSelect list State
    private lateinit var halfExpand: MutableState<Boolean>
    /**
     * A lateinit List<String>, so it must be assigned before reading even when the list would be
     * empty.
     */
    private lateinit var _domainItemHeaderAttributes: List<String>

    // Identify Features
    private lateinit var identifyFeaturesHelper: IdentifyFeaturesHelper
    private lateinit var _canCreateDomainItemFromGISState: MutableStateFlow<Boolean>
    /**
     * Read-only view of the GIS creation flag, exposed the same way as the other boolean pairs.
     */
    private lateinit var canCreateDomainItemFromGIS: StateFlow<Boolean>

    //Used to display add previous visit Icon button on Home screen
    private var isAssociatedModelsAvailable: Boolean = false

    private lateinit var _showCircularProgressBar: MutableStateFlow<Boolean>
    /**
     * Read-only counterpart of the progress bar flag above it.
     */
    private lateinit var showCircularProgressBar: StateFlow<Boolean>

    /**
     * Like folderJob, holds at most one Job; assigning a new one replaces the reference without
     * cancelling the old job.
     */
    private var searchJob: Job? = null
    /**
     * Initialised at declaration, so unlike the lateinit fields it can be read immediately; the
     * value is 300 milliseconds.
     */
    private val debounceTimeMillis = 300L // Debounce duration

    internal lateinit var _barcodeUiState: MutableStateFlow<BarcodeState>
    /**
     * Read-only view of the internal barcode holder above.
     */
    private lateinit var barcodeUiState: StateFlow<BarcodeState>

    // initiate the script handler for running scripts in the fields
    private lateinit var scriptProvider: ScriptExecutionProvider
    /**
     * Typed as ScriptResultCallback and paired with scriptProvider, and like it must be assigned
     * before first use.
     */
    private lateinit var scriptExecutionCallback: ScriptResultCallback

    // Output
    private lateinit var dbUiState: Flow<DomainItemUiState>
    /**
     * Internal, so module code can publish new DomainItemUiState values directly.
     */
    internal lateinit var _domainItemUiState: MutableStateFlow<DomainItemUiState>
    private lateinit var domainItemUiState: StateFlow<DomainItemUiState>
    /**
     * A no-argument lambda stored as a field; calling it before assignment throws, as with any
     * lateinit.
     */
    private lateinit var dismissAlertDialog: () -> Unit
    /**
     * A stored function taking a selection flag, an AnnotatedString for dialog text, and a
     * no-argument callback for the primary button, and returning Unit.
     */
    private lateinit var updateToleranceAttributeUiState: (isAttributeSelected: Boolean, dialogText: AnnotatedString, primaryButtonSelected: () -> Unit) -> Unit
}

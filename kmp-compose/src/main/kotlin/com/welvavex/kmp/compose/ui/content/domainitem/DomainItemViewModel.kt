/*
 * Keeps the state of one domain item's detail or create screen and turns its events into
 * repository, script, sync and navigation calls. The constructor fixes domainItemId, and init
 * builds dbUiState from the stored row (or from the navigation model on create). It then combines
 * dbUiState with the editable _domainItemUiState, related items, attachments, signatures and GIS
 * feature attachments into domainItemUiState, which the screen collects and most methods read.
 * Edits go through updateField and formModified into _domainItemUiState. Saves run change and
 * pre-save scripts before _onSaveEvent validates, persists and queues sync. The local copy is
 * overwritten from the database only on first load, or when the stored timestamp changes and the
 * local state's lastUpdatedTimestamp is null.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.AnnotatedString
import com.esri.core.geometry.Geometry
import com.welvavex.config.ConfigDatabase
import com.welvavex.data.DatabaseUtil
import com.welvavex.data.FeatureItem
import com.welvavex.data.FeatureType
import com.welvavex.data.GlobalState
import com.welvavex.data.Sequence
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.AccuracyTolerance
import com.welvavex.data.repository.CityworksClassifications
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.TiltTolerance
import com.welvavex.data.repository.attachments.AttachmentDomainModel
import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.data.repository.attachments.FeatureAttachmentRepositoryInterface
import com.welvavex.data.repository.attachments.FileUtils
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData.WeatherFieldType
import com.welvavex.data.repository.attributedefinition.CustomFieldDropdownItem
import com.welvavex.data.repository.attributedefinition.attributeType.DynamicCommitmentValue
import com.welvavex.data.repository.documents.DocumentsRepositoryInterface
import com.welvavex.data.repository.domainitem.CardConfig
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.data.repository.domainitem.CustomFieldPage
import com.welvavex.data.repository.domainitem.DomainItemAttributeType
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemDataHelperInterface
import com.welvavex.data.repository.domainitem.DomainItemDisplayItem
import com.welvavex.data.repository.domainitem.DomainItemListItem
import com.welvavex.data.repository.domainitem.DomainItemRelationshipType
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.domainitem.ValuesJson
import com.welvavex.data.repository.getCityworksCurrentClassification
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.toGeometryType
import com.welvavex.data.repository.map.toPositionMetaDataOfPointType
import com.welvavex.data.repository.toJsonString
import com.welvavex.data.repository.util.CameraDocumentType
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.repository.util.DocumentInfo
import com.welvavex.data.repository.util.DocumentResult
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.repository.util.WorkHandler
import com.welvavex.data.repository.util.encodeURLParam
import com.welvavex.data.repository.util.getJson
import com.welvavex.data.repository.util.json
import com.welvavex.data.repository.util.operations.SubmitInstanceOperation
import com.welvavex.data.repository.weather.LocalWeatherData
import com.welvavex.data.repository.weather.LocalWeatherLocation
import com.welvavex.data.repository.weather.WeatherRepositoryInterface
import com.welvavex.data.repository.workflow.ActionDisplayItem
import com.welvavex.data.repository.workflow.ActionType
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.data.sync.cityworkssync.CityworksDomainItemSource
import com.welvavex.data.sync.cityworkssync.FORMS_RELATED_ITEM_TYPE
import com.welvavex.data.sync.cityworkssync.ShortCodes
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionConfig
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.data.sync.common.AttachmentSyncInterface
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.data.sync.common.SyncStatus
import com.welvavex.data.sync.ebuildersync.DPDDomainItemClassification
import com.welvavex.data.sync.ebuildersync.EbuilderDataRepositoryInterface
import com.welvavex.data.sync.forms.SmartFormsConfigurations
import com.welvavex.data.sync.unitysync.UnityApiConfiguration
import com.welvavex.di.Computed
import com.welvavex.di.DbClient
import com.welvavex.di.injectDB
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.theme.draftBadgeBackgroundColor
import com.welvavex.kmp.compose.theme.draftBadgeBorderColor
import com.welvavex.kmp.compose.theme.tertiaryBadgeBackground
import com.welvavex.kmp.compose.theme.tertiaryBadgeText
import com.welvavex.kmp.compose.ui.commands.CancelSyncCommandInterface
import com.welvavex.kmp.compose.ui.commands.ExecuteDomainItemActionCommandInterface
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.compose.ui.common.typeviews.codedvalues.TypeViewCodedValueDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList.parseCostChildrenSavableValues
import com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist.parseChildrenSavableValues
import com.welvavex.kmp.compose.ui.common.typeviews.relatedItem.TypeViewRelatedItemAttributesDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.signature.SignatureAttachmentDisplayItem
import com.welvavex.kmp.compose.ui.content.BottomSheetDelegateImpl
import com.welvavex.kmp.compose.ui.content.BottomSheetItem
import com.welvavex.kmp.compose.ui.content.BottomSheetState
import com.welvavex.kmp.compose.ui.content.CreatableClassificationSheetDelegate
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.compose.ui.content.SyncProgressState
import com.welvavex.kmp.compose.ui.content.SyncSnackbarState
import com.welvavex.kmp.compose.ui.content.documents.DocumentsFileDelegate
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.module.CardRow
import com.welvavex.kmp.compose.ui.content.module.ConfigurableDomainItemHelperInterface
import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem
import com.welvavex.kmp.compose.ui.content.module.QuickActionDelegate
import com.welvavex.kmp.compose.ui.content.module.RelatedDomainItemDisplayItem
import com.welvavex.kmp.compose.ui.content.module.ui.DocumentsView
import com.welvavex.kmp.compose.ui.content.module.ui.DomainItemBadge
import com.welvavex.kmp.compose.ui.content.script.ScriptType
import com.welvavex.kmp.core.UnitResult
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ProductArea
import com.welvavex.kmp.core.analytics.ProductFeature
import com.welvavex.kmp.core.analytics.SubFeature
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.permissions.Permission
import com.welvavex.kmp.permissions.PermissionsController
import com.welvavex.kmp.scripting.ScriptResult
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.kmp.util.warn
import com.welvavex.location.UnityLocationManagerInterface
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.DialogTag
import com.welvavex.presenter.domainitem.DialogType
import com.welvavex.presenter.domainitem.ExtraArgKey
import com.welvavex.presenter.domainitem.GisAssetModel
import com.welvavex.presenter.domainitem.NavDomainItemModel
import com.welvavex.presenter.domainitem.toGisAssetModel
import com.welvavex.presenter.login.isEbuilderBackend
import com.welvavex.presenter.map.MapRepository
import com.welvavex.presenter.settings.SettingsManagerInterface
import com.welvavex.shared.resources.FILE_PATH_SEPARATOR
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.documentRoot
import com.welvavex.shared.resources.text
import com.welvavex.storage.FileDependenciesHelperInterface
import com.welvavex.trimbleconnect.api.models.encodeObjectToBase64
import com.welvavex.unity.api.model.GeometryTypeShortCode
import kotlin.Pair
import kotlin.Unit
import kotlin.collections.ArrayDeque
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentSet
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.persistentSetOf
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import tables.DomainItem
import tables.workflow.DomainItemType
import com.welvavex.data.repository.util.GallerySelectionMode

/**
 * The two helper parameters with defaults are built from parameters declared before them, so their
 * position in the list matters: quickActionDelegate takes the actionsDrillDownHelper built just
 * above it, and both share this view model's repositories and dialog delegate. As a
 * SyncProgressListenerInterface, it receives sync progress through updateSyncProgressView and
 * clearSyncProgressStates at the end of the class.
 */
class DomainItemViewModel(
    internal val isCreate: Boolean,
    val dataString: String?,
    domainItemInternalId: Long?,
    internal val domainItemRepository: DomainItemRepositoryInterface,
    internal val workflowRepository: WorkflowRepositoryInterface,
    internal val configCache: ConfigCacheInterface,
    val analytics: AnalyticsInterface,
    private val domainItemDataHelper: DomainItemDataHelperInterface,
    val attachmentRepositoryInterface: AttachmentRepositoryInterface,
    private val featureAttachmentRepository: FeatureAttachmentRepositoryInterface,
    val attachmentsSync: AttachmentSyncInterface,
    val actionCommand: ExecuteDomainItemActionCommandInterface,
    private val configurableDomainItemHelper: ConfigurableDomainItemHelperInterface,
    internal val createDomainItemHelper: CreateDomainItemHelperInterface,
    internal val dialogDelegate: DomainItemDialogDelegate,
    internal val syncManager: SyncInterface,
    val cancelSyncCommand: CancelSyncCommandInterface,
    internal val globalDataRepository: GlobalDataRepositoryInterface,
    val credentials: CredentialsServiceInterface,
    private val workHandler: WorkHandler,
    private val locationManager: UnityLocationManagerInterface,
    internal val scriptHelper: ScriptHelperInterface,
    internal val mapRepository: MapRepository,
    private val creatableClassificationSheetDelegate: CreatableClassificationSheetDelegate,
    internal val documentsFileDelegate: DocumentsFileDelegate,
    private val documentsRepository: DocumentsRepositoryInterface,
    internal val parentDomainItemId: Long?,
    private val fileDependenciesHelper: FileDependenciesHelperInterface,
    internal val connectivityUtil: ConnectivityUtil,
    internal val actionsDrillDownHelper: ActionsDrillDownHelper = ActionsDrillDownHelper(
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
    private val bottomSheetDelegate: BottomSheetDelegateImpl,
) : ViewModel(), DbClient, SyncProgressListenerInterface {


        companion object {
            val LOG_PREFIX = "DomainItemViewModel"
        }

    // Read access for the screen, the script hosts and the extension functions of this package.
    fun getDomainItemData(): DomainItemData? = domainItemData
    fun isCreate(): Boolean = isCreate
    fun getParentDomainItemId(): Long? = parentDomainItemId
    fun getConfigCache(): ConfigCacheInterface = configCache
    fun getDomainItemRepository(): DomainItemRepositoryInterface = domainItemRepository
    // Its JVM name differs from the property getter of selectedDisplayGroupItem, which has the same signature.
    @JvmName("selectedDisplayGroupItemFlow")
    fun getSelectedDisplayGroupItem(): StateFlow<DisplayGroupsDisplayItem> = selectedDisplayGroupItem

    val configDatabase: ConfigDatabase by Computed()
    // A create takes a fresh Sequence.nextVal, so the new row, its child items and its attachments
    // all share an id before anything is saved. Otherwise the passed internal id is used, and -1
    // when none was passed; for example isCreate false with a null id gives -1, which
    // getDomainItemFlow and the related-item and attachment flows are then asked about.
    val domainItemId = when {
        isCreate -> Sequence.nextVal
        domainItemInternalId != null -> domainItemInternalId
        else -> -1L
    }

    // Starts enabled on create and disabled on edit. formModified, ValueChangingEvent and
    // enableSaveButton turn it on; a COMPLETE save in _onSaveEvent turns it off again.
    private val _enableSaveButtonState = MutableStateFlow(isCreate)
    internal val enableSaveButtonState = _enableSaveButtonState.asStateFlow()

    private val _showAttributesEditorView = MutableStateFlow(false)
    val showAttributesEditorView: StateFlow<Boolean> = _showAttributesEditorView.asStateFlow()


    // Starts with an empty id and title, so the combine's check for a changed count on the
    // selected tab matches no group until setSelectedDisplayGroupItem stores a real one.
    private val _selectedDisplayGroupItem = MutableStateFlow(DisplayGroupsDisplayItem(id = "", title = ""))
    val selectedDisplayGroupItem = _selectedDisplayGroupItem.asStateFlow()

    internal val _autoScrollToPageWithValidationError = MutableStateFlow(false)
    val autoScrollToPageWithValidationError = _autoScrollToPageWithValidationError.asStateFlow()

    // Set true by every BrowseFileEvent in onUiEvent, whether or not a root folder id exists to
    // open.
    internal val _showDPDDocumentPicker = MutableStateFlow(false)
    val showDPDDocumentPicker = _showDPDDocumentPicker.asStateFlow()
    internal val _showAddCommentsOptionMenu = MutableStateFlow(false)
    private val showAddCommentsOptionMenu = _showAddCommentsOptionMenu.asStateFlow()
    internal val _showAddCommentsForm = MutableStateFlow(false)
    private val showAddCommentsForm = _showAddCommentsForm.asStateFlow()

    internal val _showHeirarchyButton = MutableStateFlow(false)
    val showHeirarchyButton = _showHeirarchyButton.asStateFlow()

    // handleAttachmentEvents sets RenameAttachment or ChangeDescriptionAttachment here, each
    // carrying the attachment the sheet edits.
    internal val _domainItemSheetContent = MutableStateFlow<DomainItemSheetContent>(DomainItemSheetContent.None)
    val domainItemSheetContent = _domainItemSheetContent.asStateFlow()

    // Replaced as a whole by updateDocumentsUiState; openBrowsedFolder changes only
    // selectedCommentId, and uploadFileDocument stores the state returned by
    // documentsFileDelegate.
    internal val _documentsUiState = MutableStateFlow(DocumentsState())
    internal val documentsUiState = _documentsUiState.asStateFlow()

    internal val _commentAttachmentItems = MutableStateFlow<List<AttachmentListDisplayItem>>(emptyList())
    private val commentAttachmentItems = _commentAttachmentItems.asStateFlow()

    // AddFieldSpecificAttachmentEvent makes it visible for one attribute id,
    // ViewAttachmentClickEvent keeps the id but hides it, and hideAddAttachmentsSheet copies false
    // into its first property.
    private val _showAddAttachmentsSheet = MutableStateFlow(FieldAddAttachmentSheetState())
    val showAddAttachmentsSheet = _showAddAttachmentsSheet.asStateFlow()

    // wasUpdatedSuccessfully makes retrieveWeatherInfo fetch only once per view model; searchText
    // is what the debounced location search compares against after its delay.
    internal val _weatherInformationState = MutableStateFlow(WeatherInformationState())
    private val weatherInformationState = _weatherInformationState.asStateFlow()

    // Written by updateSyncProgressView, clearSyncProgressStates, handleSaveAndSync, duplicate and
    // the document signature flow; the latter two show a message while their work runs and reset
    // it to an empty, hidden state afterwards.
    internal val _syncProgessViewState = MutableStateFlow(SyncProgressState())
    internal val syncProgessViewState = _syncProgessViewState.asStateFlow()

    // Controls whether the hierarchy list screen's bottom "more" options sheet is visible.
    private val _showHierarchyListMoreOptionsSheet = MutableStateFlow(false)
    val showHierarchyListMoreOptionsSheet = _showHierarchyListMoreOptionsSheet.asStateFlow()

    // Opening the edit screen also stores a new uniqueKeyForFeatureEditScreen; hiding it keeps the
    // previous key.
    private val _showFeatureDetailEditScreen = MutableStateFlow(false)
    val showFeatureDetailEditScreen = _showFeatureDetailEditScreen.asStateFlow()

    // The boolean controls visibility; the attachments to show travel with it when the screen opens.
    private val _showStandAloneAttachmentsScreen = MutableStateFlow(Pair(false, emptyList<AttachmentListDisplayItem>()))
    val showStandAloneAttachmentsScreen = _showStandAloneAttachmentsScreen.asStateFlow()

    val formListItems = MutableStateFlow<List<BottomSheetItem>>(emptyList())
    var showFormList = mutableStateOf(false)

    // The sheet belongs to bottomSheetDelegate: the title, items and selection callback go into a
    // BottomSheetState along with a fixed false, and hideBottomSheet asks the same delegate to
    // close it.
    fun showFormList(items: List<BottomSheetItem>, title: String, onItemSelected: (BottomSheetItem) -> Unit) {
        bottomSheetDelegate.showSheet(BottomSheetState(title,items,onItemSelected,false))
    }

    fun hideBottomSheet() {
        bottomSheetDelegate.hideSheet()
    }
    // Stack of opened folder ids. openFolder pushes every id it opens; openParentFolder pops the
    // current one, pops the parent and reopens it, which pushes it back. For example [root, A, B]
    // becomes [root, A].
    var previousFolders: ArrayDeque<String> = ArrayDeque()
    // Taken once when the view model is built, so every comment started from this screen begins
    // with the same sequence value unless it is reassigned.
    internal var initialCommentId = Sequence.nextVal
    // Filled by startFeatureAttachmentListening; the combine uses it in place of the item's own
    // attachments for photo fields of items whose related item type is "GeoServices".
    private val _featureAttachmentFlow = MutableStateFlow<List<AttachmentDomainModel>>(emptyList())

    private val halfExpand = mutableStateOf(false)

    // updateHeader returns at once unless the changed column is one of these four, and it rebuilds
    // the header from exactly these columns.
    private val _domainItemHeaderAttributes = listOf(
        "status",
        "priority",
        "prjStartDate",
        "projStartDate"
    )

    // The three positional nulls are passed as they are. Results come back through
    // onIdentifyFeatureResultsUIEvent; the setter is private, and updateIdentifyFeaturesHelper
    // refills its query results from featureItem.
    var identifyFeaturesHelper = IdentifyFeaturesHelper(
        mapRepository = mapRepository,
        globalDataRepository = globalDataRepository,
        null,
        null,
        null,
        onIdentifyFeaturesEvent = ::onIdentifyFeatureResultsUIEvent,
        createDomainItemHelper = createDomainItemHelper
    )
        private set
    // Set once in init from existsAnyRowWithCompatibleMapLayerId and not updated afterwards.
    private val _canCreateDomainItemFromGISState = MutableStateFlow(false)
    val canCreateDomainItemFromGIS = _canCreateDomainItemFromGISState.asStateFlow()

    // Shown only while createBCFTopicAndReferenceUrl waits for the topic service and hidden right
    // after it answers, whatever the outcome.
    private val _showCircularProgressBar = MutableStateFlow(false)
    val showCircularProgressBar = _showCircularProgressBar.asStateFlow()

    // Every button of the tolerance dialog ends with this, so the dialog never outlives a button
    // press.
    private val dismissAlertDialog: () -> Unit = {
        _domainItemUiState.update { current ->
            current.copy(alertDialogUiState = null)
        }
    }

    // When forced collection is allowed, confirm runs onForceContinue and then closes, and cancel
    // only closes. Otherwise the confirm button reads discard-and-retry and only closes, and the
    // cancel text is empty. For example, captureGPS passes a continuation that stores the
    // out-of-tolerance location.
    internal val updateToleranceAttributeUiState: (Boolean, AnnotatedString, () -> Unit) -> Unit = { forceCollectAllowed, annotatedMessage, onForceContinue ->
        val alertDialogUiState = AlertDialogUiState(
            title = if (forceCollectAllowed) {
                text(SharedRes.strings.tilt_tolerance_allow_force_collect_title)
            } else {
                text(SharedRes.strings.tilt_tolerance_unable_to_collect_title)
            },
            annotatedMessage = annotatedMessage,
            confirmButtonText = if (forceCollectAllowed) {
                text(SharedRes.strings.tilt_tolerance_collect_anyway)
            } else {
                text(SharedRes.strings.tilt_tolerance_discard_and_retry)
            },
            cancelButtonText = if (forceCollectAllowed) {
                text(SharedRes.strings.tilt_tolerance_discard)
            } else {
                ""
            },
            onConfirm = if (forceCollectAllowed) {{
                onForceContinue()
                dismissAlertDialog()
            }} else {{
                dismissAlertDialog()
            }},
            onCancel = if (forceCollectAllowed) {{
                dismissAlertDialog()
            }} else {{
                dismissAlertDialog()
            }}
        )
        _domainItemUiState.update { current ->
            current.copy(alertDialogUiState = alertDialogUiState)
        }
    }

    /**
     * Provider interface for script helper communication
     */
    private val scriptProvider = object : ScriptProviderInterface {
        override fun getDomainItemTypeId(): String? = _domainItemUiState.value.domainItemTypeId
        override fun getAttributeDefinitionId(): String? = null // Domain item level, no attribute specific
        override fun getDomainItemData(): DomainItemData? = this@DomainItemViewModel.getDomainItemData()
        override fun getDomainItemAttributes(): Map<String, AttributeUiState>? {
            return _domainItemUiState.value.attributes.domainItemAttributes
        }
        override fun getCustomFieldPages(): List<CustomFieldPage>? {
            return _domainItemUiState.value.attributes.customFieldPages
        }
        override fun isCreate() : Boolean? { return this@DomainItemViewModel.isCreate() }
        override fun getParentDomainItemId(): Long? { return this@DomainItemViewModel.getParentDomainItemId() }
    }

    /**
     * Callback implementation for script execution
     */
    private val scriptExecutionCallback = object : ScriptExecutionCallback {
        override fun onScriptSuccess(updatedData: Map<String, JsonElement>) {

            info("Script success: Processing ${updatedData.size} field updates")
            
            try {
                updatedData.forEach { (fieldName, jsonValue) ->
                    val primitiveValue = when {
                        jsonValue !is JsonPrimitive -> jsonValue.toString() // An object or array is passed as its text
                        jsonValue.jsonPrimitive.isString -> jsonValue.jsonPrimitive.content
                        jsonValue.jsonPrimitive.booleanOrNull != null -> jsonValue.jsonPrimitive.boolean
                        jsonValue.jsonPrimitive.longOrNull != null -> jsonValue.jsonPrimitive.long
                        jsonValue.jsonPrimitive.doubleOrNull != null -> jsonValue.jsonPrimitive.double
                        else -> jsonValue.toString()
                    }
                    
                    // updateField only launches a coroutine on viewModelScope, so the values are
                    // applied after this callback returns, in the order the entries were iterated.
                    // The catch below sees conversion errors raised here, not failures inside
                    // those launched updates.
                    updateField(fieldName, primitiveValue)
                }
            } catch (e: Exception) {

                errorLog("Error processing script success data: ${e.message}", e)
            }
        }
        
        // Script errors reach the user only as a snackbar of the type the script helper chose; the
        // form is left as it is.
        override fun onScriptError(message: String, type: SnackbarType) {
            showSnackBarMessage(message = message, type = type)
        }
    }
        // Set true when a create produced child GIS items, so the new record has something that
        // must be saved; _onSaveEvent clears it after every save.
        var modifiedSinceLastSaved: Boolean = false

        // openFolder cancels this before starting a new one, so only the most recently opened
        // folder's collector writes into the documents state.
        var folderJob: Job? = null
        // Attributes of the related GIS feature. refreshGISData writes GIS values into it, and
        // createDomainItemWithFeaturesAction passes its plain values to the creation helper.
        internal var featureAttributesUIState : AttributesUiState? = null

        private var uniqueKeyForFeatureEditScreen : String? = null
        // The row on screen. getDomainItemUiState sets it on every database emission and
        // getNewDomainItemUiState on create; many methods read it and see null until one of them
        // has run.
        internal var domainItemData: DomainItemData? = null
        var featureItem: FeatureItem? = null
        // Set by the MoreActionHierarchy event. getOpenInWebAppUrl tries it before featureItem,
        // and openGisInWebApp uses only it.
        var childFeatureItem: FeatureItem? = null
        // Written each time a 3D model attribute is built in getAttributesUiState, so the last
        // such attribute processed decides it.
        private var isAssociatedModelsAvailable = true

        // Holds the pending debounced location search so that a newer keystroke or
        // clearWeatherLocationSearch can cancel it.
        private var searchJob : Job? = null

    // domainItemUiState is what the screen sees, _domainItemUiState holds the user's working copy,
    // and dbUiState is derived from the stored row; all three are assigned in init.
    val domainItemUiState: StateFlow<DomainItemUiState>
    internal val _domainItemUiState: MutableStateFlow<DomainItemUiState>
    internal val dbUiState: Flow<DomainItemUiState>
        // Delay in milliseconds before getWeatherLocations queries the repository with the typed
        // text.
        private val debounceTimeMillis = 500L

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
        // The array-based combine emits only after each of the six flows has emitted at least
        // once, then again whenever any of them emits; args keeps the order of the list, so the
        // casts below depend on it.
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

    // The order of assignments matters: dbUiState and _domainItemUiState must exist before the
    // combine below reads them, and the script callback is registered first so that scripts
    // started from the combine can report back.
    init {
        scriptHelper.initCallback(scriptExecutionCallback)

        // Runs in its own coroutine so the existence query does not delay construction;
        // canCreateDomainItemFromGIS reads false until it finishes.
        viewModelScope.launch {
            _canCreateDomainItemFromGISState.value = getDomainItemRepository().existsAnyRowWithCompatibleMapLayerId()
        }
        // Each emitted setting builds a new MetricSystemCollector and hands it the value;
        // collection lasts as long as viewModelScope.
        viewModelScope.launch {
            settingsManager.getUseMetricUnits()
                .collect { isMetric ->
                    MetricSystemCollector(this@DomainItemViewModel).emit(isMetric)
                }
        }

        // Core business data flow: Transform repository data into UI model
        dbUiState = domainItemRepository
            .getDomainItemFlow(domainItemId)
            .transform { domainItemData ->
                // A record being created has no row yet: its form comes from the navigation model.
                if (domainItemData == null && isCreate) {
                    // return@transform below ends handling of this emission after the helper
                    // returns, so the loading placeholder further down is not also emitted for a
                    // create.
                    transformDomainItemUiState(flowOf(null), this@DomainItemViewModel)
                    return@transform
                }
                // An existing item whose row is not there yet gets a loading placeholder: the type
                // id is dataString (or empty text), and both timestamps are the current time.
                if (domainItemData == null) {
                    emit(
                        DomainItemUiState(
                            domainItemTypeId = dataString.orEmpty(),
                            lastUpdatedTimestamp = Clock.System.now().toEpochMilliseconds(),
                            attributes = AttributesUiState(isLoading = true),
                            originalTimestamp = Clock.System.now().toEpochMilliseconds()
                        )
                    )
                    return@transform
                }
                // The form of the item's type and current status is assembled the same way as on
                // load, so a status change can change which attributes are shown.
                val dbState = getDomainItemUiState(domainItemData, isCreate())

                // Stored state carries the row's originaltimestamp; the combine compares it with
                // the local copy's to decide whether the form is rebuilt from the database.
                emit(
                    dbState.copy(
                        attributes = dbState.attributes.copy(isLoading = false),
                        open = domainItemData.open,
                        unsavedChanges = false,
                        originalTimestamp = domainItemData.originaltimestamp,
                    )
                )
            }

        // The initial local state has no domainItemAttributes, so the first combine pass always
        // takes the rebuild branch and fills it from the database.
        _domainItemUiState = MutableStateFlow(
            DomainItemUiState(
                attributes = AttributesUiState(isLoading = true),
                originalTimestamp = Clock.System.now().toEpochMilliseconds()
            ),
        )

        // Merges the local working copy with five upstream sources on every emission of any of
        // them. stateIn starts the upstream while the screen collects, stops it five seconds after
        // the last collector leaves, and keeps the last value so methods can read
        // domainItemUiState.value synchronously; until then they see the loading placeholder.
        domainItemUiState = combine(
            _domainItemUiState,
            dbUiState,
            domainItemRepository.getRelatedDomainItems(domainItemId),
            attachmentRepositoryInterface.getDomainItemAttachments(domainItemId, domainItemData?.status),
            attachmentRepositoryInterface.getDomainItemSignatureAttachments(domainItemId, domainItemData?.status),
            _featureAttachmentFlow
        ) { pUiState, pDbUiState, pRelatedDomainItems, pAttachments, pSignatureAttachments, pFeatureAttachments ->
            info("DomainIteViewModel.combine start...")
            // Read through getDomainItemData, which the dbUiState transform has already updated
            // for the row behind pDbUiState.
            val assignedToUserId : Long? = getDomainItemData()?.assignedtouser_id
            var lUiState = pUiState

            // A row still marked PENDING_DETAILS while the form is loading has its details fetched
            // by external id. This pass waits for that fetch to finish before going on; rows
            // without an external id skip it.
            if (getDomainItemData()?.syncStatus == "PENDING_DETAILS" && lUiState.attributes.isLoading ) {
                getDomainItemData()?.externalid?.let { externalId ->
                    lUiState = lUiState.copy(
                        attributes = lUiState.attributes.copy(
                            isLoading = false,
                        ),
                        isAssignedToUser = assignedToUserId != null
                    )
                    // The scope returns the Deferred from loadDomainItemAsync, and await makes
                    // this combine pass wait for it.
                    coroutineScope {

                        loadDomainItemAsync(this@DomainItemViewModel, externalId)

                    }.await()
                }
            }
            // Rebuilds from the database on first load (no local attributes), or when the local
            // copy has a null lastUpdatedTimestamp and the stored timestamp differs. A non-draft
            // save leaves lastUpdatedTimestamp null, so a later sync with timestamp 200 against
            // local 100 rebuilds; while a lastUpdatedTimestamp is set, the local edits are kept.
            if(pUiState.attributes.domainItemAttributes.isNullOrEmpty() || (pUiState.lastUpdatedTimestamp == null && pUiState.originalTimestamp != pDbUiState.originalTimestamp)){
                info("DomainItemViewModel updating attributes from database. First load: ${pUiState.attributes.domainItemAttributes == null}")
                // Starts from the local copy so flags such as snackbar, dialogs and saved state
                // survive, and takes attributes, actions, header, URL and timestamp from the
                // database state.
                lUiState = pUiState.copy(
                    attributes = pDbUiState.attributes.copy(
                        isWorkflowActionsAvailable = pDbUiState.attributes.isWorkflowActionsAvailable,
                        customFieldPages = pDbUiState.attributes.customFieldPages,
                        displayGroupList = pDbUiState.attributes.displayGroupList,
                        domainItemAttributes = pDbUiState.attributes.domainItemAttributes
                    ),
                    domainItemTypeId = pDbUiState.domainItemTypeId,
                    actions = pDbUiState.actions,
                    originalTimestamp = pDbUiState.originalTimestamp,
                    detailsHeader = pDbUiState.detailsHeader,
                    openInWebAppUrl = pDbUiState.openInWebAppUrl,
                    isAssignedToUser = assignedToUserId != null,
                    unsavedChanges = pDbUiState.unsavedChanges || pUiState.unsavedChanges
                )
                // Apply all filters at once
                val filteredDomainItemAttributes = applyAllFilters(lUiState)
                
                lUiState = lUiState.copy(
                    attributes = lUiState.attributes.copy(
                        domainItemAttributes = filteredDomainItemAttributes
                    )
                )
                
                // Written before returning so that the next pass compares against it, and so that
                // updateDisplayGroupList below reads these attributes and pages and not the
                // previous ones.
                _domainItemUiState.value = lUiState
                // Hides pages whose fields are all invisible after filtering, keeping the selected
                // tab when its page stays visible.
                lUiState.attributes.domainItemAttributes?.let { updateDisplayGroupList(it) }
                // The post-load script receives the state wrapped in a Ref; the value returned
                // below is lUiState itself.
                withContext(Dispatchers.IO) {
                    // The post-load script runs on Dispatchers.IO after the local state is updated,
                    // and this emission waits for it.
                    runDomainItemPostLoadScript(Ref.ObjectRef<DomainItemUiState>().also { it.element = lUiState })
                }
                // This pass skips the related-item and attachment merge below. The writes to
                // _domainItemUiState above are new emissions of the first flow when they change
                // its value, and they start another pass that does the merge.
                return@combine lUiState
            }

            // The stored row changed while local edits are pending: the local form is kept as it
            // is and only this log records the newer database version.
            if(pUiState.originalTimestamp != pDbUiState.originalTimestamp){
                // New DomainItem update from database, but user has edited Domain Item, let them know
                info("New DomainItem update from database, but user has edited Domain Item, let them know. DB: ${pDbUiState.originalTimestamp} UI: ${pUiState.originalTimestamp}")
            }

            // Converted once and then grouped by attribute definition id, so each field gets only
            // the attachments added through it; attachments with no attribute id share the null
            // group, which matches only fields with a null id.
            val domainItemAttachmentDisplayItems: List<AttachmentListDisplayItem> = pAttachments.map { attachmentDomainModel: AttachmentDomainModel ->
                attachmentDomainModel.toAttachmentListDisplayItem()
            }
            // Group attachments by attribute
            val fieldSpecificAttachments = domainItemAttachmentDisplayItems.groupBy { it.attributeDefinitionId }
            // Each attribute is enriched according to its field type, and every branch ends with
            // its field-specific attachments set; the enriched map is only emitted, not written
            // back to _domainItemUiState, so each pass starts again from the plain local
            // attributes.
            val attributeUiStateList = lUiState.attributes.domainItemAttributes?.mapValues { attributeEntry ->
                var attributeUiState = attributeEntry.value
                // On create the related items are not stored yet and live in the field's value as
                // a map keyed by attribute id. They are merged with the stored ones and win on the
                // same key: stored {"a": [x]} plus create-time {"a": [y]} gives {"a": [y]}.
                if (attributeUiState.fieldType == FieldType.FieldTypeDomainItems) {
                    val editModeRelatedItemMap =
                        if(isCreate()) (attributeUiState.value as? Map<String, List<DomainItemDisplayItem>>) ?: emptyMap()
                        else emptyMap()

                    val combinedMap = pRelatedDomainItems + editModeRelatedItemMap
                    val domainItemType =
                        getConfigCache().domainItemTypeCache.get(getDomainItemData()!!.domainitemtype_id)
                    // The column name picks the kind of list: "assetToInspect" is an associated
                    // asset list, "associatedForms" a forms list, and anything else a related-item
                    // list. The add button uses the merged count (0 when the attribute has none),
                    // and the quick actions come from the classification of this item's type.
                    attributeUiState = attributeUiState.copy(
                        relatedDomainItems = when(attributeUiState.columnName) {
                            "assetToInspect" -> DomainItemAttributeType.ASSOCIATED_ASSET
                            "associatedForms" -> DomainItemAttributeType.ASSOCIATED_FORMS
                            else -> DomainItemAttributeType.RELATED_DOMAIN_ITEM
                        }.let {attributeType->
                            info("DomainItemViewModel found domain item field: ${attributeUiState.aliasName} ${combinedMap[attributeUiState.attributeDefinitionId]?.size}")
                            getTypeViewDomainItemDisplayItems(
                                domainItemDataHelper,
                                combinedMap,
                                attributeUiState
                            ).toRelatedDomainItemDisplayItem(attributeType)
                        },
                        canAddChildDomainItem = canAddChildDomainItem(attributeUiState,combinedMap[attributeUiState.attributeDefinitionId]?.size ?: 0),
                        quickActionConfig = getQuickActionConfig(
                            domainItemDataHelper,
                            domainItemType?.domain_item_classification_id,
                            attributeEntry.key
                        )
                    )
                } else if (attributeUiState.fieldType == FieldType.FieldTypePhotos) {
                    // Photo attribute type
                    val attachments = when {
                        // Items tied to a GIS feature show that feature's attachments, fed by
                        // startFeatureAttachmentListening, instead of the item's own.
                        getDomainItemData()?.relateditemtype == "GeoServices" -> {
                            // For GeoServices items, convert feature attachments
                            pFeatureAttachments.map { it.toAttachmentListDisplayItem() }
                        }
                        else -> domainItemAttachmentDisplayItems
                    }
                    attributeUiState = attributeUiState.copy(
                        attachments = attachments.toPersistentList()
                    )
                } else if (attributeUiState.fieldType == FieldType.FieldTypeSignature) {
                    // Every signature attachment of the item is attached to each signature field;
                    // the list is not filtered by attribute here.
                    val signatureAttachments = pSignatureAttachments.map { it.toSignatureAttachmentDisplayItem() }
                    attributeUiState = attributeUiState.copy(
                        signatureAttachments = signatureAttachments.toPersistentList()
                    )

                } else if (attributeUiState.fieldType == FieldType.CODED_VALUE && attributeUiState.config?.relatedDomainItemAttributeColumnName != null){
                    // Drop-down options are rebuilt on each pass from the current related items,
                    // so adding or removing a related item changes the choices at once.
                    attributeUiState =  updateDomainValuesFromRelatedDomainItems(lUiState.attributes.domainItemAttributes!!,
                        attributeUiState,
                        pRelatedDomainItems)
                } else if (attributeUiState.fieldType == FieldType.FieldTypeJson ) {
                    // Update attributes in schema as well for json fields.
                    val currentValue = attributeUiState.value as? List<Map<String, AttributeUiState>>
                    // Each row of a JSON list field and the template for new rows get the same
                    // option rebuild as top-level coded values; a value that is not a list of maps
                    // is kept as it is.
                    val updatedValue = currentValue?.map { mapElement ->
                        mapElement.mapValues { updateDomainValuesFromRelatedDomainItems(lUiState.attributes.domainItemAttributes!!,
                            it.value,
                            pRelatedDomainItems)
                        }
                    } ?: attributeUiState.value
                    val templateMap = attributeUiState.newValueTemplate as? Map<String, AttributeUiState>
                    val updatedTemplate = templateMap?.mapValues { entryset->
                        updateDomainValuesFromRelatedDomainItems(lUiState.attributes.domainItemAttributes!!,
                            entryset.value,
                            pRelatedDomainItems)
                    } ?: attributeUiState.newValueTemplate

                    attributeUiState = attributeUiState.copy(
                        value = updatedValue,
                        newValueTemplate = updatedTemplate
                    )
                } else if (attributeUiState.fieldType == FieldType.FieldTypeCostLineItemsList) {
                    // Cost line items live inside DynamicCommitmentValue.items. Rows and template
                    // are rebuilt like JSON lists, and the commitment is copied with the new rows,
                    // so its other fields stay unchanged.
                    val dynamicCommitmentValue = attributeUiState.value as? DynamicCommitmentValue
                    val items = dynamicCommitmentValue?.items as? List<Map<String, AttributeUiState>>
                    val updatedItems = items?.map { it.mapValues { entryset-> updateDomainValuesFromRelatedDomainItems(lUiState.attributes.domainItemAttributes!!,
                        entryset.value,
                        pRelatedDomainItems) } }
                    val updatedValue = dynamicCommitmentValue?.copy(items = updatedItems) ?: attributeUiState.value
                    val templateMap = attributeUiState.newValueTemplate as? Map<String, AttributeUiState>
                    val updatedTemplate = templateMap?.mapValues { entryset->
                        updateDomainValuesFromRelatedDomainItems(lUiState.attributes.domainItemAttributes!!,
                            entryset.value,
                            pRelatedDomainItems)
                    } ?: attributeUiState.newValueTemplate

                    attributeUiState = attributeUiState.copy(
                        value = updatedValue,
                        newValueTemplate = updatedTemplate
                    )
                }
                // Null, not an empty list, when no attachment was added through this attribute.
                attributeUiState = attributeUiState.copy(
                    fieldSpecificAttachments = (fieldSpecificAttachments[attributeUiState.attributeDefinitionId])
                )
                attributeUiState
            }

            // Calculate count and itemCount
            lUiState.attributes.displayGroupList?.forEachIndexed { displayGroupIndex, displayGroup ->
                lUiState.attributes.customFieldPages?.firstOrNull { displayGroup.id == it.id }?.let { customField ->
                    val customFields = customField.fields.mapNotNull { field ->
                        attributeUiStateList?.get(field)
                    }
                    // For each display group with a matching page, the page records the column of
                    // its first field present in the enriched map. The object is changed in place,
                    // then put back into a copied page list at the same index.
                    val firstField = customFields.firstOrNull()
                    customField.attributeUIStateColumnName = firstField?.columnName
                    lUiState = lUiState.copy(
                        attributes = lUiState.attributes.copy(
                            customFieldPages = lUiState.attributes.customFieldPages?.toMutableList()?.apply {
                                set(indexOfFirst { it.id == customField.id }, customField)
                            }
                        )
                    )
                    // Every counted field on a page writes the display group's counts again, so on
                    // a page with two counted fields the later one in the page's field order
                    // decides what the tab shows.
                    customFields.forEach { customFieldUiStateEntry ->
                        when (customFieldUiStateEntry.fieldType) {
                            FieldType.FieldTypeDomainItems,
                            FieldType.FieldTypePhotos,
                            FieldType.FieldTypeTasks,
                            FieldType.FieldTypeCaseTaskChecklist -> {
                                // Domain items sum all their groups, e.g. groups of 3 and 2 give
                                // 5; photos count their attachments, and tasks and checklists
                                // count their rows.
                                val itemsCount = when (customFieldUiStateEntry.fieldType) {
                                    FieldType.FieldTypeDomainItems -> customFieldUiStateEntry.relatedDomainItems?.sumOf { it.domainItemList.size } ?: 0
                                    FieldType.FieldTypePhotos -> customFieldUiStateEntry.attachments?.size ?: 0
                                    FieldType.FieldTypeTasks -> customFieldUiStateEntry.valueAsListMap.size
                                    FieldType.FieldTypeCaseTaskChecklist -> customFieldUiStateEntry.valueAsListMap.size
                                    else -> 0
                                }
                                val completedItemsCount = when (customFieldUiStateEntry.fieldType) {
                                    // A task counts as done when both actual start and actual
                                    // finish have a value and the finish has no error text; e.g. 4
                                    // tasks, 3 with both dates, one of those with a finish error,
                                    // gives 2.
                                    FieldType.FieldTypeTasks -> customFieldUiStateEntry.valueAsListMap.count { fields ->
                                        fields["task_actual_start_date"]?.value != null
                                                && fields["task_actual_finish_date"]?.value != null && fields["task_actual_finish_date"]?.errorText.isNullOrBlank()
                                    }
                                    // A checklist row counts as done when its status has a value
                                    // without error text.
                                    FieldType.FieldTypeCaseTaskChecklist -> customFieldUiStateEntry.valueAsListMap.count { fields ->
                                        fields["corr_status_id"]?.value != null && fields["corr_status_id"]?.errorText.isNullOrBlank()
                                    }
                                    else -> 0
                                }
                                // Tasks and checklists show progress when they have at least one
                                // row; any other counted type, or an empty task or checklist list,
                                // shows a plain count instead.
                                val isDisplayProgress = customFieldUiStateEntry.fieldType == FieldType.FieldTypeTasks ||
                                    customFieldUiStateEntry.fieldType == FieldType.FieldTypeCaseTaskChecklist
                                val showItemsCount = isDisplayProgress.not() || itemsCount == 0
                                val updatedDisplayGroupItem = lUiState.attributes.displayGroupList!![displayGroupIndex].copy(
                                    itemsCount = itemsCount,
                                    completedItemsCount = completedItemsCount,
                                    showItemCount = showItemsCount,
                                    displayProgress = isDisplayProgress && (itemsCount != 0)
                                )
                                lUiState = lUiState.copy(
                                    attributes = lUiState.attributes.copy(
                                        displayGroupList = lUiState.attributes.displayGroupList?.toMutableList()?.apply {
                                            set(displayGroupIndex, updatedDisplayGroupItem)
                                        }
                                    )
                                )
                                // Only a change of itemsCount on the selected tab raises
                                // OnUpdateDisplayGroupEvent; a change in completed items alone
                                // raises nothing.
                                if (getSelectedDisplayGroupItem().value.id == updatedDisplayGroupItem.id){
                                    if (getSelectedDisplayGroupItem().value.itemsCount != updatedDisplayGroupItem.itemsCount){
                                        raiseEvent(DomainItemEvents.OnUpdateDisplayGroupEvent(updatedDisplayGroupItem))
                                    }
                                }
                            }

                            else -> {}
                        }
                    }
                }
            }
            // Actions and their availability always come from the database state, so a workflow
            // action that changes the stored status updates the buttons even while local edits are
            // kept.
            lUiState = lUiState.copy(
                attributes = lUiState.attributes.copy(
                    domainItemAttributes = attributeUiStateList,
                    isWorkflowActionsAvailable = pDbUiState.attributes.isWorkflowActionsAvailable
                ),
                // The workflow actions are those of the stored status, which an action taken on the open record changes.
                actions = pDbUiState.actions
            )
            info("DomainIteViewModel.combine end.")
            lUiState
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), DomainItemUiState(attributes = AttributesUiState(isLoading = true), originalTimestamp = Clock.System.now().toEpochMilliseconds()))
    }

    // Only ASSOCIATED_FORMS changes anything: items are grouped by type id, and each gets its
    // form's description plus its 1-based position in the group, e.g. "Daily log 1", "Daily log
    // 2". Items without a type id, or whose type has no form definition, are left out of the
    // result; an empty description keeps the item's own title.
    private fun updateTempTitleForFormDomainItems(
        domainItemAttributeType: DomainItemAttributeType,
        typeViewDomainItemDisplayItems: PersistentList<DomainItemListDisplayItem>
    ): PersistentList<DomainItemListDisplayItem> {
        when (domainItemAttributeType) {
            DomainItemAttributeType.FORMS -> {
            }

            DomainItemAttributeType.ASSOCIATED_FORMS -> {
                if (typeViewDomainItemDisplayItems.isNotEmpty()) {
                    val domainItemDisplayItemByDomainItemType =
                        typeViewDomainItemDisplayItems.filter { domainItemListDisplayItem ->
                            domainItemListDisplayItem.domainItemTypeId != null
                        }
                            .groupBy { domainItemListDisplayItem -> domainItemListDisplayItem.domainItemTypeId!! }
                    val updatedDisplayItems = mutableListOf<DomainItemListDisplayItem>()
                    domainItemDisplayItemByDomainItemType.forEach { (domainItemTypeId, domainItemListDisplayItems) ->
                        domainItemListDisplayItems.forEachIndexed { index, domainItemListDisplayItem ->
                            val domainItemType = configCache.domainItemTypeCache[domainItemTypeId]
                            val formDefinitionId = domainItemType?.formdefinition
                            if (formDefinitionId == null) {
                                warn("Form definition not found for domain item type id: $domainItemTypeId")
                                // Skips only this item, not the rest of its group, and the skipped
                                // item is missing from the returned list.
                                return@forEachIndexed
                            }
                            val formDefinition =
                                configCache.formDefinitionsCache[formDefinitionId]

                            // Update the title to use form description
                            val formTitle = if (formDefinition?.description.isNullOrEmpty()) {
                                domainItemListDisplayItem.title
                            } else {
                                "${formDefinition?.description} ${index + 1}"
                            }
                            var updatedDomainItemListDisplayItem: DomainItemListDisplayItem = domainItemListDisplayItem.copy(title = formTitle)
                            updatedDisplayItems.add(updatedDomainItemListDisplayItem)
                        }
                    }
                    return updatedDisplayItems.toPersistentList()
                }
                return typeViewDomainItemDisplayItems
            }

            DomainItemAttributeType.DOMAIN_ITEM -> {
            }

            else -> {
            }
        }
        return typeViewDomainItemDisplayItems
    }

    // Only a coded value with a related column and all three template settings gets new options.
    // The related column is looked up in the current attributes, its attribute id selects the
    // related items, and each item becomes one option. A missing setting logs a warning and keeps
    // the field unchanged; no related items gives an empty option list.
    private fun updateDomainValuesFromRelatedDomainItems(
        domainItemAttributes: Map<String, AttributeUiState>,
        aui: AttributeUiState,
        relatedDomainItemsByAttributeId: Map<String, Collection<DomainItemDisplayItem>>
    ): AttributeUiState {
        var processedUi = aui

        if (aui.fieldType == FieldType.CODED_VALUE) {
            // Build the drop-down options from the domain items related through relatedDomainItemAttributeColumnName
            if (aui.config?.relatedDomainItemAttributeColumnName != null) {
                if (aui.config.relatedDomainItemProperties == null || aui.config.displayTextTemplate == null || aui.config.valueTemplate == null) {
                    warn("Attribute ${aui.columnName} is missing relatedDomainItemProperties, displayTextTemplate or valueTemplate")
                } else {
                    val relatedDomainItemAttributeValue =
                        domainItemAttributes[aui.config.relatedDomainItemAttributeColumnName]
                    val relatedItemAttributeId =
                        relatedDomainItemAttributeValue?.attributeDefinitionId
                    // Collection of DomainItemDisplayItem
                    val relatedDomainItems =
                        relatedDomainItemsByAttributeId[relatedItemAttributeId] ?: emptyList()

                    val domainValues = relatedDomainItems.map { relatedDomainItem ->
                        getDomainValuesForRelatedDomainItems(
                            relatedItemProperties = aui.config.relatedDomainItemProperties!!,
                            displayTextTemplate = aui.config.displayTextTemplate!!,
                            valueTemplate = aui.config.valueTemplate!!,
                            domainItemDisplayItem = relatedDomainItem
                        )
                    }
                    processedUi = aui.copy(
                        dropDownItems = domainValues.toPersistentList()
                    )
                }
            }
        }
        return processedUi
    }

    // Each listed property replaces its ${name} placeholder in both templates. For properties
    // ["id","name"], display template "${name} (${id})" and an item with id 7 and name Pump, the
    // text is "Pump (7)". A property the item lacks becomes empty text, and placeholders for
    // unlisted properties stay as written.
    private fun getDomainValuesForRelatedDomainItems(
        relatedItemProperties: List<String>,
        displayTextTemplate: String,
        valueTemplate: String,
        domainItemDisplayItem: DomainItemDisplayItem,
    ): AttributeUiStateDropDownOption {
        var displayText = displayTextTemplate
        var value = valueTemplate
        relatedItemProperties.forEach { property ->
            val placeholder = "\${$property}"
            val propertyValue: Any? = domainItemDisplayItem.domainItem[property]
            displayText = displayText.replace(placeholder, propertyValue?.toString() ?: "")
            value = value.replace(placeholder, propertyValue?.toString() ?: "")
        }
        return AttributeUiStateDropDownOption(value = value, displayText = displayText)
    }

  /**
   * To update details when GIS data is received.
   */
  suspend fun refreshGISData(gisAttributes: Map<String, AttributeUiState>?, updatedFields: List<String>?) {
    // Null when there are no attributes or none is a related-item attribute; the related-item
    // merge below is then skipped.
    val relatedItemPositionKey = domainItemUiState.value.attributes.domainItemAttributes?.filterValues {
      it.fieldType == FieldType.FieldTypeRelatedItemAttributes
    }?.keys?.firstOrNull()
    // Comes from the feature's attributes, not the item's, so a position captured on the feature
    // screen is what gets copied into the item below.
    val positionMetaDataEntry =
      featureAttributesUIState?.domainItemAttributes?.filter { it.value.fieldType == FieldType.FieldTypePositionMetaData }
        ?.entries?.firstOrNull()
    // Null when there is no position field or its value is not a PositionMetaData, in which case
    // the feature geometry below becomes null too.
    val positionMetaData = positionMetaDataEntry?.value?.value as? PositionMetaData
    //Update Feature Item geometry & updatedAttributes.
    featureItem = featureItem?.copy(geometry = positionMetaData?.toMapGeometry(),
      typeViewAttributes = featureAttributesUIState?.domainItemAttributes?.mapValues { it.value.value }
    )
    //Update GIS Related attributes and PositionMetaData.
    _domainItemUiState.update {
      info("Updating GISData...")
      // In the related-item field only the listed updatedFields change; each takes the GIS value,
      // or null when gisAttributes has no entry for it, and other fields keep their values.
      it.copy(attributes = it.attributes.copy(
        domainItemAttributes = it.attributes.domainItemAttributes?.toMutableMap()?.apply {
          if (relatedItemPositionKey != null) put(
            relatedItemPositionKey, this[relatedItemPositionKey]!!.copy(
              relatedItemAttributesDisplayItem = this[relatedItemPositionKey]!!.relatedItemAttributesDisplayItem?.copy(
                attributes = this[relatedItemPositionKey]!!.relatedItemAttributesDisplayItem?.attributes?.mapValues { relatedItemAttribute ->
                  if (updatedFields?.contains(relatedItemAttribute.key) == true) {
                    relatedItemAttribute.value.copy(value = gisAttributes?.get(relatedItemAttribute.key)?.value)
                  } else {
                    relatedItemAttribute.value
                  }
                }
              ), isCreate = isCreate
            )
          )
          // containsKey(null) is false, so nothing is copied when the feature has no position
          // field; the item's entry keeps its own key and takes the feature entry's attachment
          // sync status.
          if (containsKey(positionMetaDataEntry?.key)) {
            positionMetaDataEntry?.key?.let { key ->
              put(
                key,
                this[key]!!.copy(
                  value = positionMetaData,
                  attachmentSyncStatus = positionMetaDataEntry.value.attachmentSyncStatus
                )
              )
            }
          }
        })
      )
    }

    //Update Feature Attribute Ui_State.
    featureAttributesUIState = featureAttributesUIState?.copy(
      domainItemAttributes = featureAttributesUIState?.domainItemAttributes?.toMutableMap()
        ?.apply {
          // A listed field changes only when it exists both in the feature attributes and in
          // gisAttributes; a field missing from either is left as it was.
          updatedFields?.forEach { fieldName ->
            this[fieldName]?.let { attributeUiState ->
              gisAttributes?.get(fieldName)?.let { gisAttributeUiState ->
                put(fieldName, attributeUiState.copy(value = gisAttributeUiState.value))
              }
            }
          }
        })
    // The repository's answer is ORed into the header's unsynced flag, so this refresh can mark
    // the header unsynced but never marks it synced again.
    val hasUnSyncedEdits = domainItemRepository.setFeatureAsUnSynced(domainItemData)

    _domainItemUiState.update {
      it.copy(
        detailsHeader = it.detailsHeader?.copy(
          isUnsynced = it.detailsHeader.isUnsynced ||
            hasUnSyncedEdits
        )
      )
    }
  }
    // endregion properties ------------------------------------------------------------------------------------------

    /**
     * Handles the result of a save GIS data operation.
     *
     * This function processes the result of a save GIS data operation and
     * displays appropriate feedback to the user:
     * - For success: Shows a success snackbar message
     * - For network errors: Shows a network error dialog
     * - For license exceptions: Shows an error snackbar with the error message
     * - For other errors: Shows a generic error snackbar
     *
     * @param result The [UnitResult] from the save GIS data operation
     */
    fun handleSaveGisDataResult(result: UnitResult) {

        if (!result.ok) {
            // Handle specific error types based on error code
            when (result.errorCode) {
                // Network-related errors
                "GIS_FEATURE_DETAIL_FAILED_NO_NETWORK" ->
                    dialogDelegate.showNetworkErrorDialog(SharedRes.strings.network_error_dialog_save_gis_data_body )

                // license exception
                "GIS_FEATURE_DETAILFAILED_LICENSE_EXCEPTION" -> showSnackBarMessage( text(SharedRes.strings.failed_to_save_gis_data_license_exception)+ ":" + result.errorMessage, type = SnackbarType.ERROR)

                // Generic save failure
                else  -> showSnackBarMessage(text(SharedRes.strings.failed_to_save_gis_data), type = SnackbarType.ERROR)

            }

        } else { // operation was successful show generic snack bar saying changes saved successfully
            showSnackBarMessage(
                message = text(SharedRes.strings.changes_saved_successfully),
                type = SnackbarType.SUCCESS
            )
        }
    }

    fun showOrHideEditScreen(show: Boolean = true){
        // The key is the current instant as text, so each opening of the edit screen gets a key
        // distinct from the previous one.
        if (show) uniqueKeyForFeatureEditScreen = Clock.System.now().toString()
        _showFeatureDetailEditScreen.value = show
    }

    // Opens only when the field has attachments; an empty list just logs and leaves the screen
    // closed.
    private fun standAloneAttachmentsScreen(attributeDefinitionId: String) {
        val attachments = getFieldSpecificAttachments(attributeDefinitionId)
        if(attachments.isNotEmpty()) {
            _showStandAloneAttachmentsScreen.value = true to attachments
        }else{
            info("No Attachments found for this field with attributeDefinitionId : $attributeDefinitionId")
        }
    }

    // Field-specific attachments exist only in the combined state, which is why this reads
    // domainItemUiState and not the local flow.
    private fun getFieldSpecificAttachments(attributeDefinitionId : String): List<AttachmentListDisplayItem> {
        return domainItemUiState.value.attributes.domainItemAttributes
            ?.values
            ?.find { it.attributeDefinitionId == attributeDefinitionId }
            ?.fieldSpecificAttachments
            ?: emptyList()
    }

    /**
     * Hides the standalone attachments screen and resets its state.
     *
     * It resets the state flag to indicate that the standalone attachments screen
     * should not be displayed and clears the attachments it showed.
     */
    fun hideStandAloneAttachmentsScreen(){
        _showStandAloneAttachmentsScreen.value = false to emptyList()
    }

    /**
     * Handles the selection of a form definition from the bottom sheet.
     *
     * This function is triggered when a user selects a form definition from the bottom sheet.
     * It performs the following operations:
     * 1. Finds the corresponding domain item type in the config database
     * 2. Creates a navigation model with the parent domain item ID
     * 3. Encodes the navigation model as a JSON string
     * 4. Navigates to the domain item creation screen with the appropriate parameters
     */
    fun onFormDefinitionSelected(selectedItem : BottomSheetItem, onNavigateForResult: suspend (String) -> Any?) {
        // The first type whose form definition is the selected id; when there is none, nothing
        // happens and no error is shown.
        val domainItemType = configDatabase.domainItemTypeQueries.getDomainItemTypeByFormDefinitionId(selectedItem.id).executeAsList().firstOrNull()
        domainItemType?.let { nonNullItem ->
            val domainItemId = nonNullItem._id
            // The selected type becomes the new item's type, and this item's internal id is its
            // related item; the same id also travels as the parent query parameter.
            val navDomainItemModel = NavDomainItemModel(
                selectedDomainItemTypeId = domainItemId,
                relatedDomainItemInternalId = this.domainItemId
            )

            try {
                // A failure to encode is only logged, and no navigation takes place.
                val domainItemJsonString = getJson().encodeToString(NavDomainItemModel.serializer(), navDomainItemModel)

                // Build the navigation path with query parameters
                val path = "/domain-item"
                    // Add flag to indicate this is a creation operation
                    .addQueryParamToRoutePath("isCreate", "true")
                    // Add the navigation model as a query parameter
                    .addQueryParamToRoutePath("navModel", domainItemJsonString)
                    // Add the parent domain item ID as a query parameter
                    .addQueryParamToRoutePath("parentDomainItemInternalId", this.domainItemId.toString())

                // Launched because navigation suspends until the next screen returns; its result
                // is not used.
                viewModelScope.launch {
                    // Navigate to the domain item creation screen
                    onNavigateForResult(path)
                }

            } catch (e: Exception) {
                // Log any errors that occur during navigation model encoding
                errorLog("Unable to encode the NavDomainItemModel $navDomainItemModel",e)
            }
        }

    }

    fun getGISFeatureId() : String?{
        // Takes the part after the first slash: "layer/123/x" gives "123", while a value without a
        // slash, or a null one, gives null.
        return domainItemData?.relateditemid1?.split("/")?.let { splits->
            if (splits.size > 1) splits[1] else null
        }
    }


    fun formModified(){
        // Writes only when something would change: with unsaved changes already flagged and the
        // save button already enabled, repeated edits cause no further state updates.
        if(!_domainItemUiState.value.unsavedChanges || !_enableSaveButtonState.value){
            _enableSaveButtonState.value = true
            _domainItemUiState.update { it.copy(unsavedChanges = true) }
        }
    }

    suspend fun cancelAutoSync(){
        syncManager.cancelAutoSync()
    }

    suspend fun startAutoSync() {
        syncManager.startAutoSync()
    }

    internal fun resetSnackBarState() {
        _domainItemUiState.update { it.copy(snackbarState = null) }
    }

    internal fun setGeometry(position: PositionMetaData?){
        // Get all geometry attribute types for the current domain item.
        val geometryAttributeList = domainItemUiState.value.attributes.domainItemAttributes?.values?.filter { it.fieldType == FieldType.FieldTypeGeometry || it.fieldType == FieldType.FieldTypePositionMetaData  }

        // Determine the geometry type based on the domain item's form definition
        var geometryType = GeometryTypeShortCode.PNT.code
        // The form definition of the item's type may ask for another shape; any missing link in
        // type, form or geometry type keeps the point default.
        domainItemUiState.value.domainItemTypeId?.let { domainItemTypeId ->
            // Get the domain item type from the cache
            configCache.domainItemTypeCache.get(domainItemTypeId)?.let { domainItemType ->
                domainItemType.formdefinition?.let { formDefinitionId ->
                    // Get the form definition from the cache
                    configCache.formDefinitionsCache.get(formDefinitionId).let { formDefinition ->
                        // Get the geometry type from the form definition
                        geometryType = formDefinition?.geometryType ?: GeometryTypeShortCode.PNT.code
                    }
                }
            }
        }

        // Convert the captured position to a MapGeometry
        val geometry = position?.toMapGeometry()
        // A non-point capture for a point form is replaced by its centre, e.g. a captured polygon
        // becomes the point at its centre. If MapGeometry.create returns null, the position
        // becomes null and the fields below are cleared.
        var updatedPosition: PositionMetaData? = position
        // If the geometry is not a point but the form requires a point geometry,
        // convert it to a point by taking the center of the geometry
        if (geometry != null && (geometry.geometry.type != Geometry.Type.Point) && (geometryType == GeometryTypeShortCode.PNT.code) ){
            val geometryCenter = mapRepository.mapHelperInterface.getCenterForGeometry(geometry)
            updatedPosition = MapGeometry.create(geometryCenter, geometry.spatialReference)?.toPositionMetaDataOfPointType()
        }

        // Update the geometry fields with the resulting position
        geometryAttributeList?.filter { it.fieldType == FieldType.FieldTypePositionMetaData || it.fieldType == FieldType.FieldTypeGeometry }
            ?.forEach {
                // Position fields store the PositionMetaData itself, while geometry fields store
                // its JSON geometry text; each write is a separate launched updateField.
                when (it.fieldType) {
                    FieldType.FieldTypePositionMetaData -> updateField(
                        columnName = it.columnName,
                        value = updatedPosition
                    )
                    FieldType.FieldTypeGeometry -> updateField(
                        columnName = it.columnName,
                        value = updatedPosition?.toMapGeometry()?.formatJsonGeometry()
                    )
                    else -> {}
                }
            }
    }

    // Only the first position field counts. Its value becomes JSON text when it is a
    // PositionMetaData, and the result is null otherwise or when there is no such field.
    fun getGeometry(): String? {
        return domainItemUiState.value.attributes.domainItemAttributes?.values?.firstOrNull { it.fieldType == FieldType.FieldTypePositionMetaData }?.value?.let { value->
            if(value is PositionMetaData){
                return value.toJsonString()
            }else{
                return null
            }
        }
    }

    fun captureGPS(columnName: String) {
        viewModelScope.launch { // Launch coroutine to handle location capture and processing

            // A null location shows an error snackbar and leaves the field unchanged.
            val latestLocation = locationManager.getLatestLocation()
            info("Latest location captured: ${latestLocation?.toJsonString()}")
            if (latestLocation == null) {
                // If location is null, show error and exit early
                // This prevents further processing when location is unavailable
                _domainItemUiState.update { it.copy(snackbarState = SnackbarState(message = SharedRes.strings.er_no_location, snackbarType = SnackbarType.ERROR)  ) }
                return@launch
            }

            // Get the tolerances configured for the column
            val (tiltTolerance, accuracyTolerance) = getTolerancesFromColumnName(columnName)

            // If tolerance verification is required, validate the location against tolerances
            if (tiltTolerance != null || accuracyTolerance != null) {
                // Only checked when the column's form definition sets a tilt or an accuracy
                // tolerance; the third value of the triple, the digitization flag, is not used
                // here.
                val isWithinTolerance = verifyTolerances(latestLocation, tiltTolerance, accuracyTolerance) { forceCollectAllowed, msg ->
                    // This callback is executed when tolerance verification fails
                    this@DomainItemViewModel.updateToleranceAttributeUiState(  // Update the UI state to show the tolerance error message
                        forceCollectAllowed,
                        msg
                    ) {
                        // Stores the location when the user forces the collect
                        setGeometry(latestLocation)
                    }
                }

                // If tolerance verification failed, exit early without updating the field value
                if (!isWithinTolerance) return@launch
            }
            // If we reach here, either no tolerance verification was required or the location was within tolerance
            setGeometry(latestLocation)
        }
    }

    // Reads the local state, so a column unknown there, or without an attribute definition id,
    // gets no tolerances and digitization enabled.
    fun getTolerancesFromColumnName(columnName: String): Triple<TiltTolerance?, AccuracyTolerance?, Boolean> {
        val attributeDefinitionId =
            _domainItemUiState.value.attributes.domainItemAttributes?.get(columnName)?.attributeDefinitionId
        if (attributeDefinitionId == null) {
            warn("AttributeDefinitionId is null for column: $columnName")
            return Triple(null, null, false)
        }
        return domainItemRepository.getFormDefinitionFromAttributeDefinitionId(attributeDefinitionId)?.let {
            val tilt = it.tilt_tolerance?.let { s -> TiltTolerance.fromString(s) }
            val accuracy = it.accuracy_tolerance?.let { s -> AccuracyTolerance.fromString(s) }
            // Digitization is disabled only when the stored flag equals 1
            val isDisableDigitization = it.disable_digitization == 1L
            Triple(tilt, accuracy, isDisableDigitization)
        } ?: Triple(null, null, false)
    }

    fun saveSignature(columnName: String, imageBitmap: ImageBitmap, signatureLabel: String) {
        // Runs on Dispatchers.IO. The attribute id is null when the column is unknown, and the row
        // ids are null before the row is loaded; the form is flagged modified after the entry is
        // added.
        viewModelScope.launch(Dispatchers.IO) {
            val attributeDefinitionId =
                _domainItemUiState.value.attributes.domainItemAttributes?.get(columnName)?.attributeDefinitionId
            attachmentRepositoryInterface.addNewSignatureAttachmentEntry(
                attributeDefinitionId,
                imageBitmap,
                domainItemData?.internalid,
                domainItemData?.externalid,
                signatureLabel
            )
            formModified()
        }
    }

    private fun clearGeometry() {
        // Both geometry and position fields pass the filter, but only the first position field is
        // set to null; geometry fields keep their values.
        domainItemUiState.value.attributes.domainItemAttributes?.values
            ?.filter {
                it.fieldType == FieldType.FieldTypeGeometry || it.fieldType == FieldType.FieldTypePositionMetaData
            }
            ?.apply {
                firstOrNull { it.fieldType == FieldType.FieldTypePositionMetaData }?.let {
                    updateField(it.columnName, null)
                }
            }
    }

    /**
     * Editability decides whether a child can be added, unless a maximum number of related
     * domain items is configured, in which case the current count is compared against it.
     */
    private fun canAddChildDomainItem(attributeUiState: AttributeUiState, alreadyAddedCount: Int): Boolean {
        var isShowAddButton = false
        // Editability sets the default: when a maximum is configured, e.g. 3, a count of 2 allows
        // adding and a count of 3 does not, whatever the field's editability.
        isShowAddButton = if (!isCreate) attributeUiState.editableInEditMode else attributeUiState.editable
        attributeUiState.config?.maxNumberOfRelatedDomainItems?.let { supportedCount ->
            isShowAddButton = alreadyAddedCount < supportedCount
        }
        return isShowAddButton
    }

    /**
     * Builds pages, tab items and one UI state per attribute key. Keys are kept as given, or as
     * returned by getUpdatedDomainItemAttributes when Welvavex Connect is enabled.
     */
    internal suspend fun getAttributesUiState(
        domainItemType: DomainItemType,
        domainItemAttributeDefinitions: Collection<AttributeDefinitionData>,
        domainItemAttributes: Map<String, CustomFieldData>,
        isCreate: Boolean
    ): AttributesUiState {
        val supportsDocuments = attachmentRepositoryInterface.supportsProjectDocuments()
        // Without a loaded row, a status, or a form definition for both, the current attributes
        // are returned unchanged.
        val domainItemData = this.domainItemData ?: return domainItemUiState.value.attributes
        val domainItemStatusId =
            domainItemData.domainitemstatus_id ?: return domainItemUiState.value.attributes

        val formDefinitionId = domainItemDataHelper.getFormDefinitionByDomainItemStatusAndTypeId(
            statusId = domainItemStatusId,
            typeId = domainItemType._id,
            requiresUserAction = this.domainItemData?.requiresUserAction
        )?._id ?: return domainItemUiState.value.attributes

        // Pages come from the form's display groups in their configured order; a form without
        // display groups yields no pages and no tabs.
        val attributeDisplayGroups =
            configCache.getAttributeDisplayGroupsByFormDefinitionCache()[formDefinitionId].orEmpty()

        //Convert AttributeDisplayGroups to CustomFieldPages
        val customFieldPages =
            attributeDisplayGroups.map { displayGroup ->
                CustomFieldPage(
                    id = displayGroup.id,
                    name = displayGroup.name,
                    fields = mutableListOf(),
                    displayAsTab = displayGroup.displayAsTab
                )
            }.associateBy { it.id }

        //Attach attribute definitions to pages
        domainItemAttributeDefinitions.forEach { attributeDefinitionData ->
            if (attributeDefinitionData.attributeDisplayGroup != null) {
                val page = customFieldPages[attributeDefinitionData.attributeDisplayGroup]
                if (page != null) {
                    // Only visible position or geometry fields mark a page as having a location
                    // field; hidden fields are still added to the page.
                    if (attributeDefinitionData.visibility && (attributeDefinitionData.fieldType == FieldType.FieldTypePositionMetaData ||
                                attributeDefinitionData.fieldType == FieldType.FieldTypeGeometry)
                    ) {
                        page.hasLocationField = true
                    }
                    if (attributeDefinitionData.visibility && attributeDefinitionData.config?.weatherFieldType != null) {
                        page.hasWeatherField = true
                    }
                    page.fields.add(attributeDefinitionData.columnName)
                }
            }
        }

        // Pages with no fields are dropped. The map stays mutable because the field-type branch
        // below replaces some pages.
        val filteredCustomFieldPages = customFieldPages.filter { it.value.fields.isNotEmpty() }.toMutableMap()

        // The first remaining page starts selected. These tab items are built before the page
        // updates below, so they do not carry isEmpty or isScrollable.
        val displayGroups = filteredCustomFieldPages.values.mapIndexed { index, pageData ->
            DisplayGroupsDisplayItem(title = pageData.name.orEmpty(), isSelected = index == 0, id = pageData.id, displayAsTab = pageData.displayAsTab)
        }

        // With the connect flag of GlobalState on, a 3D model attribute without a value is removed
        // before any UI state is built.
        val sortedDomainItemAttributes: Map<String, CustomFieldData> = if (GlobalState.isWelvavexConnectEnabled()) {
            getUpdatedDomainItemAttributes(domainItemAttributes)
        } else {
            domainItemAttributes
        }

        //Loop through all attributes to create AttributeUiStates
        val attributes = sortedDomainItemAttributes.mapValues { (_, customField) ->
            val attributeUiState = when (customField.fieldType) {
                FieldType.FieldTypeRelatedItemAttributes -> {
                    info("Loading child attributes for related item: ${customField.columnName}...")
                    // Loaded on Dispatchers.IO. Geometry attributes of the related feature are
                    // dropped, the rest are sorted by column name, and every one becomes read-only
                    // in both modes.
                    val relatedChildAttributes = withContext(Dispatchers.IO) {
                        fetchChildAttributes(getDomainItemData())
                    }.filter { it.value.fieldType != FieldType.FieldTypeGeometry }
                    info("Loading child attributes for related item: ${customField.columnName} complete. Found ${relatedChildAttributes.size} attributes.")
                    val sortedKeys = relatedChildAttributes.keys.sortedBy { it.columnName }
                    val sortedAttributes = mutableMapOf<String, AttributeUiState>()
                    sortedKeys.forEach {
                        val state = relatedChildAttributes[it]
                        sortedAttributes[it.columnName] = state?.copy(editable = false, editableInEditMode = false)!!
                    }
                    customField.toAttributeUiState().copy(
                        relatedItemAttributesDisplayItem = TypeViewRelatedItemAttributesDisplayItem(sortedAttributes),
                        isCreate = isCreate
                    )
                }

                FieldType.FieldTypeBoolean -> {
                    // Booleans become a two-option drop-down with the localized yes and no labels,
                    // and the current value marks the selected option.
                    val dropDownItems =
                        customField.attributeDefinition
                            .getSpinnerItems(
                                enumValues = false,
                                enumListItems = null,
                                labelTrue = SharedRes.strings.yes.text(),
                                labelFalse = SharedRes.strings.no.text(),
                                selectedItem = customField.value,
                                supportProjectJson = false
                            )
                    customField.setFilteredDropDownItems(dropDownItems)
                    val dropDownOptions = dropDownItems.map {
                        AttributeUiStateDropDownOption(
                            value = it.value,
                            displayText = it.displayValue.orEmpty()
                        )
                    }
                        .toPersistentList()

                    customField.toAttributeUiState().copy(
                        dropDownItems = dropDownOptions,
                        isCreate = isCreate
                    )
                }

                FieldType.FieldType3DModel -> {
                    // Anything other than a JSON object under "associated_models" counts as none.
                    val associatedModels =
                        this.domainItemData?.values_json?.valuesMap?.get("associated_models") as? JsonObject

                    // A missing or empty associated_models object marks the models as unavailable.
                    isAssociatedModelsAvailable = (associatedModels?.isNotEmpty() == true)

                    customField.toAttributeUiState().copy(
                        associatedModels = associatedModels,
                        isCreate = isCreate
                    )
                }

                else -> {
                    //When viewing a page:
                    //Dynamic columns map to pages. If this value is populated, it means there was data and it needs to be shown on this page.
                    //Static columns are stored in the same database, so they need a way to know what page to go on.
                    val columnValueVisible = customField.isVisible
                    // These field types mark their page as non-empty whether or not they hold a
                    // value, and not scrollable (their own list scrolls). The copy replaces the map
                    // entry in place, keeping page order.
                    if (customField.fieldType == FieldType.FieldTypePhotos ||
                        customField.fieldType == FieldType.FieldTypeDomainItems ||
                        customField.fieldType == FieldType.FieldTypeTasks ||
                        customField.fieldType == FieldType.FieldTypeCaseTaskChecklist) {
                        customField.attributeDefinition.attributeDisplayGroup?.let {
                            val page = filteredCustomFieldPages[it]
                            if (page != null) {
                                filteredCustomFieldPages[it] = page.copy(isEmpty = false, isScrollable = false)
                            }
                        }
                    }
                    customField.toAttributeUiState().copy(
                        visible = columnValueVisible,
                        isCreate = isCreate,
                        supportsDocuments = supportsDocuments
                    )
                }
            }
            attributeUiState
        }
        // Pages are taken from the updated map, so the isEmpty and isScrollable changes made above
        // are kept.
        return AttributesUiState(
            customFieldPages = filteredCustomFieldPages.values.toList(),
            displayGroupList = displayGroups,
            domainItemAttributes = attributes,
            supportsDocuments = supportsDocuments
        )
    }


    fun updateDocumentsUiState(state: DocumentsState) {
        _documentsUiState.update {
            state
        }
    }


    // Drops the 3D models attribute when it has no value to show
    private fun getUpdatedDomainItemAttributes(domainItemAttributes: Map<String, CustomFieldData>): Map<String, CustomFieldData> {
        var modifiedAttributes = domainItemAttributes

            // The 3d_models attribute decides when it is present and not empty; otherwise the
            // associated_models object in values_json does. For example an empty object with an
            // attribute holding "x" keeps the attribute, and without the attribute the empty
            // object drops it.
            val model3dAttribute = domainItemAttributes["3d_models"]

            // A missing key, missing values or a value that is not a JSON object count as empty.
            val model3dJson = domainItemData?.values_json?.valuesMap?.get("associated_models") as? JsonObject
            var isDefEmpty = model3dJson.isNullOrEmpty()
            model3dAttribute?.let {
                if (!model3dAttribute.isEmpty()) {
                    isDefEmpty = model3dAttribute.value == null || model3dAttribute.value.toString().isEmpty()
                }
            }

            if (isDefEmpty) {
                modifiedAttributes = domainItemAttributes.filterKeys { it != "3d_models" }
            }

        return modifiedAttributes
    }

    // Edit actions are only offered when the GIS feature exists and can be updated
    private fun getActions(domainItemTypeId: String, domainItemStatusId: String?): List<ActionDisplayItem> = run {
        // For example relateditemid1 "layer" has no slash, so the feature id is null and EDIT is
        // removed; a canUpdate answer of null counts as not updatable as well.
        var actions = workflowRepository.getActions(domainItemTypeId, domainItemStatusId)

        val gisFeatureId = getGISFeatureId()
        if (gisFeatureId == null) {
            actions = actions.filter { it.type != ActionType.EDIT.value }
        } else {
            if (mapRepository.mapHelperInterface.canUpdate(gisFeatureId.toString()) != true) {
                actions = actions.filter { it.type != ActionType.EDIT.value }
            }
        }
        actions
    }

    suspend fun getDomainItemUiState(domainItemData: DomainItemData, isCreate: Boolean): DomainItemUiState {
        // Stored before anything else so that every helper called below, such as getFeatureType
        // and getDetailsHeaderData, reads this row.
        this.domainItemData = domainItemData
        val domainItemTypeId = domainItemData.domainitemtype_id
        val domainItemType = configCache.domainItemTypeCache[domainItemTypeId]

        return domainItemType?.let {

            val formDefinition = domainItemDataHelper.getFormDefinitionByDomainItemStatusAndTypeId(
                domainItemData.domainitemstatus_id,
                domainItemType._id,
                domainItemData.requiresUserAction
            )?._id ?: run {
                errorLog("DomainItemViewModel.getDomainItemUiState: Could not find form definition for domain item data $domainItemData")
                // Returns the current combined state, so the form keeps what it showed before
                // instead of turning empty.
                return domainItemUiState.value
            }


            val formDefinitionAttributes =
                configCache.formDefinitionAttributeDefinitionsCache[formDefinition]?.values
                    ?: emptyList()

            info("DomainItemViewModel: Loaded domain item with id: $domainItemId")

            val domainItemAttributes = domainItemDataHelper.getDomainItemFormAttributes(
                domainItemData = domainItemData,
                formDefinitionAttributes = formDefinitionAttributes
            )

            var attributesUiState = getAttributesUiState(
                domainItemAttributeDefinitions = formDefinitionAttributes,
                domainItemAttributes = domainItemAttributes,
                isCreate = isCreate,
                domainItemType = domainItemType
            )

            // For a child of a GIS feature, the page and tab whose name equals the localized
            // "general" text become read-only; a page with another name stays editable.
            val featureType = getFeatureType()
            if(featureType == FeatureType.CHILDDOMAINITEM) {
                attributesUiState = attributesUiState.copy(
                        customFieldPages = attributesUiState.customFieldPages?.map {
                            if(it.name == text(SharedRes.strings.general)){
                                it.copy(isEditable = false)
                            }else
                                it
                        },
                        displayGroupList = attributesUiState.displayGroupList?.map {
                            if(it.title == text(SharedRes.strings.general)){
                                it.copy(isEditable = false)
                            }else
                                it
                        }
                    )
            }
            val domainitemclassification =
                configCache.domainItemClassificationCache[domainItemType.domain_item_classification_id]

            // Items of the forms classification get no details header at all.
            val detailsHeader: DetailsHeader? = if (domainitemclassification?.shortCode == ShortCodes.FORMS.shortCode) {
                null
            } else {
                getDetailsHeaderData(domainItemData, domainItemType, featureType)
            }

            // isWorkflowActionsAvailable reflects the list after EDIT filtering, so an item whose only action is
            // EDIT and has no updatable GIS feature shows none.
            val actions = getActions(domainItemType._id, domainItemData.domainitemstatus_id)
            attributesUiState =attributesUiState.copy(
                isWorkflowActionsAvailable = actions.isNotEmpty(),
                title = domainItemData.displayname
            )

            // lastUpdatedTimestamp is the build time here; the combine treats a non-null value in
            // the local copy as a sign that local edits must be kept.
            DomainItemUiState(
                attributesUiState,
                domainItemType._id,
                lastUpdatedTimestamp = Clock.System.now().toEpochMilliseconds(),
                detailsHeader = detailsHeader,
                actions = actions,
                openInWebAppUrl = getOpenInWebAppUrl(domainItemData)
            )
        } ?: domainItemUiState.value

    }





    // Child feature items need both a parent id and the "GeoServices" related type; comments are
    // recognised by their related item type; everything else is a plain domain item.
    fun getFeatureType(): FeatureType = run {
        if (parentDomainItemId != null && domainItemData?.relateditemtype == "GeoServices") {
            FeatureType.CHILDDOMAINITEM
        } else if (domainItemData?.relateditemtype == DPDDomainItemClassification.WORKFLOW_COMMENTS.domainItemClassificationString) {
            FeatureType.COMMENTDOMAINITEM
        } else {
            FeatureType.DOMAINITEM
        }
    }

    suspend fun getNewDomainItemUiState(navModel: NavDomainItemModel?, isCreate: Boolean): DomainItemUiState {
        // Once a row exists the state was already built, so a second call returns the working copy
        // and does not create a second empty item.
        if (domainItemData != null) {
            // already have uistate
            return _domainItemUiState.value
        }
        // A missing navigation model, or an unknown type id, yields an empty state with no
        // attributes.
        val nonNullNavModel = navModel ?: return DomainItemUiState(AttributesUiState())
        val domainItemType = configCache.domainItemTypeCache.get(nonNullNavModel.selectedDomainItemTypeId)
            ?: return DomainItemUiState(AttributesUiState())

        val domainItemTypeSource = configCache.cityworksDomainItemTypeSourceCache.get(domainItemType._id)
        // Use the status id from the current state if present, otherwise the initial status of the type.
        val domainItemStatusId = _domainItemUiState.value.statusId ?: domainItemType.initialstatus_id
        // The form is looked up with requiresUserAction set to true, for the status chosen just
        // above.
        val formDefinition = domainItemDataHelper.getFormDefinitionByDomainItemStatusAndTypeId(domainItemStatusId, domainItemType._id, true)?._id
        if (formDefinition == null) {
            errorLog("DomainItemViewModel.getNewDomainItemUiState: Could not find form definition for domain item type $domainItemType")
            return DomainItemUiState(AttributesUiState())
        }
        var domainItemAttributeDefinitions = configCache.formDefinitionAttributeDefinitionsCache.get(formDefinition)?.values ?: emptyList<AttributeDefinitionData>()

        info("DomainItemViewModel: Loaded New DomainItem FormAttributes")
        // The empty item uses domainItemId taken in the constructor, so attachments and child
        // items created before saving already point at it.
        val domainItemDisplayItem = domainItemRepository.createEmptyDomainItem(domainItemId, domainItemType, navModel)
        domainItemData = domainItemDisplayItem.domainItem
        // 3D model fields stay only when Welvavex Connect is enabled and the nav model carries
        // encoded child 3D models; otherwise every "FieldType3DModel" definition is removed before
        // defaults and attributes are built.
        if (GlobalState.isWelvavexConnectEnabled && nonNullNavModel.encodedChild3DAssetModels?.isNotEmpty() == true) {
            // The encoded 3D models are written into the new row's values; without the flag or
            // models, every 3D model definition is filtered out.
            domainItemRepository.add3dModelsObjectsToValuesJson(nonNullNavModel.encodedChild3DAssetModels, domainItemData)
        } else {
            domainItemAttributeDefinitions = domainItemAttributeDefinitions.filter { it.type != "FieldType3DModel" }
        }

        val childGisDomainItems =
            domainItemRepository.createChildDomainItemInstances(
                domainItemType._id,
                nonNullNavModel.childGisAssetModels
            )
        if (childGisDomainItems.isNotEmpty()) {
            // Ensure that the DomainItem is saved, since there is a child DomainItem
            modifiedSinceLastSaved = true
        }

        var parentDomainItem: DomainItemDisplayItem? = null
        nonNullNavModel.relatedDomainItemInternalId?.let { id ->
            parentDomainItem = domainItemRepository.findDomainItem(id)
            parentDomainItem?.let {
                val parentDomainItemTypeSource =
                    configCache.cityworksDomainItemTypeSourceCache.get(it.domainItem.domainitemtype_id)
                // A parent of the same source becomes Parent, unless that source is
                // CITYWORKS_SERVICEREQUEST; any other pairing, or two service requests, becomes
                // Related.
                val linkType =
                    if(domainItemTypeSource == parentDomainItemTypeSource && domainItemTypeSource != CityworksDomainItemSource.CITYWORKS_SERVICEREQUEST){
                        // set to the parent if the child and parent are the same type.
                        DomainItemRelationshipType.Parent
                    } else {
                        DomainItemRelationshipType.Related
                    }
                parentDomainItem = DomainItemDisplayItem(it.domainItem.copy(linkType = linkType))
            }
        }

        val defaultValues = domainItemDataHelper.getDefaultValues(domainItemType._id, domainItemAttributeDefinitions) {
            // Store the value reported while building the defaults in the domain item data.
            domainItemData = domainItemData?.copy(attributeValue = it.toString())
        }
        val domainItemAttributes = domainItemDataHelper.getNewDomainItemFormAttributes(
            domainItemType._id,
            domainItemAttributeDefinitions,
            defaultValues,
            domainItemData!!,
            childGisDomainItems,
            parentDomainItem
        )
        val attributesUiState =
            getAttributesUiState(domainItemType, domainItemAttributeDefinitions, domainItemAttributes, isCreate)

        // Actions are read for the type's initial status, not for a status id taken from the
        // current state above.
        val actions = getActions(domainItemType._id, domainItemType.initialstatus_id)

        // The title starts from a noun per item source; unknown sources use the smart form wording
        // for the smart forms classification and a generic wording otherwise, and the result is
        // wrapped in the create title.
        var domainItemTypeActionTitle = when (domainItemTypeSource) {
            CityworksDomainItemSource.CITYWORKS_CASE -> text(SharedRes.strings.case_title)
            CityworksDomainItemSource.CITYWORKS_CASE_VIOLATION -> text(SharedRes.strings.case_violation_title)
            CityworksDomainItemSource.CITYWORKS_INSPECTION -> text(SharedRes.strings.inspection)
            CityworksDomainItemSource.CITYWORKS_WORKORDER -> text(SharedRes.strings.work_order)
            CityworksDomainItemSource.CITYWORKS_SERVICEREQUEST -> text(SharedRes.strings.service_request)
            else -> if (domainItemType.domain_item_classification_id == SmartFormsConfigurations.smartFormsClassificationId) {
                text(SharedRes.strings.smart_form_create)
            } else {
                text(SharedRes.strings.ws_data_type_domain_item)
            }
        }
        domainItemTypeActionTitle = text(SharedRes.strings.create_domain_item_title, domainItemTypeActionTitle)

        // Check if it is an action.
        val isAction = with(DatabaseUtil) {
            // A type that is also an action is titled by its own description when it has one.
            configDatabase.action_DomainItemTypeQueries.findByActionId(domainItemType._id).safeExecuteAsOneOrNull()
        } != null

        if (isAction) {
            domainItemTypeActionTitle = domainItemType.description ?: domainItemTypeActionTitle
        }

        val attributeState = attributesUiState.copy(isWorkflowActionsAvailable = actions.isNotEmpty(), title = domainItemTypeActionTitle)

        // Child items or a parent link count as changes, so the new record starts unsaved with the
        // save button enabled.
        val isFormModified = childGisDomainItems.isNotEmpty() || parentDomainItem != null

        if (isFormModified) {
            formModified()
        }

        return DomainItemUiState(
            attributes = attributeState,
            domainItemTypeId = domainItemType._id,
            actions = actions,
            lastUpdatedTimestamp = Clock.System.now().toEpochMilliseconds(),
            openInWebAppUrl = getOpenInWebAppUrl(domainItemData),
            unsavedChanges = isFormModified
        )
    }

    // The first non-null source wins: the row's cw_url, then the child feature, then the feature,
    // then the GIS asset stored on the row.
    fun getOpenInWebAppUrl(domainItemData: DomainItemData?): String?{
        var result: String? = null

        if (domainItemData != null) {
            result = domainItemData.get("cw_url") as? String
        }

        if (result == null) {
            result = getOpenGisInWebAppUrl(childFeatureItem)
        }

        if (result == null) {
            result = getOpenGisInWebAppUrl(featureItem)
        }

        if (result == null) {
            result = getMaintainUrlForChildDomainItem(domainItemData)
        }

        return result
    }


    private suspend fun createBCFTopicAndReferenceUrl(domainItemData: DomainItemData?) {
        // Make sure the device is connected to the internet
        if (connectivityUtil.isConnected().value) {
            val associatedModelsAvailable =
                domainItemData?.values_json?.valuesMap?.get("associated_models") != null
            val bcfTopicUrlNotAvailable =
                domainItemData?.values_json?.valuesMap?.get("bcf_topic_url") == null
            // A topic is requested only when models are attached and no topic URL is stored yet,
            // so saving again after success makes no second request.
            if (associatedModelsAvailable && bcfTopicUrlNotAvailable) {
                val ebDataRepository = this.getKoin().get<EbuilderDataRepositoryInterface>()
                _showCircularProgressBar.value = true
                val bcfTopicReferenceUrl: String? =
                    ebDataRepository.createBCFTopicAndReferenceUrlService(
                        domainItemData?.domainitemtype_id ?: "",
                        domainItemData?.externalid ?: ""
                    )
                if (!bcfTopicReferenceUrl.isNullOrEmpty()) {
                    info("bcfTopicReferenceUrl created: $bcfTopicReferenceUrl")
                    // Written into the values map object of the passed data; copies of a data
                    // class share that map, so the saveDomainItem call that follows in
                    // _onSaveEvent sees the URL.
                    domainItemData?.values_json?.valuesMap?.put(
                        "bcf_topic_url",
                        JsonPrimitive(bcfTopicReferenceUrl)
                    )
                    showSnackBarMessage(
                        "BCF Topic created successfully",
                        SnackbarType.SUCCESS
                    )
                } else {
                    info("Unable to create BCF Topic")
                    showSnackBarMessage(
                        text(SharedRes.strings.unable_to_open_bcf_topic_in_web),
                        SnackbarType.WARNING
                    )
                }
                _showCircularProgressBar.value = false
            } else {
                info("Conditions not met for creating BCF Topic")
            }
        } else {
            showSnackBarMessage(
                "No internet connection",
                SnackbarType.WARNING
            )
        }
    }

    private fun getOpenGisInWebAppUrl(pFeatureItem: FeatureItem?): String? {
        return pFeatureItem?.layerName?.let {
            // The layer name is mapped to its entity data, and that entity's code together with
            // the feature id builds the URL.
            createDomainItemHelper
                .getLayerNameToEntityUidFieldName(arrayListOf(it))[it]
                ?.let { cwEntityData ->
                    getMaintainUrlForEntity(
                        cwEntityData.code, pFeatureItem.featureId
                    )
                }
        }
    }

    private fun getMaintainUrlForChildDomainItem(domainItemData: DomainItemData?): String? {
        val gisAssetModel = domainItemData?.toGisAssetModel()

        return if (gisAssetModel?.entityType != null && gisAssetModel.entitySid != null)
            getMaintainUrlForEntity(
                gisAssetModel.entityType,
                gisAssetModel.entitySid.toString()
            ) else null
    }

    private fun getMaintainUrlForEntity(entityType: String?, entityId: String?): String? {
        // For entity type "T" and id "12" the URL ends in
        // asset-details?EntityType=T&EntitySids=12; either value null gives null.
        return if (entityType != null && entityId != null) {
            "${UnityApiConfiguration.cityworksBaseURL}apps/respond/gis/asset-details?EntityType=$entityType&EntitySids=$entityId"
        } else null
    }

    internal fun openGisInWebApp(localUriHandler: UriHandler) {
        // Only the child feature selected in the hierarchy sheet is opened; without one nothing
        // happens.
        getOpenGisInWebAppUrl(childFeatureItem)?.let { url ->
            viewModelScope.launch {
                localUriHandler.openUri(url)
            }
        }
    }

    private suspend fun getDetailsHeaderData(
        domainItem: DomainItemData, domainItemType: DomainItemType,
        type: FeatureType = FeatureType.DOMAINITEM
    ): DetailsHeader? {
        val formDefinitionId =
            domainItemDataHelper.getFormDefinitionByDomainItemStatusAndTypeId(
                domainItem.domainitemstatus_id,
                domainItemType._id,
                domainItemData?.requiresUserAction
            )?._id ?: run {
                errorLog("DomainItemViewModel.getDetailsHeaderData: Could not find form definition for domain item $domainItem")
                return null
            }

        val domainItemRows =
            configurableDomainItemHelper.getCardConfigBodyContent(
                domainItem,
                configCache.cardConfigByFormDefinitionIdCache[formDefinitionId],
                formDefinitionId
            )

        // Parts are joined with a bullet: titles ["A", "B"] give "A • B", and a missing title row
        // gives empty text.
        val title = domainItemRows.titles?.notEmptyDisplayNames?.joinToString(" \u2022 ") ?: ""
        val description =
            domainItemRows.subtitles?.notEmptyDisplayNames?.joinToString(" \u2022 ")
                ?: ""
        val domainName =
            domainItemRows.rows?.mapNotNull { it.notEmptyDisplayNames?.joinToString(" \u2022 ") }
                ?: persistentListOf()
        val badges = domainItemBadges(
            domainItem.status == "DRAFT", domainItemRows.badges
        )
        val domainItemClassification =
            configCache.domainItemClassificationCache[domainItemType.domain_item_classification_id]
        val isLocalDraft = domainItem.status == "DRAFT"

        // Only items tied to a GIS feature are asked about pending feature edits; the result is
        // ORed with the item's own unsynced state.
        val domainItemHasUnsyncedEdits =
            if (domainItemData?.relateditemtype == "GeoServices") domainItemRepository.featureDomainItemHasEdits(
                domainItemData
            ) == true
            else false

        return DetailsHeader(
            title = title,
            description = description,
            details =
                domainName.toPersistentList(),
            isLocalDraft =
                isLocalDraft,
            badges =
                badges.toPersistentList(),
            domainItemClassification = domainItemClassification,
            type = type,
            isUnsynced = domainItemRepository.isDomainItemUnsynced(domainItem) || domainItemHasUnsyncedEdits
        )
    }

    /** Builds the child list display items related to the given attribute, flagging unsynced ones. */
    private suspend fun getTypeViewDomainItemDisplayItems(
        domainItemDataHelper: DomainItemDataHelperInterface,
        pRelatedDomainItems: Map<String, List<DomainItemDisplayItem>>,
        aui: AttributeUiState
    ): PersistentList<DomainItemListDisplayItem>? {
        // Null when the attribute has no related items; the caller then turns it into an empty
        // list of groups.
        val items = pRelatedDomainItems[aui.attributeDefinitionId] ?: return null
        return items.mapNotNull { item ->
            val domainItem = item.domainItem
            // Items the helper cannot build a list item for are dropped from the list.
            val domainItemListItem = domainItemDataHelper.getChildDomainItemListItem(domainItem) ?: return@mapNotNull null
            val childDisplayItem = buildChildDomainItemListDisplayItem(domainItemListItem)
            val spatialUnsynced = if (domainItemListItem.domainItem?.relateditemtype == "GeoServices") {
                domainItemRepository.featureDomainItemHasEdits(domainItemListItem.domainItem)
            } else false
            val isChildUnsynced = domainItemListItem.isUnsynced() || spatialUnsynced
            childDisplayItem.copy(isUnsynced = isChildUnsynced)
        }.toPersistentList()
    }

    /**
     * Groups the display items by domain item type id and wraps each group in a
     * [RelatedDomainItemDisplayItem], labelled with the first item's title (or its description when blank).
     */
    fun PersistentList<DomainItemListDisplayItem>?.toRelatedDomainItemDisplayItem(
        domainItemAttributeType: DomainItemAttributeType
    ): PersistentList<RelatedDomainItemDisplayItem> {
        if (this.isNullOrEmpty()) return persistentListOf()
        val grouped = this.filter { it.domainItemTypeId != null }
            .groupBy { it.domainItemTypeId!! }
        val displayItems = ArrayList<RelatedDomainItemDisplayItem>()

        // groupBy keeps the order in which each type first appears, so groups are listed in the
        // order of their first item.
        for ((_, list) in grouped) {
            val sample = list.first()
            val typeLabel = sample.title.ifBlank { sample.description }
            val domainItemType = configCache.domainItemTypeCache.get(sample.domainItemTypeId!!)
            val displayItem = RelatedDomainItemDisplayItem(
                title = typeLabel,
                attributeType = domainItemAttributeType,
                domainItemTypeDescription = domainItemType?.description,
                domainItemList = list
            )
            displayItems.add(displayItem)
        }
        return displayItems.toPersistentList()
    }

    /**
     * Reads the classification with short code "WOC" when [columnName] is "assetToInspect",
     * otherwise the given or current classification, and returns its [QuickActionConfig];
     * falls back to an empty config.
     */
    fun getQuickActionConfig(
        domainItemDataHelper: DomainItemDataHelperInterface,
        classificationId: String?,
        columnName: String
    ): QuickActionConfig {
        // The "assetToInspect" case needs at least one classification with short code "WOC", since
        // it takes the first one found. Otherwise the id falls back from the given one, to
        // GlobalState's current one, to empty text.
        val classification = if (columnName == "assetToInspect")
            configDatabase.domainItemClassificationQueries
                .findByShortCode("WOC").executeAsList()[0]
        else domainItemDataHelper.getDomainItemClassificationById(
            classificationId ?: GlobalState.currentClassificationId ?: ""
        )
        // A stored config must be valid JSON for QuickActionConfig; a missing classification or
        // config gives three empty lists.
        return classification?.quickActionConfig?.let {
            Json.decodeFromString(QuickActionConfig.serializer(), it)
        } ?: QuickActionConfig(emptyList(), emptyList(), emptyList())
    }


    /** Builds the configured badges; the draft badge is appended for drafts. */
    private fun domainItemBadges(
        isDraft: Boolean,
        cardRowBadges: CardRow?,
    ): List<DomainItemBadge> {
        val incomingBadges = ArrayList<DomainItemBadge>()
        // Card items with blank names are skipped, and missing colours use the tertiary badge
        // colours.
        cardRowBadges?.cardItems?.forEach { item ->
            if (!item.displayName.isNullOrBlank()) {
                incomingBadges.add(
                    DomainItemBadge(
                        text = item.displayName,
                        textColor = item.foregroundColor ?: tertiaryBadgeText,
                        backgroundColor = item.backgroundColor ?: tertiaryBadgeBackground,
                        badgeIcon = item.badgeIcon
                    )
                )
            }
        }
        if (isDraft) {
            incomingBadges.add(
                DomainItemBadge(
                    text = SharedRes.strings.local_draft.text(),
                    textColor = tertiaryBadgeText,
                    backgroundColor = draftBadgeBackgroundColor,
                    borderColor = draftBadgeBorderColor
                )
            )
        }
        return incomingBadges
    }

    private fun buildChildDomainItemListDisplayItem(domainItemListItem: DomainItemListItem): DomainItemListDisplayItem {
        with(configurableDomainItemHelper) {
            // An item without a card config is drawn with a default CardConfig.
            val cardConfigBodyContent =
                getCardConfigBodyContent(
                    domainItem = domainItemListItem.domainItem,
                    cardConfig = domainItemListItem.cardConfig ?: CardConfig(),
                    formDefinitionId = domainItemListItem.formDefinition._id
                )
            val topLine = cardConfigBodyContent.titles?.notEmptyDisplayNames?.joinToString(" • ") ?: ""
            val titleLine = cardConfigBodyContent.subtitles?.notEmptyDisplayNames?.joinToString(" • ") ?: ""
            val bodyLines =
                cardConfigBodyContent.rows?.mapNotNull { it.notEmptyDisplayNames?.joinToString(" • ") } ?: persistentListOf()
            val badges = domainItemBadges(domainItemListItem.isDraft, cardConfigBodyContent.badges)

            val menuUrl = getOpenInWebAppUrl(domainItemListItem.domainItem)
            val cardFooter = configurableDomainItemHelper.parseCardFooter(domainItemListItem)

            // View on map is offered only when the card config asks for it and the item has a
            // geometry.
            return DomainItemListDisplayItem(domainItemListItem.id,
                                             topLine,
                                             titleLine,
                                             bodyLines,
                                             domainItemRepository.isDomainItemUnsynced(domainItemListItem.domainItem),
                                             domainItemListItem.isDraft,
                                             badges.toPersistentList(),
                                             domainItemListItem.relatedItemType,
                                             domainItemListItem.domainItemTypeId,
                                             domainItemListItem.classificationId,
                                             menuUrl,
                                             domainItemListItem.cardConfig?.showViewOnMap == true && domainItemListItem.geometry != null,
                                             cardFooter)
        }
    }

    // Saves the item, opens the document signature screen and runs the action once a result comes back.
    private fun handleDocumentSignatureAction(
        action: ActionDisplayItem,
        onNavigate: (route: String) -> Unit,
        onNavigateForResult: suspend (route: String) -> Any?
    ) {
        // Each call makes a scope on Dispatchers.IO tied to this view model, so the wait for the
        // signature result ends when the view model is cleared.
        val applicationScope = CoroutineScope(viewModelScope.coroutineContext + Dispatchers.IO)
        applicationScope.launch {
            // Without a connection a dialog is shown and nothing is saved.
            if (!connectivityUtil.isConnected.value) {
                dialogDelegate.showInternetConnectionRequiredDialog()
                return@launch
            }
            updateSyncProgressView(
                syncProgressViewState =
                    syncProgessViewState.value.copy(
                        text(SharedRes.strings.loading_text),
                        true,
                        null,
                        false
                    ),
                syncSnackbarState = null,
                syncStatus = null
            )

            // Saved silently with isBlocking true, which queueEbSave uses to process the workflow
            // instance directly instead of queueing it.
            onSaveEvent(silent = true, isBlocking = true)

            val unSyncedDomainRoute = addQueryParamToRoutePath(route = "/document-signature-state-screen",
                                                               paramName = "DOMAIN_ID",
                                                               paramValue = domainItemId.toString())
            var result = onNavigateForResult(
                addQueryParamToRoutePath(
                    route = unSyncedDomainRoute,
                    paramName = "ACTION_NAME",
                    paramValue = action.description
                )
            )
            updateSyncProgressView(
                syncProgressViewState =
                    syncProgessViewState.value.copy("", false, null, false),
                syncSnackbarState = null,
                syncStatus = null
            )
            // Any result other than false or null re-raises the action with true passed alongside
            // its id.
            if (result != false && result != null)
                onUiEvent(AttributeEditorUiEvent.DomainItemActionEvent(action.id, true), onNavigate, onNavigateForResult)
        }

    }

    /**
     * Routes attribute editor UI events to navigation, dialogs, geometry capture,
     * signatures, attachments or sync.
     */
    fun onUiEvent(
        e: AttributeEditorUiEvent,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?
    ) {
        // Every event is offered to analytics first, whether or not it is handled below.
        trackAnalyticAttributeEditorEvent(e, analytics)

        when (e) {
            is AttributeEditorUiEvent.ValueChangingEvent -> {
                // Only the first change enables the button; later changes find it already on.
                if (!enableSaveButtonState.value) {
                    enableSaveButton(true)
                }
            }

            is AttributeEditorUiEvent.DomainItemSelectedEvent -> {
                // A draft child opens the apply-or-discard dialog, with the column name in its
                // extra arguments for the dialog handler; a non-draft child opens its detail
                // screen directly.
                if (e.isDraftDomainItem) {
                    val extraArgs = mutableMapOf<ExtraArgKey, Any>(
                        ExtraArgKey.ATTRIBUTE_COLUMN_NAME to e.columnName
                    )
                    dialogDelegate.showApplyDraftOrDiscardDialog(e.internalId, extraArgs)
                } else {
                    navigateToDetail(
                        internalId = e.internalId,
                        columnName = e.columnName,
                        onNavigate = onNavigate,
                    )
                }
            }

            is AttributeEditorUiEvent.DrawGeometryEvent -> {
                val selectedGeometry = getGeometry()
                val domainType = configCache.domainItemTypeCache.get(
                    domainItemData?.domainitemtype_id.toString()
                )
                // Only items of the smart forms classification pass a title to the drawing screen.
                val title = if (domainType?.domain_item_classification_id == SmartFormsConfigurations.smartFormsClassificationId) {
                    text(SharedRes.strings.forms)
                } else {
                    null
                }

                // Resolve geometry type from the form definition associated with the domain type
                val geometryType = domainType
                    ?.formdefinition
                    ?.let { formDefId ->
                        configCache.formDefinitionsCache.get(formDefId)
                            ?.geometryType
                            ?.toGeometryType()
                    } ?: Geometry.Type.Point
                // The drawing navigation suspends, so it is launched here.
                viewModelScope.launch {
                    drawGeometryNavigation(
                        event = e,
                        geometryType = geometryType,
                        selectedGeometry = selectedGeometry,
                        collectGeometryTitle = title,
                        onNavigateForResult = onNavigateForResult
                    )
                }
            }

            is AttributeEditorUiEvent.OnSaveSignature ->
                saveSignature(
                    e.columnName,
                    e.signatureBitmap,
                    e.signatureLabel
                )

            is AttributeEditorUiEvent.ClearGeometryEvent ->
                clearGeometry()

            is AttributeEditorUiEvent.CaptureGpsEvent ->
                captureGPS(e.columnName)

            is AttributeEditorUiEvent.OnViewOnMapEvent -> {
                // A null child id becomes empty text in the route.
                val selectedDomainItemId: String = e.selectedDomainItemId?.toString().orEmpty()

                val routePath = "/stand-alone-map-view"
                    .addQueryParamToRoutePath("childDomainItemId", selectedDomainItemId)
                    .addQueryParamToRoutePath("Map View", e.description.encodeURLParam())
                    .addQueryParamToRoutePath(
                        key = "attributeId",
                        value = e.attributeId.orEmpty()
                    )
                    .addQueryParamToRoutePath(
                        key = "domainItemId",
                        value = domainItemData?.internalid.toString()
                    )
                onNavigate(routePath)
            }

            is AttributeEditorUiEvent.OnAssetViewAllOnMapEvent -> {
                val routePath = "/stand-alone-map-view"
                    .addQueryParamToRoutePath("Map View", domainItemData?.externalid.toString().encodeURLParam())
                    .addQueryParamToRoutePath("domainItemId", domainItemData?.internalid.toString())
                    .addQueryParamToRoutePath("attributeId", e.attributeId.orEmpty())
                onNavigate(routePath)
            }

            is AttributeEditorUiEvent.OnAdvanceLocateEvent -> {
                // Without a stored geometry a warning snackbar is shown and no navigation happens.
                val geometry = domainItemData?.geometry
                if (geometry == null) {
                    _domainItemUiState.update {
                        it.copy(
                            snackbarState = SnackbarState(
                                message = SharedRes.strings.missing_destination_geometry,
                                type = SnackbarType.WARNING
                            )
                        )
                    }
                    return
                }
                val routePath = "/advance-locate-map-view"
                    .addQueryParamToRoutePath("domainItemId", domainItemData?.internalid.toString())
                    .addQueryParamToRoutePath("geometry", geometry)

                onNavigate(routePath)
            }

            is AttributeEditorUiEvent.DomainItemActionEvent -> {
                // A new scope with its own SupervisorJob on Dispatchers.IO, independent of
                // viewModelScope, so clearing the view model does not cancel the action.
                val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
                // Looked up among the combined state's actions; an unknown id leaves it null, and
                // the handler receives null.
                val selectedAction = domainItemUiState.value.actions?.firstOrNull {
                    it.id == e.actionId
                }

                if (selectedAction?.type == "Unsupported") {
                    dialogDelegate.showUnsupportedActionDialog()
                    return
                }

                // Actions that need both a connection and signed documents go through the
                // signature flow first, until the event says the documents are signed.
                if (selectedAction?.requiresConnection == true &&
                    selectedAction.requiresSignature &&
                    !e.areDocumentsSigned
                ) {
                    handleDocumentSignatureAction(selectedAction, onNavigate, onNavigateForResult)
                } else {
                    applicationScope.launch {
                        DomainItemActionHandler(
                            viewModel = this@DomainItemViewModel,
                            action = selectedAction,
                            event = e,
                            applicationScope = applicationScope,
                            onNavigateForResult = onNavigateForResult
                        ).run()
                    }
                }
            }

            is AttributeEditorUiEvent.DomainItemChildActionEvent -> {
                viewModelScope.launch {
                    ChildActionHandler(this@DomainItemViewModel, e, onNavigateForResult).run()
                }
            }

            is AttributeEditorUiEvent.OnAddChildDomainItemEvent ->
                if (e.columnName == "associatedForms") {
                    info("On Add Form Domain Item: ${e.columnName}")
                    handleAddFormDomainItemEvent(e, onNavigateForResult)
                } else {
                    info("On Add Child Domain Item: ${e.columnName}")
                    handleAddChildDomainItemEvent(e, onNavigateForResult)
                }

            is AttributeEditorUiEvent.OnViewMapInDomainItemContextEvent -> {
                // If parentDomainItemId exists, use it as the domainItemId, else, use the current itemId.
                val domainItemId = parentDomainItemId ?: domainItemData?.internalid
                // If parentDomainItemId exists, use the current itemId as the default, else, use null.
                val defaultMapKey = if (parentDomainItemId != null) domainItemData?.internalid else null

                // A feature item is encoded as a GIS asset model; without one, the localized empty
                // string is sent.
                val featureRef = if (featureItem != null) {
                    val domainGISAssets =
                        createDomainItemHelper.convertFeatureItemsToGisModels(
                            listOf(featureItem!!)
                        )
                    json.encodeToString(GisAssetModel.serializer(), domainGISAssets.first())
                } else {
                    text(SharedRes.strings.empty_string)
                }
                // A child item opens the map of its parent with itself as the default item;
                // otherwise the item's own geometry is required.
                if (defaultMapKey != null) {
                    val routePath = "/domain-item-map-view"
                        .addQueryParamToRoutePath("gisAssetModel", featureRef)
                        .addQueryParamToRoutePath("domainItemId", "$domainItemId")
                        .addQueryParamToRoutePath("defaultItemId", "$defaultMapKey")
                        .addQueryParamToRoutePath("showActions", "${domainItemUiState.value.shouldShowActions}")
                    onNavigate(routePath)
                } else {
                    val geometry = domainItemData?.geometry
                    if (geometry == null) {
                        _domainItemUiState.update {
                            it.copy(
                                snackbarState = SnackbarState(
                                    message = SharedRes.strings.missing_destination_geometry,
                                    type = SnackbarType.WARNING
                                )
                            )
                        }
                        return
                    }

                    viewModelScope.launch {
                        navigateToDomainItemMap(
                            domainItemId,
                            onNavigateForResult
                        )
                    }
                }
            }

            is AttributeEditorUiEvent.OnDeleteRowEvent -> {
                dialogDelegate.showMultiAttributeDeleteDialog(e.columnName, e.newListStatus)
            }

            is AttributeEditorUiEvent.BrowseFileEvent -> {
                // The folder opens only when the project has a root folder id, while the picker
                // below is shown in both cases.
                credentials.projectRootFolderId?.let {
                    viewModelScope.launch {
                        openBrowsedFolder(
                            event = e,
                            rootFolderId = it
                        )
                    }
                }
                _showDPDDocumentPicker.value = true
            }

            is AttributeEditorUiEvent.UploadFileEvent -> {
                viewModelScope.launch {
                    uploadFileDocument(
                        event = e
                    )
                }
            }

            is AttributeEditorUiEvent.ManualSyncEvent -> {
                // Saving and syncing needs a connection; offline only an error snackbar is shown.
                if (connectivityUtil.isConnected().value) {
                    viewModelScope.launch {
                        handleSaveAndSync()
                    }
                } else {
                    info("no network connection")
                    _domainItemUiState.update {
                        it.copy(
                            snackbarState = SnackbarState(
                                message = SharedRes.strings.no_network_connection,
                                type = SnackbarType.ERROR
                            )
                        )
                    }
                }
            }

            is AttributeEditorUiEvent.OnDirectionEvent -> {
                quickActionDelegate.handleDrivingDirections(domainItemData?.geometry) {
                    showSnackBarMessage(
                        message = text(SharedRes.strings.missing_destination_geometry),
                        type = SnackbarType.WARNING
                    )
                }
            }

            is AttributeEditorUiEvent.OnAssetDirectionEvent -> {
                val domainItem = domainItemRepository.getDomainItem(e.domainItemId)
                val geometry = domainItem?.domainItem?.geometry

                // An asset without geometry shows nothing, not even the missing-geometry warning.
                geometry?.let {
                    quickActionDelegate.handleDrivingDirections(it) {
                        showSnackBarMessage(
                            message = text(SharedRes.strings.missing_destination_geometry),
                            type = SnackbarType.WARNING
                        )
                    }
                }
            }

            is AttributeEditorUiEvent.OnCreateRelatedActivityEvent -> {
                val columnName = createDomainItemHelper.getRelatedActivityAttributeColumnName(e.classificationId)
                // The column name is written into the quickActionData of CREATE_RELATED_ACTIVITY
                // itself before it is passed on.
                e.onQuickActionClick(
                    QuickActionItems.CREATE_RELATED_ACTIVITY.apply {
                        quickActionData[ExtraArgKey.RELATED_ACTIVITY_ATTRIBUTE_COLUMN_NAME] = columnName
                    }
                )
            }

            is AttributeEditorUiEvent.OnDiscardDraftEvent -> {
                quickActionDelegate.handleDiscardDraft(domainItemId) {
                    _domainItemUiState.update {
                        it.copy(
                            snackbarState = SnackbarState(
                                message = SharedRes.strings.discard_draft_success,
                                type = SnackbarType.SUCCESS
                            )
                        )
                    }
                }
            }

            is AttributeEditorUiEvent.AddFieldSpecificAttachmentEvent -> {
                _showAddAttachmentsSheet.value = FieldAddAttachmentSheetState(
                    isVisible = true,
                    attributeDefinitionId = e.attributeDefinitionId
                )
            }

            is AttributeEditorUiEvent.ViewAttachmentClickEvent -> {
                // The sheet stays hidden but keeps the attribute id while the attachments screen
                // opens.
                _showAddAttachmentsSheet.value = FieldAddAttachmentSheetState(
                    isVisible = false,
                    attributeDefinitionId = e.attributeDefinitionId
                )
                standAloneAttachmentsScreen(e.attributeDefinitionId)
            }

            is AttributeEditorUiEvent.OnOpen3dModelObjectDetailScreen -> {
                if (e.modelObjectDetails != null) {
                    // The model object details travel as Base64 text in the route, with both
                    // create and 3D model buttons turned off.
                    val modelObjectDetails =
                        encodeObjectToBase64(e.modelObjectDetails)
                    onNavigate(
                        "/3d-model-attributes-screen"
                            .addQueryParamToRoutePath("modelObjectDetails", modelObjectDetails)
                            .addQueryParamToRoutePath("shouldShowCreateButton", "false")
                            .addQueryParamToRoutePath("shouldShow3DModelButton", "false")
                    )
                } else {
                    info("Model Object Details is null")
                }
            }

            is AttributeEditorUiEvent.OnDeleteFormListItemEvent -> {
                // Cancel is the negative button and Delete the positive. The id and column in
                // extraArgs tell the confirm handler which row to remove.
                val dialogState = DialogState(
                    tag = DialogTag.CONFIRM_DELETE_OR_CANCEL_FORM,
                    dialogType = DialogType.TEXT_INFO_CONTENT,
                    dialogTitle = text(SharedRes.strings.delete_form),
                    textContent = text(SharedRes.strings.delete_form_message),
                    negativeButtonText = text(SharedRes.strings.cancel),
                    positiveButtonText = text(SharedRes.strings.delete),
                    extraArgs = mutableMapOf(
                        ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID to e.internalId,
                        ExtraArgKey.ATTRIBUTE_COLUMN_NAME to e.columnName
                    )
                )
                dialogDelegate.updateDialogState(dialogState)
            }

            else -> info("Ignoring AttributeEditorUiEvent: $e")
        }
    }

    fun hideAddAttachmentsSheet() {
        // Only the first constructor property is changed, so the attribute id stays in the state.
        _showAddAttachmentsSheet.update { it.copy(false) }
    }

    fun showSnackBarMessage(message: String, type: SnackbarType) {
        _domainItemUiState.update {
            it.copy(snackbarState = SnackbarState(message = message, type = type))
        }
    }

    internal fun navigateToDetail(internalId: Long, columnName: String, onNavigate: (String) -> Unit) {
        // The route is built from this item's internal id, the child's id and the column the child
        // belongs to.
        val route = createRouteToViewChildDomainItem(domainItemData?.internalid, internalId, columnName)
        onNavigate(route)
    }

    internal fun openParentFolder() {
        // Needs at least two entries; with only the root opened nothing happens.
        if (previousFolders.size > 1) {
            // Drop the current folder, then reopen its parent (openFolder pushes it again)
            previousFolders.removeLast()
            val parent = previousFolders.removeLast()
            openFolder(parent)
        }
    }

    internal fun openFolder(
        folderId: String,
        columnName: String? = null,
        documentTreeMode: DocumentsView.DocumentTreeMode? = null
    ) {
        // Cancelling first means a slower load of an earlier folder can no longer overwrite this
        // one.
        folderJob?.cancel()
        // The root is recognised by comparing with the project's root folder id from the
        // credentials.
        val isRootFolder = folderId == credentials.projectRootFolderId
        previousFolders.addLast(folderId)
        folderJob = viewModelScope.launch {
            // Each emission of the folder gets its own collector carrying the root flag, column
            // and tree mode.
            documentsRepository.loadFolder(folderId).collect { folder ->
                OpenFolderCollector(this@DomainItemViewModel, isRootFolder, folderId, columnName, documentTreeMode).emit(folder)
            }
        }
    }

    fun handleDialogActions(dialogState: DialogState, onBack: () -> Unit, onNavigate: (String) -> Unit) {
        viewModelScope.launch {
            DomainItemViewModelHandleDialogActions(dialogState, this@DomainItemViewModel, onBack, onNavigate)()
        }
    }

    internal fun checkAndSwitchClassification() {
        // The classification is switched back only when the create flow has no related items.
        val hasRelatedDomainItems = domainItemRepository.hasRelatedDomainItemsInCreateFlow(domainItemId, emptyList())
        if (!hasRelatedDomainItems) {
            val domainItemTypeCache = configCache.domainItemTypeCache
            // A missing type id is looked up as "-1".
            val domainItemType = domainItemTypeCache.get(domainItemData?.domainitemtype_id ?: "-1")
            domainItemRepository.switchClassification(domainItemType?.domain_item_classification_id)
        }
    }

    internal fun updateDisplayGroupList(filteredDomainAttributes: Map<String, AttributeUiState>) {
        val copyCustomFieldPages = mutableListOf<CustomFieldPage>()
        _domainItemUiState.value.attributes.customFieldPages?.forEach { customFieldPage ->
            // A page is shown when at least one of its fields is visible
            val isVisible = customFieldPage.fields.any { filteredDomainAttributes[it]?.visible == true }
            copyCustomFieldPages.add(customFieldPage.copy(show = isVisible))
        }
        // The selection is kept by page id; when the selected page is hidden, no tab is selected.
        val displayGroupList = copyCustomFieldPages.filter { it.show }.map { customFieldPage ->
            val selectedId = _domainItemUiState.value.attributes.displayGroupList
                ?.firstOrNull { it.isSelected }
                ?.id
            DisplayGroupsDisplayItem(
                title = customFieldPage.name.orEmpty(),
                isSelected = selectedId == customFieldPage.id,
                id = customFieldPage.id,
                displayAsTab = customFieldPage.displayAsTab
            )
        }
        _domainItemUiState.update {
            it.copy(
                attributes = _domainItemUiState.value.attributes.copy(
                    customFieldPages = copyCustomFieldPages,
                    displayGroupList = displayGroupList
                )
            )
        }
    }

    fun updateField(
        columnName: String,
        value: Any?,
        attachmentSyncStatus: AttachmentSyncStatus? = null,
        onNavigateForResult: (suspend (String) -> Any?)? = null
    ) {
        // Each update runs in its own coroutine, so the caller returns before the value is
        // applied; without a navigation callback, one that returns null is used.
        viewModelScope.launch {
            applyFieldUpdate(columnName, value, onNavigateForResult ?: { null }, attachmentSyncStatus)
        }
    }

    fun runOnAttributeChangedScripts(columnName: String?, onResult: ((ScriptResult?) -> Unit)? = null) {
        // Runs on Dispatchers.IO; the script helper gets scriptProvider for the live form and
        // viewModelScope for its own work.
        viewModelScope.launch(Dispatchers.IO) {
            val scriptStarted = scriptHelper.runOnAttributeChangedScript(
                columnName,
                scriptProvider,
                viewModelScope
            ) { result: ScriptResult? ->
                info("DomainItemViewModel: Script onChange result: $result")
                val scriptValidations = result?.attributes ?: emptyMap()
                // Validations are applied to the UI state as it is when the result arrives, not as
                // it was when the script started: on the view model's dispatcher, after the field
                // updates that the result's data has queued there, so that neither writes back an
                // older copy of the form over the other.
                viewModelScope.launch {
                    applyScriptFieldValidations(scriptValidations, _domainItemUiState.value, columnName)
                    onResult?.invoke(result)
                }
            }
            // No script ran, so report an empty result right away
            if (!scriptStarted) {
                // onSaveEvent relies on this: with no script, the save proceeds on a null result.
                onResult?.invoke(null)
            }
        }
    }

    // Rebuilds the details header when one of the header attributes has changed
    suspend fun updateHeader(updatedField: String) {
        // For example a change to "status" rebuilds the header, while a change to any other column
        // returns here.
        if (!_domainItemHeaderAttributes.contains(updatedField)) return

        val attributesCustomFieldMap = mutableMapOf<String, CustomFieldData>()
        _domainItemUiState.value.attributes.domainItemAttributes
            ?.filter { _domainItemHeaderAttributes.contains(it.value.columnName) }
            ?.forEach { (columnName, attributeUiState) ->
                attributeUiState.attributeDefinitionId?.let { attributeDefinitionId ->
                    configCache.attributeDefinitionDataByIdCache.get(attributeDefinitionId)?.let { attributeDefinition ->
                        attributesCustomFieldMap[columnName] = CustomFieldData(attributeDefinition, attributeUiState.value)
                    }
                }
            }

        // Header values are written into a copy of the row's values, so the stored row itself is
        // not changed here.
        val valueJsonMap = domainItemData?.values_json?.valuesMap?.toMutableMap()
        _domainItemHeaderAttributes.forEach {
            val customFieldData = attributesCustomFieldMap[it]
            val value = customFieldData?.attributeDefinition?.baseAbstractType?.toDatabaseString(customFieldData)
            // A null database string is encoded as JSON null.
            customFieldData?.columnName?.let { column -> valueJsonMap?.put(column, Json.encodeToJsonElement(value)) }
        }

        // Needs a loaded row and a cached type; both are read with !!.
        val domainItemType = configCache.domainItemTypeCache.get(domainItemData!!.domainitemtype_id)
        val type = getFeatureType()
        val data = domainItemData!!.copy(values_json = ValuesJson(valueJsonMap))
        val updatedHeader = getDetailsHeaderData(data, domainItemType!!, type)
        _domainItemUiState.update { it.copy(detailsHeader = updatedHeader) }
    }

    fun handleAttachmentEvents(
        newValue: TypeViewAttachmentsUIEvent,
        domainItemTypeId: String?,
        onNavigateForResult: (suspend (String) -> Any?)? = null
    ) {
        trackAnalyticAttachmentUIEvent(newValue, analytics)
        when (newValue) {
            is TypeViewAttachmentsUIEvent.AddAttachmentEvent -> {
                viewModelScope.launch {
                    handleAttachmentEventsCoroutine(newValue, this@DomainItemViewModel)
                }
            }
            is TypeViewAttachmentsUIEvent.ViewAttachmentEvent -> {
                viewModelScope.launch {
                    ViewAttachmentEventHandler(
                        newValue = newValue,
                        model = this@DomainItemViewModel,
                        domainItemTypeId = domainItemTypeId
                    )()
                }
            }
            is TypeViewAttachmentsUIEvent.DeleteAttachmentEvent -> {
                dialogDelegate.showAttachmentDeleteConfirmationDialog(newValue.displayItem)
            }
            is TypeViewAttachmentsUIEvent.MarkUpAttachmentEvent -> {
                // Without a navigation callback the markup request is dropped.
                markupFileAttachment(
                    displayItem = newValue.displayItem,
                    onNavigateForResult = onNavigateForResult ?: return
                )
            }
            is TypeViewAttachmentsUIEvent.RenameOrNotesEvent -> {
                _domainItemSheetContent.value = DomainItemSheetContent.RenameAttachment(newValue.displayItem)
            }
            is TypeViewAttachmentsUIEvent.UpdateNameEvent -> {
                renameFileAttachment(newValue.displayItem, newValue.newName)
            }
            is TypeViewAttachmentsUIEvent.ChangeDescriptionAttachmentEvent -> {
                _domainItemSheetContent.value = DomainItemSheetContent.ChangeDescriptionAttachment(newValue.displayItem)
            }
            is TypeViewAttachmentsUIEvent.UpdateDescriptionEvent -> {
                updateDescription(newValue.displayItem, newValue.newDescription)
            }
        }
    }

    private fun markupFileAttachment(
        displayItem: AttachmentListDisplayItem,
        onNavigateForResult: suspend (String) -> Any?
    ) {
        val attachmentFilePath = displayItem.mediaPath ?: run {
            errorLog("markupFileAttachment: Attachment file path is null")
            return
        }
        val attachmentExtension = displayItem.attachmentExtension ?: run {
            errorLog("markupFileAttachment: Attachment file extension is null")
            return
        }
        // For example "photo" with extension "jpg" becomes "photo_markup.jpg" in the app's files
        // directory.
        val newMarkupFileNameWithExtension = "${displayItem.attachmentNameWithoutExtension}_markup.${attachmentExtension}"
        val fileStorage = fileDependenciesHelper.getFileStorage()
        val newMarkupFileAbsolutePath = "${fileStorage.getFilesDir()}$FILE_PATH_SEPARATOR$newMarkupFileNameWithExtension"
        viewModelScope.launch {
            // The markup editor works on a copy of the attachment file
            val copyFileJob = viewModelScope.async {
                DomainItemViewModelMarkupFileAttachmentCopy(fileStorage, attachmentFilePath, newMarkupFileAbsolutePath)()
            }
            // The copy must exist before the editor opens, so the navigation waits for it.
            copyFileJob.await()
            var editAttachmentImagePath = "/alt-image-markup"
            editAttachmentImagePath = addQueryParamToRoutePath(editAttachmentImagePath, "IMAGE_FILE_PATH", newMarkupFileAbsolutePath)
            editAttachmentImagePath = addQueryParamToRoutePath(editAttachmentImagePath, "IMAGE_FILE_NAME", displayItem.attachmentNameWithoutExtension)
            editAttachmentImagePath = addQueryParamToRoutePath(editAttachmentImagePath, "IMAGE_DOCUMENT_FOLDER_ID", displayItem.folderId.toString())
            val localEditedMediaPath = onNavigateForResult(editAttachmentImagePath)
            // A String result means the markup was saved; any other result leaves the attachment
            // unchanged.
            if (localEditedMediaPath is String) {
                val newAttachment = displayItem.copy(
                    mediaPath = newMarkupFileAbsolutePath,
                    attachmentName = newMarkupFileNameWithExtension
                )
                replaceAttachmentFile(displayItem, newAttachment)
            }
        }
    }

    private fun renameFileAttachment(
        displayItem: AttachmentListDisplayItem,
        newName: String,
    ) {
        val filePath = displayItem.mediaPath
        if (filePath == null) {
            errorLog("renameFileAttachment: Attachment file path is null")
            return
        }
        val extension = displayItem.attachmentExtension
        if (extension == null) {
            errorLog("renameFileAttachment: Attachment file extension is null")
            return
        }
        val newNameWithExtension = "$newName.$extension"
        val fileStorage = fileDependenciesHelper.getFileStorage()
        // For example the name "site" with extension "png" becomes "<files dir>/site.png".
        val newPath = "${fileStorage.getFilesDir()}${FILE_PATH_SEPARATOR}$newNameWithExtension"
        viewModelScope.launch {
            // The rename is awaited, so the attachment is replaced only after the file has been
            // moved.
            viewModelScope.async {
                fileStorage.renameFilePlatformAgnostic(filePath, newPath)
            }.await()
            val newAttachment = displayItem.copy(mediaPath = newPath, attachmentFileName = newNameWithExtension)
            replaceAttachmentFile(displayItem, newAttachment)
        }
    }

    private fun updateDescription(
        displayItem: AttachmentListDisplayItem,
        newDescription: String,
    ) {
        viewModelScope.launch {
            attachmentRepositoryInterface.updateDescriptionEntry(displayItem, newDescription, this@DomainItemViewModel)
        }
    }

    internal fun replaceAttachmentFile(
        old: AttachmentListDisplayItem,
        item: AttachmentListDisplayItem,
    ) {
        val filePath = item.mediaPath
        if (filePath == null) {
            errorLog("replaceAttachmentFile: Attachment file path is null")
            return
        }
        val extension = item.attachmentExtension
        if (extension == null) {
            errorLog("replaceAttachmentFile: Attachment file extension is null")
            return
        }
        // for these classifications the existing file is marked for resync and updated in place
        // instead of marking the old attachment as deleted and adding a new one
        val updateClassifications = setOf(
            CityworksClassifications.FORMS,
        )
        val domainItemData = this.domainItemData
        val domainItemType = domainItemData?.domainitemtype_id?.let {
            configCache.getDomainItemTypeCache()[it]
        }
        val domainItemClassification = domainItemType?.domain_item_classification_id?.let {
            configCache.getDomainItemClassificationCache()[it]
        }?.let {
            getCityworksCurrentClassification(it)
        }
        // Items of the forms classification keep their attachment and mark its file for resync;
        // all others mark the old attachment as deleted and add a new one.
        if (domainItemClassification in updateClassifications) {
            this.attachmentRepositoryInterface.markFileForResync(item.fileGlobalId)
        } else {
            // mark the old attachment as deleted
            this.attachmentRepositoryInterface.markAsDeletedAttachment(
                domainItemData?.internalid,
                old.attachmentId,
            )
        }
        val uiState = _domainItemUiState.value
        val domainItemAttributes = uiState.attributes.domainItemAttributes
        // find the column name for the field in old.attributeDefinitionId
        val columnName = old.attributeDefinitionId?.let { id ->
            domainItemAttributes?.values?.firstOrNull {
                it.attributeDefinitionId == id
            }?.let { attributeUiState ->
                val columnName = attributeUiState.columnName

                // A file or folder field loses its value and its attachment entry; the add or
                // update below writes the new value for file fields.
                if (attributeUiState.fieldType == FieldType.FieldTypeFile ||
                    attributeUiState.fieldType == FieldType.FieldTypeFolder
                ) {
                    this@DomainItemViewModel.updateField(attributeUiState.columnName, null)
                    removeAttachment(id)
                }
                columnName
            }
        }
        if (domainItemClassification in updateClassifications) {
            updateAttachment(
                internalId = old.attachmentId,
                relayedInternalId = old.relatedInternalId,
                filePath = filePath,
                fileName = item.attachmentNameWithoutExtension,
                extension = extension,
                attributeDefinitionId = old.attributeDefinitionId,
                fileId = old.serverId,
                fileGlobalId = old.fileGlobalId,
                description = item.attachmentDescription,
                columnName = columnName,
            )
        } else {
            // columnName is null when no field uses the old attribute id, and then no field value
            // is written.
            addNewAttachment(
                internalId = item.relatedInternalId,
                filePath = filePath,
                fileName = item.attachmentNameWithoutExtension,
                extension = extension,
                attributeDefinitionId = item.attributeDefinitionId,
                fileId = null,
                description = item.attachmentDescription,
                columnName = columnName,
            )
        }
    }

    fun addNewAttachment(
        internalId: Long?,
        filePath: String,
        fileName: String,
        extension: String,
        attributeDefinitionId: String?,
        fileId: String? = null,
        description: String? = null,
        columnName: String?,
    ) {
        viewModelScope.launch {
            val domainItemData = getDomainItemData() ?: return@launch
            // A null internal id attaches the file to the current row.
            val domainItemPK = internalId ?: domainItemData.internalid
            attachmentRepositoryInterface.addNewAttachmentEntry(
                domainItemPK,
                filePath,
                fileName,
                extension,
                attributeDefinitionId,
                fileId,
                description,
            )
            formModified()
            if (attributeDefinitionId != null) {
                columnName?.let { columnName ->
                    val uiState = domainItemUiState.value
                    val domainItemAttributes = uiState.attributes.domainItemAttributes
                    val attributeUiState = domainItemAttributes?.get(columnName)
                    // Only file fields store a value, as "fileId|path|name.ext"; with a null file
                    // id, path "/f/a.png" and name "a" with extension "png", it is
                    // "null|/f/a.png|a.png".
                    if (attributeUiState?.fieldType == FieldType.FieldTypeFile) {
                        updateField(
                            columnName = columnName,
                            value = "$fileId|$filePath|$fileName.$extension",
                        )
                    }
                }
            }
        }
    }

    fun updateAttachment(
        internalId: Long?,
        relayedInternalId: Long?,
        filePath: String,
        fileName: String,
        extension: String,
        attributeDefinitionId: String?,
        fileId: String? = null,
        fileGlobalId: String? = null,
        description: String? = null,
        columnName: String?,
    ) {
        viewModelScope.launch {
            val domainItemPK = getDomainItemData()
            // Nothing is updated before the row is loaded.
            if (domainItemPK == null) {
                return@launch
            }
            attachmentRepositoryInterface.updateAttachmentEntry(
                oldAttachmentId = internalId,
                oldInternalId = relayedInternalId,
                newFilePath = filePath,
                newFileName = fileName,
                newExtension = extension,
                attributeDefinitionId = attributeDefinitionId,
                serverId = fileId,
                fileGlobalId = fileGlobalId,
                description = description,
            )
            formModified()
            if (attributeDefinitionId != null) {
                columnName?.let { columnName ->
                    val uiState = domainItemUiState.value
                    val domainItemAttributes = uiState.attributes.domainItemAttributes
                    val attributeUiState = domainItemAttributes?.get(columnName)
                    if (attributeUiState?.fieldType == FieldType.FieldTypeFile) {
                        updateField(
                            columnName = columnName,
                            value = "$fileId|$filePath|$fileName.$extension",
                        )
                    }
                }
            }
        }
    }

    internal fun removeAttachment(attributeDefinitionId: String) {
        viewModelScope.launch {
            attachmentRepositoryInterface.removeAttachmentAndFileEntry(domainItemId, attributeDefinitionId)
        }
    }

    fun handleScriptDialogAction(dialogState: DialogState) {
        when (dialogState.tag) {
            DialogTag.ALERT_WITH_WARNING, DialogTag.ALERT_WITH_PROMPT, DialogTag.VALIDATION_FAIL -> {
                // A positive action answers true; any other answer is false.
                scriptHelper.onDialogResponse(dialogState.tag, dialogState.performedAction == DialogAction.POSITIVE)
            }

            else -> {
            }
        }
    }

    internal fun onSaveEvent(status: String = "COMPLETE", syncToEbuilder: Boolean = true, silent: Boolean = false, closeScreen: Boolean = false, isBlocking: Boolean = false) {
        // A save is refused while a change script is still running for an attribute.
        if (scriptHelper.scriptRunningAttribute == null) {
            if (status == "DRAFT") {
                // Saving as a draft skips all change event scripts; the data is only persisted. The call is a suspend so needs to be in a coroutine.
                viewModelScope.launch {
                    saveEventCoroutine(status = status, syncToEbuilder = syncToEbuilder, silent = silent, isBlocking = isBlocking, closeScreen = closeScreen)
                }
            }
            else {
                // Non-draft saves first run the change scripts with a null attribute; the result
                // decides whether the pre-save script and the save go ahead.
                runOnAttributeChangedScripts(null) {
                    onSaveScriptResult(status, syncToEbuilder, silent, isBlocking, closeScreen, it)
                }
            }
        } else {
            warn("Script still running, wait for it to complete before saving...")
            showSnackBarMessage(text(SharedRes.strings.script_still_running), SnackbarType.ERROR)
        }

    }

    internal suspend fun queueEbSave(updatedDomainItemData: DomainItemData, isBlocking: Boolean){
        // A create saves as "SaveDraft", an edit of a non-draft item as "Save", and an edit of a
        // draft as "SaveDraft".
        val domainItemActionId = when (this.isCreate) {
            true -> "SaveDraft"
            false -> if  (domainItemData?.domainitemstatus_id != "DRAFT"
            ) "Save" else "SaveDraft"
        }

        // Only organisations with the backend that isEbuilderBackend accepts, and only with a
        // signed-in user id, are sent anything.
        globalDataRepository.queryOrganisation()?.takeIf { isEbuilderBackend(it) }?.also {
            credentials.userId?.let { userId ->
                if (isBlocking) {
                    domainItemRepository.processWorkflowInstance(updatedDomainItemData.internalid, domainItemActionId)
                }
                else {
                    workHandler.addOperationToQueue(SubmitInstanceOperation().apply {
                        populateParameters(updatedDomainItemData.internalid, domainItemActionId, userId)
                    })
                }
            }
        }
    }
    private fun updateAttributeFieldTypeDomainItems(attributesMap: Map<String, AttributeUiState>?): Map<String, AttributeUiState>? =
        attributesMap?.toMutableMap()?.apply {
            // Domain item fields that hold a value lose their display value, e.g. a field with
            // items keeps them and shows no stale text.
            attributesMap
                .filter { it.value.fieldType == FieldType.FieldTypeDomainItems && it.value.value != null }.forEach { domainItemMapEntry ->
                    (this[domainItemMapEntry.key])?.also { domainItemUiState ->
                    this[domainItemMapEntry.key] = domainItemUiState.copy(
                        displayValue = null
                    )
                } }
        }?.toMap()

    /**
     * Fills attributesCustomFieldMap with the CustomFieldData of each attribute and returns the domain item data
     * with its geometry taken from the visible geometry or position attributes
     */
    fun createAttributeCustomFieldDataMap(attributesMap: Map<String, AttributeUiState>?, attributesCustomFieldMap: MutableMap<String, CustomFieldData>): DomainItemData? {
        // Attributes without a definition id, or whose definition is not cached, are left out of
        // the map and so are not saved.
        attributesMap?.forEach { (key, value) ->
            // Find the attribute definition using the id on the ui state
            value.attributeDefinitionId?.let { attributeDefinitionId -> configCache.attributeDefinitionDataByIdCache[attributeDefinitionId]?.let { attributeDefinitionData ->
                when (attributeDefinitionData.fieldType) {
                    FieldType.FieldTypeJson,
                    FieldType.FieldTypeTasks,
                    FieldType.FieldTypeCaseTaskChecklist -> {
                        value.parseChildrenSavableValues(configCache).also {
                            attributesCustomFieldMap[key] = CustomFieldData(attributeDefinitionData, it)
                        }
                    }

                    FieldType.FieldTypeCostLineItemsList -> {
                        val costLineItems = value.parseCostChildrenSavableValues(configCache)
                        // Null when the value is not a DynamicCommitmentValue.
                        val commitmentValue = value.takeIf { it.value is DynamicCommitmentValue }?.let {
                            (value.value as? DynamicCommitmentValue)?.copy(items = costLineItems)
                        }

                        attributesCustomFieldMap[key] = CustomFieldData(attributeDefinitionData, commitmentValue)
                    }

                    else -> attributesCustomFieldMap[key] = CustomFieldData(attributeDefinitionData, value.value)
                }
            } }
        }

        var updatedDomainItemData = domainItemData
        // Every copy starts from domainItemData, not from the previous result, so the last visible
        // geometry or position field in map order decides the geometry; without one, the row is
        // returned as it is.
        attributesCustomFieldMap.filter { (it.value.fieldType == FieldType.FieldTypeGeometry || it.value.fieldType == FieldType.FieldTypePositionMetaData) && it.value.isVisible }.values.forEach { customFieldData ->
            when (customFieldData.fieldType) {
                FieldType.FieldTypePositionMetaData -> {
                    val positionMetaData = customFieldData.value as? PositionMetaData
                    updatedDomainItemData = domainItemData?.copy(geometry = positionMetaData?.toMapGeometry()?.formatJsonGeometry())
                }
                FieldType.FieldTypeGeometry -> {
                    // Update domain item data geometry column using the customFieldData
                    val geometry = customFieldData.value as? String
                    updatedDomainItemData = domainItemData?.copy(geometry = geometry)
                }
                else -> {
                }
            }
        }

        return updatedDomainItemData
    }

    fun updateErrorFields(updatedAttributesMap: MutableMap<String, AttributeUiState>, updatedDisplayGroupsList: List<DisplayGroupsDisplayItem>?) {
        _domainItemUiState.update { ui -> ui.copy(
            attributes = ui.attributes.copy(
                displayGroupList = updatedDisplayGroupsList,
                domainItemAttributes = updatedAttributesMap
            ))
        }
    }

    private suspend fun fetchChildAttributes(domainItemRelated: DomainItemData?): Map<AttributeDefinitionData, AttributeUiState> {
        info("Querying ArcGIS for ChildDomainItem RelatedItem1: ${domainItemRelated?.relateditemid1}")
        val result =
            domainItemRepository.getFeatureAttributesOfChildDomainItem(domainItemRelated)
        info("Found attributes for related domain item: ${domainItemRelated?.relateditemid1} attribute count: ${result?.size}")
        val attributes: MutableMap<AttributeDefinitionData, AttributeUiState> =
            mutableMapOf<AttributeDefinitionData, AttributeUiState>()
        // Position metadata is not shown for the related feature, so it is removed from the
        // result.
        if (!result.isNullOrEmpty()) {
            // Remove the positionMetaData field if it exists
            val filteredResult = result.filterNot { (key, value) ->
                key.fieldType == FieldType.FieldTypePositionMetaData
            }
            for ((fieldData, attrVal) in filteredResult) {
                attributes += fieldData to CustomFieldData(fieldData, attrVal).toAttributeUiState()
            }
        }
        // The raw result goes to a follow-up coroutine on Dispatchers.IO; without a row it is
        // skipped.
        viewModelScope.launch(Dispatchers.IO) {
            fetchChildAttributesCoroutine(this, result, this@DomainItemViewModel, domainItemRelated ?: return@launch)
        }
        return attributes
    }

    internal fun startFeatureAttachmentListening(featureId: String){
        // Ids that are not numbers are ignored.
        val id: Long = featureId.toLongOrNull() ?: return
        viewModelScope.launch {
            featureAttachmentRepository.getFeatureAttachments(id).collect { _featureAttachmentFlow.value = it }
        }
    }

    internal fun handleFeatureAttachmentSyncError(errorCode: String) {
        // Only the no-network code opens the network dialog; every other code shows a generic
        // error snackbar.
        if (errorCode == "GIS_FEATURE_DETAIL_FAILED_NO_NETWORK") {
            dialogDelegate.showNetworkErrorDialog(SharedRes.strings.network_error_dialog_attachments_body)
        } else {
            showSnackBarMessage(
                text(SharedRes.strings.failed_to_load_feature_attachments),
                SnackbarType.ERROR
            )
        }
    }

    internal fun updateIdentifyFeaturesHelper() {
        identifyFeaturesHelper.clearState()
        // Requires featureItem to be set. Its related items are keyed by its description, or by
        // empty text when there is none.
        identifyFeaturesHelper.identifyQueryResults =
            mapOf(
                featureItem?.description.orEmpty() to featureItem!!.relatedFeatureItems
            )
    }

    private fun onIdentifyFeatureResultsUIEvent(event: IdentifyFeatureUIEvents) {
        when (event) {
            is IdentifyFeatureUIEvents.performActionOnSelectedFeatures -> viewModelScope.launch {
                createDomainItemWithFeaturesAction(event.classificationId, event.selectedFeatures)
            }
            is IdentifyFeatureUIEvents.OnAddSelectedFeaturesEvent -> {
                // Adding selected features is not handled here and is only logged.
                warn("GISFeatureItemViewModel only $event event was called in $this")
            }
            is IdentifyFeatureUIEvents.HighlightFeatureOnMap -> {
                // The desktop map view draws no highlight for an identified feature.
                viewModelScope.launch { }
            }
            is IdentifyFeatureUIEvents.NavigateToFeatureDetailScreen -> {
                navigateToFeatureDetailScreen(event.featureItem, event.onNavigate)
            }
            is IdentifyFeatureUIEvents.BottomSheetExpandState -> {
                halfExpand.value = event.state
            }
            is IdentifyFeatureUIEvents.MoreActionHierarchy -> {
                viewModelScope.launch {
                    childFeatureItem = event.featureItem
                    updateShowHierarchyListMoreOptionsSheet(true)
                }
            }
            is IdentifyFeatureUIEvents.OnCreateRelatedActivityEvent -> viewModelScope.launch {
                // Uses the features currently selected in the identify helper, not a list carried
                // by the event.
                val selectedFeatures = identifyFeaturesHelper.selectedFeatures.value

                createDomainItemWithFeaturesAction(
                    event.classificationId,
                    selectedFeatures,
                    isRelativeActivity = true
                )
            }
        }
    }

    fun updateShowHierarchyListMoreOptionsSheet(shouldShow: Boolean) {
        _showHierarchyListMoreOptionsSheet.value = shouldShow
    }


    /**
     * Method to navigate to the Feature Detail screen with required feature item/parameter data
     */
    private fun createDomainItemWithFeaturesAction(
        classificationId: String = "",
        relatedItems: List<FeatureItem?> = emptyList(),
        isRelativeActivity: Boolean = false,
    ) {
        // An empty classification id returns without showing any dialog.
        if (classificationId.isEmpty()) {
            info("ClassificationId is null")
            return
        }

        val featureAttributesUIStateMap = featureAttributesUIState?.domainItemAttributes?.mapValues { it.value.value }

        // Only the dialog state is taken from the returned pair.
        val (dialogState) = createDomainItemHelper.getDialogStateAndGisAssetModels(
            createDomainItemHelper,
            classificationId,
            featureItem,
            featureAttributesUIStateMap,
            relatedItems,
            isRelativeActivity,
        )

        // Add parentDomainItemId and flag to ExtraArgs if creating related activity from Domain Item
        if (isRelativeActivity) {
            // A related activity needs a parent item, otherwise nothing is shown.
            if (parentDomainItemId == null) {
                info("Could not create Related Activity without parent DomainItem")
                return
            }
            // Without extra arguments in the dialog state, neither value is added.
            dialogState.extraArgs?.put(
                ExtraArgKey.PARENT_DOMAIN_ITEM_INTERNAL_ID,
                parentDomainItemId,
            )
            dialogState.extraArgs?.put(
                ExtraArgKey.HIERARCHY_CHILD_GIS_ASSET_MODEL,
                "true",
            )
        }

        /** Refresh dialog state
         * -- refreshes root levels of hierarchy if [DialogState.listContent] is empty (no child levels exist for hierarchy root)
         * -- refreshes level below hierarchy root if [DialogState.listContent] has child levels (hierarchy drill-down)
         */
        dialogDelegate.updateDialogState(dialogState)
        val domainItemDialogStateList: List<DialogState> =
            if (dialogState.listContent.isNullOrEmpty()) {
                // Refresh root / top-level hierarchy list
                val emptyArgsMap = dialogState.extraArgs ?: mutableMapOf()
                createDomainItemHelper.createDomainItemHierarchyDialogState(
                    /**
                     * Use "0" as the parentId param for the root hierarchy
                     * DO NOT use empty String
                     */
                    "0",
                    emptyArgsMap,
                )?.let {
                    listOf(it)
                } ?: emptyList()
            } else {
                // Refresh parent of hierarchy drill-down
                val parentHierarchyId = dialogState.listContent?.get(0)?.itemId
                val emptyArgsMap = dialogState.extraArgs ?: mutableMapOf()
                createDomainItemHelper.createDomainItemHierarchyDrillDownDialogState(
                    parentHierarchyId,
                    emptyArgsMap,
                )
            }

        // Update drilldown history with refreshed dialog state history
        dialogDelegate.updateDrillDownHistory(domainItemDialogStateList)
    }
    private fun navigateToFeatureDetailScreen(
        featureItem: FeatureItem?,
        onNavigate: ((String) -> Unit)?,
    ) {
        // Only GISFEATURE items with a featureId, a layerName and a description pass. Anything
        // else returns without navigating.
        val gisFeatureItem = featureItem?.takeIf { item ->
            item.featureType == FeatureType.GISFEATURE &&
                    item.featureId != null &&
                    item.layerName != null &&
                    item.description != null
        } ?: return // Early exit if not a valid GISFeatureItem

        // The route carries feature id, layer name, description and display value in that order;
        // parent id and geometry are added only when present.
        var route = addQueryParamToRoutePath(
            addQueryParamToRoutePath(
                addQueryParamToRoutePath(
                    addQueryParamToRoutePath("/gis-feature-screen", "featureId", gisFeatureItem.featureId),
                    "entityName",
                    gisFeatureItem.layerName!!,
                ),
                "description",
                gisFeatureItem.description,
            ),
            "displayValue",
            gisFeatureItem.displayValue,
        )

        parentDomainItemId?.let { parentId ->
            route = addQueryParamToRoutePath(route, "parentDomainItemId", parentId.toString())
        }

        gisFeatureItem.mapGeometry?.formatJsonGeometry()?.let { geometry ->
            route = addQueryParamToRoutePath(route, "featureGeometry", geometry)
        }

        onNavigate?.invoke(route)
    }

    fun enableSaveButton(isEnabled: Boolean) {
        _enableSaveButtonState.value = isEnabled
    }

    fun showAttributesEditorView(shouldShow: Boolean) {
        _showAttributesEditorView.value = shouldShow
    }

    fun setSelectedDisplayGroupItem(selectedDisplayGroup: DisplayGroupsDisplayItem) {
        _selectedDisplayGroupItem.value = selectedDisplayGroup
    }

    fun raiseEvent(event: DomainItemEvents,
            onNavigateForResult: suspend (String) -> Any? = { },
            onNavigate: suspend (String) -> Unit = {  }): Job = viewModelScope.launch{
        // The default callbacks do nothing, so events raised from the combine cannot navigate.
        handleDomainItemEvent(this@DomainItemViewModel, event, onNavigateForResult, onNavigate)
    }

    internal suspend fun duplicate(): DomainItem? {
        val ebDataRepository: EbuilderDataRepositoryInterface = getKoin().get()

        updateSyncProgressView(
            syncProgessViewState.value.copy(
                text(SharedRes.strings.duplicating_activity_message),
                true,
                null,
                false,
            ),
            null,
            null,
        )

        // The message stays visible while the copy is made and is cleared afterwards.
        val domainItem = ebDataRepository.copy(domainItemId)

        updateSyncProgressView(
            syncProgessViewState.value.copy(
                "",
                false,
                null,
                false,
            ),
            null,
            null,
        )

        return  domainItem
    }

    internal suspend fun createGisAssetModel(featureItem: FeatureItem?): GisAssetModel {
        // Get the GIS feature's field attributes keyed by column name
        val dataAttributes = if (featureItem?.layerName == null || featureItem.featureId == null) {
            // Without a layer name or feature id, the asset is built from no attributes.
            emptyMap()
        } else { // layerName and featureId are present
            mapRepository.getGISFeatureAttributes(
                listOfNotNull(featureItem.layerName, featureItem.description),
                featureItem.featureId,
            )?.mapKeys { (attribute, _) ->
                // Map attribute definition data to column name
                attribute.columnName
            } ?: emptyMap()
        }
        val entityTypeUidMapStringSet =
            createDomainItemHelper.getLayerNameToEntityUidFieldName(arrayListOf(featureItem?.layerName ?: ""))
        val (entityCodeTypeUid, entityTypeCode) = createDomainItemHelper.getUiFieldValueEntityTypeCode(
            entityTypeUidMapStringSet,
            featureItem?.layerName,
            dataAttributes,
        )
        return createDomainItemHelper.createGisAssetModel(
            featureId = featureItem?.featureId,
            featureDisplayValue = featureItem?.displayValue ?: "Feature ${featureItem?.featureId}",
            geometry = featureItem?.mapGeometry?.formatJsonGeometry(),
            layerName = featureItem?.layerName,
            entityTypeCode = entityTypeCode,
            uiFieldValue = entityCodeTypeUid,
            featureUID = featureItem?.description,
        )
    }

    fun showExitConfirmationDialog(onBack: () -> Unit) {
        // Counts as modified only when the button is enabled and unsaved changes are flagged.
        val isFormModified  = enableSaveButtonState.value && _domainItemUiState.value.unsavedChanges
        dialogDelegate.showExitConfirmationDialog(isFormModified = isFormModified) {
            // A download still running is set back to PENDING_DETAILS, which makes the combine
            // fetch the details the next time the item opens.
            if (domainItemData?.syncStatus == "DOWNLOADING") {
                domainItemRepository.updateDomainItemSyncStatus(
                    domainItemId = domainItemId,
                    status = "PENDING_DETAILS"
                )
            }
            onBack()
        }
    }

    internal suspend fun saveComment(commentText: String, isPrivate: Boolean, commentDomainItemId: Long) {
        // Needs a type id and a status; without either, the comment is not saved.
        val domainItemTypeId = domainItemUiState.value.domainItemTypeId ?: return
        val domainItemTypeStatusId = domainItemData?.domainitemstatus_id ?: return

        domainItemRepository.addDPDNewCommentAsDomainItem(
            domainItemCommentId = commentDomainItemId,
            commentText = commentText,
            isPrivate = isPrivate,
            domainItemTypeId = domainItemTypeId,
            domainItemID = domainItemId,
            domainItemTypeStatusId = domainItemTypeStatusId
        )
        formModified()
    }

    suspend fun saveFile(imageBitmap: ImageBitmap, actionTarget: DocumentActionTarget): DocumentResult {
        val root = documentRoot
        // The name uses epoch milliseconds, e.g. at millisecond 1000 the path is root + separator +
        // "map_capture-1000.png", so two captures never share a path.
        val fileNameBase = "map_capture-${Clock.System.now().toEpochMilliseconds()}"
        val extension = "png"
        val filePath = root + "${FILE_PATH_SEPARATOR}${fileNameBase}.${extension}"

        with(fileDependenciesHelper.fileStorage) {
            saveFile(
                bitmap = imageBitmap,
                valuesFilePath = filePath
            )
        }

        return DocumentResult(
            documentsInfo = listOf(
                DocumentInfo(
                    path = filePath,
                    fileName = fileNameBase,
                    fileExtension = extension
                )
            ),
            cameraDocumentType = CameraDocumentType.CAMERA,
            documentActionTarget = actionTarget
        )
    }

    suspend fun moveDocumentToAttachmentDirectory(info: DocumentInfo): DocumentInfo {
        val fileStorage = fileDependenciesHelper.fileStorage
        val filesDir = fileStorage.getFilesDir()
        // The suffix is in seconds, e.g. "scan" at second 1700 becomes "scan-1700" with its
        // original extension.
        val uniqueFileName = "${info.fileName}-${Clock.System.now().epochSeconds}"
        val filePath = "${filesDir}${FILE_PATH_SEPARATOR}${uniqueFileName}.${info.fileExtension}"

        viewModelScope.async {
            with(fileStorage) {
                moveFile(
                    sourcePath = info.path,
                    destinationPath = filePath
                )
            }
        }.await()

        return DocumentInfo(
            path = filePath,
            fileName = uniqueFileName,
            fileExtension = info.fileExtension
        )
    }

    override fun updateSyncProgressView(
        syncProgressViewState: SyncProgressState?,
        syncSnackbarState: SyncSnackbarState?,
        syncStatus: SyncStatus?
    ) {
        syncProgressViewState?.let { newState ->
            _syncProgessViewState.update { newState }
        }

        // Only optional failures reach the UI, as a warning.
        syncSnackbarState?.let { snackbarState ->
            if (snackbarState.isOptionalFailure)
            {
                _domainItemUiState.update {
                    it.copy(
                        snackbarState = SnackbarState(
                            message = snackbarState.snackBarMessage,
                            type = SnackbarType.WARNING
                        )
                    )
                }
            }
        }

        // A completed sync that no longer finds the item in complete status shows the
        // removed-from-server dialog.
        if (syncStatus == SyncStatus.COMPLETE) {
            domainItemRepository.findDomainItemWithCompleteStatus(domainItemId = domainItemId)
                ?: run {
                    dialogDelegate.showActivityRemovedFromServerDialog()
                }
        }
    }

    override fun clearSyncProgressStates(syncProgressState: SyncProgressState) {
        _syncProgessViewState.update { syncProgressState }
    }

    fun shouldShowWeatherWidget(pageIndex: Int): Boolean {
        // An index with no visible page returns false.
        val page = domainItemUiState.value.attributes.getVisiblePageAtIndex(index = pageIndex) ?: return false
        return page.hasWeatherField
    }

    suspend fun retrieveWeatherInfo(pageIndex: Int) {
        // Silently returns when offline or without any location permission.
        if (!connectivityUtil.isConnected().value) {
            return
        } else if (!permissionsController.isPermissionGranted(
                permission = Permission.LOCATION
            ) && !permissionsController.isPermissionGranted(
                permission = Permission.COARSE_LOCATION
            )) {
            return
        }

        // Fetches only once per view model.
        if (weatherInformationState.value.wasUpdatedSuccessfully) {
            return
        }

        // The last point of the latest location is used, with y as latitude and x as longitude.
        locationManager.getLatestLocation()?.data?.lastOrNull()
            ?.let { location ->
                getWeatherInformationForLocation(
                    location = LocalWeatherLocation(
                        latitude = location.y,
                        longitude = location.x,
                    ),
                    isUsingCurrentLocation = true
                )
            }?.also { weatherData ->
                _weatherInformationState.update {
                    //Apply given model to weather info data and also include which location used for it
                    it.copy(
                        weatherInformation = weatherData,
                        isUsingCurrentLocation = true,
                        selectedLocation = null
                    )
                }

                // Fields are filled only on create. overwriteFields is false here, because the
                // method returned earlier when it was true.
                if (isCreate) {
                    updateWeatherFields(pageIndex = pageIndex, weatherData = weatherData, overwriteFields = weatherInformationState.value.wasUpdatedSuccessfully)
                    _domainItemUiState.update {
                        it.copy(
                            snackbarState = SnackbarState(
                                message = SharedRes.strings.weather_data_recorded,
                                type = SnackbarType.WEATHER_INFO
                            )
                        )
                    }
                }
            }
    }

    suspend fun getWeatherInformationForLocation(location: LocalWeatherLocation?, isUsingCurrentLocation: Boolean): LocalWeatherData? {
        // Without an explicit location, fall back to the device's latest position
        val locationToUse = location ?: run {
            // Offline, without permission, or without a location, the result is null.
            if (!connectivityUtil.isConnected().value) return null
            val locationGranted = permissionsController.isPermissionGranted(Permission.LOCATION) || permissionsController.isPermissionGranted(Permission.COARSE_LOCATION)
            if (!locationGranted) return null
            val currentLocation = locationManager.getLatestLocation()?.data?.lastOrNull() ?: return null
            LocalWeatherLocation(latitude = currentLocation.y, longitude = currentLocation.x)
        }
        val weatherData = try {
            weatherRepository.getWeatherData(locationToUse.coordinates)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            errorLog("Error fetching weather data: ${e.message}", e)
            null
        }
        // The state is updated even when the fetch returned null.
        _weatherInformationState.update {
            it.copy(
                isUsingCurrentLocation = isUsingCurrentLocation,
                weatherLocations = emptyList(),
                selectedLocation = locationToUse.cityState,
                searchWeatherInformation = weatherData
            )
        }
        return weatherData
    }

    fun updateWeatherFields(pageIndex: Int, weatherData: LocalWeatherData, overwriteFields: Boolean) {
        _weatherInformationState.update {
            it.copy(
                weatherInformation = weatherData,
                wasUpdatedSuccessfully = true,
                weatherLocations = emptyList(),
                searchText = null
            )
        }
        // Update each field based on the weather data
        val pageFields = domainItemUiState.value.attributes.getVisiblePageAtIndex(pageIndex)?.fields ?: emptyList()
        // Only fields with a weather type other than NONE on the given visible page are filled.
        _domainItemUiState.value.attributes.domainItemAttributes?.values?.filter {
            it.config?.weatherFieldType != null && it.config?.weatherFieldType != WeatherFieldType.NONE &&
                pageFields.contains(it.columnName)
        }?.forEach { attribute ->
            val newValue: Any? = when (attribute.config?.weatherFieldType) {
                null -> null
                WeatherFieldType.WEATHER_TEMPERATURE_F -> weatherData.temperatureF
                WeatherFieldType.WEATHER_TEMPERATURE_C -> weatherData.temperatureC
                WeatherFieldType.WEATHER_TEMPERATURE_HILO_F -> weatherData.temperatureHighLowF
                WeatherFieldType.WEATHER_TEMPERATURE_HILO_C -> weatherData.temperatureHighLowC
                WeatherFieldType.WEATHER_WIND_SPEED_MPH -> weatherData.windSpeedMPH
                WeatherFieldType.WEATHER_WIND_SPEED_KPH -> weatherData.windSpeedKPH
                WeatherFieldType.WEATHER_WIND_DIRECTION -> weatherData.windDirection
                WeatherFieldType.WEATHER_CONDITION -> weatherData.condition
                WeatherFieldType.WEATHER_HUMIDITY -> weatherData.humidity
                WeatherFieldType.WEATHER_PRECIPITATION_IN -> weatherData.precipitationInches
                WeatherFieldType.WEATHER_PRECIPITATION_MM -> weatherData.precipitationMM
                WeatherFieldType.WEATHER_PRECIPITATION_PERCENT -> weatherData.precipitationPercent
                WeatherFieldType.WEATHER_LOCATION -> weatherData.locationCityState
                else -> null
            }
            // Text already in a field is kept unless overwriteFields is set; a field holding a
            // non-text value counts as empty and is overwritten.
            if (!overwriteFields && !(attribute.value as? String).isNullOrEmpty()) return@forEach
            updateField(
                columnName = attribute.columnName,
                value = newValue
            )
        }
    }

    fun getWeatherLocations(searchText: String) {
        _weatherInformationState.update { current ->
            current.copy(searchText = searchText)
        }
        // Typing "Bo" and then "Bos" within 500 ms cancels the first search.
        searchJob?.cancel()
        // Debounce: only search if the text has not changed during the delay
        searchJob = viewModelScope.launch {
            delay(debounceTimeMillis)
            // A newer call may have replaced searchText during the delay.
            if (searchText != weatherInformationState.value.searchText) return@launch
            val weatherLocations = try {
                weatherRepository.getWeatherLocationSearch(searchText)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                errorLog("Error fetching weather locations: ${e.message}", e)
                emptyList()
            }
            _weatherInformationState.update { current ->
                current.copy(weatherLocations = weatherLocations)
            }
        }
    }

    fun clearWeatherLocationSearch() {
        // A search still awaiting the repository is cancelled, so it cannot fill the cleared list.
        searchJob?.cancel()
        _weatherInformationState.update { current ->
            current.copy(
                weatherLocations = emptyList(),
                searchText = null
            )
        }
    }
    internal suspend fun _onSaveEvent(
        status: String,
        syncToEbuilder: Boolean,
        silent: Boolean,
        isBlocking: Boolean,
        closeScreen: Boolean
    ) {
        info("onSaveEvent: status: $status, syncToEbuilder: $syncToEbuilder, silent: $silent, isCreate: $isCreate")
        val attributesCustomFieldMap = LinkedHashMap<String, CustomFieldData>()
        val attributesMap = _domainItemUiState.value.attributes.domainItemAttributes
        val displayGroupList = _domainItemUiState.value.attributes.displayGroupList
        val customFieldPages = _domainItemUiState.value.attributes.customFieldPages

        // The action check is only needed for creates that sync.
        val isActionDomain = if (syncToEbuilder && isCreate) {
            domainItemData?.domainitemtype_id?.let { domainItemTypeId ->
                viewModelScope.async {
                    isAction(domainItemTypeId)
                }.await()
            } ?: false
        } else false

        // New or draft items synced to eBuilder skip validation unless their type is an action
        val localChangesOnly = syncToEbuilder && (isCreate || domainItemData?.domainitemstatus_id == "DRAFT") && !isActionDomain

        // New or draft items that sync and are not actions save without validation. Validation
        // returns true on failure, which stops the save.
        if (status == "COMPLETE" && !localChangesOnly && validateAttributesAndShowError(
                attributesMap,
                displayGroupList,
                customFieldPages,
                !isActionDomain,
                true
            )
        ) {
            info("Validation Failed")
            return
        }
        // trigger validation for forms even in draft save
        if (status == "DRAFT") {
            // Forms are validated even when saved as drafts.
            if (domainItemData?.relateditemtype == FORMS_RELATED_ITEM_TYPE && !localChangesOnly && validateAttributesAndShowError(
                    attributesMap,
                    displayGroupList,
                    customFieldPages,
                    !isActionDomain,
                    true
                )
            ) {
                info("Validation Failed for Forms")
                return
            }
        }
        // The map is filled here, and the returned row carries the geometry taken from the form.
        val domainItemData = createAttributeCustomFieldDataMap(attributesMap, attributesCustomFieldMap)
        if (GlobalState.isWelvavexConnectEnabled()) {
            createBCFTopicAndReferenceUrl(domainItemData)
        }

        val savedDomainItem = domainItemRepository.saveDomainItem(
            isCreate, domainItemData, attributesCustomFieldMap, status
        )
        val message = if (isCreate) {
            val type =
                configCache.getDomainItemTypeCache()[this.domainItemData?.domainitemtype_id.toString()]
            if (type?.domain_item_classification_id == SmartFormsConfigurations.smartFormsClassificationId) {
                // forms localization
                SharedRes.strings.form_added_successfully.text(type?.description.toString())
            } else SharedRes.strings.attributes_editor_created_successful.text()
        } else SharedRes.strings.attributes_editor_save_successful.text()

        // Only complete saves disable the button and schedule an upload.
        if (status == "COMPLETE") {
            enableSaveButton(false)
            syncManager.scheduleUploadSync()
        }

        withContext(Dispatchers.IO) {
            // Follow-up work runs on Dispatchers.IO for the saved row.
            domainItemData?.let { onSaveEventCoroutine(status, syncToEbuilder, this@DomainItemViewModel, it, isBlocking) }
        }

        modifiedSinceLastSaved = false
        // Drafts keep unsaved changes and their timestamp; silent saves keep the snackbar.
        _domainItemUiState.update {
            it.copy(
                attributes = _domainItemUiState.value.attributes.copy(
                    domainItemAttributes = updateAttributeFieldTypeDomainItems(
                        attributesMap
                    )
                ),
                isDomainItemSaved = true,
                unsavedChanges = if (status == "DRAFT") it.unsavedChanges else false,
                snackbarState = if (status == "DRAFT" || silent) it.snackbarState else SnackbarState(message = message),
                lastUpdatedTimestamp = if (status == "DRAFT") it.lastUpdatedTimestamp else null,
                // The form now holds the stored version of the row, so the row's next emission does not rebuild it from
                // the database (which holds no script warnings), also when the row appeared after the first edit.
                originalTimestamp = savedDomainItem?.originaltimestamp ?: it.originalTimestamp,
                closeScreen = closeScreen
            )
        }
    }

    private fun onSaveScriptResult(
        status: String,
        syncToEbuilder: Boolean,
        silent: Boolean,
        isBlocking: Boolean,
        closeScreen: Boolean,
        result: ScriptResult?
    ) {
        // Null results and successes without attribute errors go on; failed results end here,
        // since their validations were already applied to the form.
        if (result == null || result.isSuccess() && !result.hasAttributeErrors) {
            val result = scriptHelper.getScript(domainItemData?.domainitemtype_id, ScriptType.PRESAVE)
            if (result.isNullOrEmpty()) {
                viewModelScope.launch {
                    _onSaveEvent(status, syncToEbuilder, silent, isBlocking, closeScreen)
                }
            }

            scriptHelper.runPreSaveScript(
                scriptProvider,
                viewModelScope
            ) { scriptResult ->
                info("DomainItemViewModel: PreSave script completed with result: $scriptResult")
                // A pre-save success or no result saves, while a failure is only logged and
                // nothing is saved.
                if (scriptResult != null && scriptResult.isSuccess()) {
                    viewModelScope.launch {
                        _onSaveEvent(
                            status,
                            syncToEbuilder,
                            silent,
                            isBlocking,
                            closeScreen
                        )
                    }
                } else if (scriptResult != null && scriptResult.isFail()) {
                    errorLog("DomainItemViewModel: PreSave script failed: ${scriptResult.errorMessage}")
                } else if (scriptResult == null) {
                    viewModelScope.launch {
                        _onSaveEvent(
                            status,
                            syncToEbuilder,
                            silent,
                            isBlocking,
                            closeScreen
                        )
                    }
                }
            }

        }
    }
}


internal data class DomainItemSaveStateObject(
    val tag: Boolean,
    val title: String?
)


/**
 * A null content type becomes empty text and a null size becomes 0; the size text is empty for a
 * null or zero size.
 */
fun AttachmentDomainModel.toAttachmentListDisplayItem(): AttachmentListDisplayItem {
    return AttachmentListDisplayItem(
        attachmentId = this.attachmentId,
        fileGlobalId = this.fileGlobalId,
        serverId = this.serverId,
        unityNotifiedStatus = this.unityNotifiedStatus,
        relatedItemInternalId = this.relatedItemInternalId,
        uploadStatus = this.status,
        contentType = this.contentType ?: "",
        uploadFileSize = this.size ?: 0L,
        type = this.type,
        filePath = this.filePath,
        folderId = this.folderId,
        status = this.downloaded,
        fileName = this.filename,
        documentName = this.name,
        description = this.description ?: "",
        sizeDisplayText = if (this.size != null && this.size != 0L) FileUtils.getSizeDisplayText(this.size!!) else "",
        isEditable = this.isEditable,
        fieldDefinitionId = this.attributeDefinitionId
    )
}

/**
 * The signature name comes from description, not filename. isDownloaded is true only when downloaded
 * equals SYNCED; every other status counts as not synced.
 */
fun AttachmentDomainModel.toSignatureAttachmentDisplayItem(): SignatureAttachmentDisplayItem {
    return SignatureAttachmentDisplayItem(
        signatureLabel = this.description ?: "",
        signatureAttachmentPath = this.filePath,
        isDownloaded = this.downloaded == AttachmentSyncStatus.SYNCED
    )
}

fun AttributeUiState.toCodedValueDisplayItem(): TypeViewCodedValueDisplayItem {
    // Multi-select when the value is a collection, with items checked by containment. Otherwise
    // values are compared as text, so value 5 checks option "5".
    val isMultiSelected = this.value is Collection<*>
    val updatedList: PersistentList<CustomFieldDropdownItem> = this.dropDownItems?.map {
        CustomFieldDropdownItem(it.value, this.columnName, it.displayText, false, isChecked = if (isMultiSelected) {
            (this.value as? Collection<Any?>)?.contains(it.value) == true
        } else {
            this.value.toString() == it.value.toString()
        }, additionalDisplayText = it.additionalDisplayText)
    }.orEmpty().toPersistentList()

    // mandatory needs both editable and mandatory. showError and showWarning test for non-null
    // text, so an empty string still counts. A null config gives isStructuredData false and
    // showLabelInCard true.
    return TypeViewCodedValueDisplayItem(
        categoryColor = this.categoryColor,
        attachmentCount = this.fieldAttachmentCount,
        isMultiSelect = this.multiSelect,
        dropdownItems = updatedList,
        value = this.value,
        mandatory = this.editable && this.mandatory,
        showDropDownItemsInline = this.showDropDownItemsInline,
        isStructuredData = this.config?.isStructuredData ?: false,
        isReadOnlyView = this.isReadOnly(),
        attributeColumnName = this.columnName,
        label = this.aliasName,
        description = this.description,
        instructions = this.instructions,
        showFillButton = this.showFillButton,
        showError = this.errorText != null,
        showLabelInCard = this.config?.showLabelInCard ?: true,
        errorText = this.errorText ?: "",
        showWarning = this.warningText != null,
        warningText = this.warningText ?: "",
        canAddAttachments = this.canAddAttachments,
        fieldSpecificAttachments = this.fieldSpecificAttachments,
    )
}

/**
 * Only adding an attachment is tracked.
 */
internal fun trackAnalyticAttachmentUIEvent(event: TypeViewAttachmentsUIEvent, analytics: AnalyticsInterface) {
    when (event) {
        is TypeViewAttachmentsUIEvent.AddAttachmentEvent -> {
            analytics.trackEvent(ProductArea.Documents, ProductFeature.AddAttachment, SubFeature.None, emptyMap())
        }
        else -> {
            //nothing to do here for analytics
        }
    }
}

/**
 * Only the listed events are tracked; others are ignored.
 */
internal fun trackAnalyticAttributeEditorEvent(event: AttributeEditorUiEvent, analytics: AnalyticsInterface) {
    when (event) {
        is AttributeEditorUiEvent.ManualSyncEvent -> {
            analytics.trackEvent(ProductArea.ActivityDetails, ProductFeature.ManualSync, SubFeature.None, emptyMap())
        }
        is AttributeEditorUiEvent.OnViewOnMapEvent -> {
            analytics.trackEvent(ProductArea.ActivityDetails, ProductFeature.ViewActivityOnMap, SubFeature.None, emptyMap())
        }
        is AttributeEditorUiEvent.OnCreateNewMultiAttributeListItem -> {
            analytics.trackEvent(ProductArea.ActivityDetails, ProductFeature.AddListItem, SubFeature.None, emptyMap())
        }
        is AttributeEditorUiEvent.OnViewMapInDomainItemContextEvent -> {
            analytics.trackEvent(ProductArea.ActivityDetails, ProductFeature.ViewActivityOnMap, SubFeature.None, emptyMap())
        }
        is AttributeEditorUiEvent.OnDirectionEvent -> {
            analytics.trackEvent(ProductArea.ActivityDetails, ProductFeature.QuickActions, SubFeature.Directions, emptyMap())
        }
        is AttributeEditorUiEvent.OnAssetDirectionEvent -> {
            analytics.trackEvent(ProductArea.ActivityDetails, ProductFeature.AssociatedAssets, SubFeature.Directions, emptyMap())
        }
        else -> {
            //nothing to do here for analytics
        }
    }
}

/**
 * Only local draft saves and saved comments are tracked.
 */
internal fun trackAnalyticDomainItemEvent(event: DomainItemEvents, analytics: AnalyticsInterface) {
    when (event) {
        is DomainItemEvents.OnSaveAsLocalDraftEvent -> {
            analytics.trackEvent(ProductArea.ActivityDetails, ProductFeature.SaveLocalDraft, SubFeature.None, emptyMap())
        }
        is DomainItemEvents.AddCommentsFormEvent -> {
            when (event.commentsEvent) {
                is CommentsEvents.SaveComment -> {
                    analytics.trackEvent(ProductArea.ActivityDetails, ProductFeature.AddComments, SubFeature.None, emptyMap())
                }

                else -> {
                    // do nothing
                }
            }
        }
        else -> {
            //nothing to do here for analytics
        }
    }
}

fun DomainItemData.getExcludedActions(): Set<String> {
    val excludedActions = mutableSetOf<String>()

    // requiresUserAction false excludes three actions; null or true with the localized create
    // status excludes Duplicate.
    if (this.requiresUserAction == false) {
        excludedActions.addAll(
            setOf(
                "Attach",
                "Sync",
                "Discard Local Draft"
            )
        )
    } else if (domainitemstatus_id == text(SharedRes.strings.create_status)) {
        excludedActions.add(QuickActionItems.DUPLICATE.displayName)
    }

    return excludedActions
}

internal fun DomainItemViewModel.openBrowsedFolder(event: AttributeEditorUiEvent, rootFolderId: String) {
    // The event must be a BrowseFileEvent, or the cast throws.
    event as AttributeEditorUiEvent.BrowseFileEvent
    // The comment id is stored as the selected comment before the folder opens.
    if (event.actionTarget is DocumentActionTarget.ActivityCommentDocument) {
        val commentId = event.actionTarget.commentId
        _documentsUiState.update { it.copy(selectedCommentId = commentId) }
    }
    openFolder(rootFolderId, event.columnName, event.documentTreeMode)
}

internal suspend fun DomainItemViewModel.uploadFileDocument(event: AttributeEditorUiEvent) {
    event as AttributeEditorUiEvent.UploadFileEvent

    val attributes = _domainItemUiState.value.attributes.domainItemAttributes

    val attributeItem = attributes?.get(event.columnName)
    val attributeDefinitionId = attributeItem?.attributeDefinitionId

    // A field target keeps its own attribute id when it is not empty, otherwise the column's id is
    // used.
    val actionTarget = if (event.actionTarget is DocumentActionTarget.ActivityFieldDocument) {
        DocumentActionTarget.ActivityFieldDocument(
            columnName = event.columnName,
            attributeDefinitionId = event
                .actionTarget
                .attributeDefinitionId
                ?.takeIf { it.isNotEmpty() } ?: attributeDefinitionId,
        )
    } else {
        event.actionTarget
    }

    // Field documents allow a single selection; all others allow multiple.
    val updatedDocumentsUiState = documentsFileDelegate.raiseDocumentAddEvent(
        action = event.documentType,
        documentsState = documentsUiState.value.copy(
            documentSelectionMode = when (event.actionTarget) {
                is DocumentActionTarget.ActivityFieldDocument -> GallerySelectionMode.SINGLE
                else -> GallerySelectionMode.MULTIPLE
            },
        ),
        documentActionTarget = actionTarget,
    )
    updateDocumentsUiState(updatedDocumentsUiState)
}

internal suspend fun DomainItemViewModel.handleSaveAndSync() {
    // A child item must first be saved with complete status, otherwise a warning is shown.
    if (parentDomainItemId != null) {
        val domainItem = domainItemRepository.findDomainItemWithCompleteStatus(domainItemId)
        if (domainItem == null) {
            _domainItemUiState.update {
                it.copy(
                    snackbarState = SnackbarState(
                        message = SharedRes.strings.block_action_before_save,
                        type = SnackbarType.WARNING,
                    )
                )
            }
            return
        }
    }
    val attributes = _domainItemUiState.value.attributes.domainItemAttributes
    val displayGroups = _domainItemUiState.value.attributes.displayGroupList
    val customFieldPages = _domainItemUiState.value.attributes.customFieldPages
    // Validation failure stops here.
    if (validateAttributesAndShowError(
            attributes,
            displayGroups,
            customFieldPages,
        )
    ) {
        info("Validation Failed")
        return
    }
    info("Domain Item $parentDomainItemId being saved")
    // Saves only when saving is enabled and there are unsaved changes; closeScreen = false keeps
    // the screen open for the sync below.
    if (enableSaveButtonState.value && _domainItemUiState.value.unsavedChanges) {
        onSaveEvent(closeScreen = false)
    }
    val org = globalDataRepository.queryOrganisation()
    // Without an eBuilder backend a full manual sync is run instead of reloading this item
    if (org?.isEbuilderBackend() != true) {
        syncManager.manualSync()
        return
    }
    // Without an external id, nothing is reloaded.
    val activityId = domainItemData?.externalid ?: return
    _syncProgessViewState.update {
        it.copy(
            text(SharedRes.strings.loading_start_details),
            true,
            null,
            false,
        )
    }
    domainItemRepository.loadDomainItemDetailsFromServer(activityId)
    _syncProgessViewState.update {
        it.copy("", false, null, false)
    }
}

internal class DomainItemViewModelHandleDialogActions(
    private val dialogState: DialogState,
    private val viewModel: DomainItemViewModel,
    private val onBack: () -> Unit,
    private val onNavigate: (String) -> Unit,
) {
    /**
     * Routes by action and tag; unhandled tags go to actionsDrillDownHelper.
     */
    suspend operator fun invoke() {
        when (dialogState.performedAction) {
            DialogAction.POSITIVE -> {
                when (dialogState.tag) {
                    DialogTag.CONFIRM_EXIT_WITH_DRAFT -> {
                        // Saves as a draft without syncing; a create also switches the
                        // classification back.
                        viewModel.onSaveEvent("DRAFT", false)
                        if (viewModel.isCreate()) {
                            viewModel.checkAndSwitchClassification()
                        }
                        onBack() // Navigate back to the previous screen
                        viewModel.dialogDelegate.updateDialogState(null)
                    }

                    DialogTag.CONFIRM_ATTRIBUTE_ROW_DELETE -> {
                        // Update the field with the latest list of Deletable Item
                        // after deleting the selected child item
                        val columnName =
                            dialogState.extraArgs?.get(ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID) as String
                        val newList = dialogState.extraArgs?.get(ExtraArgKey.DELETABLE_ITEM)

                        val attribute = viewModel._domainItemUiState.value.attributes.domainItemAttributes?.get(columnName)
                        // Cost line items are wrapped back into their commitment value.
                        if (attribute?.fieldType == FieldType.FieldTypeCostLineItemsList) {
                            val value = attribute.value
                            viewModel.updateField(
                                columnName,
                                (value as? DynamicCommitmentValue)?.copy(items = newList as? List<Any?>)
                            )
                        } else {
                            viewModel.updateField(columnName, newList)
                        }

                        viewModel.dialogDelegate.updateDialogState(null)
                    }

                    DialogTag.ACTIVITY_REMOVED_FROM_SERVER -> {
                        onBack()
                        viewModel.dialogDelegate.updateDialogState(null)
                    }

                    DialogTag.ALERT_WITH_WARNING,
                    DialogTag.ALERT_WITH_PROMPT,
                    DialogTag.VALIDATION_FAIL,
                    -> viewModel.handleScriptDialogAction(dialogState)

                    else -> viewModel.actionsDrillDownHelper.handleDialogActions(
                        dialogState,
                        viewModel.viewModelScope,
                        viewModel.domainItemData
                    )
                }
            }

            DialogAction.NEGATIVE -> {
                when (dialogState.tag) {
                    DialogTag.CONFIRM_APPLY_DRAFT_OR_DISCARD -> {
                        // Keep the draft and open its detail screen
                        dialogState.extraArgs?.get(ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID)?.let {
                            it as? Long
                        }?.let {
                            val columnName =
                                dialogState.extraArgs?.get(ExtraArgKey.ATTRIBUTE_COLUMN_NAME)?.toString()
                                    ?: ""
                            viewModel.navigateToDetail(
                                internalId = it,
                                columnName = columnName,
                                onNavigate = onNavigate
                            )
                        }

                        viewModel.dialogDelegate.updateDialogState(null)
                    }

                    else -> viewModel.actionsDrillDownHelper.handleDialogActions(
                        dialogState,
                        viewModel.viewModelScope,
                        viewModel.domainItemData
                    )
                }
            }

            DialogAction.NEUTRAL -> {
                when (dialogState.tag) {
                    // These dialogs show their confirming button (Delete, OK) as the neutral one.
                    DialogTag.CONFIRM_ATTRIBUTE_ROW_DELETE, DialogTag.ACTIVITY_REMOVED_FROM_SERVER ->
                        DomainItemViewModelHandleDialogActions(dialogState.copy(performedAction = DialogAction.POSITIVE), viewModel, onBack, onNavigate)()

                    // Marks the attachment deleted, clears a file or folder field, and flags the
                    // form modified.
                    DialogTag.ATTACHMENT_DELETE_CONFIRMATION -> {
                        val attachmentListDisplayModel = dialogState.extraArgs?.get(
                            ExtraArgKey.DELETABLE_ITEM
                        ) as? AttachmentListDisplayItem

                        attachmentListDisplayModel?.let { attachmentListItem ->
                            // Remove the file attachment
                            viewModel.attachmentRepositoryInterface.markAsDeletedAttachment(
                                viewModel.domainItemData?.internalid,
                                attachmentListItem.attachmentId,
                            )

                            // Remove the file reference from the relevant fieldType if exist
                            val attDefinitionId =
                                attachmentListItem.attributeDefinitionId
                            attDefinitionId?.let {
                                viewModel._domainItemUiState.value.attributes.domainItemAttributes?.let {
                                    it.values.firstOrNull { it.attributeDefinitionId == attDefinitionId }
                                        ?.let { attribute ->
                                            if (attribute.fieldType == FieldType.FieldTypeFile || attribute.fieldType == FieldType.FieldTypeFolder) {
                                                viewModel.updateField(
                                                    attribute.columnName,
                                                    value = null,
                                                )
                                                viewModel.removeAttachment(attDefinitionId)
                                            }
                                        }
                                }
                            }
                        }
                        viewModel.dialogDelegate.updateDialogState(null)
                        viewModel.formModified()
                    }

                    DialogTag.CONFIRM_EXIT_WITH_DRAFT -> {
                        viewModel.domainItemData?.let {
                            // The draft row is deleted only for a draft; the tree is discarded in
                            // both cases.
                            if (viewModel.domainItemData?.status == "DRAFT") {
                                viewModel.domainItemRepository.deleteDraftedDomainItem(it.internalid)
                            }
                        }
                        // Discard the domain item tree
                        viewModel.createDomainItemHelper.discardDomainItemTree(viewModel.domainItemId)
                        onBack() // Navigate back to the previous screen
                        viewModel.dialogDelegate.updateDialogState(null)
                    }

                    DialogTag.CONFIRM_APPLY_DRAFT_OR_DISCARD -> {
                        dialogState.extraArgs?.get(ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID)?.let {
                            it as? Long
                        }?.let {
                            // Navigation follows only a successful delete, while the tree discard
                            // and snackbar follow in both cases.
                            if (viewModel.domainItemRepository.deleteDraftedDomainItem(
                                    domainItemInternalIdInList = it,
                                    areChildItemsAlso = true
                                )
                            ) {
                                val columnName =
                                    dialogState.extraArgs?.get(ExtraArgKey.ATTRIBUTE_COLUMN_NAME)?.toString()
                                        ?: ""
                                viewModel.navigateToDetail(
                                    internalId = it,
                                    columnName = columnName,
                                    onNavigate = onNavigate
                                )
                            }

                            // Discard the domain item tree
                            viewModel.createDomainItemHelper.discardDomainItemTree(itemId = it)

                            viewModel.showSnackBarMessage(
                                text(SharedRes.strings.discard_draft_success),
                                SnackbarType.SUCCESS
                            )
                        }

                        viewModel.dialogDelegate.updateDialogState(null)
                    }

                    DialogTag.CONFIRM_DELETE_OR_CANCEL_FORM -> {
                        dialogState.extraArgs?.get(ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID)?.let {
                            it as? Long
                        }?.let {
                            // The form item is marked for deletion.
                            viewModel.domainItemRepository.markDomainItemForDeletion(it)
                        }

                        viewModel.dialogDelegate.updateDialogState(null)
                    }

                    else -> viewModel.actionsDrillDownHelper.handleDialogActions(
                        dialogState,
                        viewModel.viewModelScope,
                        viewModel.domainItemData
                    )
                }
            }

            else -> viewModel.actionsDrillDownHelper.handleDialogActions(
                dialogState,
                viewModel.viewModelScope,
                viewModel.domainItemData
            )
        }
    }
}

/*
 * Backs a screen that shows, edits or creates one domain item. The repository row for the item's
 * id is turned into a UI model in dbUiState, while user edits live in _domainItemUiState;
 * domainItemUiState merges both with related items, attachments, signature attachments and feature
 * attachments into what the screen reads. The combine copies database attributes into
 * _domainItemUiState on first load, and that write feeds back into the same combine. Script
 * results, identify-feature events, alert dismissal and tolerance changes all write into
 * _domainItemUiState too. The init block must assign dbUiState and _domainItemUiState before the
 * combine that reads them.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.AnnotatedString
import com.welvavex.data.Sequence
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.attachments.AttachmentDomainModel
import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.attachments.FeatureAttachmentRepositoryInterface
import com.welvavex.data.repository.attributedefinition.attributeType.DynamicCommitmentValue
import com.welvavex.data.repository.documents.DocumentsRepositoryInterface
import com.welvavex.data.repository.domainitem.CustomFieldPage
import com.welvavex.data.repository.domainitem.DomainItemAttributeType
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemDataHelperInterface
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.repository.util.WorkHandler
import com.welvavex.data.repository.weather.WeatherRepositoryInterface
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.data.sync.common.AttachmentSyncInterface
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.di.DbClient
import com.welvavex.di.injectDB
import com.welvavex.kmp.compose.ui.commands.CancelSyncCommandInterface
import com.welvavex.kmp.compose.ui.commands.ExecuteDomainItemActionCommandInterface
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.BottomSheetDelegateImpl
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
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.location.UnityLocationManagerInterface
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.map.MapRepository
import com.welvavex.presenter.settings.SettingsManagerInterface
import com.welvavex.storage.FileDependenciesHelperInterface
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Every collaborator comes in through the constructor. isCreate decides which id the item uses.
 * dataString becomes the type id of the placeholder state emitted while no row exists.
 * domainItemInternalId is read only while domainItemId is being set.
 */
class DomainItemViewModel(
    private val isCreate: Boolean,
    val dataString: String?,
    domainItemInternalId: Long?,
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
    private val syncManager: SyncInterface,
    val cancelSyncCommand: CancelSyncCommandInterface,
    private val globalDataRepository: GlobalDataRepositoryInterface,
    val credentials: CredentialsServiceInterface,
    private val workHandler: WorkHandler,
    private val locationManager: UnityLocationManagerInterface,
    private val scriptHelper: ScriptHelperInterface,
    private val mapRepository: MapRepository,
    private val creatableClassificationSheetDelegate: CreatableClassificationSheetDelegate,
    private val documentsFileDelegate: DocumentsFileDelegate,
    private val documentsRepository: DocumentsRepositoryInterface,
    private val parentDomainItemId: Long?,
    private val fileDependenciesHelper: FileDependenciesHelperInterface,
    private val connectivityUtil: ConnectivityUtil,
    private val actionsDrillDownHelper: ActionsDrillDownHelper,
    private val quickActionDelegate: QuickActionDelegate,
    private val permissionsController: PermissionsController,
    private val weatherRepository: WeatherRepositoryInterface,
    private val settingsManager: SettingsManagerInterface,
    private val bottomSheetDelegate: BottomSheetDelegateImpl,
) : ViewModel(), DbClient, SyncProgressListenerInterface {
    // Database handle taken from the injectDB property delegate.
    private val configDatabase by injectDB()
    // This id is fixed for the view model's lifetime and keys every repository flow in the combine
    // below. Create mode always takes a new value from Sequence.nextVal, even when an internal id
    // is passed. For example, isCreate=false with id 42 gives 42, and isCreate=false with null
    // gives -1.
    val domainItemId = when {
        isCreate -> Sequence.nextVal
        domainItemInternalId != null -> domainItemInternalId
        else -> -1L
    }

    // The save button starts enabled only in create mode. In edit mode it starts disabled.
    private val _enableSaveButtonState = MutableStateFlow(isCreate)
    // asStateFlow gives a read-only view, so only this class can write through the
    // underscore-prefixed backing flow. Each flow pair below follows the same pattern.
    private val enableSaveButtonState = _enableSaveButtonState.asStateFlow()

    private val _showAttributesEditorView = MutableStateFlow(false)
    private val showAttributesEditorView: StateFlow<Boolean> = _showAttributesEditorView.asStateFlow()


    // The selected group starts with an empty id and title. The combine compares this id with each
    // recounted display group before it raises OnUpdateDisplayGroupEvent.
    private val _selectedDisplayGroupItem = MutableStateFlow(DisplayGroupsDisplayItem(id = "", title = ""))
    private val selectedDisplayGroupItem = _selectedDisplayGroupItem.asStateFlow()

    // Starts false, so there is no automatic scroll to a page with a validation error until
    // something sets it.
    private val _autoScrollToPageWithValidationError = MutableStateFlow(false)
    private val autoScrollToPageWithValidationError = _autoScrollToPageWithValidationError.asStateFlow()

    // The document picker, the add-comments menu and the add-comments form all start hidden.
    private val _showDPDDocumentPicker = MutableStateFlow(false)
    private val showDPDDocumentPicker = _showDPDDocumentPicker.asStateFlow()
    private val _showAddCommentsOptionMenu = MutableStateFlow(false)
    private val showAddCommentsOptionMenu = _showAddCommentsOptionMenu.asStateFlow()
    private val _showAddCommentsForm = MutableStateFlow(false)
    private val showAddCommentsForm = _showAddCommentsForm.asStateFlow()

    // The hierarchy button starts hidden.
    private val _showHeirarchyButton = MutableStateFlow(false)
    private val showHeirarchyButton = _showHeirarchyButton.asStateFlow()

    // No sheet is shown at first.
    private val _domainItemSheetContent = MutableStateFlow<DomainItemSheetContent>(DomainItemSheetContent.None)
    private val domainItemSheetContent = _domainItemSheetContent.asStateFlow()

    // Documents state starts from its default constructor values.
    private val _documentsUiState = MutableStateFlow(DocumentsState())
    private val documentsUiState = _documentsUiState.asStateFlow()

    // Comment attachments start as an empty list.
    private val _commentAttachmentItems = MutableStateFlow<List<AttachmentListDisplayItem>>(emptyList())
    private val commentAttachmentItems = _commentAttachmentItems.asStateFlow()

    // The add-attachments sheet starts from its default state.
    private val _showAddAttachmentsSheet = MutableStateFlow(FieldAddAttachmentSheetState())
    private val showAddAttachmentsSheet = _showAddAttachmentsSheet.asStateFlow()

    // Weather information starts from its default state.
    private val _weatherInformationState = MutableStateFlow(WeatherInformationState())
    private val weatherInformationState = _weatherInformationState.asStateFlow()

    // Sync progress starts from its default state. This class also implements
    // SyncProgressListenerInterface.
    private val _syncProgessViewState = MutableStateFlow(SyncProgressState())
    private val syncProgessViewState = _syncProgessViewState.asStateFlow()

    // Controls whether the hierarchy list screen's bottom "more" options sheet is visible.
    private val _showHierarchyListMoreOptionsSheet = MutableStateFlow(false)
    // Unlike most flows here, this read-only view is public.
    val showHierarchyListMoreOptionsSheet = _showHierarchyListMoreOptionsSheet.asStateFlow()

    // The feature detail edit screen starts hidden.
    private val _showFeatureDetailEditScreen = MutableStateFlow(false)
    private val showFeatureDetailEditScreen = _showFeatureDetailEditScreen.asStateFlow()

    // The cast of null to String? fixes the type to Pair<Boolean, String?>, so later updates can
    // put a non-null string in the second slot. Without the cast, the inferred type Pair<Boolean,
    // Nothing?> would reject that.
    private val _showStandAloneAttachmentsScreen = MutableStateFlow(Pair(false, null as String?))
    private val showStandAloneAttachmentsScreen = _showStandAloneAttachmentsScreen.asStateFlow()

    // Form List Flag to view the form list
    internal var formListItems: MutableStateFlow<List<String>> = MutableStateFlow(listOf())
    // This is Compose state rather than a flow, so composables read it directly with no
    // collection.
    internal val showFormList = mutableStateOf(false)
    // Starts empty. Because it is a public var, callers can replace the whole deque as well as add
    // or remove entries.
    var previousFolders: ArrayDeque<String> = ArrayDeque()
    // Property initializers run in declaration order. In create mode this is therefore a second
    // Sequence.nextVal call, made after the one that produced domainItemId.
    private var initialCommentId = Sequence.nextVal
    // This is the sixth source of the combine. A StateFlow emits its current value at once, so
    // this empty list lets the combine run before any feature attachments are set. Its contents
    // are used for photo fields only when the row's relateditemtype is "GeoServices".
    private val _featureAttachmentFlow = MutableStateFlow<List<AttachmentDomainModel>>(emptyList())

    // Compose state that starts false.
    private val halfExpand = mutableStateOf(false)

    // A fixed list of four column names, kept exactly as written.
    private val _domainItemHeaderAttributes = listOf(
        "status",
        "priority",
        "prjStartDate",
        "projStartDate"
    )

    // The three positional nulls fill the third, fourth and fifth parameters between the named
    // arguments. The event lambda turns four event kinds into updateField calls and ignores every
    // other event.
    private val identifyFeaturesHelper = IdentifyFeaturesHelper(
        mapRepository = mapRepository,
        globalDataRepository = globalDataRepository,
        null,
        null,
        null,
        eventLambda = { event: IdentifyFeatureUIEvents ->
        when (event) {
            is IdentifyFeatureUIEvents.OnAttributesToggleClicked -> {
                // For a toggle, the field name is the gdiGlobalId of the pair's second element,
                // and the stored value is the toggle index.
                updateField(
                    fieldName = event.item.second.gdiGlobalId,
                    newValue = event.toggleIndex
                )
            }
            is IdentifyFeatureUIEvents.OnDestinationPathChange -> {
                // This branch and the two below write the event's value under the field name the
                // event carries.
                updateField(
                    fieldName = event.fieldName,
                    newValue = event.destinationPath
                )
            }
            is IdentifyFeatureUIEvents.OnSelectedAlternateOptionIndexChange -> {
                updateField(
                    fieldName = event.fieldName,
                    newValue = event.selectedIndex
                )
            }
            is IdentifyFeatureUIEvents.OnShowAlternateOptionsSwitchToggled -> {
                updateField(
                    fieldName = event.fieldName,
                    newValue = event.show
                )
            }
            else -> {}
        }},
        createDomainItemHelper = createDomainItemHelper
    )
    // False until the launch in init returns the result of existsAnyRowWithCompatibleMapLayerId.
    private val _canCreateDomainItemFromGISState = MutableStateFlow(false)
    val canCreateDomainItemFromGIS = _canCreateDomainItemFromGISState.asStateFlow()

    // The circular progress bar starts hidden.
    private val _showCircularProgressBar = MutableStateFlow(false)
    val showCircularProgressBar = _showCircularProgressBar.asStateFlow()

    // Declared without a value. Kotlin requires it to be assigned in init, and the assignment
    // comes after _domainItemUiState exists, because the lambda captures that flow.
    private var dismissAlertDialog: () -> Unit

    /**
     * Handles updating of tolerance attribute UI state
     */
    private var updateToleranceAttributeUiState: (disableLocationTolerance: Boolean, title: AnnotatedString, clearFieldAction: () -> Unit) -> Unit

    /**
     * Provider interface for script helper communication
     */
    private val scriptProvider = object : ScriptProviderInterface {
        // Reads the local edit state, not the combined domainItemUiState. It returns whatever type
        // id that state holds at the moment of the call.
        override fun getDomainItemTypeId(): String = _domainItemUiState.value.domainItemTypeId
        override fun getAttributeDefinitionId(): String? = null // Domain item level, no attribute specific
        // The this@DomainItemViewModel qualifier is needed here and in the two overrides below.
        // Without it, the call would resolve to the override itself and recurse.
        override fun getDomainItemData(): DomainItemData? = this@DomainItemViewModel.getDomainItemData()
        // Until the combine has copied database attributes in, this returns whatever the initial
        // loading state holds.
        override fun getDomainItemAttributes(): Map<String, AttributeUiState>? {
            return _domainItemUiState.value.attributes.domainItemAttributes
        }
        // Like the attributes, the pages come from the local edit state.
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
        // Converts each JSON value to a Kotlin value, tested in order: non-primitives become their
        // JSON text, then strings, booleans, longs and doubles. Because long is tested before
        // double, 3 becomes Long 3, while 3.5 fails longOrNull and becomes Double 3.5. JSON null
        // is a non-string primitive that matches none of the checks, so it falls through to
        // toString and becomes the string "null".
        override fun onScriptSuccess(updatedData: Map<String, JsonElement>) {

            info("Script success: Processing ${updatedData.size} field updates")
            
            // One try surrounds the whole loop. An exception on one field stops the remaining
            // updates, and fields already written keep their new values.
            try {
                updatedData.forEach { (fieldName, jsonValue) ->
                    val primitiveValue = when {
                        jsonValue !is JsonPrimitive -> jsonValue.toString()
                        jsonValue.jsonPrimitive.isString -> jsonValue.jsonPrimitive.content
                        jsonValue.jsonPrimitive.booleanOrNull != null -> jsonValue.jsonPrimitive.boolean
                        jsonValue.jsonPrimitive.longOrNull != null -> jsonValue.jsonPrimitive.long
                        jsonValue.jsonPrimitive.doubleOrNull != null -> jsonValue.jsonPrimitive.double
                        else -> jsonValue.toString() // Fallback for complex JSON objects
                    }
                    
                    updateField(fieldName, primitiveValue)
                }
            } catch (e: Exception) {

                // The error is logged and swallowed, so it does not reach the script helper.
                errorLog("Error processing script success data: ${e.message}", e)
            }
        }
        
        // Script errors appear as a snackbar, keeping the type the helper passed.
        override fun onScriptError(message: String, type: SnackbarType) {
            showSnackBarMessage(message = message, type = type)
        }
    }

    // These three are assigned in init, in a fixed order: dbUiState first, then
    // _domainItemUiState, then domainItemUiState, because the combine reads the first two.
    val domainItemUiState: StateFlow<DomainItemUiState>
    internal val _domainItemUiState: MutableStateFlow<DomainItemUiState>
    internal val dbUiState: Flow<DomainItemUiState>
    // A fixed value of 300 milliseconds.
    private val debounceTimeMillis = 300L

    // The script callback is registered before any flow is built, so script results always have a
    // path into updateField.
    init {
        scriptHelper.initCallback(scriptExecutionCallback)

        // Runs in viewModelScope and is cancelled with it. The GIS flag stays false until the
        // query returns.
        viewModelScope.launch {
            _canCreateDomainItemFromGISState.value = getDomainItemRepository().existsAnyRowWithCompatibleMapLayerId()
        }
        // Collects for the view model's lifetime. Each emitted setting, including the first, calls
        // updateUseMetricUnits.
        viewModelScope.launch {
            settingsManager.getUseMetricUnits()
                .collect { isMetric ->
                    updateUseMetricUnits(isMetric)
                }
        }

        // Core business data flow: Transform repository data into UI model
        dbUiState = domainItemRepository
            .getDomainItemFlow(domainItemId)
            .transform { domainItemData ->
                if (domainItemData == null) {
                    // When no row exists for the id, this emits a loading placeholder instead. Its
                    // type id comes from dataString, or is empty when that is null, and both
                    // timestamps are now. Unlike the full model below, this placeholder sets
                    // lastUpdatedTimestamp.
                    emit(
                        DomainItemUiState(
                            domainItemTypeId = dataString.orEmpty(),
                            lastUpdatedTimestamp = Clock.System.now().toEpochMilliseconds(),
                            attributes = AttributesUiState(isLoading = true),
                            originalTimestamp = Clock.System.now().toEpochMilliseconds()
                        )
                    )
                    // Stops this emission so that no attribute preparation runs on a null row.
                    return@transform
                }
                // A null type id becomes an empty string before the definition lookup.
                val domainItemTypeId = domainItemData.domainitemtype_id ?: ""
                val status =  domainItemData.status
                // Today's date in the device's time zone, formatted as month/day/year, for example
                // 03/07/2025. It is passed to prepareItemData as today.
                val template = DateFormat("MM/dd/yyyy")
                val today = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date.format(template)
                // Attribute definitions are picked by both the item's type and its current status.
                val allAttributesDataFromDB = configCache.domainItemAttributesDefinitionCache.getAllWithStatus(domainItemTypeId, status)
                // isEditMode is always true here, including in create mode. Polygon fields are
                // always added to the JSON.
                val attributes = domainItemDataHelper.prepareItemData(
                    isEditMode = true,
                    userCache = configCache.userCache,
                    domainItemAttributesDefinitionCache = configCache.domainItemAttributesDefinitionCache,
                    domainItemAttributesDefinitionResourceCache = configCache.domainItemAttributesDefinitionResourceCache,
                    domainItemAttributesDefinitionCodedValuesCache = configCache.domainItemAttributesDefinitionCodedValuesCache,
                    domainItemAttributesTagsCache = configCache.customFieldPageManager.domainItemAttributesTagsCache,
                    itemData = domainItemData,
                    allAttributesDataFromDB = allAttributesDataFromDB,
                    today = today,
                    alwaysAddPolygonFieldToJson = true
                )

                // The full model always has unsavedChanges false. Its originalTimestamp comes from
                // the row, and the combine compares it with the local timestamp to spot a newer
                // database version.
                emit(
                    DomainItemUiState(
                        domainItemTypeId = domainItemTypeId,
                        actions = attributes.actions,
                        detailsHeader = attributes.detailsHeader,
                        attributes = AttributesUiState(
                            isLoading = false,
                            domainItemAttributes = attributes.domainItemAttributes,
                            customFieldPages = attributes.customFieldPages,
                            displayGroupList = attributes.displayGroupList,
                            isWorkflowActionsAvailable = attributes.workflowActionsAvailable,
                            shouldEnterQuickEditMode = attributes.shouldEnterQuickEditMode,
                            quickEditConfig = attributes.quickEditConfig
                        ),
                        open = domainItemData.open,
                        unsavedChanges = false,
                        originalTimestamp = domainItemData.originaltimestamp,
                        alertDialog = attributes.alertDialogModel,
                        openInWebAppUrl = attributes.openInWebAppUrl
                    )
                )
            }

        // The local state starts out loading, timestamped now, with no attributes. This forces the
        // first combine run to take the database branch.
        _domainItemUiState = MutableStateFlow(
            DomainItemUiState(
                attributes = AttributesUiState(isLoading = true),
                originalTimestamp = Clock.System.now().toEpochMilliseconds()
            ),
        )

        // Re-runs whenever any of the six sources emits, once all have emitted at least once.
        // stateIn with WhileSubscribed(5000) stops the upstream five seconds after the last
        // subscriber leaves. Until the first result arrives, it holds a loading state.
        domainItemUiState = combine(
            _domainItemUiState,
            dbUiState,
            domainItemRepository.getRelatedDomainItems(domainItemId),
            attachmentRepositoryInterface.getDomainItemAttachments(domainItemId, domainItemData?.status),
            attachmentRepositoryInterface.getDomainItemSignatureAttachments(domainItemId, domainItemData?.status),
            _featureAttachmentFlow
        ) { pUiState, pDbUiState, pRelatedDomainItems, pAttachments, pSignatureAttachments, pFeatureAttachments ->
            info("DomainIteViewModel.combine start...")
            // The item counts as assigned whenever the row has any assigned user id.
            val assignedToUserId : Long? = getDomainItemData()?.assignedtouser_id
            var lUiState = pUiState

            // This runs only for rows whose sync status is "PENDING_DETAILS", while the local
            // state still reports loading, and only when the row has an external id. It clears the
            // loading flag and then runs domainItemUiStateLoader with that id inside
            // coroutineScope.
            if (getDomainItemData()?.syncStatus == "PENDING_DETAILS" && lUiState.attributes.isLoading ) {
                getDomainItemData()?.externalid?.let { externalId ->
                    lUiState = lUiState.copy(
                        attributes = lUiState.attributes.copy(
                            isLoading = false,
                        ),
                        isAssignedToUser = assignedToUserId != null
                    )
                    coroutineScope {

                        domainItemUiStateLoader(externalId)

                    }.await()
                }
            }
            // Reloads from the database when local attributes are null or empty, or when the local
            // lastUpdatedTimestamp is null and the database timestamp differs. For example, with a
            // local timestamp of 100, a null lastUpdatedTimestamp and a database timestamp of 200,
            // this branch reloads. With a non-null lastUpdatedTimestamp, the local state is kept.
            if(pUiState.attributes.domainItemAttributes.isNullOrEmpty() || (pUiState.lastUpdatedTimestamp == null && pUiState.originalTimestamp != pDbUiState.originalTimestamp)){
                info("DomainItemViewModel updating attributes from database. First load: ${pUiState.attributes.domainItemAttributes == null}")
                // Attributes, type id, actions, timestamp, header and URL come from the database.
                // unsavedChanges is an OR of both sides, so a local true survives a database
                // false.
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
                
                // Writing here makes _domainItemUiState emit again when the value changes. That
                // re-run finds attributes set and equal timestamps, so it reaches the attachment
                // merge below.
                _domainItemUiState.value = lUiState
                updateDisplayGroupList(lUiState.attributes.domainItemAttributes)
                // Saving runs on the IO dispatcher. The combine waits for the save to finish
                // before it returns a value.
                withContext(Dispatchers.IO) {
                    domainItemUiStateSaver(lUiState)
                }
                // Returning early skips the attachment merge and display group counts for this
                // emission. Those are filled in on the re-run that follows.
                return@combine lUiState
            }

            // Only logs. The local edits are kept, and the database version is not applied.
            if(pUiState.originalTimestamp != pDbUiState.originalTimestamp){
                // New DomainItem update from database, but user has edited Domain Item, let them know
                info("New DomainItem update from database, but user has edited Domain Item, let them know. DB: ${pDbUiState.originalTimestamp} UI: ${pUiState.originalTimestamp}")
            }

            // Attachments are grouped by attributeDefinitionId. An attribute whose id has no group
            // gets null fieldSpecificAttachments at the end of this map.
            val domainItemAttachmentDisplayItems: List<AttachmentListDisplayItem> = pAttachments.map { attachmentDomainModel: AttachmentDomainModel ->
                attachmentDomainModel.toAttachmentListDisplayItem()
            }
            // Group attachments by attribute
            val fieldSpecificAttachments = domainItemAttachmentDisplayItems.groupBy { it.attributeDefinitionId }
            // Each attribute is rebuilt from the latest related items and attachments. The result
            // is null when the local state has no attributes.
            val attributeUiStateList = lUiState.attributes.domainItemAttributes?.mapValues { attributeEntry ->
                var attributeUiState = attributeEntry.value
                if (attributeUiState.fieldType == FieldType.FieldTypeDomainItems) {
                    // Only in create mode does the attribute's own value, when it is a map, add
                    // related items. In edit mode, only the repository's items count.
                    val editModeRelatedItemMap =
                        if(isCreate()) (attributeUiState.value as? Map<String, Any>) ?: emptyMap()
                        else emptyMap()

                    // Map plus lets the right-hand map win on duplicate keys. For example, if key
                    // "a" is in both maps, the create-mode entry replaces the repository entry.
                    val combinedMap = pRelatedDomainItems + editModeRelatedItemMap
                    // The !! means this branch needs a loaded row. Without one, it throws
                    // NullPointerException.
                    val domainItemType =
                        getConfigCache().domainItemTypeCache.get(getDomainItemData()!!.domainitemtype_id)
                    // The column name chooses the display type: "assetToInspect" and
                    // "associatedForms" get their own types, and every other column counts as a
                    // related domain item.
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
                        // GeoServices items show feature attachments. Every other item shows all
                        // of the domain item's attachments, which are not filtered by attribute.
                        getDomainItemData()?.relateditemtype == "GeoServices" -> {
                            // For GeoServices items, convert feature attachments
                            pFeatureAttachments.map { it.toAttachmentListDisplayItem() }
                        }
                        else -> domainItemAttachmentDisplayItems
                    }
                    // The result is stored as a persistent list.
                    attributeUiState = attributeUiState.copy(
                        attachments = attachments.toPersistentList()
                    )
                } else if (attributeUiState.fieldType == FieldType.FieldTypeSignature) {
                    // Signature attachments come from their own repository flow, separate from the
                    // photo attachments.
                    val signatureAttachments = pSignatureAttachments.map { it.toSignatureAttachmentDisplayItem() }
                    attributeUiState = attributeUiState.copy(
                        signatureAttachments = signatureAttachments.toPersistentList()
                    )

                } else if (attributeUiState.fieldType == FieldType.CODED_VALUE && attributeUiState.config?.relatedDomainItemAttributeColumnName != null){
                    // Coded-value fields tied to a related item column get their values refreshed
                    // from the related items.
                    attributeUiState =  updateDomainValuesFromRelatedDomainItems(lUiState.attributes.domainItemAttributes!!,
                        attributeUiState,
                        pRelatedDomainItems)
                } else if (attributeUiState.fieldType == FieldType.FieldTypeJson ) {
                    // Update attributes in schema as well for json fields.
                    val currentValue = attributeUiState.value as? List<Map<String, AttributeUiState>>
                    // Every cell of every row is refreshed the same way. Generic types are erased
                    // at runtime, so the cast checks only that the value is a List. A non-list
                    // value stays as it is.
                    val updatedValue = currentValue?.map { mapElement ->
                        mapElement.mapValues { updateDomainValuesFromRelatedDomainItems(lUiState.attributes.domainItemAttributes!!,
                            it.value,
                            pRelatedDomainItems)
                        }
                    } ?: attributeUiState.value
                    // The template for new rows is refreshed too, so rows added later match the
                    // refreshed rows.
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
                    // When the value is not a DynamicCommitmentValue, the original value is kept
                    // unchanged.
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
                // Applied to every attribute, whatever its field type.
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
                    // The page's column name becomes that of its first field found in the
                    // attribute map, or null when none is found. The page object is changed in
                    // place.
                    val firstField = customFields.firstOrNull()
                    customField.attributeUIStateColumnName = firstField?.columnName
                    // The page is written back at the display group's index. set throws
                    // IndexOutOfBoundsException when customFieldPages has fewer entries than
                    // displayGroupIndex plus one.
                    lUiState = lUiState.copy(
                        attributes = lUiState.attributes.copy(
                            customFieldPages = lUiState.attributes.customFieldPages?.toMutableList()?.apply {
                                set(displayGroupIndex, customField)
                            }
                        )
                    )
                    // Only four field types update a group's counts. When a page holds several
                    // such fields, each one overwrites the counts, so the last one wins.
                    customFields.forEach { customFieldUiStateEntry ->
                        when (customFieldUiStateEntry.fieldType) {
                            FieldType.FieldTypeDomainItems,
                            FieldType.FieldTypePhotos,
                            FieldType.FieldTypeTasks,
                            FieldType.FieldTypeCaseTaskChecklist -> {
                                // Domain item fields sum the items across all related lists,
                                // photos count attachments, and tasks and checklists count rows.
                                val itemsCount = when (customFieldUiStateEntry.fieldType) {
                                    FieldType.FieldTypeDomainItems -> customFieldUiStateEntry.relatedDomainItems?.sumOf { it.domainItemList.size } ?: 0
                                    FieldType.FieldTypePhotos -> customFieldUiStateEntry.attachments?.size ?: 0
                                    FieldType.FieldTypeTasks -> customFieldUiStateEntry.valueAsListMap.size
                                    FieldType.FieldTypeCaseTaskChecklist -> customFieldUiStateEntry.valueAsListMap.size
                                    else -> 0
                                }
                                // A task is complete when it has both actual dates and no error on
                                // the finish date. A checklist row is complete when it has a
                                // status with no error.
                                val completedItemsCount = when (customFieldUiStateEntry.fieldType) {
                                    FieldType.FieldTypeTasks -> customFieldUiStateEntry.valueAsListMap.count { fields ->
                                        fields["task_actual_start_date"]?.value != null
                                                && fields["task_actual_finish_date"]?.value != null && fields["task_actual_finish_date"]?.errorText.isNullOrBlank()
                                    }
                                    FieldType.FieldTypeCaseTaskChecklist -> customFieldUiStateEntry.valueAsListMap.count { fields ->
                                        fields["corr_status_id"]?.value != null && fields["corr_status_id"]?.errorText.isNullOrBlank()
                                    }
                                    else -> 0
                                }
                                val isDisplayProgress = customFieldUiStateEntry.fieldType == FieldType.FieldTypeTasks ||
                                    customFieldUiStateEntry.fieldType == FieldType.FieldTypeCaseTaskChecklist
                                // Tasks with 0 rows show a count and no progress. Tasks with 5
                                // rows show progress and no count. Photos with 3 attachments show
                                // a count.
                                val showItemsCount = isDisplayProgress.not() || itemsCount == 0
                                // The !! holds because the loop only runs when displayGroupList is
                                // non-null.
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
                                // The event is raised only for the selected group, and only when
                                // its item count changed.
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
            // The rebuilt attributes replace the local ones only in the emitted value.
            // _domainItemUiState itself is not updated here.
            lUiState = lUiState.copy(
                attributes = lUiState.attributes.copy(
                    domainItemAttributes = attributeUiStateList
                )
            )
            info("DomainIteViewModel.combine end.")
            lUiState
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), DomainItemUiState(attributes = AttributesUiState(isLoading = true), originalTimestamp = Clock.System.now().toEpochMilliseconds()))

        // Clears only the dialog and leaves every other field of the local state as it is.
        dismissAlertDialog = {
            _domainItemUiState.update {
                it.copy(alertDialog = null)
            }
        }

        // Implements the tolerance attribute state update logic
        updateToleranceAttributeUiState = { disableLocationTolerance, title,  clearFieldAction  ->
            
            _domainItemUiState.update { currentState: DomainItemUiState ->
                val toleranceField = currentState.attributes.domainItemAttributes?.values?.find {
                    // Picks the first attribute whose field name is "tolerance_in_feet".
                    it.fieldName == "tolerance_in_feet"
                }
                // Disabling tolerance hides the action button and locks the edit box, and enabling
                // it does the opposite. The hint text and clear action are always replaced.
                val updatedAttr = toleranceField?.copy(
                    disabled = disableLocationTolerance,
                    hintText = title,
                    showToleranceActionButton = disableLocationTolerance.not(),
                    enableEditTextBox = disableLocationTolerance.not(),
                    toleranceActionButtonAction = clearFieldAction
                )
                // When no tolerance field exists, the attributes are passed through unchanged.
                currentState.copy(
                    attributes = currentState.attributes.copy(
                        domainItemAttributes = updatedAttr?.let {
                            // plus with an existing attributeDefinitionId key replaces that entry.
                            // A key not yet in the map adds a new entry.
                            currentState.attributes.domainItemAttributes?.plus(
                                it.attributeDefinitionId to it
                            )
                        } ?: currentState.attributes.domainItemAttributes
                    )
                )
            }
        }
    }

}

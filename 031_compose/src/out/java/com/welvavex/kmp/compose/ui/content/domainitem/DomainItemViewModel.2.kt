/*
 * Holds the state of one domain item screen, either creating a new item or showing an existing
 * one, and exposes it to Compose as StateFlows. The item id is fixed at construction, and the
 * database item, its related items and its attachment flows are read by that id and merged in
 * domainItemUiState with the locally edited state held in _domainItemUiState. On the first load,
 * or when the database changes before the user has edited anything, the database attributes
 * replace the local ones. Otherwise local edits are kept, and only related items, attachments and
 * display-group counters are refreshed. Script callbacks, the metric-unit setting and snackbar
 * visibility are wired into the view model from the init block.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.AnnotatedString
import com.russhwolf.settings.Settings
import com.welvavex.data.PreferenceType
import com.welvavex.data.Sequence
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.attachments.AttachmentDomainModel
import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.attachments.FeatureAttachmentRepositoryInterface
import com.welvavex.data.repository.attributedefinition.attributeType.DynamicCommitmentValue
import com.welvavex.data.repository.documents.DocumentsRepositoryInterface
import com.welvavex.data.repository.domainitem.DomainItemAttributeType
import com.welvavex.data.repository.domainitem.DomainItemDataHelperInterface
import com.welvavex.data.repository.domainitem.DomainItemDisplayItem
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.repository.util.SnackbarUtil
import com.welvavex.data.repository.util.WorkHandler
import com.welvavex.data.repository.weather.WeatherRepositoryInterface
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.data.sync.common.AttachmentSyncInterface
import com.welvavex.data.sync.common.SyncInterface
import com.welvavex.db.ConfigDatabase
import com.welvavex.db.WorkDatabase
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
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeDelegate
import com.welvavex.kmp.compose.ui.content.barcode.BarcodeState
import com.welvavex.kmp.compose.ui.content.documents.DocumentsFileDelegate
import com.welvavex.kmp.compose.ui.content.documents.DocumentsState
import com.welvavex.kmp.compose.ui.content.module.ConfigurableDomainItemHelperInterface
import com.welvavex.kmp.compose.ui.content.module.QuickActionDelegate
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.permissions.PermissionsController
import com.welvavex.kmp.util.info
import com.welvavex.location.UnityLocationManagerInterface
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.map.MapRepository
import com.welvavex.presenter.settings.SettingsManagerInterface
import com.welvavex.storage.FileDependenciesHelperInterface
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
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
import kotlinx.serialization.json.JsonElement
import moe.tlaster.precompose.viewmodel.viewModelScope
import moe.tlaster.precompose.viewmodel.ViewModel
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import kotlin.time.Clock

/**
 * isCreate chooses between a new item with a freshly drawn id and an existing item identified by
 * domainItemInternalId. parentDomainItemId is handed to scripts through scriptProvider. The class
 * also listens for sync progress as a SyncProgressListenerInterface, whose state is kept in
 * _syncProgessViewState.
 */
class DomainItemViewModel(
    val isCreate: Boolean,
    private val dataString: String?,
    domainItemInternalId: Long?,
    val domainItemRepository: DomainItemRepositoryInterface,
    private val workflowRepository: WorkflowRepositoryInterface,
    val configCache: ConfigCacheInterface,
    private val analytics: AnalyticsInterface,
    private val domainItemDataHelper: DomainItemDataHelperInterface,
    private val attachmentRepositoryInterface: AttachmentRepositoryInterface,
    private val featureAttachmentRepository: FeatureAttachmentRepositoryInterface,
    private val attachmentsSync: AttachmentSyncInterface,
    private val actionCommand: ExecuteDomainItemActionCommandInterface,
    private val configurableDomainItemHelper: ConfigurableDomainItemHelperInterface,
    private val createDomainItemHelper: CreateDomainItemHelperInterface,
    private val dialogDelegate: DomainItemDialogDelegate,
    private val syncManager: SyncInterface,
    private val cancelSyncCommand: CancelSyncCommandInterface,
    private val globalDataRepository: GlobalDataRepositoryInterface,
    val credentials: CredentialsServiceInterface,
    private val workHandler: WorkHandler,
    private val locationManager: UnityLocationManagerInterface,
    private val scriptHelper: ScriptHelperInterface,
    private val mapRepository: MapRepository,
    private val barcodeDelegate: BarcodeDelegate,
    private val creatableClassificationSheetDelegate: CreatableClassificationSheetDelegate,
    private val documentsFileDelegate: DocumentsFileDelegate,
    private val documentsRepository: DocumentsRepositoryInterface,
    val parentDomainItemId: Long?,
    val fileDependenciesHelper: FileDependenciesHelperInterface,
    private val connectivityUtil: ConnectivityUtil,
    private val actionsDrillDownHelper: ActionsDrillDownHelper,
    private val quickActionDelegate: QuickActionDelegate,
    private val permissionsController: PermissionsController,
    private val weatherRepository: WeatherRepositoryInterface,
    private val settingsManager: SettingsManagerInterface,
    private val bottomSheetDelegate: BottomSheetDelegateImpl,
    private val snackbarUtil: SnackbarUtil
) : ViewModel(), DbClient, SyncProgressListenerInterface {

    // Both databases are resolved lazily through injectDB because the class is a DbClient.
    // workDatabase is queried inside the combine below to read relationship status.
    val configDatabase: ConfigDatabase by injectDB()
    val workDatabase: WorkDatabase by injectDB()

    // Settings injected under the USER preference qualifier.
    private val userPreferences: Settings by inject(named(PreferenceType.USER))

    // Property initialisers run in declaration order, so this id is fixed before dbUiState and
    // domainItemUiState are built from it. In create mode domainItemInternalId is ignored and a
    // new value is taken from Sequence.nextVal.
    val domainItemId: Long =
        if (isCreate) {
            Sequence.nextVal // a new id for new domain item
        } else {
            // An existing item without an id falls back to -1, and every repository flow below is
            // then queried with -1.
            domainItemInternalId ?: -1 // existing id domain item
        }

    // The save button starts enabled only when creating; for an existing item it starts disabled.
    private val _enableSaveButtonState = MutableStateFlow( isCreate )
    private val enableSaveButtonState = _enableSaveButtonState.asStateFlow()

    private val _showAttributesEditorView = MutableStateFlow(false)
    private val showAttributesEditorView = _showAttributesEditorView.asStateFlow()

    // Holds an optional error message and starts at null.
    private val showErrorDialog = MutableStateFlow<String?>(null)

    // A placeholder group with an empty id and all counts at zero. The combine compares its id
    // with the updated groups, so no count-change event is raised for a group until a real group
    // is selected, unless that group also has an empty id.
    private val _selectedDisplayGroupItem = MutableStateFlow(DisplayGroupsDisplayItem(
        "", false, null, "", null, 0, 0, 0, 0, false, false, false
    ))

    /**
     * Returns current selected DisplayGroupItem
     */
    val selectedDisplayGroupItem: StateFlow<DisplayGroupsDisplayItem> = _selectedDisplayGroupItem.asStateFlow()

    private val _autoScrollToPageWithValidationError = MutableStateFlow(false)
    private val autoScrollToPageWithValidationError = _autoScrollToPageWithValidationError.asStateFlow()

    private val _showDPDDocumentPicker: MutableStateFlow<Boolean> = MutableStateFlow(false)
    private val showDPDDocumentPicker = _showDPDDocumentPicker.asStateFlow()

    private val _showAddCommentsOptionMenu: MutableStateFlow<Boolean> = MutableStateFlow(false)
    private val showAddCommentsOptionMenu = _showAddCommentsOptionMenu.asStateFlow()

    private val _showAddCommentsForm: MutableStateFlow<Boolean> = MutableStateFlow(false)
    private val showAddCommentsForm = _showAddCommentsForm.asStateFlow()

    private val _showFieldTypeAddCommentsForm = MutableStateFlow(false)
    private val showFieldTypeAddCommentsForm = _showFieldTypeAddCommentsForm.asStateFlow()

    private val _fieldTypeCommentsPublicPrivateEnabled = MutableStateFlow(false)
    private val fieldTypeCommentsPublicPrivateEnabled = _fieldTypeCommentsPublicPrivateEnabled.asStateFlow()

    private val _showHeirarchyButton = MutableStateFlow(false)
    private val showHeirarchyButton = _showHeirarchyButton.asStateFlow()

    private val _domainItemSheetContent: MutableStateFlow<DomainItemSheetContent> = MutableStateFlow(DomainItemSheetContent.None)
    private val domainItemSheetContent = _domainItemSheetContent.asStateFlow()

    private val _documentsUiState = MutableStateFlow(DocumentsState())
    val documentsUiState = _documentsUiState.asStateFlow()

    private val _commentAttachmentItems = MutableStateFlow(emptyList<AttachmentListDisplayItem>())
    val commentAttachmentItems = _commentAttachmentItems.asStateFlow()

    private val _showAddAttachmentsSheet = MutableStateFlow(FieldAddAttachmentSheetState())
    val showAddAttachmentsSheet = _showAddAttachmentsSheet.asStateFlow()

    private val _weatherInformationState = MutableStateFlow(WeatherInformationState())
    val weatherInformationState = _weatherInformationState.asStateFlow()

    private val _syncProgessViewState = MutableStateFlow(SyncProgressState())
    val syncProgessViewState = _syncProgessViewState.asStateFlow()

    private val _showHierarchyListMoreOptionsSheet = MutableStateFlow(false)
    val showHierarchyListMoreOptionsSheet = _showHierarchyListMoreOptionsSheet.asStateFlow()

    // Pairs a visibility flag with an optional string, starting as hidden with no string.
    private val _showStandAloneAttachmentsScreen = MutableStateFlow<Pair<Boolean, String?>>(Pair(false, null))
    val showStandAloneAttachmentsScreen = _showStandAloneAttachmentsScreen.asStateFlow()

    private val _showAssetDeleteConfirmationDialog = MutableStateFlow(false)
    val showAssetDeleteConfirmationDialog = _showAssetDeleteConfirmationDialog.asStateFlow()

    // Public and mutable, so callers outside the view model can replace the list directly.
    val formListItems = MutableStateFlow(emptyList<DomainItemDisplayItem>())

    val showFormList = mutableStateOf(false)

    // Keeps Long ids in a double-ended queue, starting empty.
    private val previousFolders = ArrayDeque<Long>()

    // Drawn from the same Sequence as new item ids when the view model is built. It is a var, so
    // it can be replaced later.
    private var initialCommentId = Sequence.nextVal

    // Feeds the combine; its entries are shown in photo fields only when the related item type is
    // "GeoServices".
    private val _featureAttachmentFlow = MutableStateFlow(emptyList<AttachmentDomainModel>())

    private val halfExpand = mutableStateOf(false)

    // Column names of attributes treated as header attributes.
    private val _domainItemHeaderAttributes: List<String> = listOf("status", "priority", "prjStartDate", "projStartDate")

    /**
     * This helper class helps start identify with proper data of domain item
     */
    val identifyFeaturesHelper = IdentifyFeaturesHelper(
        mapRepository,
        globalDataRepository,
        null,
        null,
        null,
        { event ->
            when (event) {
                is IdentifyFeatureUIEvents.ButtonAddAttachment -> {
                    // An add-attachment event from the identify flow is forwarded with its
                    // relationship id.
                    configurableDomainItemHelper.addAttachment(event.relationshipId)
                }
                is IdentifyFeatureUIEvents.ButtonViewAttachment -> {
                    // A view-attachment event selects that attachment's image in the attachment
                    // list.
                    configurableDomainItemHelper.updateCurrentSelectedImageIndexOfAttachmentList(event.attachment)
                }
            }
        },
        createDomainItemHelper
    )

    /**
     * Tells has any row in compatible map layer
     */
    private val _canCreateDomainItemFromGISState = MutableStateFlow(false)
    // Filled once by the init block and not refreshed afterwards.
    val canCreateDomainItemFromGIS = _canCreateDomainItemFromGISState.asStateFlow()

    private val _showCircularProgressBar = MutableStateFlow(false)
    val showCircularProgressBar = _showCircularProgressBar.asStateFlow()

    private val debounceTimeMillis = 300L

    private val _barcodeUiState = MutableStateFlow(BarcodeState())
    val barcodeUiState = _barcodeUiState.asStateFlow()

    private val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.IO + viewModelScope.coroutineContext)

    // Scripts read the current data through this provider. Attribute and page getters read
    // _domainItemUiState.value at call time, so scripts see local edits rather than the combined
    // state, and the attribute definition id is always null here.
    val scriptProvider = object : ScriptProviderInterface {

        override fun getDomainItemData() = domainItemData

        override fun getDomainItemAttributes() = _domainItemUiState.value.attributes.domainItemAttributes

        override fun getCustomFieldPages() = _domainItemUiState.value.attributes.customFieldPages

        override fun isCreate() = this@DomainItemViewModel.isCreate
        override fun getDomainItemTypeId() = _domainItemUiState.value.domainItemTypeId

        override fun getParentDomainItemId() = this@DomainItemViewModel.parentDomainItemId
        override fun getAttributeDefinitionId(): String? = null
    }

    // Success hands the updated values to onScriptSuccessUpdate in a new coroutine on
    // viewModelScope, so the callback returns before the update runs. Errors go straight to the
    // snackbar.
    private val scriptExecutionCallback = object : ScriptExecutionCallback {
        override fun onScriptSuccess(updatedData: Map<String, JsonElement>) {
            viewModelScope.launch {
                onScriptSuccessUpdate( updatedData )
            }

        }

        override fun onScriptError(message: String, type: SnackbarType) {
            showSnackBarMessage( message, type )
        }

    }

    // The callback is registered first, so any script run started later can report back to this
    // view model.
    init {
        scriptHelper.initCallback(scriptExecutionCallback)

        viewModelScope.launch {
            // A single query when the view model starts; later map layer changes do not update
            // this flag.
            _canCreateDomainItemFromGISState.value = domainItemRepository.existsAnyRowWithCompatibleMapLayerId()
        }

        viewModelScope.launch {

            // Collects for the life of viewModelScope and pushes every metric-unit change into the
            // state.
            settingsManager.getUseMetricUnits().collect {
                updateUseMetricUnits(it)
            }
        }
        // Collected on the main dispatcher, and every visibility change is passed to
        // updateSnackbarVisible.
        viewModelScope.launch(Dispatchers.Main) {

            snackbarUtil.isSnackbarVisible.collect {
                updateSnackbarVisible(it)
            }
        }
    }

    /**
     * UI state built from the domain item stored in the database.
     */
    private val dbUiState: Flow<DomainItemUiState> =
        domainItemRepository
            .getDomainItemFlow(domainItemId)
            .transform { domainItem ->
                emit(mapToDomainItemUiState(domainItem))
            }

    // The state that local edits write to. It starts loading with originalTimestamp set to the
    // current time, so the first database emission almost surely differs from it and triggers the
    // first-load branch below.
    private val _domainItemUiState = MutableStateFlow(DomainItemUiState(
        AttributesUiState(isLoading = true),
        originalTimestamp = Clock.System.now().toEpochMilliseconds()
    ))

    /**
     * Combines the UI state, the database state, the related domain items and the
     * domain item, signature and feature attachments into the UI state of the domain item.
     */
    val domainItemUiState: StateFlow<DomainItemUiState> =
        combine(
            _domainItemUiState,
            dbUiState,
            domainItemRepository.getRelatedDomainItems(domainItemId),
            attachmentRepositoryInterface.getDomainItemAttachments(domainItemId, domainItemData?.getStatus()),
            attachmentRepositoryInterface.getDomainItemSignatureAttachments(domainItemId, domainItemData?.getStatus()),
            _featureAttachmentFlow
        ) { pUiState, pDbUiState, pRelatedDomainItems, pAttachments, pSignatureAttachments, pFeatureAttachments ->
            info("DomainIteViewModel.combine start...")
            // Starts from the local state; each step below replaces it with a copy instead of
            // mutating it.
            var updatedState = pUiState
            // The item counts as assigned when it has any assigned user id at all.
            val isAssignedToUser = domainItemData?.getAssignedtouser_id() != null

            // Runs only while the item is still loading and only if it has an external id. If the
            // first-load branch then runs, it rebuilds the state from pUiState and pDbUiState, so
            // these changes carry over only when that branch is skipped.
            if (domainItemData?.getSyncStatus() == "PENDING_DETAILS" && updatedState.attributes.isLoading) {
                domainItemData?.getExternalid()?.let { externalId ->
                    updatedState = updatedState.copy(
                        attributes = updatedState.attributes.copy(isLoading = false),
                        isAssignedToUser = isAssignedToUser
                    )
                    // Waits for the pending details of the domain item
                    coroutineScope {
                        // The await suspends this combine run, so no new state is emitted until
                        // fetchDomainItemDetails returns.
                        async { fetchDomainItemDetails(externalId) }
                    }.await()
                }
            }

            // First load or a database update the user has not edited yet
            if (pUiState.attributes.domainItemAttributes.isNullOrEmpty() ||
                pUiState.lastUpdatedTimestamp == null && pUiState.originalTimestamp != pDbUiState.originalTimestamp) {
                // && binds tighter than ||, so the branch runs when local attributes are null or
                // empty, or when lastUpdatedTimestamp is null and the two timestamps differ. Once
                // lastUpdatedTimestamp is set, a changed database timestamp no longer overwrites
                // local attributes.
                info("DomainItemViewModel updating attributes from database. First load: " +
                        (pUiState.attributes.domainItemAttributes == null))
                // Database attributes, actions, header, URL and timestamp replace the local ones.
                // unsavedChanges is OR-ed, so a flag set on either side survives the merge.
                updatedState = pUiState.copy(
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
                    isAssignedToUser = isAssignedToUser,
                    unsavedChanges = pDbUiState.unsavedChanges || pUiState.unsavedChanges
                )
                // Filters run on the merged state before it is stored, so the stored attributes
                // and the display groups both use the filtered map.
                val filteredDomainItemAttributes = applyAllFilters(updatedState)
                updatedState = updatedState.copy(
                    attributes = updatedState.attributes.copy(domainItemAttributes = filteredDomainItemAttributes)
                )
                // Writing back makes the next run see non-empty attributes and an equal
                // originalTimestamp, so this branch is skipped then, unless filtering left the map
                // empty. The write also changes _domainItemUiState, which re-runs the combine.
                _domainItemUiState.value = updatedState
                updateDisplayGroupList(filteredDomainItemAttributes)
                // onDomainItemUiStateLoaded runs on the IO dispatcher, and this run waits for it
                // before returning.
                withContext(Dispatchers.IO) {
                    onDomainItemUiStateLoaded(updatedState)
                }
                // This early return skips the related-item, attachment and counter updates for
                // this emission. They are applied on the re-run triggered by the write above.
                return@combine updatedState
            }

            // Database changes that arrive after a local edit are only logged here and never
            // merged into the state.
            if (pUiState.originalTimestamp != pDbUiState.originalTimestamp) {
                info("New DomainItem update from database, but user has edited Domain Item, let them know. DB: " +
                        pDbUiState.originalTimestamp + " UI: " + pUiState.originalTimestamp)
            }

            // Groups the item's attachments by attribute definition id for the per-field lists set
            // further down. For example, three attachments on ids A, A and B give A with two
            // entries and B with one, and fields with any other id get null.
            val domainItemAttachmentDisplayItems = pAttachments.map { it.toAttachmentListDisplayItem() }
            val fieldSpecificAttachments = domainItemAttachmentDisplayItems.groupBy { it.attributeDefinitionId }

            // Rebuilds every attribute by field type; it is null when there are no attributes.
            val newMap = updatedState.attributes.domainItemAttributes?.mapValues { entry ->
                var aui = entry.value
                // Lookups on related attributes read this map from before the pass, not the values
                // being rebuilt in it.
                val attributes = updatedState.attributes.domainItemAttributes ?: emptyMap()
                when (aui.fieldType) {
                    FieldType.FieldTypeDomainItems -> {
                        // In create mode the related items held in the field's own value are added
                        // to the repository's. With Map plus, entries from the right replace
                        // same-key entries on the left.
                        val createdRelatedItems: Map<String, List<DomainItemDisplayItem>> = if (isCreate) {
                            (aui.value as? Map<String, List<DomainItemDisplayItem>>) ?: emptyMap()
                        } else {
                            emptyMap()
                        }
                        val relatedDomainItems = pRelatedDomainItems + createdRelatedItems
                        // The column name picks the relation kind; any name other than the two
                        // listed counts as a related domain item.
                        val domainItemAttributeType = when (aui.columnName) {
                            "assetToInspect" -> DomainItemAttributeType.ASSOCIATED_ASSET
                            "associatedForms" -> DomainItemAttributeType.ASSOCIATED_FORMS
                            else -> DomainItemAttributeType.RELATED_DOMAIN_ITEM
                        }
                        // The item's type is read from the config cache only to find its
                        // classification id for the quick action config.
                        val domainItemType = domainItemData?.getDomainitemtype_id()?.let {
                            configCache.domainItemTypeCache[it]
                        }
                        // Leaves out the items whose relationship to this domain item is deleted
                        val mRelatedDomainItems = relatedDomainItems.mapValues { (_, items) ->
                            items.filter { item ->
                                val relationship = workDatabase.domainItemRelationshipQueries
                                    .findByParentAndChild(
                                        domainItemData?.getInternalid() ?: -1L,
                                        item.domainItem.getInternalid()
                                    )
                                    .executeAsOneOrNull()
                                // Items whose relationship row has status DELETED are dropped, and
                                // items with no relationship row are kept. One query runs for each
                                // related item.
                                relationship?.status != "DELETED"
                            }
                        }
                        info("DomainItemViewModel found domain item field: ${aui.aliasName} " +
                                "${relatedDomainItems[aui.attributeDefinitionId]?.size}")
                        val typeViewDomainItemDisplayItems =
                            getTypeViewDomainItemDisplayItems(domainItemDataHelper, mRelatedDomainItems, aui)
                        // The add-child check gets the count left after the DELETED filter for
                        // this field's definition id, or 0 when that id has no entry.
                        aui = aui.copy(
                            relatedDomainItems = toRelatedDomainItemDisplayItem(typeViewDomainItemDisplayItems, domainItemAttributeType),
                            canAddChildDomainItem = canAddChildDomainItem(aui, mRelatedDomainItems[aui.attributeDefinitionId]?.size ?: 0),
                            quickActionConfig = getQuickActionConfig(
                                domainItemDataHelper,
                                domainItemType?.domain_item_classification_id,
                                entry.key
                            )
                        )
                    }
                    FieldType.FieldTypePhotos -> {
                        // GeoServices items show feature attachments; every other item shows its
                        // own domain item attachments.
                        val attachmentDisplayItems = if (domainItemData?.getRelateditemtype() == "GeoServices") {
                            pFeatureAttachments.map { it.toAttachmentListDisplayItem() }
                        } else {
                            domainItemAttachmentDisplayItems
                        }
                        aui = aui.copy(attachments = attachmentDisplayItems.toPersistentList())
                    }
                    FieldType.FieldTypeSignature -> {
                        // Keeps only the signatures recorded for this field's definition id and
                        // labels each with the field's column name.
                        val signatureAttachmentDisplayItems = pSignatureAttachments
                            .filter { it.attributeDefinitionId == aui.attributeDefinitionId }
                            .map { it.toSignatureAttachmentDisplayItem(aui.columnName) }
                        aui = aui.copy(signatureAttachments = signatureAttachmentDisplayItems.toPersistentList())
                    }
                    FieldType.CODED_VALUE -> {
                        // Coded values are refreshed only when the config names a column on a
                        // related domain item.
                        if (aui.config?.relatedDomainItemAttributeColumnName != null) {
                            aui = updateDomainValuesFromRelatedDomainItems(attributes, aui, pRelatedDomainItems)
                        }
                    }
                    FieldType.FieldTypeJson, FieldType.FieldTypeStoreroomMaterials -> {
                        // Each cell of each child row and of the new-row template is refreshed
                        // from related items. If the value or template is not a list or map of
                        // that shape, it stays as it was.
                        val childValues = aui.value as? List<Map<String, AttributeUiState>>
                        aui = aui.copy(
                            value = childValues?.map { childValue ->
                                childValue.mapValues {
                                    updateDomainValuesFromRelatedDomainItems(attributes, it.value, pRelatedDomainItems)
                                }
                            } ?: aui.value,
                            newValueTemplate = (aui.newValueTemplate as? Map<String, AttributeUiState>)?.mapValues {
                                updateDomainValuesFromRelatedDomainItems(attributes, it.value, pRelatedDomainItems)
                            } ?: aui.newValueTemplate
                        )
                    }
                    FieldType.FieldTypeComments -> {
                        val childValues = aui.value as? List<Map<String, AttributeUiState>>
                        // Handled like JSON fields, except that adding a child is always allowed
                        // for comments.
                        aui = aui.copy(
                            value = childValues?.map { childValue ->
                                childValue.mapValues {
                                    updateDomainValuesFromRelatedDomainItems(attributes, it.value, pRelatedDomainItems)
                                }
                            } ?: aui.value,
                            canAddChildDomainItem = true,
                            newValueTemplate = (aui.newValueTemplate as? Map<String, AttributeUiState>)?.mapValues {
                                updateDomainValuesFromRelatedDomainItems(attributes, it.value, pRelatedDomainItems)
                            } ?: aui.newValueTemplate
                        )
                    }
                    FieldType.FieldTypeCostLineItemsList -> {
                        // Child rows sit in the items of a DynamicCommitmentValue, and a value of
                        // any other type is kept unchanged.
                        val dynamicCommitmentValue = aui.value as? DynamicCommitmentValue
                        val childValues = dynamicCommitmentValue?.items as? List<Map<String, AttributeUiState>>
                        val updatedChildValues = childValues?.map { childValue ->
                            childValue.mapValues {
                                updateDomainValuesFromRelatedDomainItems(attributes, it.value, pRelatedDomainItems)
                            }
                        }
                        aui = aui.copy(
                            value = dynamicCommitmentValue?.copy(items = updatedChildValues) ?: aui.value,
                            newValueTemplate = (aui.newValueTemplate as? Map<String, AttributeUiState>)?.mapValues {
                                updateDomainValuesFromRelatedDomainItems(attributes, it.value, pRelatedDomainItems)
                            } ?: aui.newValueTemplate
                        )
                    }
                    else -> {}
                }
                // Applies to every field type, including those the when above skips; a field with
                // no matching attachment gets null.
                aui = aui.copy(fieldAttachments = fieldSpecificAttachments[aui.attributeDefinitionId])
                aui
            }

            // Updates the custom field pages and the counters of the display groups
            updatedState.attributes.displayGroupList?.forEachIndexed { index, displayGroup ->
                updatedState.attributes.customFieldPages
                    ?.firstOrNull { displayGroup.id == it.id }
                    ?.let { customFieldPage ->
                        val filteredAttributes = customFieldPage.fields.mapNotNull { newMap?.get(it) }
                        // Set on the page object itself, to the column name of its first field
                        // present in the new map, or null when none is.
                        customFieldPage.attributeUIStateColumnName = filteredAttributes.firstOrNull()?.columnName
                        // The page goes back at its own index in customFieldPages, which need not
                        // follow the order of the display groups.
                        updatedState = updatedState.copy(
                            attributes = updatedState.attributes.copy(
                                customFieldPages = updatedState.attributes.customFieldPages
                                    ?.toMutableList()
                                    ?.also { it[it.indexOfFirst { page -> page.id == customFieldPage.id }] = customFieldPage }
                            )
                        )
                        for (aui in filteredAttributes) {
                            // Only fields configured to show a count or progress on their display
                            // group affect that group's counters.
                            if (aui.config?.showCountOnDisplayGroup != true &&
                                aui.config?.showProgressOnDisplayGroup != true) {
                                continue
                            }
                            // For example, a related-items field with two groups of 3 and 2 items
                            // counts 5, a photo field counts its attachments, and any other field
                            // counts its value as a list of maps.
                            val itemCount = when (aui.fieldType) {
                                FieldType.FieldTypeDomainItems ->
                                    aui.relatedDomainItems?.sumOf { it.domainItemList.size } ?: 0
                                FieldType.FieldTypePhotos -> aui.attachments?.size ?: 0
                                else -> aui.valueAsListMap.size
                            }
                            // A checklist row counts as complete when corr_status_id has a value
                            // and no error text. A task counts when both actual dates are set and
                            // the finish date has no error text. Any other type counts 0.
                            val completedItemCount = when (aui.fieldType) {
                                FieldType.FieldTypeCaseTaskChecklist -> aui.valueAsListMap.count { checkList ->
                                    val caCorrectionId = checkList["corr_status_id"]
                                    caCorrectionId?.value != null && caCorrectionId.errorText.isNullOrBlank()
                                }
                                FieldType.FieldTypeTasks -> aui.valueAsListMap.count { task ->
                                    val startDate = task["task_actual_start_date"]
                                    val finishDate = task["task_actual_finish_date"]
                                    startDate?.value != null && finishDate?.value != null &&
                                            finishDate.errorText.isNullOrBlank()
                                }
                                else -> 0
                            }
                            // Progress is shown only when there is at least one item, so a group
                            // is never shown with 0 of 0.
                            val displayProgress = aui.config?.showProgressOnDisplayGroup == true && itemCount != 0
                            // When index is outside the group list, getOrNull gives null and the
                            // break ends the loop for this page.
                            val displayGroupItem = updatedState.attributes.displayGroupList
                                ?.getOrNull(index)
                                ?.copy(
                                    itemsCount = itemCount,
                                    completedItemsCount = completedItemCount,
                                    showItemsCount = aui.config?.showCountOnDisplayGroup == true,
                                    showProgress = displayProgress
                                ) ?: break
                            // Each qualifying field writes to the same group index, so when a page
                            // has several, the last one's counts are the ones shown.
                            updatedState = updatedState.copy(
                                attributes = updatedState.attributes.copy(
                                    displayGroupList = updatedState.attributes.displayGroupList
                                        ?.toMutableList()
                                        ?.also { it[index] = displayGroupItem }
                                )
                            )
                            // An update event is raised only for the selected group and only when
                            // its item count changed.
                            if (selectedDisplayGroupItem.value.id == displayGroupItem.id &&
                                selectedDisplayGroupItem.value.itemsCount != displayGroupItem.itemsCount) {
                                raiseEvent(DomainItemEvents.OnUpdateDisplayGroupEvent(displayGroupItem))
                            }
                        }
                    }
            }

            // The rebuilt attribute map is applied last, after the page and group updates.
            updatedState = updatedState.copy(
                attributes = updatedState.attributes.copy(domainItemAttributes = newMap)
            )
            info("DomainIteViewModel.combine end.")
            // stateIn shares the result. Upstream stays active for 5 seconds after the last
            // collector leaves, and until the first emission collectors see a loading state
            // stamped with the current time.
            updatedState
        }
            .stateIn(
                viewModelScope,
                SharingStarted.WhileSubscribed(5000L),
                DomainItemUiState(
                    AttributesUiState(isLoading = true),
                    originalTimestamp = Clock.System.now().toEpochMilliseconds()
                )
            )

    // Clears the selected alert in the local state; the change reaches domainItemUiState through
    // the combine.
    val dismissAlertDialog: () -> Unit = {
        _domainItemUiState.update { state ->
            return@update state.copy(selectedAlert = null)
        }
    }

    // A stored lambda that forwards the dialog flag, its message and its confirm action to
    // onToleranceAttributeUiStateUpdate.
    val updateToleranceAttributeUiState: (Boolean, AnnotatedString, () -> Unit) -> Unit =
        { showDialog, message, onConfirm ->
            onToleranceAttributeUiStateUpdate(showDialog, message, onConfirm)
        }
}

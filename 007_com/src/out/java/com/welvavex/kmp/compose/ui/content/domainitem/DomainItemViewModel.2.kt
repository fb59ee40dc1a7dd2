/*
 * Builds and keeps the state of a screen that shows, edits or creates one domain item. The user's
 * edits live in `_domainItemUiState`. They are merged with the item's database flow, its related
 * items, its regular and signature attachments and its feature attachments. The result is then
 * decorated per field type: related item lists, attachments, coded values and display group
 * counters. The init block must assign the backing flows and helpers before the merged flow is
 * built, because that flow reads `_domainItemUiState`, `dbUiState` and `_featureAttachmentFlow`.
 * Each first load from the database is written back into `_domainItemUiState`, so a second merge
 * pass adds the decorations. Scripts see the same state through `scriptProvider`. Their results
 * come back through `scriptExecutionCallback`.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.AnnotatedString
import com.welvavex.data.Sequence
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.attachments.AttachmentListDisplayItem
import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.attachments.FeatureAttachmentRepositoryInterface
import com.welvavex.data.repository.attributedefinition.attributeType.DynamicCommitmentValue
import com.welvavex.data.repository.documents.DocumentsRepositoryInterface
import com.welvavex.data.repository.domainitem.CustomFieldPage
import com.welvavex.data.repository.domainitem.DomainItemAttributeType
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemDataHelperInterface
import com.welvavex.data.repository.domainitem.DomainItemDisplayItem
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
import com.welvavex.kmp.compose.ui.commands.isEbuilderBackend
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import kotlinx.serialization.json.JsonElement
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * In create mode the item gets a new id and the save button starts enabled. Otherwise
 * `domainItemInternalId` picks an existing item. `parentDomainItemId` is passed on to scripts
 * unchanged.
 */
class DomainItemViewModel(
    val isCreate: Boolean,
    val dataString: String?,
    domainItemInternalId: Long?,
    val domainItemRepository: DomainItemRepositoryInterface,
    private val workflowRepository: WorkflowRepositoryInterface,
    val configCache: ConfigCacheInterface,
    private val analytics: AnalyticsInterface,
    private val domainItemDataHelper: DomainItemDataHelperInterface,
    val attachmentRepositoryInterface: AttachmentRepositoryInterface,
    private val featureAttachmentRepository: FeatureAttachmentRepositoryInterface,
    val attachmentsSync: AttachmentSyncInterface,
    val actionCommand: ExecuteDomainItemActionCommandInterface,
    private val configurableDomainItemHelper: ConfigurableDomainItemHelperInterface,
    private val createDomainItemHelper: CreateDomainItemHelperInterface,
    private val dialogDelegate: DomainItemDialogDelegate,
    private val syncManager: SyncInterface,
    private val cancelSyncCommand: CancelSyncCommandInterface,
    val globalDataRepository: GlobalDataRepositoryInterface,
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
): ViewModel(), DbClient, SyncProgressListenerInterface {

    // The database handle needed by `DbClient` comes from the `injectDB` property delegate.
    override val configDatabase by injectDB()

    // Creating takes a new id from `Sequence.nextVal`. Editing with a null `domainItemInternalId`
    // falls back to -1, so every repository flow below is queried with id -1.
    val domainItemId =
        if (isCreate) {
            Sequence.nextVal
        } else {
            domainItemInternalId ?: -1L
        }

    // Creating starts with saving allowed. Editing starts disabled, and the button stays off until
    // `_enableSaveButtonState` is changed.
    private val _enableSaveButtonState = MutableStateFlow(
        isCreate
    )
    val enableSaveButtonState = _enableSaveButtonState.asStateFlow()

    private val _showAttributesEditorView = MutableStateFlow(
        false
    )
    val showAttributesEditorView = _showAttributesEditorView.asStateFlow()

    // This placeholder has an empty id. The merge block compares its id and `itemsCount` with each
    // recomputed display group to decide whether to raise `OnUpdateDisplayGroupEvent`.
    private val _selectedDisplayGroupItem = MutableStateFlow(
        DisplayGroupsDisplayItem("", false, null, "")
    )
    val selectedDisplayGroupItem = _selectedDisplayGroupItem
        .asStateFlow()

    private val _autoScrollToPageWithValidationError = MutableStateFlow(
        false
    )
    val autoScrollToPageWithValidationError = _autoScrollToPageWithValidationError.asStateFlow()

    private val _showDPDDocumentPicker = MutableStateFlow(
        false
    )
    val showDPDDocumentPicker = _showDPDDocumentPicker.asStateFlow()

    private val _showAddCommentsOptionMenu = MutableStateFlow(false)
    val showAddCommentsOptionMenu = _showAddCommentsOptionMenu.asStateFlow()

    private val _showAddCommentsForm = MutableStateFlow(false)
    val showAddCommentsForm = _showAddCommentsForm.asStateFlow()

    private val _showHeirarchyButton = MutableStateFlow(false)
    val showHeirarchyButton = _showHeirarchyButton.asStateFlow()

    private val _domainItemSheetContent =
        MutableStateFlow<DomainItemSheetContent>(DomainItemSheetContent.None)
    val domainItemSheetContent = _domainItemSheetContent.asStateFlow()

    private val _documentsUiState = MutableStateFlow(DocumentsState())
    val documentsUiState = _documentsUiState.asStateFlow()

    private val _commentAttachmentItems = MutableStateFlow<List<AttachmentListDisplayItem>>(emptyList())
    val commentAttachmentItems = _commentAttachmentItems.asStateFlow()

    private val _showAddAttachmentsSheet = MutableStateFlow(
        FieldAddAttachmentSheetState()
    )
    val showAddAttachmentsSheet = _showAddAttachmentsSheet.asStateFlow()

    // Drawn from `Sequence.nextVal` once at construction, separately from `domainItemId`.
    private var initialCommentId = Sequence.nextVal

    // The assignments follow a fixed order. Every flow and helper that the later lambdas and the
    // merge block read is assigned before `domainItemUiState` is built.
    init {
        _weatherInformationState = MutableStateFlow(WeatherInformationState())
        weatherInformationState = _weatherInformationState.asStateFlow()

        _syncProgessViewState = MutableStateFlow(SyncProgressState())
        syncProgessViewState = _syncProgessViewState.asStateFlow()

        _showHierarchyListMoreOptionsSheet = MutableStateFlow(false)
        showHierarchyListMoreOptionsSheet = _showHierarchyListMoreOptionsSheet.asStateFlow()

        _showStandAloneAttachmentsScreen = MutableStateFlow(Pair(false, null))
        showStandAloneAttachmentsScreen = _showStandAloneAttachmentsScreen.asStateFlow()

        formListItems = MutableStateFlow(emptyList())
        showFormList = mutableStateOf(false)
        previousFolders = ArrayDeque()

        _featureAttachmentFlow = MutableStateFlow(emptyList())
        halfExpand = mutableStateOf(false)

        // Column names treated as header attributes of the item.
        _domainItemHeaderAttributes = listOf("status", "priority", "prjStartDate", "projStartDate")

        // The helper gets null for three of its arguments. Its UI events are passed back into this
        // view model through `onIdentifyFeatureUIEvent`.
        identifyFeaturesHelper = IdentifyFeaturesHelper(
            mapRepository,
            globalDataRepository,
            null,
            null,
            null,
            { event: IdentifyFeatureUIEvents -> onIdentifyFeatureUIEvent(event) },
            createDomainItemHelper,
        )

        _canCreateDomainItemFromGISState = MutableStateFlow(false)
        canCreateDomainItemFromGIS = _canCreateDomainItemFromGISState.asStateFlow()

        _showCircularProgressBar = MutableStateFlow(false)
        showCircularProgressBar = _showCircularProgressBar.asStateFlow()

        // A 300 ms debounce window.
        debounceTimeMillis = 300L

        _barcodeUiState = MutableStateFlow(BarcodeState())
        barcodeUiState = _barcodeUiState.asStateFlow()

        // Gives scripts read access to the current domain item state
        scriptProvider = object : ScriptProviderInterface {
            // Each getter reads the live value on every access. Scripts therefore see the user's
            // latest edits, not a copy taken at construction.
            override val domainItemTypeId: String?
                get() = _domainItemUiState.value.domainItemTypeId

            override val attributeDefinitionId: String?
                get() = null

            // The `this@DomainItemViewModel` qualifier is required here. Without it the name would
            // resolve to this object's own overriding property, and the getter would call itself.
            override val domainItemData: DomainItemData?
                get() = this@DomainItemViewModel.domainItemData

            override val domainItemAttributes: Map<String, AttributeUiState>?
                get() = _domainItemUiState.value.attributes.domainItemAttributes

            override val customFieldPages: List<CustomFieldPage>?
                get() = _domainItemUiState.value.attributes.customFieldPages

            // Qualified for the same reason as `domainItemData`: an unqualified `isCreate` would
            // refer to this property.
            override val isCreate: Boolean?
                get() = this@DomainItemViewModel.isCreate

            // Qualified so the getter returns the constructor value instead of calling itself.
            override val parentDomainItemId: Long?
                get() = this@DomainItemViewModel.parentDomainItemId
        }

        // A successful script result is applied in a coroutine on `viewModelScope`. The callback
        // returns at once, and the update is cancelled with the view model. Errors go straight to
        // the snackbar with the type the script supplied.
        scriptExecutionCallback = object : ScriptExecutionCallback {
            override fun onScriptSuccess(updatedData: Map<String, JsonElement>) {
                viewModelScope.launch {
                    updateAttributesFromScript(updatedData)
                }
            }

            override fun onScriptError(message: String, type: SnackbarType) {
                showSnackBarMessage(message, type)
            }
        }
        // Registered only after both `scriptProvider` and the callback exist, so a script can't
        // run before its result can be handled.
        scriptHelper.initCallback(scriptExecutionCallback)

        // Runs once at init. It enables creating items from GIS when any stored row has a
        // compatible map layer id.
        viewModelScope.launch {
            _canCreateDomainItemFromGISState.value =
                domainItemRepository.existsAnyRowWithCompatibleMapLayerId()
        }

        // Register to the settings Manager listener on init
        viewModelScope.launch {
            // Collects for the whole life of the view model. Each emitted unit setting is copied
            // into the weather state, and all other weather fields are kept.
            settingsManager.getUseMetricUnits().collect { useMetricUnits ->
                _weatherInformationState.update { it.copy(useMetricUnits = useMetricUnits) }
            }
        }

        // Every database emission for this id is turned into a complete UI state. A single `emit`
        // per value makes this act like a `map`.
        dbUiState = domainItemRepository.getDomainItemFlow(domainItemId).transform { domainItem ->
            emit(toDomainItemUiState(domainItem))
        }

        // Starts in a loading state whose `originalTimestamp` is the current time. The attributes
        // are still null, so the first merge pass loads from the database whatever timestamps the
        // database holds.
        _domainItemUiState = MutableStateFlow(
            DomainItemUiState(
                attributes = AttributesUiState(isLoading = true),
                originalTimestamp = Clock.System.now().toEpochMilliseconds(),
            )
        )

        // Merges the user's edits with the database state, related items and attachments
        domainItemUiState =
            combine(
                _domainItemUiState,
                dbUiState,
                domainItemRepository.getRelatedDomainItems(domainItemId),
                attachmentRepositoryInterface.getDomainItemAttachments(domainItemId, domainItemData?.status),
                attachmentRepositoryInterface.getDomainItemSignatureAttachments(domainItemId, domainItemData?.status),
                _featureAttachmentFlow
            ) { uiState, dbUiState, relatedDomainItems,
                domainItemAttachments, signatureAttachments, featureAttachments ->
                info("DomainIteViewModel.combine start...")
                // The merge block starts from the user's state and refines `updatedState` step by
                // step. The attachment queries above read `domainItemData?.status` only once, when
                // the flows are created.
                var updatedState = uiState
                // The item counts as assigned when it has any assigned user id.
                val isAssignedToUser = domainItemData?.assignedtouser_id != null

                // An item synced only in summary (`PENDING_DETAILS`) that is still loading and has
                // an external id gets its details fetched. The merge waits here until the fetch
                // finishes, because `coroutineScope` returns only after its child `async`
                // completes. The `isLoading = false` copy survives only if the first-load branch
                // below is skipped, since that branch rebuilds from `uiState`.
                if (domainItemData?.syncStatus == "PENDING_DETAILS" && updatedState.attributes.isLoading) {
                    domainItemData?.externalid?.let { externalId ->
                        updatedState = updatedState.copy(
                            attributes = updatedState.attributes.copy(isLoading = false),
                            isAssignedToUser = isAssignedToUser,
                        )
                        coroutineScope {
                            async { fetchDomainItemDetails(externalId) }
                        }.await()
                    }
                }

                // The database state wins in two cases. The first is when the local attributes are
                // null or empty. The second is when the user hasn't edited (`lastUpdatedTimestamp`
                // is null) and the database timestamp differs. Example: with UI 1000, DB 2000 and
                // no edit, the attributes reload. With an edit recorded, the local attributes are
                // kept.
                val domainItemAttributes = uiState.attributes.domainItemAttributes
                if (domainItemAttributes.isNullOrEmpty() ||
                    uiState.lastUpdatedTimestamp == null && uiState.originalTimestamp != dbUiState.originalTimestamp
                ) {
                    info(
                        "DomainItemViewModel updating attributes from database. First load: " +
                            "${uiState.attributes.domainItemAttributes == null}"
                    )
                    // The attributes and header data are copied from the database state.
                    // `unsavedChanges` is ORed so that a pending local change flag survives the
                    // reload.
                    updatedState = uiState.copy(
                        attributes = dbUiState.attributes.copy(
                            isWorkflowActionsAvailable = dbUiState.attributes.isWorkflowActionsAvailable,
                            customFieldPages = dbUiState.attributes.customFieldPages,
                            displayGroupList = dbUiState.attributes.displayGroupList,
                            domainItemAttributes = dbUiState.attributes.domainItemAttributes,
                        ),
                        domainItemTypeId = dbUiState.domainItemTypeId,
                        actions = dbUiState.actions,
                        originalTimestamp = dbUiState.originalTimestamp,
                        detailsHeader = dbUiState.detailsHeader,
                        openInWebAppUrl = dbUiState.openInWebAppUrl,
                        isAssignedToUser = isAssignedToUser,
                        unsavedChanges = dbUiState.unsavedChanges || uiState.unsavedChanges,
                    )
                    // Attribute filters run on the reloaded state before it is stored or shown.
                    val filteredDomainItemAttributes = applyAllFilters(updatedState)
                    updatedState = updatedState.copy(
                        attributes = updatedState.attributes.copy(
                            domainItemAttributes = filteredDomainItemAttributes
                        )
                    )
                    // Writing back makes `_domainItemUiState` emit again. On that next pass the
                    // attributes are present and the timestamps match, so the decoration path
                    // below runs.
                    _domainItemUiState.value = updatedState
                    updateDisplayGroupList(filteredDomainItemAttributes)
                    // `onDomainItemLoaded` is called on the IO dispatcher, and the merge waits for
                    // it to finish.
                    withContext(Dispatchers.IO) {
                        onDomainItemLoaded(updatedState)
                    }
                    // This pass returns the undecorated state. Related items, attachments and
                    // counters are added on the pass started by the write-back above.
                    return@combine updatedState
                }

                // A newer database version while the user has edits is only logged. The user's
                // attributes are kept.
                if (uiState.originalTimestamp != dbUiState.originalTimestamp) {
                    info(
                        "New DomainItem update from database, but user has edited Domain Item, let them know. " +
                            "DB: ${dbUiState.originalTimestamp} UI: ${uiState.originalTimestamp}"
                    )
                }

                // Attachments are grouped by attribute definition id, so each field receives only
                // its own attachments in `fieldAttachments`.
                val domainItemAttachmentDisplayItems = domainItemAttachments.map { it.toAttachmentListDisplayItem() }
                val fieldSpecificAttachments = domainItemAttachmentDisplayItems.groupBy { it.attributeDefinitionId }

                // Each attribute is decorated according to its field type. `newMap` is null when
                // the state holds no attributes.
                val newMap = updatedState.attributes.domainItemAttributes?.mapValues { entry ->
                    var attributeUiState = entry.value
                    when (attributeUiState.fieldType) {
                        // Map `+` keeps the right-hand value for duplicate keys. In create mode
                        // the attribute's own unsaved related items therefore replace the
                        // repository's entry for the same definition id.
                        FieldType.FieldTypeDomainItems -> {
                            // In create mode the attribute value carries related items not yet in the database
                            val relatedItems = relatedDomainItems + if (isCreate) {
                                (attributeUiState.value as? Map<String, List<DomainItemDisplayItem>>) ?: emptyMap()
                            } else {
                                emptyMap()
                            }
                            // Picks the relation kind from the column name. Any unlisted column is
                            // treated as a plain related domain item.
                            val domainItemAttributeType = when (attributeUiState.columnName) {
                                "assetToInspect" -> DomainItemAttributeType.ASSOCIATED_ASSET
                                "associatedForms" -> DomainItemAttributeType.ASSOCIATED_FORMS
                                else -> DomainItemAttributeType.RELATED_DOMAIN_ITEM
                            }
                            val domainItemType = configCache.domainItemTypeCache
                                .get(domainItemData!!.domainitemtype_id)
                            info(
                                "DomainItemViewModel found domain item field: ${attributeUiState.aliasName} " +
                                    "${relatedItems[attributeUiState.attributeDefinitionId]?.size}"
                            )
                            // `canAddChildDomainItem` gets the number of related items under this
                            // attribute's definition id, or 0 when there is no entry.
                            val typeViewDomainItemDisplayItems = getTypeViewDomainItemDisplayItems(
                                domainItemDataHelper,
                                relatedItems,
                                attributeUiState
                            )
                            attributeUiState = attributeUiState.copy(
                                relatedDomainItems = toRelatedDomainItemDisplayItem(
                                    typeViewDomainItemDisplayItems,
                                    domainItemAttributeType
                                ),
                                canAddChildDomainItem = canAddChildDomainItem(
                                    attributeUiState,
                                    relatedItems[attributeUiState.attributeDefinitionId]?.size ?: 0
                                ),
                                quickActionConfig = getQuickActionConfig(
                                    domainItemDataHelper,
                                    domainItemType?.domain_item_classification_id,
                                    entry.key
                                ),
                            )
                        }

                        // Items related to `GeoServices` show the feature attachments. All other
                        // items show every attachment of the domain item, not only this field's.
                        FieldType.FieldTypePhotos -> {
                            val attachmentDisplayItems =
                                if (domainItemData?.relateditemtype == "GeoServices") {
                                    featureAttachments.map { it.toAttachmentListDisplayItem() }
                                } else {
                                    domainItemAttachmentDisplayItems
                                }
                            attributeUiState = attributeUiState.copy(
                                attachments = attachmentDisplayItems.toPersistentList()
                            )
                        }

                        // Only the signatures recorded for this attribute definition are kept.
                        // Each one is converted with the field's column name.
                        FieldType.FieldTypeSignature -> {
                            val signatureAttachmentDisplayItems = signatureAttachments
                                .filter { it.attributeDefinitionId == attributeUiState.attributeDefinitionId }
                                .map { it.toSignatureAttachmentDisplayItem(attributeUiState.columnName) }
                            attributeUiState = attributeUiState.copy(
                                signatureAttachments = signatureAttachmentDisplayItems.toPersistentList()
                            )
                        }

                        // A coded value is rebuilt from related domain items only when its config
                        // names a related item column. Otherwise it passes through unchanged.
                        FieldType.CODED_VALUE -> {
                            if (attributeUiState.config?.relatedDomainItemAttributeColumnName != null) {
                                attributeUiState = updateDomainValuesFromRelatedDomainItems(
                                    updatedState.attributes.domainItemAttributes!!,
                                    attributeUiState,
                                    relatedDomainItems
                                )
                            }
                        }

                        // The rows of a JSON field and its template for new rows go through the
                        // same domain value update, so rows added later start with matching
                        // choices. A value that isn't a list of maps is kept as it is.
                        FieldType.FieldTypeJson -> {
                            val childValues = attributeUiState.value as? List<Map<String, AttributeUiState>>
                            attributeUiState = attributeUiState.copy(
                                value = childValues?.map { childValue ->
                                    childValue.mapValues {
                                        updateDomainValuesFromRelatedDomainItems(
                                            updatedState.attributes.domainItemAttributes!!,
                                            it.value,
                                            relatedDomainItems
                                        )
                                    }
                                } ?: attributeUiState.value,
                                newValueTemplate = (attributeUiState.newValueTemplate as? Map<String, AttributeUiState>)
                                    ?.mapValues {
                                        updateDomainValuesFromRelatedDomainItems(
                                            updatedState.attributes.domainItemAttributes!!,
                                            it.value,
                                            relatedDomainItems
                                        )
                                    } ?: attributeUiState.newValueTemplate,
                            )
                        }

                        // Cost line items keep their rows inside a `DynamicCommitmentValue`. The
                        // rows are updated like JSON rows. A value of any other type is left
                        // unchanged, and so is the template when it isn't a map.
                        FieldType.FieldTypeCostLineItemsList -> {
                            val dynamicCommitmentValue = attributeUiState.value as? DynamicCommitmentValue
                            val childValues = dynamicCommitmentValue?.items as? List<Map<String, AttributeUiState>>
                            val updatedChildValues = childValues?.map { childValue ->
                                childValue.mapValues {
                                    updateDomainValuesFromRelatedDomainItems(
                                        updatedState.attributes.domainItemAttributes!!,
                                        it.value,
                                        relatedDomainItems
                                    )
                                }
                            }
                            attributeUiState = attributeUiState.copy(
                                value = dynamicCommitmentValue?.copy(items = updatedChildValues)
                                    ?: attributeUiState.value,
                                newValueTemplate = (attributeUiState.newValueTemplate as? Map<String, AttributeUiState>)
                                    ?.mapValues {
                                        updateDomainValuesFromRelatedDomainItems(
                                            updatedState.attributes.domainItemAttributes!!,
                                            it.value,
                                            relatedDomainItems
                                        )
                                    } ?: attributeUiState.newValueTemplate,
                            )
                        }

                        else -> {}
                    }

                    // Applied to every field type. The result is null when no attachment carries
                    // this definition id.
                    attributeUiState = attributeUiState.copy(
                        fieldAttachments = fieldSpecificAttachments[attributeUiState.attributeDefinitionId]
                    )
                    // Position metadata is enabled only when an organisation exists and
                    // `isEbuilderBackend` is false for it. The organisation is queried again for
                    // each such attribute.
                    if (attributeUiState.fieldType == FieldType.FieldTypePositionMetaData) {
                        val organisation = globalDataRepository.queryOrganisation()
                        attributeUiState = attributeUiState.copy(
                            isPositionMetaDataEnabled = organisation != null && !organisation.isEbuilderBackend()
                        )
                    }
                    attributeUiState
                }

                // Refresh the display group counters from the attributes of the matching custom field page
                updatedState.attributes.displayGroupList?.forEachIndexed { index, displayGroup ->
                    updatedState.attributes.customFieldPages
                        ?.firstOrNull { displayGroup.id == it.id }
                        ?.let { customFieldPage ->
                            val filteredAttributes = customFieldPage.fields.mapNotNull { newMap?.get(it) }
                            // This assignment changes the page object itself. The copied list
                            // below then stores that same instance at the page's position.
                            customFieldPage.attributeUIStateColumnName = filteredAttributes.firstOrNull()?.columnName
                            updatedState = updatedState.copy(
                                attributes = updatedState.attributes.copy(
                                    customFieldPages = updatedState.attributes.customFieldPages
                                        ?.toMutableList()
                                        ?.apply { set(indexOfFirst { it.id == customFieldPage.id }, customFieldPage) }
                                )
                            )
                            // Only attributes configured to show a count or progress affect their
                            // group. When a page holds several of them, the last one processed
                            // sets the group's counts.
                            filteredAttributes.forEach { aui ->
                                if (aui.config?.showCountOnDisplayGroup != true &&
                                    aui.config?.showProgressOnDisplayGroup != true
                                ) {
                                    return@forEach
                                }
                                // Example: a related-items field with two groups of 3 and 2 items
                                // counts 5. A photos field counts its attachments. Any other type
                                // counts the rows of its list value.
                                val itemCount = when (aui.fieldType) {
                                    FieldType.FieldTypeDomainItems ->
                                        aui.relatedDomainItems?.sumOf { it.domainItemList.size } ?: 0

                                    FieldType.FieldTypePhotos -> aui.attachments?.size ?: 0
                                    else -> aui.getValueAsListMap().size
                                }
                                // A checklist row counts as complete when `corr_status_id` has a
                                // value and no error text. Example: of 4 task rows, 2 have both
                                // actual dates and no finish date error, so 2 are complete. Other
                                // types report 0.
                                val completedItemCount = when (aui.fieldType) {
                                    FieldType.FieldTypeCaseTaskChecklist -> aui.getValueAsListMap().count { checkList ->
                                        val caCorrectionId = checkList["corr_status_id"]
                                        caCorrectionId?.value != null && caCorrectionId.errorText.isNullOrBlank()
                                    }

                                    FieldType.FieldTypeTasks -> aui.getValueAsListMap().count { task ->
                                        val startDate = task["task_actual_start_date"]
                                        val finishDate = task["task_actual_finish_date"]
                                        startDate?.value != null &&
                                            finishDate?.value != null &&
                                            finishDate.errorText.isNullOrBlank()
                                    }

                                    else -> 0
                                }
                                // `config` is known to be non-null here because of the early
                                // return above. Progress is hidden when there are no items, so the
                                // display never shows 0 of 0.
                                val displayProgress = aui.config.showProgressOnDisplayGroup && itemCount != 0
                                // The group is copied from the current list at this index, so an
                                // earlier update to the same group isn't lost.
                                val displayGroupItem = updatedState.attributes.displayGroupList!![index].copy(
                                    itemsCount = itemCount,
                                    completedItemsCount = completedItemCount,
                                    showCount = aui.config.showCountOnDisplayGroup,
                                    showProgress = displayProgress,
                                )
                                updatedState = updatedState.copy(
                                    attributes = updatedState.attributes.copy(
                                        displayGroupList = updatedState.attributes.displayGroupList
                                            ?.toMutableList()
                                            ?.apply { set(index, displayGroupItem) }
                                    )
                                )
                                // The event is raised only for the selected group, and only when
                                // its item count changed, so an unchanged count causes no
                                // redundant UI update.
                                if (selectedDisplayGroupItem.value.id == displayGroupItem.id &&
                                    selectedDisplayGroupItem.value.itemsCount != displayGroupItem.itemsCount
                                ) {
                                    raiseEvent(DomainItemEvents.OnUpdateDisplayGroupEvent(displayGroupItem))
                                }
                            }
                        }
                }

                // The decorated attributes replace the originals. When `newMap` is null, the state
                // ends up with null attributes.
                updatedState = updatedState.copy(
                    attributes = updatedState.attributes.copy(domainItemAttributes = newMap)
                )
                info("DomainIteViewModel.combine end.")
                // This value becomes the shared state. The upstream flows stay active for 5
                // seconds after the last subscriber leaves, and subscribers see a loading state
                // before the first pass completes.
                updatedState
            }.stateIn(
                viewModelScope,
                SharingStarted.WhileSubscribed(5000L),
                DomainItemUiState(
                    attributes = AttributesUiState(isLoading = true),
                    originalTimestamp = Clock.System.now().toEpochMilliseconds(),
                )
            )

        // Hides any alert by clearing its dialog state. All other state is kept.
        dismissAlertDialog = {
            _domainItemUiState.update { currentState ->
                currentState.copy(alertDialog = null)
            }
        }

        // Either shows an alert carrying the message and confirm action, or clears it, depending
        // on `showAlertDialog`.
        updateToleranceAttributeUiState = { showAlertDialog: Boolean, message: AnnotatedString, onConfirm: () -> Unit ->
            _domainItemUiState.update { currentState ->
                currentState.copy(
                    alertDialog = if (showAlertDialog) AlertDialogState(message, onConfirm) else null
                )
            }
        }
    }

}

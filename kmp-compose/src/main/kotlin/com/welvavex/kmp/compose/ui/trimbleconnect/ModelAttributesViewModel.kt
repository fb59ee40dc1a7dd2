/*
 * Turns the details of one 3D model object into attribute screens and handles the actions started
 * from them. The init coroutine converts the object's JSON properties into read-only attribute
 * definitions and sets the text fields that describe the object. From those it builds the
 * read-only and attachments UI states, then a FeatureItem whose related features are queried on
 * the IO dispatcher. Attachment taps, dialog choices and the create-activity action run through
 * the dialog delegate, the create helper and the repositories. They end in a snackbar event, a
 * dialog update, or a route in navigationTarget that the screen follows and then resets with
 * clearNavigationTargetState.
 */
package com.welvavex.kmp.compose.ui.trimbleconnect

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.welvavex.data.FeatureItem
import com.welvavex.data.GlobalState
import com.welvavex.data.MapNetworkError
import com.welvavex.data.Sequence
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.attachments.AttachmentSyncStatus
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.map.MapHelperInterface
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionConfig
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActions
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActions3DModelConfig
import com.welvavex.data.sync.common.AttachmentSyncInterface
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.compose.ui.content.CreatableClassificationSheetDelegate
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemResult
import com.welvavex.kmp.compose.ui.utils.getAttributesUiState
import com.welvavex.kmp.util.errorLog
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.domainitem.CreateDomainItemModel
import com.welvavex.presenter.domainitem.DialogAction
import com.welvavex.presenter.domainitem.DialogListContentItem
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.DialogTag
import com.welvavex.presenter.domainitem.ExtraArgKey
import com.welvavex.presenter.domainitem.GisAssetModel
import com.welvavex.presenter.map.MapRepository
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.trimbleconnect.api.models.ModelObjectDetails
import com.welvavex.trimbleconnect.api.models.encodeObjectToBase64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.datetime.Instant
import kotlinx.serialization.json.*
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Holds the state of one model-object attribute screen. All work runs in viewModelScope, so
 * coroutines started here are tied to the view model's lifetime.
 */
class ModelAttributesViewModel(
    val mapRepository: MapRepository,
    globalDataRepositoryInterface: GlobalDataRepositoryInterface,
    createDomainItemHelperInterface: CreateDomainItemHelperInterface,
    domainItemDialogDelegate: DomainItemDialogDelegate,
    val mapHelperInterface: MapHelperInterface,
    domainItemRepositoryInterface: DomainItemRepositoryInterface,
    workflowRepositoryInterface: WorkflowRepositoryInterface,
    internal val attachmentRepositoryInterface: AttachmentRepositoryInterface,
    attachmentSyncInterface: AttachmentSyncInterface,
    objectDetails: ModelObjectDetails?,
    val parentDomainItemId: Long? = null,
    val creatableClassificationSheetDelegate: CreatableClassificationSheetDelegate = CreatableClassificationSheetDelegate(),
) : ViewModel() {
    // The Koin definition names its arguments after the interfaces; the code below reads these.
    val globalDataRepository: GlobalDataRepositoryInterface = globalDataRepositoryInterface
    /**
     * May be null. In that case getModelAttributes leaves every id and name below as "" and
     * returns an empty attribute map.
     */
    val modelObjectDetails: ModelObjectDetails? = objectDetails
    val createDomainItemHelper: CreateDomainItemHelperInterface = createDomainItemHelperInterface
    val dialogDelegate: DomainItemDialogDelegate = domainItemDialogDelegate
    val domainItemRepository: DomainItemRepositoryInterface = domainItemRepositoryInterface
    val workflowRepository: WorkflowRepositoryInterface = workflowRepositoryInterface
    internal val attachmentsSync: AttachmentSyncInterface = attachmentSyncInterface

    /**
     * These four fields are written by getModelAttributes at the start of the init coroutine and
     * stay "" until then. They are read when featureItem is built, so that build has to come after
     * getModelAttributes.
     */
    var modelId: String = ""
    var objectId: String = ""
    var objectClass: String = ""
    var productName: String = ""

    /**
     * Null until the init coroutine has built the attachments state, so a collector has to treat
     * null as not yet loaded.
     */
    private val _attachmentsUIState = MutableStateFlow<AttributesUiState?>(null)
    val attachmentsUIState: StateFlow<AttributesUiState?> = _attachmentsUIState

    /**
     * Starts as an empty default state. The init coroutine replaces it with the model attributes,
     * all of them locked against editing.
     */
    private val _readOnlyUIState = MutableStateFlow(AttributesUiState())
    val readOnlyUIState: StateFlow<AttributesUiState> = _readOnlyUIState

    private val _readOnlyView = MutableStateFlow(true)
    val readonlyView: StateFlow<Boolean> = _readOnlyView
    
    /**
     * Starts as "", the same value clearNavigationTargetState writes back.
     * updateNavigationTargetWithRouteQueryData can also set null, so a collector sees "", null or
     * a route.
     */
    private val _navigationTarget = MutableStateFlow<String?>("")
    val navigationTarget: StateFlow<String?> = _navigationTarget.asStateFlow()

    private val _selectedDisplayGroupItem: MutableStateFlow<DisplayGroupsDisplayItem?> =
        MutableStateFlow(null)

    val selectedDisplayGroupItem: StateFlow<DisplayGroupsDisplayItem?> =
        _selectedDisplayGroupItem.asStateFlow()

    /**
     * Has no replay and no buffer. emit suspends until every current collector has taken the
     * event, and an event emitted while nothing collects is dropped. It is internal so the event
     * handling outside this class can emit to it.
     */
    internal val _snackbarFlow = MutableSharedFlow<ModelAttributesScreenEvents.SnackbarEvent>()
    val snackbarFlow = _snackbarFlow.asSharedFlow()

    /**
     * Set on the IO dispatcher in init. Its attributes are keyed by column name.
     */
    var featureItem : FeatureItem? = null
    val halfExpand: MutableState<Boolean> = mutableStateOf(false)
    private val _uiEvents = MutableStateFlow<IdentifyFeatureUIEvents?>(null)
    val uiEvents: StateFlow<IdentifyFeatureUIEvents?> = _uiEvents
    /**
     * Each entry maps a read-only definition built from one JSON property to the property's
     * converted value, which is a String or a Double.
     */
    internal var modelAttributes : Map<AttributeDefinitionData, Any?> = emptyMap()

    var isUnsynced: MutableState<Boolean> = mutableStateOf(false)

    /**
     * The order of steps matters. getModelAttributes fills the id and name fields that FeatureItem
     * reads later, and both UI states are derived from the same attribute map.
     */
    init {
        viewModelScope.launch {
            modelAttributes = getModelAttributes()
            // Wraps each converted value with its definition before the attribute UI state is
            // built from them.
            val modelFeatureAttributesUiState: AttributesUiState = getAttributesUiState(
                modelAttributes.mapValues { CustomFieldData(it.key, it.value) },
                true,
            )

            //open attachments UI STATE
            _attachmentsUIState.value = getAttributesUiState(
                displayGroupFormDefinition = "MODELFORM",
                photoAttributeFormDefinition = "Model form",
            )
            //create a copy of attributes and set them to readOnly true
            //and update readOnlyUIState
            _readOnlyUIState.value = modelFeatureAttributesUiState.copy(
                // The photos field belongs to the attachments state; its list cannot sit in the scrolling attributes.
                domainItemAttributes = modelFeatureAttributesUiState.domainItemAttributes?.filterValues {
                    it.fieldType != FieldType.FieldTypePhotos
                }?.mapValues {
                    // Clears both editable flags, so a field stays locked even if the screen
                    // switches into edit mode.
                    it.value.copy(editable = false, editableInEditMode = false)
                },
            )

            // Runs on the IO dispatcher. mapKeys lets a later property with the same name
            // overwrite an earlier one: with two properties named "Name", holding "A" and then
            // "B", the feature item keeps only "B".
            withContext(Dispatchers.IO) {
                featureItem = FeatureItem(
                    featureId = objectId, description = objectClass,
                    displayName = objectClass, displayValue = productName, attributes = modelAttributes.mapKeys { it.key.columnName })
                // featureItem was assigned just above. The IO scope is handed to the query, and
                // each layer the query needs is resolved through mapRepository.getMapLayerInfo.
                mapHelperInterface.queryRelatedFeatures(
                    listOf(featureItem!!),
                    this
                ) {
                    mapRepository.getMapLayerInfo(it)
                }
            }
        }
    }

    fun closeDisplayGroup() {
        _selectedDisplayGroupItem.value = null
    }
    
    /**
     * Only attachment events are acted on. Any other changed value is ignored, so no attribute
     * edit is stored by this method.
     */
    fun onValueChanged(uiEvent: AttributeEditorUiEvent.ValueChangedEvent) {
        val newValue = uiEvent.value
        when (newValue) {
            is TypeViewAttachmentsUIEvent -> handleAttachmentEvents(newValue)
            else -> Unit
        }
    }

    /**
     * Only ViewAttachmentEvent is handled. A synced file opens in the file viewer, a file that is
     * already downloading is left alone, and anything else is downloaded.
     */
    private fun handleAttachmentEvents(newValue: TypeViewAttachmentsUIEvent) {
        when (newValue) {
            is TypeViewAttachmentsUIEvent.ViewAttachmentEvent -> {
                viewModelScope.launch {
                    val mediaDetails = newValue.displayItem
                    if (mediaDetails.syncStatus == AttachmentSyncStatus.SYNCED) {
                        //attachment file viewer
                        attachmentRepositoryInterface.dependencyHelper.fileViewHelper.viewAttachment(
                                path = mediaDetails.mediaPath,
                                contentType = mediaDetails.contentType,
                            )
                    } else {
                        // Stops here so that a second tap does not start a second download of the
                        // same file.
                        if (mediaDetails.syncStatus == AttachmentSyncStatus.DOWNLOADING) return@launch
                        // Joins the global id and the name, so a global id "abc" with the name
                        // "pump.jpg" gives the file name "abc-pump.jpg".
                        val unqualifiedName =
                            "${mediaDetails.fileGlobalId}-${mediaDetails.attachmentName}"
                        // Without a server id there is nothing to download. The run block logs the
                        // problem, and the coroutine then returns.
                        val featureAttachmentId = mediaDetails.serverId
                            ?: return@launch run {

                            val message =
                                "Downloading Attachment - featureAttachmentId is null"
                            errorLog(message)
                        }

                        try {
                            attachmentsSync.downloadAttachment(
                                attachmentId = featureAttachmentId,
                                attachmentLocalId = mediaDetails.attachmentId,
                                fileGlobalId = mediaDetails.fileGlobalId,
                                fileName = unqualifiedName,
                                mediaSize = mediaDetails.mediaSize,
                                domainItemTypeId = "Model form"
                            )
                        } catch (e: Throwable) {
                            errorLog("Failed to download attachment for Model Feature: $objectId", e)
                            // Any failed download is reported to the user through
                            // handleAttachmentSyncError, after it has been logged.
                            handleAttachmentSyncError(e)
                        }
                    }
                }
            }
            else -> Unit
        }
    }

    /**
     * A MapNetworkError opens the network error dialog for attachments. Every other error shows a
     * generic error snackbar instead.
     */
    internal fun handleAttachmentSyncError(e: Throwable) {
        when (e) {
            is MapNetworkError -> {
                dialogDelegate.showNetworkErrorDialog(SharedRes.strings.network_error_dialog_attachments_body)
            }

            else -> {
                showSnackBarMessage(
                    SharedRes.strings.failed_to_load_feature_attachments.text(),
                    SnackbarType.ERROR
                )
            }
        }
    }

    /** The quick actions the screen shows for the model object. */
    @get:JvmName("quickActionsOfModel")
    val quickActions: QuickActions get() = getQuickActions()

    /** Shows each snackbar event on [snackbarDelegate]; suspends for as long as the screen collects. */
    suspend fun snackbarMessages(snackbarDelegate: SnackbarDelegate) {
        snackbarFlow.collect { snackbarDelegate.showSnackbar(message = it.message, snackbarType = it.type) }
    }

    /**
     * Decodes the fixed 3D-model config text again on every call, including every read of
     * quickActions. Only its detailActions are kept. Text that cannot be decoded makes the kotlinx
     * decoder throw here.
     */
    fun getQuickActions(): QuickActions {
        val config = QuickActions3DModelConfig.config
        val quickActionConfig = Json.decodeFromString(QuickActionConfig.serializer(), config)
        return QuickActions(quickActionConfig.detailActions)
    }

    /**
     * Chooses the field type from the value's runtime type, and anything not listed falls back to
     * string. getModelAttributes only produces String or Double values, so from that path a 5
     * becomes 5.0 and FieldTypeDouble, while "012" becomes FieldTypeString.
     */
    private fun getFieldType(value: Any?): FieldType {
        return when (value) {
            is String -> FieldType.FieldTypeString
            is Int, is Long -> FieldType.FieldTypeInteger
            is Boolean -> FieldType.FieldTypeBoolean
            is Double, is Float -> FieldType.FieldTypeDouble
            is Instant -> FieldType.FieldTypeDate
            else -> FieldType.FieldTypeString // Default to string if unsure
        }
    }

    /**
     * Nothing happens when no item is selected or when the selected item has no itemId.
     */
    fun onDialogListItemSelected(
        dialogState: DialogState,
        selectedItem: DialogListContentItem?,
        extraArgs: Map<ExtraArgKey, Any?>?,
        onNavigateWithResult: suspend (String) -> Any?,
    ) {
        selectedItem?.let {
            viewModelScope.launch {
                val updatedModel = createDomainItemHelper.getUpdatedCreateDomainItemModel(
                    tag = dialogState.tag,
                    selectedItemId = it.itemId ?: return@launch,
                    extraArgs = extraArgs
                )
                // The navigation result is passed on when it is a DomainItemResult or null,
                // because the nullable type check also matches null. Any other type is logged and
                // replaced by null.
                dialogDelegate.updateOnItemSelected(updatedModel, { route ->
                    when (val result = onNavigateWithResult(route)) {
                        is DomainItemResult? -> result
                        else -> {
                            // result cannot be null at this point, since null already matched the
                            // branch above.
                            errorLog("Unexpected type returned from function: ${result::class.simpleName} $onNavigateWithResult")
                            null
                        }
                    }
                })
            }
        }
    }

    /**
     * A positive answer on the each/all-asset dialog picks its path from the selected list item's
     * itemId. A negative answer closes the dialog, and any other action is passed to the delegate.
     */
    fun handleDialogActions(
        dialogState: DialogState,
    ) {
        viewModelScope.launch {
            when (dialogState.performedAction) {
                DialogAction.POSITIVE -> {
                    when (dialogState.tag) {
                        DialogTag.CONFIRM_WITH_EACH_AND_ALL_ASSET_OPTION -> {
                            val option =
                                dialogState.listContent?.find { it.isItemSelected }?.itemId
                            when (option) {
                                "EACH ASSET" -> {
                                    val assetsList =
                                        (dialogState.extraArgs?.get(ExtraArgKey.CHILD_GIS_ASSET_MODEL) as? List<*>)?.filterIsInstance<GisAssetModel>()
                                            ?: emptyList()
                                    val domainItemTypeId =
                                        (dialogState.extraArgs?.get(ExtraArgKey.COMPATIBLE_DOMAIN_ITEM_TYPE_ID)) as? String
                                    // Drafts are created only when a type id is present. The
                                    // navigation and the closing of the dialog below happen either
                                    // way.
                                    domainItemTypeId?.let {
                                        domainItemRepository.createAndSaveDraftDomainItemsForEachAsset(
                                            domainItemTypeId = domainItemTypeId,
                                            gisAssetModels = assetsList,
                                        )
                                    }

                                    val routePathWithQueryData = "/module_detail/{isSingleApp}"

                                    updateNavigationTargetWithRouteQueryData(routePathWithQueryData)

                                    // Update dialog state to null after action has been carried out
                                    dialogDelegate.updateDialogState(null)
                                }

                                "ALL ASSET" -> {
                                    val routePathWithQueryData =
                                        getCreateDomainItemRouteWithParams(dialogState)
                                    // The if guards only the next line, so the dialog is closed
                                    // even when no route came back.
                                    if (routePathWithQueryData.isNullOrBlank().not())
                                    updateNavigationTargetWithRouteQueryData(routePathWithQueryData)
                                    dialogDelegate.updateDialogState(null)
                                }

                                else -> dialogDelegate.updateDialogState(null)
                            }
                        }

                        else -> {
                            dialogDelegate.updateDialogState(null)
                        }
                    }
                }

                DialogAction.NEGATIVE -> {
                    dialogDelegate.updateDialogState(null)
                }

                else -> dialogDelegate.handleDialogActions(dialogState)
            }
        }
    }

    /**
     * Returns null in two cases: when there is no compatible type id, or when the drafts were
     * created here and the navigation target was already set. Otherwise it returns the create
     * route with isCreate=true and the helper's navModel added as query parameters.
     */
    internal suspend fun getCreateDomainItemRouteWithParams(dialogState: DialogState): String? {
        var routePathWithQueryData: String? = null
        val assetsList =
            (dialogState.extraArgs?.get(ExtraArgKey.CHILD_GIS_ASSET_MODEL) as? List<*>)?.filterIsInstance<GisAssetModel>()
                ?: emptyList()
        val domainItemTypeId =
            dialogState.extraArgs?.get(ExtraArgKey.COMPATIBLE_DOMAIN_ITEM_TYPE_ID) as? String
                ?: return null

        //if auto draft items threshold is reached then create the draft items for each assets otherwise navigate to create domain item screen
        val maxDomainItemSupportedCount =
            createDomainItemHelper.getAnyMaxNumberOfSupportedChildDomainItems(
                domainItemTypeId
            )
        // The check is strictly greater than. With a maximum of 10, 12 assets get drafts and go to
        // module detail, while exactly 10 go to the create screen. A null maximum always leads to
        // the create screen.
        if (maxDomainItemSupportedCount != null && assetsList.size > maxDomainItemSupportedCount) {
            domainItemRepository.createAndSaveDraftDomainItemsForEachAsset(
                domainItemTypeId,
                assetsList
            )
            updateNavigationTargetWithRouteQueryData("/module_detail/{isSingleApp}")
        } else {
            val navModel =
                createDomainItemHelper.getCreateDomainItemParams(
                    domainItemTypeId,
                    parentDomainItemId = parentDomainItemId,
                    pGisAssetModels = assetsList
                )
            val createDomainItemRoute =
                "/domain-item"
                    .addQueryParamToRoutePath("isCreate", true.toString())
                    .addQueryParamToRoutePath("navModel", navModel)

            routePathWithQueryData = createDomainItemRoute
        }

        return routePathWithQueryData
    }

    /**
     * Returns the launched Job, so the caller can wait for the event to be handled or cancel it. A
     * snackbar emit suspends inside that Job until the collectors have taken it.
     */
    fun raiseEvent(
        event: ModelAttributesScreenEvents,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?
    ): Job =
        viewModelScope.launch {
            // Snackbar events go to the snackbar flow; the others are handled by the event extension.
            when (event) {
                is ModelAttributesScreenEvents.SnackbarEvent -> _snackbarFlow.emit(event)
                else -> raiseEvent(event)
            }
        }

    internal fun updateNavigationTargetWithRouteQueryData(routeWithQueryData: String?) {
        _navigationTarget.value = routeWithQueryData
    }

    fun clearNavigationTargetState() {
        _navigationTarget.value = ""
    }

    /**
     * Can be called from code that does not suspend, because raiseEvent launches its own
     * coroutine. The navigation callbacks passed here are empty.
     */
    private fun showSnackBarMessage(message: String, type: SnackbarType) {
        raiseEvent(ModelAttributesScreenEvents.SnackbarEvent(message, type), {}, {})
    }

    /**
     * The object ids and names come from the first object entry only. The properties come from
     * every entry: each entry's property sets are flattened, then each set's properties.
     */
    private fun getModelAttributes(): Map<AttributeDefinitionData, Any?> {
        val featureMap = mutableMapOf<AttributeDefinitionData, Any?>()
        modelId = modelObjectDetails?.modelId ?: ""
        objectId = modelObjectDetails?.objectDetails?.firstOrNull()?.id?.toString() ?: ""
        objectClass = modelObjectDetails?.objectDetails?.firstOrNull()?.objectClass ?: ""
        productName = modelObjectDetails?.objectDetails?.firstOrNull()?.product?.name ?: ""
        // Missing details or missing property sets give an empty list, and then an empty map.
        val properties = (modelObjectDetails?.objectDetails?.flatMap { it.properties?.toList() ?: emptyList() })
            ?.flatMap { it.properties } ?: emptyList()

        // index runs across the whole flattened list. If the first set has 3 properties, they get
        // sort orders 0 to 2, and the second set starts at 3.
        properties.forEachIndexed { index, property ->
            val value = property.value
            val convertedValue = when (value) {
                is JsonPrimitive -> {
                    when {
                        // Order matters: quoted strings keep their text as is, e.g. "012" stays
                        // "012", and every unquoted numeric primitive comes out as a Double, e.g.
                        // 5 becomes 5.0. Booleans fall through to their text content, and
                        // JsonNull has no content, so it becomes the text "null".
                        value.isString -> value.content
                        // A whole number that is too large for Int falls to the Long branch, so
                        // 3000000000 becomes 3.0E9.
                        value.intOrNull != null -> value.jsonPrimitive.int.toDouble()
                        value.longOrNull != null -> value.jsonPrimitive.long.toDouble()
                        // Only reached for numbers that are not whole, so 2.5 stays 2.5.
                        value.doubleOrNull != null -> value.jsonPrimitive.double
                        value.contentOrNull != null -> value.jsonPrimitive.content
                        else -> value.toString()
                    }
                }

                else -> ""
            }

            // A read-only definition per property, shown in the "Model form" display group in
            // the order the properties come.
            val feature = AttributeDefinitionData(
                id = Sequence.nextVal.toString(),
                columnName = property.name,
                description = property.name,
                type = getFieldType(convertedValue).name,
                attributeDisplayGroup = "Model form",
                required = false,
                readOnly = true,
                sortOrder = index.toLong(),
            )

            // Every property gets a fresh definition object, with its id drawn from
            // Sequence.nextVal on each call.
            featureMap[feature] = convertedValue
        }

        return featureMap
    }

    /**
     * Needs a current classification id. Without one it shows an error snackbar and stops, and no
     * dialog opens.
     */
    fun createActivityWithModel() {
        viewModelScope.launch {
            val currentClassificationId = GlobalState.currentClassificationId
            if (currentClassificationId.isNullOrEmpty()) {
                showSnackBarMessage(
                    "Project sync is required to create Activity from 3D model.",
                    SnackbarType.ERROR
                )
                return@launch
            }

            val model: CreateDomainItemModel? =
                createDomainItemHelper.getCreateDomainItemModel(GlobalState.currentClassificationId, parentDomainItemId)

            // When model details exist, the dialog's extraArgs are replaced, not merged, by a
            // one-entry map. That entry holds the base64-encoded details under
            // CHILD_3D_ASSET_MODEL.
            val updatedModel: CreateDomainItemModel? = modelObjectDetails?.let {
                model?.copy(dialogState = model.dialogState?.copy(extraArgs = mutableMapOf<ExtraArgKey, Any?>(ExtraArgKey.CHILD_3D_ASSET_MODEL to listOf(
                    encodeObjectToBase64(it)))))
            } ?: model

            // The dialog opens only when both a model and its dialog state are present. Otherwise
            // the action ends silently.
            updatedModel?.dialogState?.run {
                dialogDelegate.initDialogState(this)
            }
        }
    }
}

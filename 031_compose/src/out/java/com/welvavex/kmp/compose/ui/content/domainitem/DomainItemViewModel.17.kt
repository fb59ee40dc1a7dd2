/*
 * Turns attribute-editor UI events for one domain item into dialogs, navigation routes, repository
 * writes and state-flow updates. The main entry point, onUiEvent, tracks each event and then
 * branches on its type. Most branches read the cached domainItemData or featureItem, or the
 * current _domainItemUiState, and then either call a delegate (dialogs, quick actions), build a
 * route string and hand it to onNavigate, or launch a coroutine for work that needs a result from
 * onNavigateForResult. Multi-select removal is a two-step sequence:
 * ShowRemoveAssetFromDomainItemDialogEvent records the selection in the attribute's
 * multiSelectUiState and raises the confirmation flag, and RemoveAssetFromDomainItemEvent later
 * acts on the ids and clears that selection.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.esri.core.geometry.Geometry
import com.welvavex.data.FeatureItem
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.map.toGeometryType
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.util.encodeURLParam
import com.welvavex.data.repository.util.json
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.data.sync.common.AttachmentSyncInterface
import com.welvavex.data.sync.forms.SmartFormsConfigurations
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.compose.ui.content.module.QuickActionDelegate
import com.welvavex.kmp.core.credentials.CredentialsServiceInterface
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.DialogTag
import com.welvavex.presenter.domainitem.DialogType
import com.welvavex.presenter.domainitem.ExtraArgKey
import com.welvavex.presenter.domainitem.GisAssetModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import com.welvavex.storage.FileDependenciesHelperInterface
import com.welvavex.trimbleconnect.api.models.encodeObjectToBase64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * View model for a single domain item, identified by domainItemId. When parentDomainItemId is
 * non-null, the map-in-context event opens the parent's map with this item preselected; when it is
 * null, the event navigates to this item's own map.
 */
class DomainItemViewModel(
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val configCache: ConfigCacheInterface,
    internal val attachmentRepositoryInterface: AttachmentRepositoryInterface,
    internal val attachmentsSync: AttachmentSyncInterface,
    private val createDomainItemHelper: CreateDomainItemHelperInterface,
    private val dialogDelegate: DomainItemDialogDelegate,
    internal val credentials: CredentialsServiceInterface,
    private val parentDomainItemId: Long?,
    internal val fileDependenciesHelper: FileDependenciesHelperInterface,
    private val connectivityUtil: ConnectivityUtil,
    private val quickActionDelegate: QuickActionDelegate,
    internal val domainItemId: Long,
    internal val applicationScope: CoroutineScope,
): ViewModel(), DbClient, SyncProgressListenerInterface {

    private val enableSaveButtonState: StateFlow<Boolean> = MutableStateFlow(false)
    /**
     * Set to true by BrowseFileEvent so the UI shows the document picker, whether or not a project
     * root folder id was found.
     */
    internal val _showDPDDocumentPicker = MutableStateFlow(false)
    /**
     * Raised by AddNewCommentToListEvent; the read-only view below is what the comments form
     * observes.
     */
    private val _showFieldTypeAddCommentsForm = MutableStateFlow(false)
    internal val showFieldTypeAddCommentsForm: StateFlow<Boolean> = _showFieldTypeAddCommentsForm.asStateFlow()
    private val _fieldTypeCommentsPublicPrivateEnabled = MutableStateFlow(false)
    internal val fieldTypeCommentsPublicPrivateEnabled: StateFlow<Boolean> = _fieldTypeCommentsPublicPrivateEnabled.asStateFlow()
    /**
     * Pairs sheet visibility with the attribute definition id it belongs to, so the sheet knows
     * which field the attachments are for; it starts hidden with an empty id.
     */
    private val _showAddAttachmentsSheet = MutableStateFlow(FieldAddAttachmentSheetState(false, ""))
    internal val showAddAttachmentsSheet: StateFlow<FieldAddAttachmentSheetState> = _showAddAttachmentsSheet.asStateFlow()
    /**
     * Raised by ShowRemoveAssetFromDomainItemDialogEvent once a selection exists;
     * hideAssetDeleteConfirmationDialog lowers it.
     */
    private val _showAssetDeleteConfirmationDialog = MutableStateFlow(false)
    internal val showAssetDeleteConfirmationDialog: StateFlow<Boolean> = _showAssetDeleteConfirmationDialog.asStateFlow()
    /**
     * Loaded item data and feature read by the map, locate and direction events; while they are
     * null, those events see null ids or geometry.
     */
    private var domainItemData: DomainItemData? = null
    private var featureItem: FeatureItem? = null
    /**
     * Single source of UI state, including every attribute's multiSelectUiState; handlers write it
     * through update, so each change copies the state and never mutates it in place.
     */
    internal val _domainItemUiState = MutableStateFlow(DomainItemUiState())
    private val domainItemUiState: StateFlow<DomainItemUiState> = _domainItemUiState.asStateFlow()

    /**
     * Lowers the flag that the remove-asset events raise; it does not clear the selected ids held
     * in the attribute's multiSelectUiState.
     */
    suspend fun hideAssetDeleteConfirmationDialog() {
        _showAssetDeleteConfirmationDialog.emit(false)
    }

    /**
     * Handles a UI event sent by the attribute editor.
     *
     * @param e - AttributeEditorUiEvent
     */
    suspend fun onUiEvent(e: AttributeEditorUiEvent, onNavigate: (String) -> Unit, onNavigateForResult: suspend (String) -> Any?) {
        // Every event is reported for analytics before dispatch, including events that fall
        // through to the ignoring else branch.
        trackAnalyticAttributeEditorEvent(e)
        when (e) {
            is AttributeEditorUiEvent.DomainItemSelectedEvent -> {
                // Draft children are not opened; instead the user is asked to apply or discard the
                // draft, and the column name travels in the dialog's extra data so the answer can
                // be tied back to the field.
                if (e.isDraftDomainItem()) {
                    dialogDelegate.showApplyDraftOrDiscardDialog(e.internalId, mutableMapOf(ExtraArgKey.ATTRIBUTE_COLUMN_NAME to e.columnName))
                } else {
                    handleRelatedItemNavigation(e, onNavigate)
                }
            }
            is AttributeEditorUiEvent.ValueChangingEvent -> if (!enableSaveButtonState.value) enableSaveButton(isEnabled = true)
            is AttributeEditorUiEvent.DrawGeometryEvent -> {
                // The current geometry is read before the coroutine starts, so drawing begins from
                // the item's geometry as it is at event time.
                val selectedGeometry = getGeometry()
                // The type cache is keyed by the type id as a string; with no loaded data, the key
                // is the text null.
                val domainItemType = configCache.domainItemTypeCache[domainItemData?.domainitemtype_id.toString()]
                // Only smart-form types get a title for the drawing screen; other types pass null.
                val drawGeometryTitle = if (domainItemType?.domain_item_classification_id == SmartFormsConfigurations.smartFormsClassificationId)
                    text(SharedRes.strings.forms)
                    else null
                // Geometry type falls back to Point at each missing step, for example when the
                // type has no form definition, the definition is not cached, or its geometryType
                // is null or not mapped.
                val geometryType = domainItemType?.formdefinition
                    ?.let { formdefinition ->
                        configCache.formDefinitionsCache[formdefinition]
                            ?.let {
                                it.geometryType?.toGeometryType()
                                    ?: Geometry.Type.Point
                            }
                    } ?: Geometry.Type.Point
                // drawGeometry is given onNavigateForResult, which suspends until the drawing
                // screen returns, so it must run in a coroutine.
                viewModelScope.launch {
                    drawGeometry(e, geometryType, selectedGeometry, drawGeometryTitle, onNavigateForResult)
                }
            }

            is AttributeEditorUiEvent.OnSaveSignature -> {
                // The signature is saved against the attribute map as it stands at event time.
                val attributes = _domainItemUiState.value.attributes.domainItemAttributes
                saveSignature(
                    columnName = e.columnName,
                    signatureBitmap = e.signatureBitmap,
                    isUpdate = e.isUpdate,
                    attributes = attributes,
                    context = attachmentRepositoryInterface,
                    dependencyHelper = fileDependenciesHelper,
                )
            }

            is AttributeEditorUiEvent.OnDeleteSignature -> {
                dialogDelegate.showSignatureDeleteConfirmationDialog(e.displayItem)
            }

            is AttributeEditorUiEvent.ViewSignatureAttachment -> {
                // Opens the stored signature file using its path and content type.
                attachmentRepositoryInterface.dependencyHelper.fileViewHelper.viewAttachment(
                    e.displayItem.signatureAttachmentPath,
                    e.displayItem.contentType
                )
            }

            is AttributeEditorUiEvent.DownloadSignatureAttachment -> {
                // The domain item type id from the current UI state is passed along with the
                // attachment for the download.
                downloadSignature(
                    attachment = e.signatureAttachment,
                    domainItemTypeId = _domainItemUiState.value.domainItemTypeId,
                    attachmentSync = attachmentsSync,
                )
            }

            is AttributeEditorUiEvent.CaptureGpsEvent -> {
                captureGPS(e.columnName)
            }

            is AttributeEditorUiEvent.ClearGeometryEvent -> {
                clearGeometry()
            }

            is AttributeEditorUiEvent.OnAssetViewAllOnMapEvent -> {
                // The route carries the item's external id as the title, plus its internal id and
                // the attribute id; a missing attribute id becomes an empty value.
                val uri = "/stand-alone-map-view".addQueryParamToRoutePath("Map View", domainItemData?.externalid.toString().encodeURLParam())
                    .addQueryParamToRoutePath("domainItemId", domainItemData?.internalid.toString())
                    .addQueryParamToRoutePath("attributeId", e.attributeId ?: "")
                // When child items are selected, their ids are added as a JSON-encoded array so
                // the map can show just those children.
                if(e.selectedChildDomainItemIds.isNotEmpty()) {
                    onNavigate(uri.addQueryParamToRoutePath("childDomainItemId", Json.encodeToString(e.selectedChildDomainItemIds)))
                } else {
                    onNavigate(uri)
                }
            }

            is AttributeEditorUiEvent.OnViewOnMapEvent -> {
                // listOfNotNull makes the child id list empty when no item is selected, so the
                // parameter is then the JSON text [] and not null.
                val uri = "/stand-alone-map-view".addQueryParamToRoutePath("childDomainItemId", Json.encodeToString(listOfNotNull(e.selectedDomainItemId)))
                    .addQueryParamToRoutePath("Map View", e.description.encodeURLParam())
                    .addQueryParamToRoutePath("attributeId", e.attributeId ?: "")
                    .addQueryParamToRoutePath("domainItemId", domainItemData?.internalid.toString())
                onNavigate(uri)
            }

            is AttributeEditorUiEvent.OnAdvanceLocateEvent -> {
                val geometry = domainItemData?.geometry
                // Without a stored geometry there is no destination, so a warning snackbar is
                // shown and no navigation happens.
                if (geometry == null) {
                    _domainItemUiState.update { it.copy(snackbarState = SnackbarState(snackbarMessage = SharedRes.strings.missing_destination_geometry, snackbarType = SnackbarType.WARNING)) }
                } else {
                    val uri =
                        "/advance-locate-map-view".addQueryParamToRoutePath("domainItemId", domainItemData?.internalid.toString())
                            .addQueryParamToRoutePath("geometry", geometry)

                    onNavigate(uri)
                }
            }

            is AttributeEditorUiEvent.DomainItemActionEvent -> {
                // The action is looked up by id among the actions in the current state; if none
                // matches, action is null and the request falls to the last branch.
                val action = domainItemUiState.value.actions?.firstOrNull { it.id == e.actionId }
                if (action?.type == "Unsupported") {
                    dialogDelegate.showUnsupportedActionDialog()
                } else if (action?.requiresConnection == true && action.requiresSignature && !e.areDocumentsSigned) {
                    handleDocumentSignatureAction(action, onNavigate, onNavigateForResult)
                } else {
                    // The action runs on the injected applicationScope and not viewModelScope.
                    applicationScope.launch {
                        domainItemAction(action, onNavigateForResult, e)
                    }
                }
            }

            is AttributeEditorUiEvent.DomainItemChildActionEvent -> {
                // The child action may wait for a navigation result, so it runs in a coroutine.
                viewModelScope.launch {
                    domainItemChildAction(e, onNavigateForResult)
                }
            }

            is AttributeEditorUiEvent.OnAddChildDomainItemEvent -> {
                // Check if the event is for adding a form domain item
                if (e.columnName == "associatedForms") {
                    info("On Add Form Domain Item: ${e.columnName}")
                    handleAddFormDomainItemEvent(e, onNavigateForResult)
                } else {
                    info("On Add Child Domain Item: ${e.columnName}")
                    handleAddChildDomainItemEvent(e, onNavigateForResult)
                }
            }
            is AttributeEditorUiEvent.AddNewCommentToListEvent -> {
                // The public/private flag is set before the form is shown, so the form reads the
                // right option when it appears.
                _fieldTypeCommentsPublicPrivateEnabled.value = e.commentPublicPrivateEnabled
                _showFieldTypeAddCommentsForm.value = true
            }
            is AttributeEditorUiEvent.ManualSyncEvent -> {
                // Connectivity is read once, when the event arrives; when offline, no sync starts
                // and an error snackbar is shown.
                if (connectivityUtil.isConnected().value) {
                    viewModelScope.launch {
                        manualSync()
                    }
                } else {
                    info("no network connection")
                    _domainItemUiState.update { it.copy(snackbarState = SnackbarState(snackbarMessage = SharedRes.strings.no_network_connection, snackbarType = SnackbarType.ERROR)) }
                }
            }

            is AttributeEditorUiEvent.BrowseFileEvent -> {
                // Browsing starts only when a project root folder id exists, but the picker flag
                // below is raised in both cases.
                credentials.getProjectRootFolderId()?.let {
                    viewModelScope.launch {
                        browseFileInFolder(e, it)
                    }
                }
                _showDPDDocumentPicker.value = true
            }

            is AttributeEditorUiEvent.UploadFileEvent -> {
                viewModelScope.launch {
                    uploadFile(e)
                }
            }

            is AttributeEditorUiEvent.OnViewMapInDomainItemContextEvent -> {
                // Display the map view for the current parent domain item
                val domainItemId = parentDomainItemId ?: domainItemData?.internalid
                // With a parent, the parent's map opens with this item as the default selection;
                // for example, parent 10 and item 42 give domainItemId 10 and defaultItemId 42.
                // Without a parent, domainItemId is this item's own id and the default is null.
                val defaultDomainItemId = if (parentDomainItemId != null) {
                    domainItemData?.internalid
                } else {
                    null
                }
                val featureItem = this.featureItem
                // A loaded feature is converted to GIS asset models, and the first one is
                // serialized for the route; with no feature, the shared empty-string resource is
                // used.
                val gisAssetModelString: String = if (featureItem != null) {
                    // Get the GisAssetModel from the FeatureItem
                    val gisAssetModel = createDomainItemHelper.convertFeatureItemsToGisModels(listOf(featureItem))
                    json.encodeToString(GisAssetModel.serializer(), gisAssetModel.first()) ?: text(SharedRes.strings.empty_string)
                }else {
                    text(SharedRes.strings.empty_string)
                }

                // Display the map view for the current child domain item if available
                if (defaultDomainItemId != null) {
                    // Open the parent's map with the current item selected by default
                    val route = "/domain-item-map-view"
                        .addQueryParamToRoutePath("gisAssetModel", gisAssetModelString)
                        .addQueryParamToRoutePath("domainItemId", domainItemId.toString())
                        .addQueryParamToRoutePath("defaultItemId", defaultDomainItemId.toString())
                        .addQueryParamToRoutePath("showActions", domainItemUiState.value.shouldShowActions.toString())
                    // The route also passes the current shouldShowActions flag, so the map screen
                    // matches this item's action visibility.
                    onNavigate(route)
                } else {
                    // Navigate to the current domain item if no parent is available
                    domainItemData?.geometry.let {geom ->
                        if (geom == null) {
                            _domainItemUiState.update { it.copy(snackbarState = SnackbarState(snackbarMessage = SharedRes.strings.missing_destination_geometry, snackbarType = SnackbarType.WARNING)) }
                        } else {
                            viewModelScope.launch {
                                // onNavigateForResult is passed as the navigation callback, so the
                                // map navigation can suspend until a result comes back.
                                navigateToDomainItemMap(
                                    onNavigate = onNavigateForResult,
                                    domainItemId = domainItemId,
                                    context = this@DomainItemViewModel
                                )
                            }
                        }
                    }
                }
            }

            is AttributeEditorUiEvent.OnDeleteRowEvent -> {
                dialogDelegate.showMultiAttributeDeleteDialog(e.columnName, e.newListStatus, e.title, e.message)
            }

            is AttributeEditorUiEvent.OnDirectionEvent -> {
                // The geometry may be null here; the lambda supplies the missing-destination
                // warning, and the delegate decides when to call it.
                quickActionDelegate.handleDrivingDirections(domainItemData?.geometry) {
                    showSnackBarMessage(text(SharedRes.strings.missing_destination_geometry), SnackbarType.WARNING)
                }
            }

            is AttributeEditorUiEvent.OnAssetDirectionEvent -> {
                // The asset's geometry is fetched from the repository by the event's id; if the
                // item or its geometry is missing, nothing happens and no snackbar is shown.
                domainItemRepository.getDomainItem(e.domainItemId)?.domainItem?.geometry?.let{
                    quickActionDelegate.handleDrivingDirections(it) {
                        showSnackBarMessage(text(SharedRes.strings.missing_destination_geometry), SnackbarType.WARNING)
                    }
                }
            }

            is AttributeEditorUiEvent.OnCreateRelatedActivityEvent -> {
                val relatedActivityColumnName = createDomainItemHelper.getRelatedActivityAttributeColumnName(e.classificationId)
                // The column name for the related activity is written into the quick action item's
                // quickActionData map before that item is passed to the event's callback.
                e.onQuickActionClick(QuickActionItems.CREATE_RELATED_ACTIVITY.apply {
                    quickActionData[ExtraArgKey.RELATED_ACTIVITY_ATTRIBUTE_COLUMN_NAME] = relatedActivityColumnName
                })
            }

            is AttributeEditorUiEvent.OnDiscardDraftEvent -> {
                quickActionDelegate.handleDiscardDraft(domainItemId) {
                    _domainItemUiState.update { it.copy(snackbarState = SnackbarState(snackbarMessage = SharedRes.strings.discard_draft_success, snackbarType = SnackbarType.SUCCESS)) }
                }
            }

            is AttributeEditorUiEvent.AddFieldSpecificAttachmentEvent -> {
                // Opens the add-attachment sheet for this attribute definition.
                _showAddAttachmentsSheet.value = FieldAddAttachmentSheetState(true, e.attributeDefinitionId)

            }

            is AttributeEditorUiEvent.ViewAttachmentClickEvent -> {
                // The sheet is hidden but keeps the attribute definition id, and the standalone
                // attachments screen opens for that id.
                _showAddAttachmentsSheet.value = FieldAddAttachmentSheetState(false, e.attributeDefinitionId)
                standAloneAttachmentsScreen(e.attributeDefinitionId)
            }

            is AttributeEditorUiEvent.OnOpen3dModelObjectDetailScreen -> {
                e.modelObjectDetails?.let {
                    val modelObjectDetailsString = encodeObjectToBase64(it)
                    // Object details are Base64-encoded to fit in a route parameter; the create
                    // and 3D-model buttons are turned off on that screen.
                    onNavigate("/3d-model-attributes-screen"
                        .addQueryParamToRoutePath("modelObjectDetails", modelObjectDetailsString)
                        .addQueryParamToRoutePath("shouldShowCreateButton", false.toString())
                        .addQueryParamToRoutePath("shouldShow3DModelButton", false.toString()))
                } ?: info("Model Object Details is null")
            }

            is AttributeEditorUiEvent.OnDeleteFormListItemEvent -> {
                // The positive button is Cancel and the negative is Delete. The extra data carries
                // the form's internal id and column name, so whatever handles the
                // CONFIRM_DELETE_OR_CANCEL_FORM tag can find the row to remove.
                val dialogState = DialogState(
                    tag = DialogTag.CONFIRM_DELETE_OR_CANCEL_FORM,
                    dialogType = DialogType.TEXT_INFO_CONTENT,
                    dialogTitle = text(SharedRes.strings.delete_form),
                    infoText = text(SharedRes.strings.delete_form_message),
                    positiveButtonText = text(SharedRes.strings.cancel),
                    negativeButtonText = text(SharedRes.strings.delete),
                    extraData = mutableMapOf(
                        ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID to e.internalId,
                        ExtraArgKey.ATTRIBUTE_COLUMN_NAME to e.columnName
                    )
                )
                dialogDelegate.updateDialogState(dialogState = dialogState)
            }

            is AttributeEditorUiEvent.OnBarcodeScanClickedEvent -> {
                // Scanning waits for a result, so it runs in a coroutine.
                viewModelScope.launch {
                    barcodeScan(e)
                }
            }

            is AttributeEditorUiEvent.ScriptTriggerButtonClickEvent -> {
                info("ScriptTriggerButtonClickEvent Called: $e")
                // The script is found by chaining the column's attribute in the current state,
                // then its attribute definition id, then the cached definition's script; a gap at
                // any step is only logged.
                val existingAttribute = _domainItemUiState.value.attributes.domainItemAttributes?.get(e.columnName)
                val attrDefinitionId = existingAttribute?.attributeDefinitionId
                if (attrDefinitionId != null) {
                    val scriptData = configCache.attributeDefinitionDataByIdCache[attrDefinitionId]?.script
                    if (scriptData.isNullOrEmpty()) {
                        info("No script found for column: ${e.columnName}")
                        // A null or empty script ends onUiEvent here, so nothing runs for that
                        // trigger.
                        return
                    }
                    runScriptFromTriggerType(
                        columnName = e.columnName,
                        script = scriptData,
                        trigger = e.trigger,
                        isCreate = e.isCreate
                    )
                } else {
                    info("Attribute Definition Id is null for column: ${e.columnName}")
                }
            }

            is AttributeEditorUiEvent.MultiSelectModeToggleEvent -> {
                // If the column has no attribute in the current state, onUiEvent returns without a
                // state change.
                val attribute = domainItemUiState.value.attributes.domainItemAttributes?.get(e.columnName)
                    ?: return
                val selectableDomainItemsIds = getSelectableDomainItemIds(attribute)
                // Turning select-all on selects every id from getMultiSelectAllDomainItemIds; any
                // other toggle clears the selection. The selectable ids are recomputed each time.
                val updatedSelectedIds = if (e.multiSelectUiState.selectAllEnabled) {
                    getMultiSelectAllDomainItemIds(attribute)
                } else {
                    emptySet()
                }
                val newMultiSelectUiState = e.multiSelectUiState.copy(selectedDomainItemIds = updatedSelectedIds, selectableDomainItemIds =  selectableDomainItemsIds)
                val updatedAttribute = attribute.copy(multiSelectUiState =  newMultiSelectUiState)
                // Map.plus with a pair replaces the existing entry for the column, and orEmpty
                // lets this work when the attribute map is null.
                _domainItemUiState.update { state ->
                    state.copy(
                        attributes = state.attributes.copy(
                            domainItemAttributes = state.attributes.domainItemAttributes.orEmpty()
                                .plus(e.columnName to updatedAttribute)
                        )
                    )
                }
            }

            is AttributeEditorUiEvent.MultiSelectCheckBoxToggleEvent -> {
                val attribute =
                    domainItemUiState.value.attributes.domainItemAttributes?.get(e.columnName)
                        ?: return
                val selectableDomainItemIds = getSelectableDomainItemIds(attribute)
                val currentState = attribute.multiSelectUiState
                // Toggles one id in the selection; for example, {3, 7} with 7 becomes {3}, and {3,
                // 7} with 9 becomes {3, 7, 9}.
                val newSelectedIds = currentState.selectedDomainItemIds.let { currentSet ->
                    if (currentSet.contains(e.domainItemId)) {
                        currentSet - e.domainItemId
                    } else {
                        currentSet + e.domainItemId
                    }
                }
                // Any manual checkbox change switches select-all off, even if the result happens
                // to include every id.
                val updatedMultiSelectUiState = currentState.copy(
                    selectAllEnabled = false,
                    selectedDomainItemIds = newSelectedIds,
                    selectableDomainItemIds = selectableDomainItemIds
                )
                val updatedAttribute = attribute.copy(multiSelectUiState = updatedMultiSelectUiState)
                _domainItemUiState.update { state ->
                    state.copy(
                        attributes = state.attributes.copy(
                            domainItemAttributes = state.attributes.domainItemAttributes.orEmpty()
                                .plus(e.columnName to updatedAttribute)
                        )
                    )
                }
            }

            is AttributeEditorUiEvent.ShowRemoveAssetFromDomainItemDialogEvent -> {
                val attribute =
                    domainItemUiState.value.attributes.domainItemAttributes?.get(e.columnName)
                        ?: return
                // Three cases. If nothing is selected and the event carries no ids, nothing
                // happens. If a multi-select attribute already has a selection, that selection is
                // confirmed as is. Otherwise the event's ids replace the selection before the
                // dialog is raised.
                if (attribute.multiSelectUiState.selectedDomainItemIds.isEmpty() && e.domainItemIds.isEmpty()) {
                    return
                } else if (attribute.multiSelect && attribute.multiSelectUiState.selectedDomainItemIds.isNotEmpty()) {
                    _showAssetDeleteConfirmationDialog.emit(true)
                } else {
                    _domainItemUiState.update { state ->
                        state.copy(
                            attributes = state.attributes.copy(
                                domainItemAttributes = state.attributes.domainItemAttributes.orEmpty()
                                    .plus(
                                        e.columnName to attribute.copy(
                                            multiSelectUiState = attribute.multiSelectUiState.copy(
                                                selectedDomainItemIds = e.domainItemIds.toSet()
                                            )
                                        )
                                    )
                            )
                        )
                    }
                    // The flag is raised only after the state update, so the dialog reads the new
                    // selection.
                    _showAssetDeleteConfirmationDialog.emit(true)
                }
            }

            is AttributeEditorUiEvent.RemoveAssetFromDomainItemEvent -> {
                // The column name picks the removal path: assetToInspect removes assets, and any
                // other column unlinks work activities.
                if(e.columnName == "assetToInspect") {
                    removeAsset(e.domainItemIds)
                } else {
                    unlinkWorkActivities(e.domainItemIds)
                }
                // The item is marked UNSYNCED after removal; with no loaded data, the internal id
                // passed is -1.
                domainItemRepository.updateDomainItemSyncStatus(
                    internalId = domainItemData?.internalid ?: -1,
                    syncStatus = "UNSYNCED"
                )
                // The repository changes above have already happened, even if the column is
                // missing and the handler returns here.
                val attribute =
                    domainItemUiState.value.attributes.domainItemAttributes?.get(e.columnName)
                        ?: return
                // After removal, the attribute leaves multi-select mode and its selection is
                // cleared, so the next removal starts from an empty set.
                _domainItemUiState.update { state ->
                    state.copy(
                        attributes = state.attributes.copy(
                            domainItemAttributes = state.attributes.domainItemAttributes.orEmpty()
                                .plus(
                                    e.columnName to attribute.copy(
                                        multiSelectUiState = attribute.multiSelectUiState.copy(
                                            inMultiSelectMode = false,
                                            selectedDomainItemIds = emptySet()
                                        )
                                    )
                                )
                        )
                    )
                }
            }

            is AttributeEditorUiEvent.ShowSnackbarEvent -> {
                // Shows a snackbar with the event's own message and type.
                showSnackBarMessage(e.message, e.type)
            }
            else -> info("Ignoring AttributeEditorUiEvent: $e")
        }
    }

}

/*
 * Turns each attribute-editor UI event for one domain item into a response: a navigation route, a
 * dialog, a sync, an attachment cache call or a new UI state. onUiEvent records analytics first
 * and then branches on the event's type. Most branches build a route by chaining
 * addQueryParamToRoutePath and pass it to onNavigate, or to the suspending onNavigateForResult
 * when a value must come back. Others copy new values into _domainItemUiState. Slow work runs in
 * viewModelScope, except domain item actions, which get a fresh IO scope. The loaded
 * domainItemData and featureItem and the UI state flow are the state the branches share.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.esri.core.geometry.Geometry
import com.welvavex.data.FeatureItem
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.map.toGeometryType
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.repository.util.encodeURLParam
import com.welvavex.data.repository.util.json
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.data.sync.common.AttachmentSyncInterface
import com.welvavex.data.sync.forms.SmartFormsConfigurations
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.compose.ui.content.module.QuickActionDelegate
import com.welvavex.kmp.core.analytics.AnalyticsInterface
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope
import tables.forms.FormDefinition
import tables.workflow.DomainItemType

/**
 * View model for one domain item's attribute editor, identified by domainItemId and optionally
 * tied to parentDomainItemId. It passes itself to startManualSync as the
 * SyncProgressListenerInterface. The save-button flag arrives as an outside StateFlow, so this
 * class reads enableSaveButtonState but does not own it.
 */
class DomainItemViewModel(
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val configCache: ConfigCacheInterface,
    private val analytics: AnalyticsInterface,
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
    private val enableSaveButtonState: StateFlow<Boolean>
) : ViewModel(), DbClient, SyncProgressListenerInterface {

    /**
     * Set to true by BrowseFileEvent so the DPD document picker is shown; it is internal so code
     * outside this class can reset it.
     */
    internal val _showDPDDocumentPicker = MutableStateFlow(false)

    /**
     * Holds whether the field-specific add-attachment sheet is open and which attribute definition
     * it serves; both AddFieldSpecificAttachmentEvent and ViewAttachmentClickEvent replace it with
     * a whole new state.
     */
    private val _showAddAttachmentsSheet = MutableStateFlow(FieldAddAttachmentSheetState())

    /**
     * Loaded item whose internal id, external id, type id and geometry feed routes, cache lookups
     * and geometry checks; while it is null, geometry-based branches fall back to a warning
     * snackbar.
     */
    private var domainItemData: DomainItemData? = null

    /**
     * Map feature for this item, used only when opening the map in domain item context, where it
     * becomes the gisAssetModel JSON.
     */
    private var featureItem: FeatureItem? = null

    /**
     * Mutable UI state; every change goes through update with copy, so fields not named in a
     * branch keep their values.
     */
    internal val _domainItemUiState = MutableStateFlow(DomainItemUiState())

    /**
     * Read-only view of the same state, used to look up actions and the shouldShowActions flag.
     */
    private val domainItemUiState: StateFlow<DomainItemUiState> = _domainItemUiState.asStateFlow()

    /**
     * onNavigate fires a route and returns at once, while onNavigateForResult suspends until the
     * target screen hands back a value. Branches that return early leave the when block, so
     * nothing later runs for that event.
     */
    suspend fun onUiEvent(
        e: AttributeEditorUiEvent,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?
    ) {
        // Runs for every event, including ones that are later ignored or that stop early, such as
        // unsupported actions.
        trackAnalyticAttributeEditorEvent(e = e, analytics = analytics)
        when (e) {
            is AttributeEditorUiEvent.DomainItemSelectedEvent -> {
                // A draft child item is not opened directly; the user first chooses to apply or
                // discard it, and the column name goes along in inputArgs for the dialog's answer.
                if (e.isDraftDomainItem) {
                    val inputArgs = mutableMapOf<String, String>()
                    inputArgs[ExtraArgKey.ATTRIBUTE_COLUMN_NAME] = e.columnName
                    dialogDelegate.showApplyDraftOrDiscardDialog(
                        childDomainItemId = e.internalId,
                        inputArgs = inputArgs
                    )
                } else {
                    // A saved child item goes straight to its detail screen for the given column.
                    navigateToDetail(e.internalId, e.columnName, onNavigate)
                }
            }

            is AttributeEditorUiEvent.ValueChangingEvent -> {
                // Enables the save button only on the first change while it is off, so later
                // keystrokes skip the call once the flag is already true.
                if (!enableSaveButtonState.value) {
                    enableSaveButton(isEnabled = true)
                }
            }
            is AttributeEditorUiEvent.DrawGeometryEvent -> {
                val geom = getGeometry()
                // The type cache is keyed by the type id as text, so the id is turned into a
                // string before the lookup.
                val domainItemType: DomainItemType? = configCache.domainItemTypeCache
                    .get(domainItemData?.domainitemtype_id.toString())
                // A forms-classification item gets the forms label as an info message; any other
                // type, or an unknown one, gets null.
                val infoMessage: String? =
                    if (domainItemType?.domain_item_classification_id == SmartFormsConfigurations.smartFormsClassificationId) {
                        text(SharedRes.strings.forms)
                    } else {
                        null
                    }
                // Falls back to a point when the form definition gives no geometry type
                val geometryType = domainItemType?.formdefinition?.let { formDefinitionId ->
                    val formDefinition: FormDefinition? = configCache.formDefinitionsCache.get(formDefinitionId)
                    formDefinition?.geometryType?.toGeometryType()
                } ?: Geometry.Type.Point
                // Launched because onNavigateForResult suspends until the map screen returns the
                // drawn geometry.
                viewModelScope.launch {
                    // The result is read as text; a null result becomes an empty string through
                    // orEmpty.
                    val geometry = onNavigateForResult("/map-start-result")?.toString().orEmpty()
                    // An empty or blank result, for example when the map screen returns nothing,
                    // leaves both the UI state and the geometry fields untouched.
                    if (geometry.isNotBlank() && geometry.isNotEmpty()) {
                        _domainItemUiState.update {
                            it.copy(
                                drawnGeometry = geometry
                            )
                        }
                        // Uses the geometry type worked out before the launch; for example, a form
                        // definition with no geometry type yields Point here.
                        updateGeometryFields(
                            type = geometryType,
                            geom = geometry,
                            infoMessage = infoMessage
                        )
                    }
                }
            }

            is AttributeEditorUiEvent.OnSaveSignature -> saveSignature(
                e.columnName,
                e.signatureBitmap,
                e.isUpdate,
                this@DomainItemViewModel._domainItemUiState.value.attributes.domainItemAttributes,
                attachmentRepositoryInterface,
                fileDependenciesHelper
            )

            is AttributeEditorUiEvent.OnDeleteSignature -> dialogDelegate.showSignatureDeleteConfirmationDialog(signatureAttachment = e.displayItem)

            is AttributeEditorUiEvent.ViewSignatureAttachment -> attachmentRepositoryInterface.dependencyHelper.fileViewHelper.viewAttachment(
                e.displayItem.signatureAttachmentPath,
                e.displayItem.contentType
            )

            is AttributeEditorUiEvent.DownloadSignatureAttachment -> downloadSignature(
                e.signatureAttachment,
                this@DomainItemViewModel._domainItemUiState.value.domainItemTypeId,
                attachmentsSync
            )

            is AttributeEditorUiEvent.CaptureGpsEvent -> captureGPS(e.columnName)
            is AttributeEditorUiEvent.ClearGeometryEvent -> clearGeometry()

            is AttributeEditorUiEvent.OnAssetViewAllOnMapEvent -> {
                // Builds the stand-alone map route from the URL-encoded external id, the item's
                // internal id and the attribute id, in that order.
                var route = "/stand-alone-map-view"
                route = addQueryParamToRoutePath(
                    route,
                    "Map View",
                    encodeURLParam(domainItemData?.externalid.toString())
                )
                route = addQueryParamToRoutePath(
                    route,
                    "domainItemId",
                    domainItemData?.internalid.toString()
                )
                // A null attribute id becomes an empty query value rather than being left out.
                route = addQueryParamToRoutePath(route, "attributeId", e.attributeId.orEmpty())
                onNavigate(route)
            }

            is AttributeEditorUiEvent.OnViewOnMapEvent -> {
                // Same target screen as the view-all branch, but it opens on one selected child:
                // the child id, the encoded description, the attribute id and this item's internal
                // id are added.
                var route = "/stand-alone-map-view"
                route = addQueryParamToRoutePath(
                    route,
                    "childDomainItemId",
                    e.selectedDomainItemId?.toString().orEmpty()
                )
                route = addQueryParamToRoutePath(
                    route,
                    "Map View",
                    encodeURLParam(e.description)
                )
                route = addQueryParamToRoutePath(
                    route,
                    "attributeId",
                    e.attributeId.orEmpty()
                )
                route = addQueryParamToRoutePath(
                    route,
                    "domainItemId",
                    domainItemData?.internalid.toString()
                )
                onNavigate(route)
            }

            is AttributeEditorUiEvent.OnAdvanceLocateEvent -> {
                // Advanced locate needs this item's own geometry; it goes into the route
                // unencoded, next to the internal id.
                domainItemData?.geometry?.let { geometry ->
                    var route = "/advance-locate-map-view"
                    route = addQueryParamToRoutePath(
                        route,
                        "domainItemId",
                        domainItemData?.internalid.toString()
                    )
                    route = addQueryParamToRoutePath(
                        route,
                        "geometry",
                        geometry
                    )
                    onNavigate(route)
                } ?: run {
                    // No geometry to locate from, so the user gets a warning snackbar and no
                    // navigation happens.
                    _domainItemUiState.update {
                        it.copy(
                            snackbarState = SnackbarState(
                                message = SharedRes.strings.missing_destination_geometry,
                                snackbarType = SnackbarType.WARNING
                            )
                        )
                    }
                }
            }

            is AttributeEditorUiEvent.DomainItemActionEvent -> {
                // Scope is not bound to the view model, so the action keeps running after the screen closes
                val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
                // Finds the tapped action by id among the loaded actions; it is null when no
                // actions are loaded or none match, and a null action passes both checks below.
                val action = domainItemUiState.value.actions?.firstOrNull { it.id == e.actionId }
                // Unsupported actions only show a dialog
                if (action?.type == "Unsupported") {
                    dialogDelegate.showUnsupportedActionDialog()
                    return
                }

                // Actions that need a connection and a signature on unsigned documents are handled separately
                if (action?.requiresConnection == true && action.requiresSignature == true && !e.areDocumentsSigned) {
                    handleDocumentSignatureAction(action, onNavigate, onNavigateForResult)
                    return
                }
                // A new SupervisorJob scope is made per event, on Dispatchers.IO, so the launched
                // work is cancelled by nothing this class holds.
                applicationScope.launch {
                    when (e.actionType) {
                        DomainItemActionType.CreateDomainItemAction -> {
                            // Opens the form screen for a new draft: -1 goes in as its domain item
                            // id, with the given type, this item as parent, the chosen action id
                            // and an empty geometry. The route result is not used.
                            val route = RouteDomainItemFormScreen.addQueryParamsOnRoutePath(
                                domainItemId = -1,
                                domainItemTypeId = e.actionDomainItemType,
                                parentDomainItemId = domainItemData?.internalid,
                                domainItemActionsIds = null,
                                actionIdToBePerformed = action?.id,
                                isDraft = true,
                                geometry = ""
                            )
                            onNavigateForResult(route)
                        }

                        // Scan actions have no handling in this branch and do nothing.
                        DomainItemActionType.ScanBarcodeAction, DomainItemActionType.ScanAssetAction -> {}

                        // Takes the same processAction call as the else branch below.
                        DomainItemActionType.UpdateSyncDataAction -> {
                            processAction(
                                actionId = action?.id,
                                actionType = e.actionType,
                                onNavigateForResult = onNavigateForResult
                            )
                        }

                        else -> {
                            processAction(
                                actionId = action?.id,
                                actionType = e.actionType,
                                onNavigateForResult = onNavigateForResult
                            )
                        }
                    }
                }
            }

            is AttributeEditorUiEvent.DomainItemChildActionEvent -> {
                // Child actions run in viewModelScope, so they stop when the view model is
                // cleared; only locate and asset-details actions do anything.
                viewModelScope.launch {
                    when (e.actionType) {
                        DomainItemActionType.LocateDomainItemAction -> {
                            // Locates the child asset with forAutoNavigation false, passing the
                            // painter model and the item type on.
                            processChildAsset(
                                domainItemType = e.domainItemType,
                                actionType = e.actionType,
                                onNavigateForResult = onNavigateForResult,
                                childDomainItemId = e.childDomainItemId,
                                painterModel = e.painterModel,
                                forAutoNavigation = false
                            )
                        }

                        DomainItemActionType.AssetDetailsAction -> {
                            // Opens the child's form screen as a non-draft item under this item;
                            // the returned value is not used.
                            onNavigateForResult(
                                RouteDomainItemFormScreen.addQueryParamsOnRoutePath(
                                    domainItemId = e.childDomainItemId,
                                    domainItemTypeId = e.childItemTypeId,
                                    parentDomainItemId = domainItemData?.internalid,
                                    isDraft = false
                                )
                            )
                        }

                        else -> {}
                    }
                }
            }

            is AttributeEditorUiEvent.OnAddChildDomainItemEvent -> {
                // The column name alone picks the path: "associatedForms" means adding a form, and
                // any other column means adding a child domain item.
                if (e.columnName == "associatedForms") {
                    info("On Add Form Domain Item: ${e.columnName}")
                    handleAddFormDomainItemEvent(e, onNavigateForResult)
                } else {
                    info("On Add Child Domain Item: ${e.columnName}")
                    handleAddChildDomainItemEvent(e, onNavigateForResult)
                }
            }

            is AttributeEditorUiEvent.ManualSyncEvent -> {
                // Reads the current connectivity value once; preExecute runs before
                // startManualSync in the same coroutine, and progress comes back to this view
                // model as the listener.
                if (connectivityUtil.isConnected().value) {
                    viewModelScope.launch {
                        preExecute()
                        startManualSync(this@DomainItemViewModel)
                    }
                } else {
                    info("no network connection")
                    _domainItemUiState.update {
                        it.copy(
                            snackbarState = SnackbarState(
                                message = SharedRes.strings.no_network_connection,
                                snackbarType = SnackbarType.ERROR
                            )
                        )
                    }
                }
            }

            is AttributeEditorUiEvent.BrowseFileEvent -> {
                // The DPD tree is fetched only when a project root folder id exists, and the
                // result replaces dpdRootTree in the UI state.
                credentials.projectRootFolderId?.let {
                    viewModelScope.launch {
                        val result = attachmentRepositoryInterface.cacheDPDTree(
                            folderFolderId = e.folderId,
                            loadMore = e.loadMore,
                            folderId = it,
                            size = e.size,
                            cacheDirectoryPath = e.cacheDirectoryPath
                        )
                        _domainItemUiState.update { state -> state.copy(dpdRootTree = result) }
                    }
                }

                // Set at once, before the launched fetch above finishes, and even with no root
                // folder id, so the picker can open on the previous tree.
                _showDPDDocumentPicker.value = true
            }

            is AttributeEditorUiEvent.UploadFileEvent -> {
                // Caches the picked file with file caching forced on; allowDirectories takes the
                // image-file checkbox value. The returned tree replaces dpdRootTree.
                viewModelScope.launch {
                    val result = attachmentRepositoryInterface.cacheAttachment(
                        fileId = e.fileId,
                        dpdId = e.dpdId,
                        attachmentId = e.attachmentId,
                        path = e.dPath,
                        data = e.data,
                        filterType = e.filterType,
                        maxFilesize = e.maxFileSize,
                        cacheDirectory = e.cacheDirectoryPath,
                        enableCacheFiles = true,
                        idForPath = e.idForPath,
                        allowDirectories = e.isImageFileChecked
                    )
                    _domainItemUiState.update { state -> state.copy(dpdRootTree = result) }
                }
            }

            is AttributeEditorUiEvent.OnViewMapInDomainItemContextEvent -> {
                // With a parent, the map centres on the parent and this item is the default
                // selection. For example, parent 10 and internal id 42 give domainItemId 10 and
                // selectDomainItemId 42. Without a parent, 42 is the domainItemId and the
                // selection is null.
                val domainItemId = parentDomainItemId ?: domainItemData?.internalid
                val selectDomainItemId = if (parentDomainItemId != null) {
                    domainItemData?.internalid
                } else {
                    null
                }
                // The feature becomes a single GisAssetModel serialized to JSON; with no feature
                // the empty_string resource text is sent instead.
                val gisAssetModel = if (featureItem != null) {
                    json.encodeToString(
                        GisAssetModel.serializer(),
                        createDomainItemHelper.convertFeatureItemsToGisModels(
                            listOf(featureItem!!)
                        ).first()
                    )
                } else {
                    text(SharedRes.strings.empty_string)
                }
                // A selected child opens the domain item map view, passing the GIS model, both ids
                // and whether actions are shown.
                if (selectDomainItemId != null) {
                    var route = "/domain-item-map-view"
                    route = addQueryParamToRoutePath(route, "gisAssetModel", gisAssetModel)
                    route = addQueryParamToRoutePath(route, "domainItemId", domainItemId.toString())
                    route = addQueryParamToRoutePath(
                        route,
                        "defaultItemId",
                        selectDomainItemId.toString()
                    )
                    route = addQueryParamToRoutePath(
                        route,
                        "showActions",
                        domainItemUiState.value.shouldShowActions.toString()
                    )
                    onNavigate(route)
                } else {
                    // Without a selection the map starts from this item's own geometry, so a
                    // missing geometry ends the event with a warning.
                    if (domainItemData?.geometry == null) {
                        _domainItemUiState.update {
                            it.copy(
                                snackbarState = SnackbarState(
                                    message = SharedRes.strings.missing_destination_geometry,
                                    snackbarType = SnackbarType.WARNING
                                )
                            )
                        }
                        return
                    }
                    // Launched because onNavigateForResult suspends; the returned value is not
                    // used.
                    viewModelScope.launch {
                        var route = "/map-view-result"
                        route = addQueryParamToRoutePath(route, "geometry", domainItemData?.geometry.orEmpty())
                        route =
                            addQueryParamToRoutePath(route, "domainItemId", domainItemId.toString())
                        onNavigateForResult(route)
                    }
                }
            }

            is AttributeEditorUiEvent.OnDeleteRowEvent -> {
                dialogDelegate.showMultiAttributeDeleteDialog(e.columnName, e.newListStatus)
            }

            is AttributeEditorUiEvent.OnDirectionEvent -> {
                // The driving-directions helper gets this item's geometry, which may be null, plus
                // a lambda that shows the missing-destination warning.
                quickActionDelegate.handleDrivingDirections(domainItemData?.geometry) {
                    showSnackBarMessage(
                        text(SharedRes.strings.missing_destination_geometry),
                        SnackbarType.WARNING
                    )
                }
            }

            is AttributeEditorUiEvent.OnAssetDirectionEvent -> {
                // Fetches the asset item by id; if it or its geometry is null, nothing happens and
                // no warning is shown.
                val assetDomainItem = domainItemRepository.getDomainItem(e.domainItemId)
                val assetGeometry = assetDomainItem?.domainItem?.geometry
                assetGeometry?.let {
                    quickActionDelegate.handleDrivingDirections(it) {
                        showSnackBarMessage(
                            text(SharedRes.strings.missing_destination_geometry),
                            SnackbarType.WARNING
                        )
                    }
                }
            }

            is AttributeEditorUiEvent.OnCreateRelatedActivityEvent -> {
                // Looks up which attribute column links related activities for the given
                // classification.
                val attributeId =
                    createDomainItemHelper.getRelatedActivityAttributeColumnName(e.classificationId)
                // apply writes the column into CREATE_RELATED_ACTIVITY's own quickActionData and
                // returns that same object to the callback, so the entry stays on it afterwards.
                e.onQuickActionClick(
                    QuickActionItems.CREATE_RELATED_ACTIVITY.apply {
                        quickActionData[ExtraArgKey.RELATED_ACTIVITY_ATTRIBUTE_COLUMN_NAME] =
                            attributeId
                    }
                )
            }

            is AttributeEditorUiEvent.OnDiscardDraftEvent -> {
                // Discards the draft identified by the constructor's domainItemId; the lambda sets
                // a success snackbar.
                quickActionDelegate.handleDiscardDraft(domainItemId) {
                    _domainItemUiState.update {
                        it.copy(
                            snackbarState = SnackbarState(
                                message = SharedRes.strings.discard_draft_success,
                                snackbarType = SnackbarType.SUCCESS
                            )
                        )
                    }
                }
            }
            is AttributeEditorUiEvent.AddFieldSpecificAttachmentEvent -> {
                // Opens the add-attachment sheet for one attribute definition.
                _showAddAttachmentsSheet.value = FieldAddAttachmentSheetState(
                    isShowing = true,
                    attributeDefinitionId = e.attributeDefinitionId
                )
            }
            is AttributeEditorUiEvent.ViewAttachmentClickEvent -> {
                // Closes the sheet but keeps the attribute definition id, then opens the
                // stand-alone attachments screen for that definition.
                _showAddAttachmentsSheet.value = FieldAddAttachmentSheetState(
                    isShowing = false,
                    attributeDefinitionId = e.attributeDefinitionId
                )
                standAloneAttachmentsScreen(e.attributeDefinitionId)
            }

            is AttributeEditorUiEvent.OnOpen3dModelObjectDetailScreen -> {
                // The model details go into the route as Base64 text; both buttons are switched
                // off for this entry point. Null details are only logged.
                val modelObjectDetails = e.modelObjectDetails
                if (modelObjectDetails != null) {
                    val encodeString = encodeObjectToBase64(modelObjectDetails)
                    var route = "/3d-model-attributes-screen"
                    route = addQueryParamToRoutePath(
                        path = route,
                        "modelObjectDetails",
                        encodeString
                    )
                    route = addQueryParamToRoutePath(
                        path = route,
                        "shouldShowCreateButton",
                        "false"
                    )
                    route = addQueryParamToRoutePath(
                        path = route,
                        "shouldShow3DModelButton",
                        "false"
                    )
                    onNavigate(route)
                } else {
                    info("Model Object Details is null")
                }
            }

            is AttributeEditorUiEvent.OnDeleteFormListItemEvent -> {
                // Builds a confirm-or-cancel text dialog; inputArgs carry the form's internal id
                // and column name with the dialog state, so the confirm handling knows which row
                // to delete.
                val dialogState = DialogState(
                    tag = DialogTag.CONFIRM_DELETE_OR_CANCEL_FORM,
                    type = DialogType.TEXT_INFO_CONTENT,
                    title = text(SharedRes.strings.delete_form),
                    content = text(SharedRes.strings.delete_form_message),
                    cancelButtonText = text(SharedRes.strings.cancel),
                    confirmButtonText = text(SharedRes.strings.delete),
                    inputArgs = mutableMapOf(
                        ExtraArgKey.DOMAIN_ITEM_INTERNAL_ID to e.internalId,
                        ExtraArgKey.ATTRIBUTE_COLUMN_NAME to e.columnName
                    )
                )
                dialogDelegate.updateDialogState(dialogState)
            }

            is AttributeEditorUiEvent.OnBarcodeScanClickedEvent -> {
                viewModelScope.launch {
                    handleBarcodeScanClick(e)
                }
            }

            is AttributeEditorUiEvent.ScriptTriggerButtonClickEvent -> {
                info("ScriptTriggerButtonClickEvent Called: $e")
                // Finds the attribute's definition id through the column name; a missing
                // attribute, definition or script each ends with only a log line.
                val attributeDefinitionId =
                    _domainItemUiState.value.attributes.domainItemAttributes?.get(e.columnName)?.attributeDefinitionId
                if (attributeDefinitionId != null) {
                    val attributeDefinition: AttributeDefinitionData? =
                        configCache.attributeDefinitionDataByIdCache.get(attributeDefinitionId)
                    val script = attributeDefinition?.script
                    // Runs the definition's script for the event's trigger type, telling it
                    // whether the item is being created.
                    if (!script.isNullOrEmpty()) {
                        runScriptFromTriggerType(
                            columnName = e.columnName,
                            script = script,
                            triggerType = e.trigger,
                            isCreate = e.isCreate
                        )
                    } else {
                        info("No script found for column: ${e.columnName}")
                    }
                } else {
                    info("Attribute Definition Id is null for column: ${e.columnName}")
                }
            }

            else -> {
                // Any other event type is only logged.
                info("Ignoring AttributeEditorUiEvent: $e")
            }
        }
    }
}

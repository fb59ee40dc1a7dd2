/*
 * Holds the screen state and event handling for the attribute editor of a single domain item.
 * Every editor event enters through onUiEvent. It first goes to analytics, then each event type is
 * dispatched to one of three kinds of handler: route building for navigation, dialog or
 * quick-action delegates, or coroutine-launched handlers. Shared state sits in private flows: the
 * screen UI state (snackbars, actions and the show-actions flag), the document-picker flag and the
 * attachment-sheet state. The nullable domainItemData and featureItem supply the ids and geometry
 * that routes and map views need, so events that arrive before they are set fall back to empty or
 * "null" values.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.esri.core.geometry.Geometry
import com.welvavex.data.FeatureItem
import com.welvavex.data.cache.ConfigCacheInterface
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.map.toGeometryType
import com.welvavex.data.repository.util.ConnectivityUtil
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.repository.util.encodeURLParam
import com.welvavex.data.repository.util.json
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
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
 * The view model is bound to one domainItemId. parentDomainItemId is non-null only when this item
 * is shown inside a parent, and that changes which ids the map-context route receives.
 */
class DomainItemViewModel(
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val configCache: ConfigCacheInterface,
    private val analytics: AnalyticsInterface,
    private val createDomainItemHelper: CreateDomainItemHelperInterface,
    private val dialogDelegate: DomainItemDialogDelegate,
    private val credentials: CredentialsServiceInterface,
    private val parentDomainItemId: Long?,
    private val connectivityUtil: ConnectivityUtil,
    private val quickActionDelegate: QuickActionDelegate,
    private val domainItemId: Long
) : ViewModel(),
    DbClient,
    SyncProgressListenerInterface {

    /**
     * The save button starts disabled, and the first value-changing event turns it on.
     */
    private val enableSaveButtonState: StateFlow<Boolean> = MutableStateFlow(false)

    /**
     * This is set to true on every browse-file event, even when no project root folder is
     * available to browse.
     */
    private val _showDPDDocumentPicker = MutableStateFlow(false)

    /**
     * One state object serves two cases: adding an attachment to a field (flag true) and viewing a
     * field's attachments (flag false). The attributeDefinitionId tells the sheet which field it
     * is for.
     */
    private val _showAddAttachmentsSheet = MutableStateFlow<FieldAddAttachmentSheetState>(
        FieldAddAttachmentSheetState(
            isAddAttachmentAction = false,
            attributeDefinitionId = ""
        )
    )

    /**
     * This is null until the item is loaded. Calling toString on a null id gives the literal
     * "null", so routes built before loading carry that text instead of an id.
     */
    private var domainItemData: DomainItemData? = null

    /**
     * This is used only by the map-context event. When it is non-null, it becomes a JSON
     * GisAssetModel query parameter.
     */
    private var featureItem: FeatureItem? = null

    /**
     * Every snackbar raised by onUiEvent is set here through update with copy, so the other UI
     * state fields are kept.
     */
    private val _domainItemUiState = MutableStateFlow(DomainItemUiState())

    /**
     * onUiEvent reads the current actions and shouldShowActions from this read-only view at the
     * moment the event is handled.
     */
    private val domainItemUiState: StateFlow<DomainItemUiState> = _domainItemUiState.asStateFlow()

    /**
     * Routes attribute editor UI events to navigation, dialogs, geometry capture,
     * signatures, attachments or sync.
     */
    fun onUiEvent(
        e: AttributeEditorUiEvent,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?
    ) {
        // Analytics runs for every event before dispatch, including events that fall through to
        // the ignored branch.
        trackAnalyticAttributeEditorEvent(e, analytics)

        when (e) {
            is AttributeEditorUiEvent.ValueChangingEvent -> {
                // Checking the current value first means repeated keystrokes do not call
                // enableSaveButton again once the button is on.
                if (!enableSaveButtonState.value) {
                    enableSaveButton(true)
                }
            }

            is AttributeEditorUiEvent.DomainItemSelectedEvent -> {
                // A draft item is not opened directly. The apply-or-discard dialog gets the column
                // name in extraArgs so that whatever it does next knows which attribute the draft
                // belongs to.
                if (e.isDraftDomainItem) {
                    val extraArgs = mutableMapOf<Any, Any?>(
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
                // If domainItemData is null, the lookup key is the string "null". The nullable
                // cast gives null when the cache has no entry.
                val domainType = configCache.domainItemTypeCache.get(
                    domainItemData?.domainitemtype_id.toString()
                ) as DomainItemType?
                val title = if (domainType?.domain_item_classification_id == SmartFormsConfigurations.smartFormsClassificationId) {
                    text(SharedRes.strings.forms)
                } else {
                    null
                }

                // Resolve geometry type from the form definition associated with the domain type
                val geometryType = domainType
                    ?.formdefinition
                    ?.let { formDefId ->
                        (configCache.formDefinitionsCache.get(formDefId)
                                as FormDefinition?)
                            ?.geometryType
                            ?.toGeometryType()
                    } ?: Geometry.Type.Point
                // Geometry falls back to Point when any link is absent: the domain type, its form
                // definition id, the cached definition or its geometry type. The work is then
                // handed to the overload that takes the resolved geometry values, inside
                // viewModelScope.
                viewModelScope.launch {
                    this@DomainItemViewModel.onUiEvent(
                        e = e,
                        geometryType = geometryType,
                        selectedGeometry = selectedGeometry,
                        geometryTitle = title,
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
                // A null selected id becomes an empty query value instead of the text "null".
                val selectedDomainItemId: String = e.selectedDomainItemId?.toString().orEmpty()

                // The map route carries four values. The child item, the description (URL-encoded)
                // under the "Map View" key, the attribute, and this item's internal id.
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
                // This is the same stand-alone map route as for a single asset, but without a
                // child id. The item's external id fills the "Map View" parameter.
                val routePath = "/stand-alone-map-view"
                    .addQueryParamToRoutePath("Map View", domainItemData?.externalid.toString().encodeURLParam())
                    .addQueryParamToRoutePath("domainItemId", domainItemData?.internalid.toString())
                    .addQueryParamToRoutePath("attributeId", e.attributeId.orEmpty())
                onNavigate(routePath)
            }

            is AttributeEditorUiEvent.OnAdvanceLocateEvent -> {
                val geometry = domainItemData?.geometry
                // With no geometry there is nothing to locate. A warning snackbar is shown, and
                // return leaves onUiEvent without navigating.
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
                // A fresh IO scope with a SupervisorJob is built for each action event. Because it
                // is not viewModelScope, the launched action is not cancelled when the view
                // model's scope is.
                val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
                // The action is matched by id among the actions currently in UI state. If none
                // matches, selectedAction is null.
                val selectedAction = domainItemUiState.value.actions?.firstOrNull {
                    it.id == e.actionId
                }

                // Actions typed "Unsupported" only show a dialog and are never executed.
                if (selectedAction?.type == "Unsupported") {
                    dialogDelegate.showUnsupportedActionDialog()
                    return
                }

                // All three must hold for the signature flow: the action needs a connection, it
                // needs a signature, and the documents are unsigned. Example: an action needing
                // signature but not a connection goes straight to execution. A null selectedAction
                // also takes the execution path.
                if (selectedAction?.requiresConnection == true &&
                    selectedAction.requiresSignature &&
                    !e.areDocumentsSigned
                ) {
                    handleDocumentSignatureAction(selectedAction, onNavigate, onNavigateForResult)
                } else {
                    applicationScope.launch {
                        handleActionExecution(
                            application = applicationScope,
                            selectedAction = selectedAction,
                            event = e,
                            onNavigateForResult = onNavigateForResult
                        )
                    }
                }
            }

            is AttributeEditorUiEvent.DomainItemChildActionEvent -> {
                viewModelScope.launch {
                    handleChildActionEvent(e, onNavigateForResult)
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

                // The single feature is converted through the helper, and the first resulting GIS
                // model is serialised to JSON. Without a feature, the parameter is the
                // empty-string resource.
                val featureRef = if (featureItem != null) {
                    val domainGISAssets =
                        createDomainItemHelper.convertFeatureItemsToGisModels(
                            listOf(featureItem!!)
                        )
                    json.encodeToString(GisAssetModel.serializer(), domainGISAssets.first())
                } else {
                    text(SharedRes.strings.empty_string)
                }
                // A default key exists only when there is a parent and the item is loaded.
                // Example: parent 10, current 25 gives domainItemId=10 and defaultItemId=25. With
                // no parent, the branch below checks geometry and opens the GIS viewer for the
                // current item.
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

                    // The local domainItemId here shadows the constructor property. It is the
                    // current item's internal id, because parentDomainItemId was null to reach
                    // this branch.
                    viewModelScope.launch {
                        openGisViewer(
                            onNavigateForResult,
                            domainItemId,
                            domainItemUiState.value.shouldShowActions
                        )
                    }
                }
            }

            is AttributeEditorUiEvent.OnDeleteRowEvent -> {
                // Deletion is only requested here. The delegate's dialog gets the column and the
                // new list status to act on after confirmation.
                dialogDelegate.showMultiAttributeDeleteDialog(e.columnName, e.newListStatus)
            }

            is AttributeEditorUiEvent.BrowseFileEvent -> {
                // Browsing is launched only when a project root folder id exists.
                credentials.projectRootFolderId?.let {
                    viewModelScope.launch {
                        onBrowseEvent(
                            event = e,
                            projectRootFolderId = it
                        )
                    }
                }
                _showDPDDocumentPicker.value = true
            }

            is AttributeEditorUiEvent.UploadFileEvent -> {
                viewModelScope.launch {
                    onFileUploadEvent(
                        event = e
                    )
                }
            }

            is AttributeEditorUiEvent.ManualSyncEvent -> {
                // Connectivity is sampled once, when the event arrives. Offline, an error snackbar
                // is shown instead of starting a sync.
                if (connectivityUtil.isConnected().value) {
                    viewModelScope.launch {
                        onManualSync()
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
                // The geometry may be null here. The delegate is given a callback that shows the
                // missing-geometry warning for that case.
                quickActionDelegate.handleDrivingDirections(domainItemData?.geometry) {
                    showSnackBarMessage(
                        message = text(SharedRes.strings.missing_destination_geometry),
                        type = SnackbarType.WARNING
                    )
                }
            }

            is AttributeEditorUiEvent.OnAssetDirectionEvent -> {
                // The referenced item is fetched on the calling thread. If it or its geometry is
                // null, nothing happens, and unlike the event above, no warning is shown.
                val domainItem = domainItemRepository.getDomainItem(e.domainItemId)
                val geometry = domainItem?.domainItem?.geometry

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
                // The helper picks the related-activity column from the event's classification id.
                val columnName = createDomainItemHelper.getRelatedActivityAttributeColumnName(e.classificationId)
                e.onQuickActionClick(
                    QuickActionItems.CREATE_RELATED_ACTIVITY.apply {
                        quickActionData[ExtraArgKey.RELATED_ACTIVITY_ATTRIBUTE_COLUMN_NAME] = columnName
                    }
                )
            }

            is AttributeEditorUiEvent.OnDiscardDraftEvent -> {
                // The constructor domainItemId is the draft that gets discarded. The success
                // snackbar is set only when the delegate invokes the callback.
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
                    isAddAttachmentAction = true,
                    attributeDefinitionId = e.attributeDefinitionId
                )
            }

            is AttributeEditorUiEvent.ViewAttachmentClickEvent -> {
                // The sheet state is reset to view mode for this field before the stand-alone
                // attachments screen is opened for it.
                _showAddAttachmentsSheet.value = FieldAddAttachmentSheetState(
                    isAddAttachmentAction = false,
                    attributeDefinitionId = e.attributeDefinitionId
                )
                standAloneAttachmentsScreen(e.attributeDefinitionId)
            }

            is AttributeEditorUiEvent.OnOpen3dModelObjectDetailScreen -> {
                // Details are Base64-encoded into the route. The create and 3D-model buttons are
                // switched off on that screen. Null details only log.
                if (e.modelObjectDetails != null) {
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
                // In this dialog, Cancel is the primary button and Delete the secondary one.
                // extraArgs carry the form's internal id and column so the confirm handler can
                // remove the right row.
                val dialogState = DialogState(
                    tag = DialogTag.CONFIRM_DELETE_OR_CANCEL_FORM,
                    type = DialogType.TEXT_INFO_CONTENT,
                    title = text(SharedRes.strings.delete_form),
                    message = text(SharedRes.strings.delete_form_message),
                    primaryButtonText = text(SharedRes.strings.cancel),
                    secondaryButtonText = text(SharedRes.strings.delete),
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

}

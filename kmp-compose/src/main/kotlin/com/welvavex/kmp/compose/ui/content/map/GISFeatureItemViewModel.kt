/*
 * Backs the screen that shows one GIS feature's attributes, with a read-only view and an editable
 * view. At start it loads the feature's attributes and builds an edit state, plus a read-only copy
 * that has the position metadata field removed and every field locked. Photo fields get the
 * feature's attachments through a combined flow. Saves validate the edit state, write it through
 * gisFeatureHelper, and then refreshGISData copies the saved values back into both views.
 * Related-feature events return through IdentifyFeaturesHelper's callback. Navigation is either
 * handed to caller callbacks or published as a route string in navigationTarget, and snackbars go
 * out through raiseEvent.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.UriHandler

import com.esri.core.geometry.Geometry
import com.welvavex.data.FeatureItem
import com.welvavex.data.FeatureType
import com.welvavex.data.UserPrefUtils
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.attachments.AttachmentDomainModel
import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.attachments.FeatureAttachmentRepositoryInterface
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.MapHelperInterface
import com.welvavex.data.repository.map.SearchManager
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActions
import com.welvavex.data.sync.common.AttachmentSyncInterface
import com.welvavex.data.sync.unitysync.UnityApiConfiguration
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemResult
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.compose.ui.content.CreatableClassificationSheetDelegate
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.toAttachmentListDisplayItem
import com.welvavex.kmp.compose.ui.utils.getAttributesUiState
import com.welvavex.kmp.core.UnitResult
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ProductArea
import com.welvavex.kmp.core.analytics.ProductFeature
import com.welvavex.kmp.core.analytics.SubFeature
import com.welvavex.kmp.util.info
import com.welvavex.location.UnityLocationManagerInterface
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import com.welvavex.presenter.domainitem.DialogListContentItem
import com.welvavex.presenter.domainitem.DialogState
import com.welvavex.presenter.domainitem.ExtraArgKey
import com.welvavex.presenter.domainitem.GisAssetModel
import com.welvavex.presenter.map.MapRepository
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.datetime.Instant

import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * Holds every piece of state for one feature, named by gisFeatureId and mapLayerName.
 * featureAttachmentRepository is only read in init to build the attachments flow, which is why it
 * is not kept as a property.
 */
class GISFeatureItemViewModel(
    val mapRepository: MapRepository,
    val globalDataRepository: GlobalDataRepositoryInterface,
    val gisFeatureId: String,
    val featureGeometry: String,
    val entityName: String,
    val mapLayerName: String,
    val title: String,
    val parentDomainItemId: Long?,
    internal val mode: GISFeatureMode,
    val creatableClassificationSheetDelegate: CreatableClassificationSheetDelegate,
    val createDomainItemHelper: CreateDomainItemHelperInterface,
    val dialogDelegate: DomainItemDialogDelegate,
    val mapHelperInterface: MapHelperInterface,
    val domainItemRepository: DomainItemRepositoryInterface,
    val workflowRepository: WorkflowRepositoryInterface,
    featureAttachmentRepository: FeatureAttachmentRepositoryInterface,
    internal val attachmentRepositoryInterface: AttachmentRepositoryInterface,
    internal val attachmentsSync: AttachmentSyncInterface,
    private val analytics: AnalyticsInterface,
    val locationManager: UnityLocationManagerInterface,
    val gisFeatureHelper: GISFeatureHelper,
    val searchManager: SearchManager
) :
    ViewModel() {

    companion object {
        /**
         * Prefix for the log lines written at the start and end of the attachments combine.
         */
        val LOG_PREFIX = "GISFeatureItemViewModel"
    }


    /**
     * Null until the init load coroutine fills it. The flow itself, not just its value, is handed
     * to gisFeatureHelper for drawing, GPS capture, clearing and validation, so those helpers can
     * write the edit state directly.
     */
    internal val _featureEditAttributesUIState = MutableStateFlow<AttributesUiState?>(null)
    val featureEditAttributesUIState: StateFlow<AttributesUiState?> = _featureEditAttributesUIState
    /**
     * Base state for the attachments view, set once in init. Each new value reruns the combine
     * that produces attachmentsUIState.
     */
    private val _attachmentsUIState = MutableStateFlow<AttributesUiState?>(null)
    /**
     * Assigned in init from the combine of _attachmentsUIState and the feature's attachment list.
     */
    val attachmentsUIState: StateFlow<AttributesUiState?>
    /**
     * Starts as an empty AttributesUiState. It is set in init and again after every successful
     * save by refreshGISData.
     */
    private val _readOnlyUIState = MutableStateFlow(AttributesUiState())
    val readOnlyUIState: StateFlow<AttributesUiState> = _readOnlyUIState
    /**
     * True while the read-only view is shown. showEditScreen sets it to false; closeEditScreen and
     * refreshGISData set it back to true.
     */
    private val _readOnlyView = MutableStateFlow(true)
    val readonlyView: StateFlow<Boolean> = _readOnlyView
    /**
     * An empty string means no navigation is pending. The screen is expected to call
     * clearNavigationTargetState after acting on a route.
     */
    private val _navigationTarget = MutableStateFlow("")
    val navigationTarget: StateFlow<String> = _navigationTarget.asStateFlow()
    private val _showAttributesEditorView = MutableStateFlow(false)
    val showAttributesEditorView: StateFlow<Boolean> =
        _showAttributesEditorView.asStateFlow()
    /**
     * Group chosen in the read-only view. The attachments combine replaces it when the attachment
     * count of the selected photo group changes.
     */
    private val _selectedDisplayGroupItem = MutableStateFlow<DisplayGroupsDisplayItem?>(null)
    val selectedDisplayGroupItem = _selectedDisplayGroupItem.asStateFlow()
    /**
     * Group shown in edit mode. Validation sets it to the first group that has an error, so the
     * editor can scroll there.
     */
    private val _selectedDisplayGroupItemInEditMode = MutableStateFlow<DisplayGroupsDisplayItem?>(null)
    val selectedDisplayGroupItemInEditMode = _selectedDisplayGroupItemInEditMode.asStateFlow()
    /**
     * No replay and no extra buffer. An emit waits for the collectors that exist at that moment,
     * and an event sent while nobody collects is lost.
     */
    internal val _snackbarFlow = MutableSharedFlow<GISFeatureItemScreenEvents.SnackbarEvent>()
    val snackbarFlow: SharedFlow<GISFeatureItemScreenEvents.SnackbarEvent> = _snackbarFlow.asSharedFlow()

    /**
     * Only results UI events are routed back here.
     */
    var identifyFeaturesHelper: IdentifyFeaturesHelper = IdentifyFeaturesHelper(
        mapRepository = mapRepository,
        globalDataRepository = globalDataRepository,
        identifyQueryResults = null,
        onIdentifyFeaturesEvent = ::onIdentifyFeatureResultsUIEvent,
        createDomainItemHelper = createDomainItemHelper
    )
    /**
     * Must be set through setFeatureItem before getUpdatedIdentifyFeaturesHelper is called,
     * because that method dereferences it with !!.
     */
    internal var featureItem: FeatureItem? = null
    /**
     * A var, so the setter can swap in a different MutableState object. Anything still holding the
     * old object will not see later changes.
     */
    internal var showHierarchyButton = mutableStateOf(false)
    /**
     * Bottom-sheet half-expanded flag, written from BottomSheetExpandState events.
     */
    internal val halfExpand = mutableStateOf(value = false)
    /**
     * Holds the last MoreActionHierarchy event for the screen to consume; resetEvent sets it back
     * to null.
     */
    private val _uiEvents: MutableStateFlow<IdentifyFeatureUIEvents?> = MutableStateFlow(null)
    val uiEvents: StateFlow<IdentifyFeatureUIEvents?> = _uiEvents
    /**
     * Raw attribute values keyed by definition, filled in init, with an empty map when the lookup
     * fails. Asset-model and dialog code re-keys it by columnName before use.
     */
    internal var featureAttributes: Map<AttributeDefinitionData, Any?> = emptyMap()
    /**
     * Its geometry type picks the draw mode. While it is null, DrawGeometryEvent does nothing and
     * GPS capture falls back to Point.
     */
    internal var gisFeatureGeometry: MapGeometry? = null
    /**
     * Features the screen is asked to add. The view model sets it and resetFeatureItemsAddRequest
     * clears it back to null.
     */
    internal val featureItemsAddRequest = mutableStateOf<List<FeatureItem>?>(null)
    /**
     * True when the repository reports a domain item row with a compatible map layer id. The check
     * runs once, in init.
     */
    private val _canCreateDomainItemFromGISState = MutableStateFlow(false)
    val canCreateDomainItemFromGIS = _canCreateDomainItemFromGISState.asStateFlow()
    /**
     * Comes from mapHelperInterface.canUpdate, and a null answer counts as false.
     */
    internal var canEdit = mutableStateOf(false)
    /**
     * Replaced after each successful save with the result of mapRepository.setFeatureAsUnsynced.
     */
    internal var isUnsynced = mutableStateOf(false)
    /**
     * Mirrors the global metric-units preference for as long as the view model lives.
     */
    internal val isUseMetric = MutableStateFlow(false)
    val isUseMetricState = isUseMetric.asStateFlow()

    init {
        // A feature id that does not parse as a Long gets no attachment flow at all.
        val featureIdLong = gisFeatureId.toLongOrNull()
        val attachmentsFlow: Flow<List<AttachmentDomainModel>> =
            if (featureIdLong != null) {
                // A null flow from the repository is treated the same as no attachments.
                featureAttachmentRepository.getFeatureAttachments(featureIdLong) ?: emptyFlow()
            } else emptyFlow()

        // Reruns whenever the base state or the attachment list changes. combine waits for both
        // flows to emit, so with an empty attachment flow it emits nothing and the view keeps its
        // initial empty state. WhileSubscribed(5000) keeps the upstream running for five seconds
        // after the last collector stops.
        attachmentsUIState = combine(
            _attachmentsUIState,
            attachmentsFlow
        ) { pUiState: AttributesUiState?, pAttachments: List<AttachmentDomainModel> ->
            info("$LOG_PREFIX.combine start...")
            // Reassigned with a copy at each step. If the base state is null, every safe call
            // below gives null and the lambda returns null.
            var updatedState = pUiState
            // Only photo fields change, and each photo field receives the whole attachment list
            // for the feature.
            val updatedAttrs = updatedState?.domainItemAttributes?.mapValues { (_, aui) ->
                var updatedAui = aui
                if (aui.fieldType == FieldType.FieldTypePhotos) {
                    updatedAui = aui.copy(
                        attachments = pAttachments
                            .map { it.toAttachmentListDisplayItem() }
                            .toPersistentList()
                    )
                }
                updatedAui
            }

            // The index is used to write into displayGroupList; a page goes back at its own index in
            // customFieldPages. A group with no page of the same id is skipped.
            updatedState?.displayGroupList?.forEachIndexed { index, displayGroup ->
                val page = updatedState?.customFieldPages?.firstOrNull { displayGroup.id == it.id }
                    ?: return@forEachIndexed
                // Takes the page's fields that have a state in the updated map; fields with no
                // state are dropped.
                val attributeUIStates = page.fields.mapNotNull {
                    updatedAttrs?.get(it)
                }
                // Sets the property on the page object itself, which is the same object held by
                // the incoming state's list. The value is the column name of the first matched
                // field, or null when no field matched.
                page.attributeUIStateColumnName = attributeUIStates.firstOrNull()?.columnName
                // Copies the page list so that the replacement at the page's own index lands in a
                // new state copy.
                val pages = updatedState?.customFieldPages?.toMutableList()
                pages?.set(pages.indexOfFirst { it.id == page.id }, page)
                updatedState = updatedState?.copy(customFieldPages = pages)
                attributeUIStates.forEach { attributeUIState ->
                    if (attributeUIState.fieldType == FieldType.FieldTypePhotos) {
                        // A photo field with three attachments gives the group itemsCount 3 and
                        // marks it selected; a null list counts as 0.
                        val attachmentCount = attributeUIState.attachments?.size ?: 0
                        // index comes from iterating displayGroupList, and every replacement keeps
                        // the list's length, so the index still points at the same group.
                        val displayGroupItem = updatedState?.displayGroupList!![index].copy(
                            itemsCount = attachmentCount,
                            isSelected = true
                        )

                        // Copies the group list, puts the updated group at the same index, and
                        // writes the copy into the state.
                        val displayGroupList = updatedState?.displayGroupList?.toMutableList()
                        displayGroupList?.set(index, displayGroupItem)
                        updatedState = updatedState?.copy(displayGroupList = displayGroupList)

                        // Pushes the new count to the read-only selection only when this group is
                        // the one selected. For example, a selection showing 2 while the new count
                        // is 3 gets replaced.
                        if (selectedDisplayGroupItem.value?.id == displayGroupItem.id) {
                            // Only update if state is different
                            if (selectedDisplayGroupItem.value?.itemsCount != displayGroupItem.itemsCount) {
                                updateSelectedDisplayGroupInReadOnlyMode(displayGroupItem)
                            }
                        }
                    }
                }
            }

            // The attribute map goes in last, so the returned state's photo fields carry the
            // attachments.
            updatedState = updatedState?.copy(domainItemAttributes = updatedAttrs)
            info("$LOG_PREFIX.combine end.")
            return@combine updatedState
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = AttributesUiState()
        )

        // Load sequence for the attribute states; the order below sets the edit state before the
        // read-only copy derived from it.
        viewModelScope.launch {
            // Looks the feature up under the layer name and the entity name together, using the
            // string id.
            val featureAttrs = mapRepository.getGISFeatureAttributes(
                listOf(mapLayerName, entityName),
                gisFeatureId
            )
            // A failed lookup leaves an empty map, so the states built below have no fields.
            featureAttributes = featureAttrs ?: emptyMap()
            val canEditGeometry = mapHelperInterface.canEditGeometry(gisFeatureId) ?: false
            // The geometry field is left out whenever the feature's geometry cannot be edited; a
            // null answer counts as not editable.
            val attributeUIStates = getAttributesUiState(
                domainItemAttributes = featureAttributes.mapValues {
                    // Wraps each raw value with its definition, which is the input shape
                    // getAttributesUiState takes.
                    CustomFieldData(
                        attributeDefinition = it.key,
                        value = it.value
                    )
                },
                isCreate = false,
                skipGeometryField = !canEditGeometry
            )
            // Built with the default arguments. Setting it starts the attachments combine above
            // from a fresh base state.
            _attachmentsUIState.value = getAttributesUiState()
            _featureEditAttributesUIState.value = attributeUIStates
            // Need to remove position meta data
            val readonlyAttributes = attributeUIStates.domainItemAttributes?.filter {
                // Keeps every field whose type is not position metadata.
                it.value.fieldType != FieldType.FieldTypePositionMetaData
            }?.mapValues {
                // Locks each remaining field in both the normal and the edit-mode sense.
                it.value.copy(editable = false, editableInEditMode = false)
            }
            _readOnlyUIState.value = attributeUIStates.copy(domainItemAttributes = readonlyAttributes)
            // Decides whether editing is offered; a null answer counts as not editable.
            canEdit.value = mapHelperInterface.canUpdate(gisFeatureId) ?: false
            // The geometry, related features and the attachments the layer holds for the feature.
            withContext(Dispatchers.IO) {
                // Runs on the IO dispatcher after all the states above are published, and is given
                // this view model so it can write the results back.
                loadFeatureDetails(this@GISFeatureItemViewModel)
            }
        }

        viewModelScope.launch {
            // Single check at start-up; the flag is not refreshed later.
            _canCreateDomainItemFromGISState.value = domainItemRepository.existsAnyRowWithCompatibleMapLayerId()
        }

        viewModelScope.launch {
            // The collection lasts until viewModelScope is cancelled and copies every emitted
            // value.
            globalDataRepository.getUseMetricUnits().collect { isUseMetric.value = it }
        }
    }

    /**
     * Returns the pending add request, or null when there is none.
     */
    fun getFeatureItemsAddRequest() = featureItemsAddRequest.value
    /**
     * Writes the pending add request; null clears it.
     */
    internal fun setFeatureItemsAddRequest(pFeatureItems: List<FeatureItem>?) {
        featureItemsAddRequest.value = pFeatureItems
    }

    /**
     * May be null until setFeatureItem is called.
     */
    fun getFeatureItem() = featureItem

    fun setFeatureItem(pFeatureItem: FeatureItem?) {
        featureItem = pFeatureItem
    }

    fun getShowHierarchyButton() = showHierarchyButton

    /**
     * Replaces the state object rather than its value, which matters for any composable that
     * captured the old object.
     */
    fun setShowHierarchyButton(pShowHierarchyButton: MutableState<Boolean>) {
        showHierarchyButton = pShowHierarchyButton
    }

    fun getGisFeatureGeometry() = gisFeatureGeometry

    /**
     * Also written by refreshGISData when a saved position metadata field carries a geometry that
     * parses.
     */
    fun setGisFeatureGeometry(pGisFeatureGeometry: MapGeometry?) {
        gisFeatureGeometry = pGisFeatureGeometry
    }

    fun getCanEdit() = canEdit

    /**
     * Replaces the whole MutableState, while init writes through whatever object is held at that
     * moment.
     */
    fun setCanEdit(pCanEdit: MutableState<Boolean>) {
        canEdit = pCanEdit
    }

    fun isUnsynced() = isUnsynced

    /**
     * refreshGISData writes into the object held at save time.
     */
    fun setUnsynced(pIsUnsynced: MutableState<Boolean>) {
        isUnsynced = pIsUnsynced
    }

    /**
     * Mode decides how the detail and map navigation routes are built.
     */
    fun getMode() = mode

    /**
     * Returns the state object, so callers can both observe it and write to it.
     */
    fun getHalfExpand() = halfExpand

    /**
     * Routes editor events. updatedFields is shared with the helper calls that record changed
     * fields, and it is emptied only after a successful save. Event types not listed here are
     * ignored.
     */
    fun onUiEvent(
        e: AttributeEditorUiEvent,
        onNavigate: (String) -> Unit = {},
        onNavigateForResult: suspend (String) -> Any? = {},
        updatedFields: MutableList<String>
    ) {
        when (e) {
            is AttributeEditorUiEvent.SaveGisFeature -> {
                // Save flow: validate, write, clear the search cache, refresh both views, clear
                // updatedFields, then show the result.
                viewModelScope.launch {
                    val isInvalid = validateGisFeatureAttributes()
                    // When validation fails the helper has already marked the errors, so nothing
                    // is written.
                    if (isInvalid) return@launch
                    val result = gisFeatureHelper.updateGISData(
                        _featureEditAttributesUIState.value?.domainItemAttributes,
                        updatedFields,
                        gisFeatureId
                    )
                    // On failure the dialog or snackbar is shown and updatedFields is kept, so a
                    // retry sends the same fields again.
                    if (!result.ok) {
                        handleSaveGisDataResult(result)
                        return@launch
                    }
                    // Signals the search cache to clear before the views refresh.
                    searchManager.shouldClearCache.emit(true)
                    // The edit state itself becomes the source for both views.
                    refreshGISData(_featureEditAttributesUIState.value)
                    updatedFields.clear()
                    handleSaveGisDataResult(result)
                }
            }

            is AttributeEditorUiEvent.ValueChangedEvent -> {
                onFeatureAttributeValueChanged(e)
            }

            is AttributeEditorUiEvent.DrawGeometryEvent -> {
                viewModelScope.launch {
                    // Without a loaded geometry there is no type to draw, and the event is
                    // dropped.
                    val geometryType = gisFeatureGeometry?.geometry?.type
                    if (geometryType != null) {
                        gisFeatureHelper.drawGeometryEvent(
                            mapLayerName,
                            geometryType,
                            onNavigateForResult,
                            _featureEditAttributesUIState,
                            updatedFields
                        )
                    }
                }
            }

            is AttributeEditorUiEvent.CaptureGpsEvent -> {
                // Falls back to the Point type when no geometry is loaded.
                gisFeatureHelper.captureGPS(
                    locationManager,
                    _featureEditAttributesUIState,
                    gisFeatureGeometry?.geometry?.type ?: Geometry.Type.Point,
                    updatedFields
                )
            }

            is AttributeEditorUiEvent.ClearGeometryEvent -> {
                // The helper works directly on the edit-state flow.
                gisFeatureHelper.clearGeometry(_featureEditAttributesUIState)
            }

            else -> {}
        }
    }

    fun showEditScreen() {
        // The editor is shown and the read-only view is hidden; both flags change together.
        _readOnlyView.value = false
        _showAttributesEditorView.value = true
    }

    fun closeEditScreen() {
        _readOnlyView.value = true
        // Clears errors so the next time the editor opens it shows no stale messages.
        clearAllValidationErrors()
        _showAttributesEditorView.value = false
    }

    private fun clearAllValidationErrors() {
        // A null edit state stays null; otherwise every field's errorText is cleared.
        _featureEditAttributesUIState.update { currentState ->
            currentState?.copy(
                domainItemAttributes = currentState.domainItemAttributes?.mapValues { entry ->
                    entry.value.copy(errorText = null)
                }
            )
        }
    }

    fun updateSelectedDisplayGroupInEditMode(selectedDisplayGroup: DisplayGroupsDisplayItem) {
        // Set by the caller, and also by validation when it picks the first group that has an
        // error.
        _selectedDisplayGroupItemInEditMode.value = selectedDisplayGroup
    }

    fun updateSelectedDisplayGroupInReadOnlyMode(selectedDisplayGroup: DisplayGroupsDisplayItem) {
        // Also called by the attachments combine when the selected group's count changes.
        _selectedDisplayGroupItem.value = selectedDisplayGroup
    }

    internal fun closeSelectedDisplayGroupInReadOnlyMode() {
        // null means no group is selected in the read-only view.
        _selectedDisplayGroupItem.value = null
    }

    private fun onFeatureAttributeValueChanged(valueChangedEvent: AttributeEditorUiEvent.ValueChangedEvent) {
        // The helper builds a new state from the current one and the event, and that new state
        // replaces the edit state.
        val attributesUiState = gisFeatureHelper.onFeatureAttributeValueChanged(
            attributesUiState = featureEditAttributesUIState.value,
            valueChangedEvent = valueChangedEvent
        )
        _featureEditAttributesUIState.value = attributesUiState
    }

    private fun validateGisFeatureAttributes(): Boolean {
        // Returns true when the attributes are invalid, which is the opposite of a usual isValid.
        // The save flow stops on true.
        return gisFeatureHelper.validateGisFeatureAttributes(
            featureAttributesUIState = _featureEditAttributesUIState,
            scrollToFirstGroupWithError = { selectedDisplayGroup ->
                _selectedDisplayGroupItemInEditMode.value = selectedDisplayGroup
            }
        )
    }

    /**
     * Makes the just-saved attributes the source for both views, with errors cleared. The
     * read-only copy again drops the position metadata field and disables every field. Then the
     * editor closes and the stored unsynced flag is set; the caller shows the save's snackbar.
     */
    suspend fun refreshGISData(attributesUiState: AttributesUiState?) {
        withContext(Dispatchers.Default) {
            // Copies the saved fields minus position metadata, locked and with errors cleared.
            _readOnlyUIState.update {
                _readOnlyUIState.value.copy(
                    domainItemAttributes = attributesUiState?.domainItemAttributes?.filter {
                        it.value.fieldType != FieldType.FieldTypePositionMetaData
                    }?.toMutableMap()?.mapValues {
                        it.value.copy(editable = false, editableInEditMode = false, errorText = null)
                    }
                )
            }
            // If the edit state is still null it stays null; otherwise only the attribute map and
            // the scroll index change.
            _featureEditAttributesUIState.update {
                // If the edit state is still null it stays null. An index of -1 resets any
                // scroll target set during validation.
                _featureEditAttributesUIState.value?.copy(
                    domainItemAttributes = attributesUiState?.domainItemAttributes?.toMutableMap()?.mapValues {
                        it.value.copy(errorText = null)
                    },
                    nonDisplayGroupErrorFieldScrollIndex = -1
                )
            }
            // Takes the value of the first position metadata field in the saved state.
            val voucherData = attributesUiState?.domainItemAttributes?.values?.firstOrNull { attr ->
                attr.fieldType == FieldType.FieldTypePositionMetaData
            }?.value
            // Only a PositionMetaData value can update the geometry; any other value leaves the
            // geometry unchanged.
            if (voucherData is PositionMetaData) {
                val mapGeometry = voucherData.geometry?.let {
                    // A null JSON string or a parse that gives null keeps the old geometry.
                    MapGeometry.parseJsonGeometry(it)
                }
                if (mapGeometry != null) {
                    setGisFeatureGeometry(mapGeometry)
                    // Keeps featureItem's geometry in step with gisFeatureGeometry.
                    featureItem = featureItem?.copy(mapGeometry = gisFeatureGeometry)
                }
            }
            // The editor closes only after both states are refreshed.
            _showAttributesEditorView.value = false
            _readOnlyView.value = true
            // Passes false and stores what the repository returns as the unsynced flag.
            isUnsynced.value = mapRepository.setFeatureAsUnsynced(gisFeatureId, mapLayerName, false)
        }
    }

    /**
     * Maps a save result to feedback: a network code opens a dialog, any other failure shows an
     * error snackbar, and success shows a success snackbar.
     */
    fun handleSaveGisDataResult(result: UnitResult) {
        if (!result.ok) {
            when (result.errorCode) {
                "GIS_FEATURE_DETAIL_FAILED_NO_NETWORK" -> {
                    dialogDelegate.showNetworkErrorDialog(SharedRes.strings.network_error_dialog_save_gis_data_body)
                }
                "GIS_FEATURE_DETAILFAILED_LICENSE_EXCEPTION" -> {
                    // The message is the localized text, a colon, then the result's errorMessage.
                    showSnackBarMessage(
                        "${text(SharedRes.strings.failed_to_save_gis_data_license_exception)}:${result.errorMessage}",
                        SnackbarType.ERROR
                    )
                }
                else -> {
                    // Any other error code, including a null one, gets the generic failure text.
                    showSnackBarMessage(
                        message = text(SharedRes.strings.failed_to_save_gis_data),
                        type = SnackbarType.ERROR
                    )
                }
            }
        } else {
            showSnackBarMessage(
                message = text(SharedRes.strings.changes_saved_successfully),
                type = SnackbarType.SUCCESS
            )
        }
    }

    /**
     * Only attachment events are handled; every other value is ignored.
     */
    fun onValueChanged(uiEvent: AttributeEditorUiEvent.ValueChangedEvent){
        when(val newValue = uiEvent.value){
            is TypeViewAttachmentsUIEvent -> {
                handleAttachmentEvents(newValue)
            }
        }
    }

    /**
     * Only ViewAttachmentEvent launches work, and it is handled by HandleAttachmentEventsBlock
     * bound to this view model.
     */
    private fun handleAttachmentEvents(newValue: TypeViewAttachmentsUIEvent) {
        when(newValue){
            is TypeViewAttachmentsUIEvent.ViewAttachmentEvent -> viewModelScope.launch {
                HandleAttachmentEventsBlock(newValue, this@GISFeatureItemViewModel).run()
            }
            else -> null
        }
    }

    internal fun handleAttachmentSyncError(errorCode: String) {
        // The key is built from the feature id and layer name. For feature "42" on layer "Pipes"
        // it is "GEODATABASE-CREATE-42--Pipes".
        val newlyCreatedFeatureInGeoDb = UserPrefUtils.getBooleanPref(
            key = "GEODATABASE-CREATE-${gisFeatureId}--${mapLayerName}",
            defaultValue = false
        )
        // No feedback at all is shown when that flag is true.
        if (!newlyCreatedFeatureInGeoDb) {
            if (errorCode == "GIS_FEATURE_DETAIL_FAILED_NO_NETWORK") {
                dialogDelegate.showNetworkErrorDialog(content = SharedRes.strings.network_error_dialog_attachments_body)
            } else {
                showSnackBarMessage(
                    message = text(SharedRes.strings.failed_to_load_feature_attachments),
                    type = SnackbarType.ERROR
                )
            }
        }
    }

    fun getUpdatedIdentifyFeaturesHelper(): IdentifyFeaturesHelper {
        // Clearing first keeps earlier results out of the helper.
        identifyFeaturesHelper.clearState() // Need to clear older state before setting it again
        // The results are keyed by the screen title and hold featureItem's related features. A
        // null featureItem throws here.
        identifyFeaturesHelper.identifyQueryResults = mapOf(title to featureItem!!.relatedFeatureItems)
        return identifyFeaturesHelper
    }

    private fun onIdentifyFeatureResultsUIEvent(identifyFeatureUIEvents: IdentifyFeatureUIEvents) {
        when (identifyFeatureUIEvents) {
            is IdentifyFeatureUIEvents.performActionOnSelectedFeatures -> {
                viewModelScope.launch {
                    // Runs in a coroutine launched on viewModelScope, although the function itself
                    // does not suspend.
                    createDomainItemWithFeaturesAction(
                        identifyFeatureUIEvents.classificationId,
                        identifyFeatureUIEvents.selectedFeatures
                    )
                }
            }

            is IdentifyFeatureUIEvents.HighlightFeatureOnMap -> viewModelScope.launch {
            }

            is IdentifyFeatureUIEvents.NavigateToFeatureDetailScreen -> {
                // Only GIS features that have an id and a description navigate; see
                // navigateToFeatureDetailScreen.
                navigateToFeatureDetailScreen(
                    identifyFeatureUIEvents.featureItem,
                    identifyFeatureUIEvents.allowSelectFeature,
                    identifyFeatureUIEvents.onNavigate,
                    identifyFeatureUIEvents.onNavigateForResult
                )
            }

            is IdentifyFeatureUIEvents.BottomSheetExpandState -> {
                // Mirrors the sheet's expand state into halfExpand.
                halfExpand.value = identifyFeatureUIEvents.state
            }

            is IdentifyFeatureUIEvents.MoreActionHierarchy -> {
                // Re-publishes the event for the screen, which must call resetEvent after handling
                // it.
                _uiEvents.value = IdentifyFeatureUIEvents.MoreActionHierarchy(
                    isOpenInWebAppEnabled = identifyFeatureUIEvents.isOpenInWebAppEnabled,
                    featureItem = identifyFeatureUIEvents.featureItem
                )
            }

            is IdentifyFeatureUIEvents.OnCreateRelatedActivityEvent -> {
                viewModelScope.launch {
                    viewModelScope.launch {
                    }
                }
            }

            is IdentifyFeatureUIEvents.OnAddSelectedFeaturesEvent -> {
                // Publishes the selected features as the pending add request.
                setFeatureItemsAddRequest(identifyFeatureUIEvents.selectedFeatures)
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // GIS Feature Item ViewModel Events
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    fun raiseEvent(
        event: GISFeatureItemScreenEvents,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?
    ) = viewModelScope.launch {
        // Every screen event (zoom, locate, directions, display groups, snackbars) is handled by the extension raiseEvent.
        raiseEvent(event, onNavigateForResult, onNavigate)
    }

    fun resetEvent() {
        // Clears the consumed hierarchy event so the same event is not handled twice.
        _uiEvents.value = null
    }

    private fun navigateToFeatureDetailScreen(
        featureItem: FeatureItem,
        allowSelectFeature: Boolean,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?
    ) {
        // Any other feature type, or a missing id or description, means no navigation. layerName
        // is dereferenced with !! below.
        if (featureItem.featureType == FeatureType.GISFEATURE && featureItem.featureId != null && featureItem.description != null) {
            // Builds the route from feature id, layer name as entityName, description and display
            // value.
            var route = "/gis-feature-screen".addQueryParamToRoutePath(
                "featureId",
                featureItem.featureId
            ).addQueryParamToRoutePath(
                "entityName",
                featureItem.layerName!!
            ).addQueryParamToRoutePath(
                "description",
                featureItem.description
            ).addQueryParamToRoutePath(
                "displayValue",
                featureItem.displayValue
            )
            // The geometry is added only when the feature has one.
            featureItem.mapGeometry?.formatJsonGeometry()?.let { geometry ->
                route = route.addQueryParamToRoutePath(
                    "featureGeometry",
                    geometry
                )
            }

            // In both add-child modes the next screen's mode follows allowSelectFeature. The route
            // is awaited for a result and then published as the navigation target.
            if (mode == GISFeatureMode.ADD_CHILD_MODE || mode == GISFeatureMode.ADD_CHILD_MODE_DISABLED) {
                val gisFeatureMode = if (allowSelectFeature) GISFeatureMode.ADD_CHILD_MODE else GISFeatureMode.ADD_CHILD_MODE_DISABLED
                route = route.addQueryParamToRoutePath(
                    "gisFeatureMode",
                    gisFeatureMode.name
                )
                viewModelScope.launch {
                    onNavigateForResult(route)
                    updateNavigationTargetWithRouteQueryData(routeWithQueryData = route)
                }
            } else {
                // Outside add-child modes this is a plain navigation with no result.
                onNavigate(route)
            }
        }
    }

    internal suspend fun navigateToFeatureMapScreen(gisAssetModelString: String?, featureItem: FeatureItem?,
                                           onNavigateForResult: suspend (String) -> Any?) {
        // The serialized asset model is passed as a query parameter.
        var route = "/gis-feature-map-view".addQueryParamToRoutePath(
            "navGisFeatureItemProperties", gisAssetModelString)
        // A parent domain item forces CREATE_RELATED_ACTIVITY; otherwise the current mode name is
        // passed on.
        route = if (parentDomainItemId != null) {
            route.addQueryParamToRoutePath(
                "parentDomainItemId",
                parentDomainItemId.toString())
                .addQueryParamToRoutePath("gisFeatureMode",
                    "CREATE_RELATED_ACTIVITY")
        } else {
            route.addQueryParamToRoutePath("gisFeatureMode", mode.name)
        }

        // Only ADD_CHILD_MODE uses the result. A returned GisAssetModel with a non-null
        // featureItem turns that single item into the add request.
        if (mode == GISFeatureMode.ADD_CHILD_MODE) {
            val result = onNavigateForResult(route)
            if(result is GisAssetModel && featureItem != null) {
                setFeatureItemsAddRequest(listOf(featureItem))
            }
        } else {
            onNavigateForResult(route)
        }
    }

    suspend fun getQuickActions(): QuickActions? {
        // Whether the open-in-web-app action is shown comes from the identify helper.
        val showOpenInWebApp = identifyFeaturesHelper.shouldShowOpenInWebapp()
        return mapRepository.getGisFeatureItemQuickActions(showOpenInWebApp)
    }

    /**
     * Maps a runtime value to a field type. Float maps to the double type, Long to the integer
     * type, and null or any unlisted type to string.
     */
    private fun getFieldType(value: Any?): FieldType {
        return when (value) {
            is String -> FieldType.FieldTypeString
            is Int -> FieldType.FieldTypeInteger
            is Boolean -> FieldType.FieldTypeBoolean
            is Double -> FieldType.FieldTypeDouble
            is Float -> FieldType.FieldTypeDouble
            is Long -> FieldType.FieldTypeInteger
            is Instant -> FieldType.FieldTypeDate
            else -> FieldType.FieldTypeString
        }
    }

    fun openInWebAppAction(localUriHandler: UriHandler) {
        // Looks up the layer's entity data to get the code used in the URL.
        val layers = arrayListOf(mapLayerName)// Need to get entityUid from mapLayerName
        val entityData = createDomainItemHelper.getLayerNameToEntityUidFieldName(layers)[mapLayerName]
        // With no entity data for the layer, nothing is tracked or opened.
        if (entityData != null) {
            // Joins the configured base URL with the entity type code and the feature id.
            val url = UnityApiConfiguration.cityworksBaseURL + "apps/respond/gis/asset-details?EntityType=${entityData.code}&EntitySids=$gisFeatureId"
            // The event is tracked before the URI opens, with the URL as its only property.
            analytics.trackEvent(
                area = ProductArea.ActivityDetails,
                feature = ProductFeature.AssociatedAssets,
                subfeature = SubFeature.ViewOnMap,
                properties = mapOf("url" to url)
            )
            viewModelScope.launch {
                localUriHandler.openUri(uri = url)
            }
        }
    }
    // GisAssetModel creation for GISFeatureItemViewModel
    internal fun createGisAssetModel(layerName: String, featureItem: FeatureItem?): GisAssetModel {
        // Entity lookup uses the layerName argument, while the model gets entityName as its layer
        // and mapLayerName as its UID.
        val layers = arrayListOf(layerName) // Need to get entityUid from mapLayerName
        val entityData = createDomainItemHelper.getLayerNameToEntityUidFieldName(layers)
        // Re-keys the attributes by column name for the helper.
        val featureAttrs = featureAttributes.mapKeys {
            it.key.columnName
        }
        val (fieldValue, entityCode) = createDomainItemHelper.getUiFieldValueEntityTypeCode(
            entityData = entityData,
            layerName = layerName,
            featureAttrs = featureAttrs
        )
        // Falls back to "Feature 42" for feature id 42 when featureItem or its display value is
        // missing.
        val featureDisplayValue = featureItem?.displayValue ?: "Feature $gisFeatureId"
        return createDomainItemHelper.createGisAssetModel(
            featureId = gisFeatureId,
            featureDisplayValue = featureDisplayValue,
            geometry = gisFeatureGeometry?.formatJsonGeometry(),
            layerName = entityName,
            entityTypeCode = entityCode,
            uiFieldValue = fieldValue,
            featureUID = mapLayerName
        )
    }

    fun createDomainItemWithFeaturesAction(
        classificationId: String?,
        selectedFeatures: List<FeatureItem> = emptyList(),
        isCreateRelatedActivity: Boolean = false
    ) {
        // A null or empty classification id logs the problem and does nothing else.
        if (classificationId.isNullOrEmpty()) {
            info("ClassificationId is null")
            return
        }
        // The helper expects the attributes keyed by column name.
        val featureAttrs = featureAttributes.mapKeys { it.key.columnName }

        // Builds the first dialog state from the classification, the current feature and the
        // selected features.
        val (dialogState, _) = createDomainItemHelper.getDialogStateAndGisAssetModels(
            createDomainItemHelperInterface = createDomainItemHelper,
            classificationId = classificationId,
            selectedFeature = featureItem,
            mQueryResultFeatureAttributes = featureAttrs,
            selectedFeatures = selectedFeatures,
            isCreateRelatedActivity = isCreateRelatedActivity
        )

        // A related activity needs a parent id. With no extra args the parent is not recorded and
        // nothing is tracked, but the flow goes on.
        if (isCreateRelatedActivity) {
            if (parentDomainItemId != null) {
                dialogState.extraArgs?.let { extraArgs  ->
                    extraArgs[ExtraArgKey.PARENT_DOMAIN_ITEM_INTERNAL_ID] = parentDomainItemId
                    extraArgs[ExtraArgKey.HIERARCHY_CHILD_GIS_ASSET_MODEL] = "true"
                    analytics.trackEvent(
                        area = ProductArea.ActivityDetails,
                        feature = ProductFeature.AssociatedAssets,
                        subfeature = SubFeature.AddAsset,
                        properties = emptyMap()
                    )
                }
            } else {
                // Without a parent id the dialog is never shown.
                info("Could not create Related Activity without parent DomainItem")
                return
            }
        }

        // The dialog state is set before the drill-down history that follows it.
        dialogDelegate.updateDialogState(newState = dialogState)

        // An empty list starts the hierarchy dialog from item "0"; otherwise the drill-down starts
        // from the first list item's id.
        val dialogStates = if (dialogState.listContent.isNullOrEmpty()) {
            val itemId = "0"
            val drillDownDialogState = createDomainItemHelper.createDomainItemHierarchyDialogState(
                itemId,
                dialogState.extraArgs ?: mutableMapOf()
            )
            listOfNotNull(drillDownDialogState)
        } else {
            val itemId = dialogState.listContent?.get(0)?.itemId
            createDomainItemHelper.createDomainItemHierarchyDrillDownDialogState(
                itemId,
                dialogState.extraArgs ?: mutableMapOf()
            )
        }
        // A null hierarchy state yields an empty history through listOfNotNull.
        dialogDelegate.updateDrillDownHistory(states = dialogStates)
    }

    fun onDialogListItemSelected(
        dialogState: DialogState,
        selectedItem: DialogListContentItem?,
        extraArgs: Map<ExtraArgKey, Any>?,
        onNavigateWithResult: suspend (String) -> Any?
    ) {
        // A null selection is ignored.
        if (selectedItem != null) {
            viewModelScope.launch {
                val resultModel = createDomainItemHelper.getUpdatedCreateDomainItemModel(
                    tag = dialogState.tag,
                    selectedItemId = selectedItem.itemId.orEmpty(),
                    extraArgs = extraArgs
                )
                dialogDelegate.updateOnItemSelected(
                    createDomainItemModel = resultModel,
                    onNavigateForResult = { route -> onNavigateWithResult(route) as? DomainItemResult }
                )
            }
        }
    }

    fun handleDialogActions(dialogState: DialogState) {
        viewModelScope.launch {
            // Publishes a route only when one is returned; the draft path has already set its own
            // target.
            getCreateDomainItemRouteWithParams(dialogState)?.let { route ->
                updateNavigationTargetWithRouteQueryData(routeWithQueryData = route)
            }
        }
    }

    internal suspend fun getCreateDomainItemRouteWithParams(dialogState: DialogState): String? {
        // Drops any list entries that are not GisAssetModel. A missing or non-list value gives an
        // empty list.
        val childGisAssetModel =
            (dialogState.extraArgs?.get(ExtraArgKey.CHILD_GIS_ASSET_MODEL) as? List<*>)?.filterIsInstance<GisAssetModel>() ?: emptyList()
        val domainItemTypeId = dialogState.extraArgs?.get(ExtraArgKey.COMPATIBLE_DOMAIN_ITEM_TYPE_ID) as? String
        // Without a compatible type id there is no route.
        if (domainItemTypeId != null) {
            val allowedMaxItems = createDomainItemHelper.getAnyMaxNumberOfSupportedChildDomainItems(domainItemTypeId)
            // For example, a limit of 1 with three assets saves a draft for each asset and goes to
            // the module detail route. Without a limit, or when within it, a create route is
            // returned.
            if (allowedMaxItems != null && childGisAssetModel.size > allowedMaxItems) {
                domainItemRepository.createAndSaveDraftDomainItemsForEachAsset(
                    domainItemTypeId, childGisAssetModel
                )
                updateNavigationTargetWithRouteQueryData("/module_detail/{isSingleApp}")
                return null
            } else {
                val routeParams = createDomainItemHelper.getCreateDomainItemParams(
                    domainItemTypeId,
                    null,
                    pGisAssetModels = childGisAssetModel
                )
                // Builds "/domain-item" with isCreate set to true and the encoded parameters as
                // navModel.
                val routeWithStringArgsConcatenated = "/domain-item".addQueryParamToRoutePath(
                    "isCreate", "true"
                ).addQueryParamToRoutePath("navModel", routeParams)

                return routeWithStringArgsConcatenated
            }
        }
        return null
    }

    // GisAssetModel creation for IdentifyFeatureEvent
    internal suspend fun createGisAssetModel(featureItem: FeatureItem?): GisAssetModel {
        // Attributes are fetched only when the feature has both a layer name and an id; otherwise
        // the map is empty.
        val attributes = if (featureItem?.layerName != null && featureItem.featureId != null ) {
            // Get attributes based on given feature layer name
            val attributesData = mapRepository.getGISFeatureAttributes(
                layerNames = listOfNotNull(
                    featureItem.layerName,
                    featureItem.description
                ),
                featureId = featureItem.featureId
            )
            // Re-keys the fetched attributes by column name, with a failed fetch giving an empty
            // map.
            attributesData?.mapKeys {
                it.key.columnName
            } ?: mapOf()
        } else {
            mapOf()
        }
        // Need to get entityUid from mapLayerName.
        val layers = arrayListOf(featureItem?.layerName ?: "")
        val entityData = createDomainItemHelper.getLayerNameToEntityUidFieldName(layers)
        val (fieldValue, entityCode) = createDomainItemHelper.getUiFieldValueEntityTypeCode(
            entityData = entityData,
            layerName = featureItem?.layerName,
            featureAttrs = attributes
        )
        // Unlike the other overload, this uses the feature's own geometry and layer, with its
        // description as the UID.
        return createDomainItemHelper.createGisAssetModel(
            featureId = featureItem?.featureId,
            featureDisplayValue = featureItem?.displayValue ?: "Feature ${featureItem?.featureId}",
            geometry = featureItem?.mapGeometry?.formatJsonGeometry(),
            layerName = featureItem?.layerName,
            entityTypeCode = entityCode,
            uiFieldValue = fieldValue,
            featureUID = featureItem?.description
        )
    }

    internal fun updateNavigationTargetWithRouteQueryData(routeWithQueryData: String) {
        // The screen reacts to any non-empty value.
        _navigationTarget.value = routeWithQueryData
    }

    fun clearNavigationTargetState() {
        // The empty string marks that no navigation is pending.
        _navigationTarget.value = ""
    }

    internal fun showSnackBarMessage(message: String, type: SnackbarType) {
        // Goes through raiseEvent with no-op navigation callbacks, so the snackbar is emitted
        // inside a launched coroutine.
        raiseEvent(
            event = GISFeatureItemScreenEvents.SnackbarEvent(message = message, type = type),
            onNavigate = {},
            onNavigateForResult = { _ -> }
        )
    }

    fun resetFeatureItemsAddRequest() {
        // Clears the add request so the same features are not added twice.
        setFeatureItemsAddRequest(null)
    }

    override fun onCleared() {
        super.onCleared()
        // Removes this feature from the map helper's cache when the view model is cleared.
        mapHelperInterface.removeFeatureFromCache(gisFeatureId)
    }


}

/*
 * Backs a screen that shows one map feature's attributes, lets the user edit and save them, and
 * starts creation of domain items or related activities from that feature. On construction, three
 * coroutines run: one loads the feature's attribute definitions into an edit state and a read-only
 * copy, one checks whether any domain item type is compatible with a map layer, and one mirrors
 * the metric-units preference. Editor events go through onUiEvent into GISFeatureHelper, which
 * changes the edit state; a successful save copies that state into both views through
 * refreshGISData and closes the editor. Attachment counts reach the UI by combining an attachments
 * state with the repository's attachment flow. Navigation targets, snackbars and selected tabs are
 * published as flows, and dialogs go to the dialog delegate.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.UriHandler
import com.esri.core.geometry.Geometry
import com.welvavex.data.FeatureItem
import com.welvavex.data.FeatureType
import com.welvavex.data.UserPrefUtils
import com.welvavex.data.repository.GlobalDataRepositoryInterface
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.attachments.AttachmentRepositoryInterface
import com.welvavex.data.repository.attachments.FeatureAttachmentRepositoryInterface
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.map.MapHelperInterface
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.data.repository.workflow.WorkflowRepositoryInterface
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActions
import com.welvavex.data.sync.common.AttachmentSyncInterface
import com.welvavex.data.sync.unitysync.UnityApiConfiguration
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.compose.ui.content.CreatableClassificationSheetDelegate
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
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
import kotlinx.coroutines.Job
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
 * gisFeatureId is used both as a string key and, parsed to Long, as the attachment key.
 * featureGeometry is JSON that init parses into gisFeatureGeometry. A non-null parentDomainItemId
 * switches map navigation and related-activity creation into the parent-bound path.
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
    val mode: GISFeatureMode,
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
) : ViewModel() {


    /**
     * Null until the first init coroutine fills it. Saving, validation, value changes, geometry
     * drawing, GPS capture and clearing all read or replace this state, and several helper calls
     * receive the MutableStateFlow itself so they can update it in place.
     */
    private val _featureEditAttributesUIState = MutableStateFlow<AttributesUiState?>(null)
    val featureEditAttributesUIState: StateFlow<AttributesUiState?> = _featureEditAttributesUIState

    private val _attachmentsUIState = MutableStateFlow<AttributesUiState?>(null)
    /**
     * combine emits only after both sources have emitted once. If gisFeatureId is not a number,
     * the second source is emptyFlow, nothing is ever emitted, and the state stays at its
     * read-only initial value. WhileSubscribed(5000) keeps the upstream running for five seconds
     * after the last collector leaves.
     */
    val attachmentsUIState =
        combine(
            _attachmentsUIState,
            gisFeatureId.toLongOrNull()?.let { featureAttachmentRepository.getFeatureAttachments(it) }
                ?: emptyFlow()
        ) { attributesUiState, domainItemAttachments ->

            info("GISFeatureItemViewModel.combine start...")

            // Starts as the incoming state and is rebuilt tab by tab below. The final copy then
            // adds the attachment-updated attributes.
            var newAttributesUiState: AttributesUiState? = attributesUiState
            // Each Photos field receives the full attachment list from the repository, mapped to
            // display items; every other field passes through unchanged. For example, with three
            // attachments and two Photos fields, each of the two fields shows the same three
            // items.
            val updatedDomainItemAttributes = attributesUiState?.domainItemAttributes?.mapValues {
                // Casts every value to AttributeUiState so that copy can set attachments.
                val curField = it.value as AttributeUiState
                if (it.value.fieldType == FieldType.FieldTypePhotos) {
                    curField.copy(
                        attachments = domainItemAttachments.map {
                            toAttachmentListDisplayItem(
                                it
                            )
                        }.toPersistentList()
                    )
                } else {
                    curField
                }
            }

            // Update tabs data if need...
            attributesUiState?.displayGroupList?.forEachIndexed { tabInd, tab ->
                val tabDisplayItem = tab as DisplayGroupsDisplayItem
                // The page is looked up by id and written back at its own index in customFieldPages,
                // which need not follow the order of displayGroupList.
                newAttributesUiState?.customFieldPages?.find { dgi -> dgi.id == tabDisplayItem.id }
                    ?.let { customFieldPage ->
                        val tabFields = customFieldPage.fields.mapNotNull {
                            // The page's field keys are resolved against the updated attributes,
                            // and keys with no attribute are dropped by mapNotNull.
                            updatedDomainItemAttributes?.get(it) as AttributeUiState?
                        }
                        // Assigns to the page object that was found, recording the column name of
                        // its first resolved field, or null when none resolve.
                        customFieldPage.attributeUIStateColumnName = tabFields.firstOrNull()?.columnName
                        // The page was found in this same list, so indexOfFirst cannot return -1
                        // when the page is written back.
                        newAttributesUiState =
                            newAttributesUiState?.copy(customFieldPages = newAttributesUiState?.customFieldPages?.toMutableList()
                                ?.apply {
                                    this[indexOfFirst { it.id == customFieldPage.id }] = customFieldPage
                                })

                        // Only Photos fields change the tab. If a page holds several of them, the
                        // last one processed sets the count.
                        tabFields.forEach { uiState ->
                            if (uiState.fieldType == FieldType.FieldTypePhotos) {
                                // Two attachments on the field give the tab itemsCount 2 with
                                // showItemsCount true; a null list counts as 0.
                                val displayItemsCount = uiState.attachments?.size ?: 0
                                // tabInd indexes the incoming displayGroupList. The rebuilt list
                                // has the same size, because elements are only replaced.
                                val updatedTab =
                                    newAttributesUiState?.displayGroupList!![tabInd].copy(
                                        itemsCount = displayItemsCount,
                                        showItemsCount = true
                                    )
                                newAttributesUiState =
                                    newAttributesUiState?.copy(displayGroupList = newAttributesUiState?.displayGroupList?.toMutableList()
                                        ?.apply {
                                            this[tabInd] = updatedTab
                                        })
                                // Pushes the new count into the read-only selection only when the
                                // open tab is this one and its count really changed, which avoids
                                // redundant emissions.
                                if (selectedDisplayGroupItem.value?.id == updatedTab.id && selectedDisplayGroupItem.value?.itemsCount != updatedTab.itemsCount) {
                                    updateSelectedDisplayGroupInReadOnlyMode(updatedTab)
                                }
                            }
                        }
                    }
            }

            // Yields null when the attachments state is still null, and otherwise the tab-updated
            // state carrying the new attachments.
            newAttributesUiState?.copy(
                domainItemAttributes = updatedDomainItemAttributes
            ).also {
                info("GISFeatureItemViewModel.combine end.")
            }
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = AttributesUiState(readOnly = true)
        )


    /**
     * Replaced in init and in refreshGISData with copies in which every field is non-editable and
     * the position metadata field is removed.
     */
    private val _readOnlyUIState = MutableStateFlow(AttributesUiState(readOnly = true))
    val readOnlyUIState: StateFlow<AttributesUiState> = _readOnlyUIState

    /**
     * True except between showEditScreen and closeEditScreen or a successful save.
     */
    private val _readOnlyView = MutableStateFlow(true)
    val readonlyView: StateFlow<Boolean> = _readOnlyView

    /**
     * An empty string means no navigation is pending. The screen calls clearNavigationTargetState
     * after it consumes a route, so that the same route can be published again.
     */
    private val _navigationTarget = MutableStateFlow("")
    val navigationTarget = _navigationTarget.asStateFlow()

    private val _showAttributesEditorView = MutableStateFlow(false)
    val showAttributesEditorView = _showAttributesEditorView.asStateFlow()


    /**
     * The selected tab in read-only mode. The attachment combine updates it when the selected
     * tab's count changes.
     */
    private val _selectedDisplayGroupItem = MutableStateFlow<DisplayGroupsDisplayItem?>(null)
    val selectedDisplayGroupItem = _selectedDisplayGroupItem.asStateFlow()

    /**
     * Kept apart from the read-only selection because validation can move this one to the tab that
     * holds an error.
     */
    private val _selectedDisplayGroupItemInEditMode =
        MutableStateFlow<DisplayGroupsDisplayItem?>(null)
    val selectedDisplayGroupItemInEditMode = _selectedDisplayGroupItemInEditMode.asStateFlow()

    /**
     * With the default MutableSharedFlow settings there is no replay or buffer, so an event
     * emitted while nothing collects is lost.
     */
    internal val _snackbarFlow =
        MutableSharedFlow<GISFeatureItemScreenEvents.SnackbarEvent>()
    val snackbarFlow: SharedFlow<GISFeatureItemScreenEvents.SnackbarEvent> = _snackbarFlow.asSharedFlow()

    /**
     * Identify results from the helper come back through onIdentifyFeatureResultsUIEvent. This is
     * the only link between the helper and this view model.
     */
    var identifyFeaturesHelper: IdentifyFeaturesHelper = IdentifyFeaturesHelper(
        mapRepository,
        globalDataRepository,
        null,
        null,
        null,
        { event -> onIdentifyFeatureResultsUIEvent(event) },
        createDomainItemHelper
    )

    /**
     * Assigned from outside. getUpdatedIdentifyFeaturesHelper requires it to be non-null, and
     * refreshGISData updates its geometry after a save.
     */
    var featureItem: FeatureItem? = null


    /**
     * A Compose state that the screen reads and writes directly, not through a flow.
     */
    var showHierarchyButton = mutableStateOf(false)
    val halfExpand = mutableStateOf(false)
    /**
     * Holds at most one pending identify event for the screen; resetEvent clears it.
     */
    private val _uiEvents = MutableStateFlow<IdentifyFeatureUIEvents?>(null)
    val uiEvents: StateFlow<IdentifyFeatureUIEvents?> = _uiEvents

    /**
     * Filled once in init. It is later re-keyed by column name when GIS asset models or dialog
     * states are built.
     */
    private var featureAttributes: Map<AttributeDefinitionData, Any?> =
        emptyMap() // Map of AttributeDefinitionData to its field value
    /**
     * Null until the end of the first init coroutine, so a DrawGeometryEvent before then is
     * dropped and GPS capture falls back to Point. Replaced when a save carries new position
     * metadata.
     */
    var gisFeatureGeometry: MapGeometry? = null // Current GisFeatureGeometry

    /**
     * Set by OnAddSelectedFeaturesEvent or by a GisAssetModel result in child mode, and cleared by
     * resetFeatureItemsAddRequest.
     */
    var featureItemsAddRequest by mutableStateOf<List<FeatureItem>?>(null)
        private set

    //Create Domain Item from GIS state
    private val _canCreateDomainItemFromGISState = MutableStateFlow<Boolean>(false)
    /**
     * Stays false until the repository check in init completes.
     */
    val canCreateDomainItemFromGIS =
        _canCreateDomainItemFromGISState.asStateFlow()

    /**
     * Filled in init from canUpdate; a null answer counts as false.
     */
    var canEdit = mutableStateOf(false)
    /**
     * Holds the result of setFeatureAsUnsynced after each successful save.
     */
    var isUnsynced = mutableStateOf<Boolean>(false)

    /**
     * Written by the preference collector in init and internal so other handlers can read it.
     */
    internal val isUseMetric = MutableStateFlow<Boolean>(false)
    val isUseMetricState = isUseMetric.asStateFlow()


    init {
        // Attributes must be loaded before either UI state is built, because both states derive
        // from featureAttributes. The geometry is parsed last, so it may still be null after the
        // states appear.
        viewModelScope.launch {
            // Get attributes for edit and read only values
            featureAttributes = mapRepository.getGISFeatureAttributes(
                listOf(mapLayerName, entityName),
                gisFeatureId
            ) ?: emptyMap()

            // A null answer from canEditGeometry becomes false, so the attributes are built
            // read-only.
            val readOnly = !(mapHelperInterface.canEditGeometry(gisFeatureId) ?: false)

            // Initialize attributes for feature
            val attributesUiState: AttributesUiState =
                getAttributesUiState(
                    sampleDomainItemAttributes = featureAttributes.mapValues { (key, value) ->
                        CustomFieldData(key, value)
                    },
                    isCreate = true,
                    readOnly = readOnly,
                )

            // Empty attributes state for attachments
            val attachmentsAttributesUiState: AttributesUiState = getAttributesUiState()

            // Setting this lets the attachments combine emit once the attachment flow has also
            // produced a value.
            _attachmentsUIState.value = attachmentsAttributesUiState
            _featureEditAttributesUIState.value = attributesUiState
            // The read-only copy drops the position metadata field and marks every remaining field
            // as non-editable.
            val updatedReadOnlyDomainItemAttributes =
                attributesUiState.domainItemAttributes?.filter { (_, attributeUiState) ->
                    attributeUiState.fieldType != FieldType.FieldTypePositionMetaData
                }?.mapValues { (_, attributeUiState) ->
                    attributeUiState.copy(isEditable = false)
                }
            _readOnlyUIState.value =
                attributesUiState.copy(domainItemAttributes = updatedReadOnlyDomainItemAttributes)


            canEdit.value = mapHelperInterface.canUpdate(gisFeatureId) ?: false

            // Parsing runs on the IO dispatcher. The result is assigned to gisFeatureGeometry from
            // there.
            withContext(Dispatchers.IO) {
                gisFeatureGeometry = MapGeometry.parseJsonGeometry(featureGeometry)
            }
        }

        // Runs independently of the attribute load, so the create option can appear before or
        // after the attributes do.
        viewModelScope.launch {
            _canCreateDomainItemFromGISState.value =
                domainItemRepository.existsAnyRowWithCompatibleMapLayerId()
        }

        viewModelScope.launch {
            // Keeps collecting for as long as the preference flow emits, until viewModelScope is
            // cancelled.
            globalDataRepository.getUseMetricUnits().collect {
                isUseMetric.value = it
            }
        }

    }

    /**
     * updatedFields is the caller's list of edited column names. The helper adds to it during
     * edits, and it is cleared only after a successful save, so a failed save keeps the pending
     * edits for a retry.
     */
    fun onUiEvent(
        e: AttributeEditorUiEvent,
        onNavigate: (String) -> Unit = {},
        onNavigateForResult: suspend (String) -> Any? = {},
        updatedFields: MutableList<String>
    ) {
        when (e) {
            is AttributeEditorUiEvent.SaveGisFeature -> {
                // Save order: validate, write through the helper, copy the edit state into both
                // views, clear the pending field list, then report the result.
                viewModelScope.launch {
                    // A true result means at least one field failed validation. The save stops,
                    // and the helper has already marked the errors.
                    val validationError = validateGisFeatureAttributes()
                    if (validationError) {
                        return@launch
                    }
                    val attributeEditor = _featureEditAttributesUIState.value?.domainItemAttributes
                    val result = gisFeatureHelper.updateGISData(
                        attributeEditor,
                        updatedFields,
                        gisFeatureId
                    )
                    // On failure the edit state and updatedFields are left untouched, and only the
                    // error is reported.
                    if (!result.ok) {
                        handleSaveGisDataResult(result)
                        return@launch
                    }

                    // Reads the edit state after the write, so both views receive exactly what was
                    // saved.
                    val gisData = _featureEditAttributesUIState.value
                    refreshGISData(gisData)
                    updatedFields.clear()
                    handleSaveGisDataResult(result)
                }
            }

            is AttributeEditorUiEvent.ValueChangedEvent -> {
                onFeatureAttributeValueChanged(e)
            }

            is AttributeEditorUiEvent.DrawGeometryEvent -> {
                viewModelScope.launch {
                    // Without a parsed geometry there is no type to draw, so the event is ignored.
                    val geometryType =
                        gisFeatureGeometry?.geometry?.type
                            ?: return@launch
                    gisFeatureHelper.drawGeometryEvent(
                        mapLayerName,
                        geometryType,
                        onNavigateForResult,
                        _featureEditAttributesUIState,
                        updatedFields
                    )
                }
            }

            is AttributeEditorUiEvent.CaptureGpsEvent -> {
                // Unlike drawing, GPS capture still proceeds when no geometry is known, and uses
                // Point.
                val geometryType =
                    gisFeatureGeometry?.geometry?.type
                        ?: Geometry.Type.Point
                gisFeatureHelper.captureGPS(
                    locationManager,
                    _featureEditAttributesUIState,
                    geometryType,
                    updatedFields
                )
            }

            is AttributeEditorUiEvent.ClearGeometryEvent -> {
                // The helper changes the edit state flow directly.
                gisFeatureHelper.clearGeometry(_featureEditAttributesUIState)
            }

            else -> {}
        }
    }

    /**
     * Both flags change together, so the editor is visible only while the read-only view is off.
     */
    fun showEditScreen() {
        _readOnlyView.value = false
        _showAttributesEditorView.value = true
    }

    fun closeEditScreen() {
        _readOnlyView.value = true
        // Only validation errors are cleared; edited values stay in the edit state until a save or
        // a new load.
        clearAllValidationErrors()
        _showAttributesEditorView.value = false
    }

    private fun clearAllValidationErrors() {
        // update applies the change atomically, and a null state stays null.
        _featureEditAttributesUIState.update { state ->
            state?.copy(
                domainItemAttributes = state.domainItemAttributes?.mapValues { (_, attrUiState) ->
                    attrUiState.copy(validationError = null)
                }
            )
        }
    }

    fun updateSelectedDisplayGroupInEditMode(selectedDisplayGroup: DisplayGroupsDisplayItem) {
        _selectedDisplayGroupItemInEditMode.value = selectedDisplayGroup
    }

    fun updateSelectedDisplayGroupInReadOnlyMode(selectedDisplayGroup: DisplayGroupsDisplayItem) {
        _selectedDisplayGroupItem.value = selectedDisplayGroup
    }

    internal fun closeSelectedDisplayGroupInReadOnlyMode() {
        _selectedDisplayGroupItem.value = null
    }

    private fun onFeatureAttributeValueChanged(valueChangedEvent: AttributeEditorUiEvent.ValueChangedEvent) {
        // The helper computes a new state from the current value, and the whole edit state is
        // replaced with it.
        val newDomainItemAttributes = gisFeatureHelper.onFeatureAttributeValueChanged(
            featureEditAttributesUIState = _featureEditAttributesUIState.value,
            valueChangedEvent = valueChangedEvent
        )
        _featureEditAttributesUIState.value = newDomainItemAttributes
    }

    /**
     * The callback lets the helper move the edit-mode tab selection to the group that holds the
     * failing field.
     */
    private fun validateGisFeatureAttributes(): Boolean {
        return gisFeatureHelper.validateGisFeatureAttributes(
            featureEditAttributesUIState = _featureEditAttributesUIState,
            onUpdateSelectedDisplayGroupInEditMode = {
                _selectedDisplayGroupItemInEditMode.value = it
            }
        )
    }

    /**
     * Runs on the Default dispatcher. Both views are rebuilt from the attributesUiState snapshot
     * passed in, not from the current flow values.
     */
    suspend fun refreshGISData(attributesUiState: AttributesUiState?) {
        withContext(Dispatchers.Default) {
            // Update edit and read only attributes values
            _readOnlyUIState.update {
                // Keeps the other properties of the current read-only state and replaces only its
                // attributes. Position metadata is removed, and every field is non-editable with
                // no error.
                val updatedReadOnlyDomainItemAttributes =
                    attributesUiState?.domainItemAttributes?.filter { (_, attributeUiState) ->
                        attributeUiState.fieldType != FieldType.FieldTypePositionMetaData
                    }?.mapValues { (_, attributeUiState) ->
                        attributeUiState.copy(isEditable = false, validationError = null)
                    }
                _readOnlyUIState.value.copy(domainItemAttributes = updatedReadOnlyDomainItemAttributes)
            }

            _featureEditAttributesUIState.update {
                // The edit view keeps every field, including position metadata, with errors
                // cleared and scrollToIndex reset.
                val updatedFeatureEditAttributes =
                    attributesUiState?.domainItemAttributes?.mapValues { (_, attributeUiState) ->
                        attributeUiState.copy(validationError = null)
                    }
                _featureEditAttributesUIState.value?.copy(
                    domainItemAttributes = updatedFeatureEditAttributes,
                    scrollToIndex = -1
                )
            }

            // Update geometry in read mode if geometry value is changed by attributes editor
            attributesUiState?.domainItemAttributes?.values?.firstOrNull { uiState ->
                uiState.fieldType == FieldType.FieldTypePositionMetaData
            }?.value?.let {
                // A value that is not PositionMetaData, or that has no geometry string, leaves the
                // current geometry as it was.
                val positionMetaData = it as? PositionMetaData
                val geometry: MapGeometry? =
                    positionMetaData?.geometry?.let {
                        MapGeometry.parseJsonGeometry(it)
                    }
                // gisFeatureGeometry changes only when parsing yields a geometry, and featureItem
                // is copied only if one is already set.
                geometry?.let {
                    gisFeatureGeometry = geometry
                    featureItem?.let {
                        featureItem = featureItem?.copy(mapGeometry = gisFeatureGeometry)
                    }
                }
            }



            // Closing the editor here means the screen returns to read-only only after a
            // successful save.
            _showAttributesEditorView.value = false
            _readOnlyView.value = true
            isUnsynced.also {
                // Stores the result of setFeatureAsUnsynced, called with false, as the unsynced
                // flag the screen shows.
                it.value = mapRepository.setFeatureAsUnsynced(gisFeatureId, mapLayerName, false)
            }
        }
    }

    /**
     * The list of actions depends on whether the identify helper would offer opening the feature
     * in the web app.
     */
    suspend fun getQuickActions(): QuickActions = mapRepository.getGisFeatureItemQuickActions(
        shouldShowOpenInWebapp = identifyFeaturesHelper.shouldShowOpenInWebapp()
    )


    /**
     * Int and Long both map to Integer, and Float and Double both map to Double; null or any other
     * type falls back to String. For example, 5L gives FieldTypeInteger and null gives
     * FieldTypeString.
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

    /**
     * Does nothing when this layer has no entity mapping. Otherwise the URL is built from the base
     * URL with the entity code and feature id, so code C and id 42 produce
     * ...EntityType=C&EntitySids=42. The event is logged before the URI is opened in
     * viewModelScope.
     */
    fun openInWebAppAction(localUriHandler: UriHandler) {

        val layerNameToEntityUidFieldName =
            createDomainItemHelper.getLayerNameToEntityUidFieldName(arrayListOf(mapLayerName))

        layerNameToEntityUidFieldName[mapLayerName]?.let { cityworksEntity ->
            val url =
                UnityApiConfiguration.cityworksBaseURL + "apps/respond/gis/asset-details?EntityType=${cityworksEntity.code}&EntitySids=${gisFeatureId}"
            analytics.trackEvent(
                area = ProductArea.ActivityDetails,
                feature = ProductFeature.AssociatedAssets,
                subFeature = SubFeature.ViewOnMap,
                mapOf<String, Any?>("url" to url)
            )
            viewModelScope.launch {
                localUriHandler.openUri(url)
            }
        }

    }

    /**
     * The layerName argument is used only to look up the entity type code and field value. The
     * model itself always carries this screen's gisFeatureId, entityName and mapLayerName.
     */
    private fun createGisAssetModel(layerName: String, featureItem: FeatureItem?): GisAssetModel {

        val layerNameToEntityUidFieldName =
            createDomainItemHelper.getLayerNameToEntityUidFieldName(arrayListOf(layerName))
        // Re-keys this feature's attributes by column name, which is the form
        // getUiFieldValueEntityTypeCode reads.
        val hash = featureAttributes.mapKeys { (key, _) -> key.columnName }

        val (uiFieldValue, entityTypeCode) =
            createDomainItemHelper.getUiFieldValueEntityTypeCode(
                layerNameToEntityUidFieldName,
                layerName,
                hash
            )
        // With no featureItem and gisFeatureId 17, the display value becomes "Feature 17".
        val displayValue = featureItem?.displayValue ?: "Feature ${gisFeatureId}"
        return createDomainItemHelper.createGisAssetModel(
            gisFeatureId,
            displayValue,
            gisFeatureGeometry?.formatJsonGeometry(),
            entityName,
            entityTypeCode,
            uiFieldValue,
            mapLayerName
        )
    }

    /**
     * Builds the create dialog for the current feature plus any selected features. It then seeds
     * the delegate's drill-down history, either with a hierarchy root or with a drill-down from
     * the first list entry.
     */
    fun createDomainItemWithFeaturesAction(
        classificationId: String?,
        selectedFeatures: List<FeatureItem> = emptyList(),
        isCreateRelatedActivity: Boolean = false

    ) {

        // A null or empty id returns before any dialog state changes.
        if (classificationId.isNullOrEmpty()) {
            info("ClassificationId is null")
            return
        }

        // Only the dialog state is taken from the destructured result.
        val (dialogState) = createDomainItemHelper.getDialogStateAndGisAssetModels(
            createDomainItemHelper,
            classificationId,
            featureItem, featureAttributes?.mapKeys { (key, _) ->
                key.columnName
            },
            selectedFeatures,
            isCreateRelatedActivity
        )

        if (isCreateRelatedActivity) {

            // Without a parent the function returns before the delegate is touched, so no dialog
            // opens.
            if (parentDomainItemId == null) {
                info("Could not create Related Activity without parent DomainItem")
                return@createDomainItemWithFeaturesAction
            }
            // Parent id and hierarchy flag are stored only when extraArgs exists; the flag is the
            // string "true". The analytics event is sent only in that same case.
            dialogState.extraArgs?.run {
                this[ExtraArgKey.PARENT_DOMAIN_ITEM_INTERNAL_ID] = parentDomainItemId
                this[ExtraArgKey.HIERARCHY_CHILD_GIS_ASSET_MODEL] = "true"
                analytics.trackEvent(
                    area = ProductArea.ActivityDetails,
                    feature = ProductFeature.AssociatedAssets,
                    subFeature = SubFeature.AddAsset,
                    parameters = mapOf()
                )
            }
        }

        dialogDelegate.updateDialogState(dialogState = dialogState)
        // An empty or null list opens one hierarchy dialog with classification "0". Otherwise the
        // drill-down starts from the itemId of the first list entry. Either way the same
        // extraArgs, or an empty map, are passed on.
        val dialogStateList = (if (dialogState.listContent.isNullOrEmpty()) {
            listOfNotNull(
                createDomainItemHelper.createDomainItemHierarchyDialogState(
                    pClassificationId = "0",
                    pGisAssetModels = dialogState.extraArgs ?: mutableMapOf()
                )
            )
        } else {
            createDomainItemHelper.createDomainItemHierarchyDrillDownDialogState(
                pSelectedDomainItemId = dialogState.listContent?.get(0)?.itemId,
                pGisAssetModels = dialogState.extraArgs ?: mutableMapOf()
            )
        })
        dialogDelegate.updateDrillDownHistory(dialogStateList)

    }

    /**
     * A null selection does nothing. Otherwise the updated model is fetched and handed to the
     * delegate in viewModelScope.
     */
    fun onDialogListItemSelected(
        dialogState: DialogState,
        selectedItem: DialogListContentItem?,
        extraArgs: Map<ExtraArgKey, Any?>?,
        onNavigateWithResult: suspend (String) -> Any?
    ) {
        selectedItem?.let {
            viewModelScope.launch {
                val newDialogStateModel =
                    createDomainItemHelper.getUpdatedCreateDomainItemModel(
                        dialogId = dialogState.tag,
                        itemId = it.itemId,
                        extraArgs = extraArgs
                    )
                dialogDelegate.updateOnItemSelected(
                    createDomainItemModel = newDialogStateModel,
                    onNavigateWithResult = onNavigateWithResult
                )
            }
        }
    }

    /**
     * A null route means either that nothing should be created or that the bulk path already
     * published its own target.
     */
    fun handleDialogActions(dialogState: DialogState) {
        viewModelScope.launch {
            getCreateDomainItemRouteWithParams(dialogState)?.let {
                updateNavigationTargetWithRouteQueryData(it)
            }
        }
    }



    /**
     * Resolves the create route from the dialog's extraArgs. Returns null when no compatible type
     * id is present or when bulk creation took over.
     */
    internal suspend fun getCreateDomainItemRouteWithParams(
        dialogState: DialogState
    ): String? {

        // Entries that are not GisAssetModel are dropped, and a missing or non-list value gives an
        // empty list.
        val childGisAssetModel: List<GisAssetModel> =
            dialogState.extraArgs?.get(ExtraArgKey.CHILD_GIS_ASSET_MODEL)
                ?.let { it as? List<*> }
                ?.filterIsInstance<GisAssetModel>()
                ?: emptyList<GisAssetModel>()

        val domainItemTypeId =
            dialogState.extraArgs?.get(ExtraArgKey.COMPATIBLE_DOMAIN_ITEM_TYPE_ID) as? String
                ?: return null


        // Check if were reached bulk max items
        createDomainItemHelper.getAnyMaxNumberOfSupportedChildDomainItems(domainItemTypeId)?.let { bulkMax ->
            if (bulkMax < childGisAssetModel.size) {
                // This is bulk creation case
                domainItemRepository.createAndSaveDraftDomainItemsForEachAsset(
                    domainItemTypeId,
                    childGisAssetModel
                )

                // Reached only when the supported maximum is below the asset count, for example a
                // maximum of 2 with 3 assets. Drafts are saved for each asset, and then the module
                // detail route is published.
                updateNavigationTargetWithRouteQueryData("/module_detail/{isSingleApp}")

                // Returning null stops handleDialogActions from overwriting the module detail
                // target.
                return null
            }
        }

        // Also reached when no maximum is reported.
        val serializedParams = createDomainItemHelper.getCreateDomainItemParams(
            domainItemTypeId,
            null,
            gisAssetModels = childGisAssetModel
        )

        // The result is /domain-item with isCreate=true and the serialized navModel added as query
        // data.
        return "/domain-item"
            .addQueryParamToRoutePath("isCreate", "true")
            .addQueryParamToRoutePath("navModel", serializedParams)
    }



    /**
     * Passes this view model as the dialog delegate to handleRaisedEvent. The returned Job lets
     * callers wait for or cancel the handling.
     */
    fun raiseEvent(
        event: GISFeatureItemScreenEvents,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?
    ): Job {
        return viewModelScope.launch {
            handleRaisedEvent(
                event = event,
                dialogDelegate = this@GISFeatureItemViewModel,
                onNavigateWithResult = onNavigateForResult,
                onNavigate = onNavigate,
            )
        }
    }

    /**
     * Builds the asset model from the given feature rather than the screen's feature. Its
     * attributes are fetched by layer name and description only when both layerName and featureId
     * are known, and otherwise the attribute map is empty.
     */
    private suspend fun createGisAssetModel(featureItem: FeatureItem?): GisAssetModel {
        val childFeaturesAttributes =
            if (featureItem?.layerName != null && featureItem.featureId != null) {
                mapRepository.getGISFeatureAttributes(
                    listOfNotNull(featureItem.layerName, featureItem.description),
                    featureItem.featureId!!
                )?.mapKeys { (key, _) ->
                    key.columnName
                } ?: emptyMap()
            } else {
                emptyMap()
            }

        // A null layer name is looked up as an empty string.
        val layerNameToEntityUidFieldName =
            createDomainItemHelper.getLayerNameToEntityUidFieldName(
                arrayListOf(
                    featureItem?.layerName ?: ""
                )
            )
        val (uiFieldValue, entityTypeCode) = createDomainItemHelper.getUiFieldValueEntityTypeCode(
            layerNameToEntityUidFieldName,
            featureItem?.layerName,
            childFeaturesAttributes
        )
        val displayValue =
            featureItem?.displayValue ?: "Feature ${featureItem?.featureId}"

        // This local value shadows the property, so the model carries the given feature's
        // geometry.
        val gisFeatureGeometry = featureItem?.mapGeometry?.formatJsonGeometry()
        return createDomainItemHelper.createGisAssetModel(
            featureItem?.featureId,
            displayValue,
            gisFeatureGeometry,
            featureItem?.layerName,
            entityTypeCode,
            uiFieldValue,
            featureItem?.description
        )
    }


    /**
     * When parentDomainItemId is set, the route carries it and the mode is forced to
     * CREATE_RELATED_ACTIVITY; otherwise the current mode name is sent.
     */
    internal suspend fun navigateToFeatureMapScreen(
        gisAssetModelString: String?,
        featureItem: FeatureItem?,
        onNavigateForResult: suspend (String) -> Any?,
    ) {
        val routePath =
            "/gis-feature-map-view"
                .addQueryParamToRoutePath("navGisFeatureItemProperties", gisAssetModelString)
                .let {
                    parentDomainItemId?.run {
                        it.addQueryParamToRoutePath("parentDomainItemId", toString())
                            .addQueryParamToRoutePath(
                                "gisFeatureMode",
                                "CREATE_RELATED_ACTIVITY"
                            )
                    } ?: it.addQueryParamToRoutePath("gisFeatureMode", mode.name)
                }

        // Only in ADD_CHILD_MODE is the result inspected. A GisAssetModel result queues the
        // feature for adding through featureItemsAddRequest.
        if (mode == GISFeatureMode.ADD_CHILD_MODE) {
            val onResult = onNavigateForResult(routePath)
            if (onResult is GisAssetModel) {
                featureItem?.let {
                    featureItemsAddRequest = listOf(featureItem)
                }
            }
        } else {
            onNavigateForResult(routePath)
        }
    }


    internal fun updateNavigationTargetWithRouteQueryData(routeWithQueryData: String) {
        _navigationTarget.value = routeWithQueryData
    }

    fun clearNavigationTargetState() {
        _navigationTarget.value = ""
    }

    /**
     * Routed through raiseEvent with no-op navigation callbacks. The returned Job is not kept.
     */
    internal fun showSnackBarMessage(
        message: String,
        type: SnackbarType,
    ) {
        raiseEvent(
            GISFeatureItemScreenEvents.SnackbarEvent(message, type),
            {},
            {}
        )
    }

    fun resetFeatureItemsAddRequest() {
        featureItemsAddRequest = null
    }

    /**
     * Drops this feature from the map helper's cache when the screen's view model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        mapHelperInterface.removeFeatureFromCache(gisFeatureId)
    }

    companion object {
        val LOG_PREFIX = "GISFeatureItemViewModel"
    }
    /**
     * Receives events from identifyFeaturesHelper through the callback passed to it at
     * construction.
     */
    private fun onIdentifyFeatureResultsUIEvent(event: IdentifyFeatureUIEvents) {
        when (event) {
            is IdentifyFeatureUIEvents.HighlightFeatureOnMap -> {
                viewModelScope.launch {
                    highlightFeatureOnMap()
                }
            }

            is IdentifyFeatureUIEvents.NavigateToFeatureDetailScreen -> navigateToFeatureDetailScreen(
                event.featureItem,
                event.allowSelectFeature,
                event.onNavigate,
                event.onNavigateForResult
            )

            is IdentifyFeatureUIEvents.performActionOnSelectedFeatures -> {
                viewModelScope.launch {
                    // Uses the feature list from the event and never creates a related activity
                    // from this path.
                    createDomainItemWithFeaturesAction(
                        event.classificationId,
                        event.selectedFeatures,
                        false
                    )
                }
            }

            is IdentifyFeatureUIEvents.BottomSheetExpandState -> {
                halfExpand.value = event.state
            }

            is IdentifyFeatureUIEvents.MoreActionHierarchy -> {
                // Republishes the hierarchy action for the screen, keeping the same web-app flag
                // and feature.
                _uiEvents.value = IdentifyFeatureUIEvents.MoreActionHierarchy(
                    isOpenInWebAppEnabled = event.isOpenInWebAppEnabled,
                    featureItem = event.featureItem
                )
            }

            is IdentifyFeatureUIEvents.OnCreateRelatedActivityEvent -> {
                // The inner launch runs in the same viewModelScope, so creation is cancelled
                // together with the view model.
                viewModelScope.launch {
                    viewModelScope.launch {
                        launchRelatedActivityCreation(this@GISFeatureItemViewModel, event)
                    }
                }
            }

            is IdentifyFeatureUIEvents.OnAddSelectedFeaturesEvent -> {
                featureItemsAddRequest = event.selectedFeatures
            }
        }
    }
    fun resetEvent() {
        _uiEvents.value = null
    }

    /**
     * Requires featureItem to be set. The helper's state is cleared and then seeded with one
     * group, keyed by title, that holds the feature's related items.
     */
    fun getUpdatedIdentifyFeaturesHelper(): IdentifyFeaturesHelper {
        identifyFeaturesHelper.clearState()
        identifyFeaturesHelper.setIdentifyQueryResults(
            mapOf(Pair(title, featureItem!!.relatedFeatureItems))
        )
        return identifyFeaturesHelper
    }

    /**
     * Only GIS features with both an id and a description navigate. Geometry is added to the route
     * only when it can be formatted.
     */
    private fun navigateToFeatureDetailScreen(
        featureItem: FeatureItem,
        allowSelectFeature: Boolean,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?
    ) {
        if (featureItem.featureType == FeatureType.GISFEATURE) {
            if (featureItem.featureId != null && featureItem.description != null) {
                var navigateRoute =
                    "/gis-feature-screen".addQueryParamToRoutePath(
                        "featureId",
                        featureItem.featureId!!
                    )
                        .addQueryParamToRoutePath("entityName", featureItem.layerName!!)
                        .addQueryParamToRoutePath(
                            "description",
                            featureItem.description!!
                        )
                        .addQueryParamToRoutePath("displayValue", featureItem.displayValue)
                featureItem.mapGeometry?.formatJsonGeometry()?.let {
                    navigateRoute = navigateRoute.addQueryParamToRoutePath("featureGeometry", it)
                }

                // Outside the two child modes navigation is plain. Inside them the route is opened
                // for a result, with the mode set from allowSelectFeature.
                if (mode != GISFeatureMode.ADD_CHILD_MODE && mode != GISFeatureMode.ADD_CHILD_MODE_DISABLED) {
                    onNavigate(navigateRoute)
                } else {
                    navigateRoute = navigateRoute.addQueryParamToRoutePath(
                        "gisFeatureMode",
                        if (allowSelectFeature)
                            GISFeatureMode.ADD_CHILD_MODE.name
                        else
                            GISFeatureMode.ADD_CHILD_MODE_DISABLED.name
                    )
                    viewModelScope.launch {
                        onNavigateForResult(navigateRoute)
                    }
                }
            }
        }
    }
    /**
     * Maps save error codes: the no-network code opens a dialog, the license code shows the
     * localized text followed by a colon and the server message, and any other failure shows a
     * generic error snackbar. Success shows a confirmation snackbar.
     */
    fun handleSaveGisDataResult(result: UnitResult) {
        if (!result.ok) {
            when (result.errorCode) {
                "GIS_FEATURE_DETAIL_FAILED_NO_NETWORK" -> {
                    dialogDelegate.showNetworkErrorDialog(SharedRes.strings.network_error_dialog_save_gis_data_body)
                }

                "GIS_FEATURE_DETAILFAILED_LICENSE_EXCEPTION" -> {
                    showSnackBarMessage(
                        message = "${SharedRes.strings.failed_to_save_gis_data_license_exception.text()}:${result.errorMessage}",
                        type = SnackbarType.ERROR
                    )
                }

                else -> {
                    showSnackBarMessage(
                        message = SharedRes.strings.failed_to_save_gis_data.text(),
                        type = SnackbarType.ERROR
                    )
                }
            }
        } else {
            showSnackBarMessage(
                message = SharedRes.strings.changes_saved_successfully.text(),
                type = SnackbarType.SUCCESS
            )
        }
    }
    /**
     * Only values that carry an attachment event are handled; every other value change is ignored
     * here.
     */
    fun onValueChanged(uiEvent: AttributeEditorUiEvent.ValueChangedEvent) {
        val newValue = uiEvent.value
        if (newValue is TypeViewAttachmentsUIEvent) {
            handleAttachmentEvents(newValue)
        }
    }

    private fun handleAttachmentEvents(
        newValue: TypeViewAttachmentsUIEvent,
    ) {
        // Only the view event is acted on, and any other attachment event is ignored.
        if (newValue is TypeViewAttachmentsUIEvent.ViewAttachmentEvent) {
            viewModelScope.launch {
                handleViewAttachment(
                    newValue, this@GISFeatureItemViewModel
                )
            }
        }
    }
    /**
     * The preference key joins the feature id and the layer name. For id 42 on layer Pipes it
     * reads GEODATABASE-CREATE-42--Pipes. When that preference is true, no error is shown.
     */
    internal fun handleAttachmentSyncError(errorCode: String) {
        // Show no network alert to user. Show error only when feature is synced in geodatabase
        val isNewlyCreatedFeatureInGeoDb = (UserPrefUtils.getBooleanPref(
            "GEODATABASE-CREATE-" + gisFeatureId + "--" + mapLayerName,
            false
        ))
        if (!isNewlyCreatedFeatureInGeoDb) {
            // This is a situation where we couldn't fetch the data from the server
            if (errorCode == "GIS_FEATURE_DETAIL_FAILED_NO_NETWORK") {
                dialogDelegate.showNetworkErrorDialog(SharedRes.strings.network_error_dialog_attachments_body)
            } else {
                showSnackBarMessage(
                    message = SharedRes.strings.failed_to_load_feature_attachments.text(),
                    type = SnackbarType.ERROR
                )
            }
        } // Hide UI error otherwise...
    }



}

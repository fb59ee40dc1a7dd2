/*
 * Drives a screen that creates a new GIS map feature. On start it loads the layer's attribute
 * definitions, turns them into editable attribute UI state and, for point layers, fills in the
 * latest device location. Edits, geometry drawing, GPS capture and clearing come in through
 * onUiEvent and are mostly handed to gisFeatureHelper, which reads or rewrites the shared
 * _featureAttributesUIState flow. Saving validates first, then shows progress and calls onCreate,
 * which converts date fields, creates the feature, marks it unsynced and navigates to the feature
 * screen. Results reach the UI through snackbarFlow and showProgressView.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.esri.core.geometry.Geometry
import com.welvavex.config.ConfigDatabase
import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.mapPositionMetadataToEsriFieldValues
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.map.MapHelperInterface
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.di.Computed
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.utils.getAttributesUiState
import com.welvavex.kmp.core.DataResult
import com.welvavex.kmp.util.info
import com.welvavex.location.UnityLocationManagerInterface
import com.welvavex.presenter.map.FeatureLayerInfo
import com.welvavex.presenter.map.MapRepository
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

/**
 * featureLayerInfo fixes the layer, feature type, template and geometry type for the whole
 * lifetime of this view model, and every load, create and geometry action reads it.
 */
class GISFeatureCreateViewModel(
    val mapHelperInterface: MapHelperInterface,
    val featureLayerInfo: FeatureLayerInfo,
    val locationManager: UnityLocationManagerInterface,
    val mapRepository: MapRepository,
    val gisFeatureHelper: GISFeatureHelper,
) : ViewModel(), DbClient {

    // Resolved lazily from the session scope
    private val configDatabase: ConfigDatabase by Computed {
        // Koin's getScope throws when no scope with this id is open, so a session scope must exist
        // when the init coroutine first reads configDatabase.
        getKoin().getScope("SESSION_SCOPE").get<ConfigDatabase>()
    }

    /**
     * Stays null until the init coroutine has built the state from the attribute definitions, and
     * it is also rewritten by edits and by the helper's geometry and GPS calls.
     */
    val _featureAttributesUIState: MutableStateFlow<AttributesUiState?> =
        MutableStateFlow(null)
    val featureAttributesUIState: StateFlow<AttributesUiState?> = _featureAttributesUIState

    /**
     * Placeholder group with empty strings, used until init picks the first real group.
     */
    private val _selectedDisplayGroupItem = MutableStateFlow(DisplayGroupsDisplayItem("", false, null, ""))
    val selectedDisplayGroupItem: StateFlow<DisplayGroupsDisplayItem> = _selectedDisplayGroupItem.asStateFlow()

    /**
     * Created with no replay and no buffer, so an event emitted while nothing collects is dropped,
     * and emit waits for active collectors to take it.
     */
    private val _snackbarFlow = MutableSharedFlow<GISFeatureCreateViewEvents.SnackbarEvent>()
    val snackbarFlow: SharedFlow<GISFeatureCreateViewEvents.SnackbarEvent> = _snackbarFlow.asSharedFlow()

    private val _showProgressView = MutableStateFlow(false)
    val showProgressView: StateFlow<Boolean> = _showProgressView.asStateFlow()
    /**
     * Set before the true flag is emitted, so an observer that reacts to the flag reads the new
     * text.
     */
    var progressMessage: String = ""

    companion object {
        private const val LOG_PREFIX = "GISFeatureCreateViewModel"
    }

    init {
        viewModelScope.launch {
            val mapLayerInfo = mapRepository.getMapLayerInfo(layerName = featureLayerInfo.layerName)
            val entitityType = mapLayerInfo?.mapLayer?.entitytype
            // Looks up a single entity code, which may be null; the first matching row is used,
            // and with no match domainItemKeyField below is passed as null.
            val cwEntity = configDatabase.cWEntityQueries.findByCodes(listOf(entitityType)).executeAsList().let {
                if (it.isNotEmpty()) it[0] else null
            }
            // Get attribute definition map
            val attributeMap = mapHelperInterface.getFeatureAttributeDefinitions(
                layerId = featureLayerInfo.layerId,
                featureType = featureLayerInfo.featureType,
                template = featureLayerInfo.template,
                domainItemKeyField = cwEntity?.entityUidField,
                isAddFeatureContext = true,
            )

            // Convert to CustomFieldData format
            val mCustomFieldDataMap: Map<AttributeDefinitionData, CustomFieldData> =
                attributeMap
                    .mapValues { (domainAttributeDefinition: AttributeDefinitionData, value: Any?) ->
                        CustomFieldData(domainAttributeDefinition, value)
                    }

            // Generate UI state using the extension function
            val attributesUIState = mCustomFieldDataMap.getAttributesUiState(
                isCreateFeatureContext = true,
                areDisplayGroupsEnabled = false,
            )

            // Update selected display group item (first, if available)
            val firstGroup = attributesUIState.displayGroupList?.firstOrNull()
                ?: DisplayGroupsDisplayItem("", false, null, "")
            // Falls back to the empty placeholder when the display group list is null or empty.
            setSelectedDisplayGroupItem(firstGroup)
            _featureAttributesUIState.value = attributesUIState

            // Optionally, update position metadata if required.
            val positionMetaData = locationManager.getLatestLocation()
            // Location is filled in automatically only for Point layers and only when the location
            // manager returns a location; other layers keep the position attribute as loaded.
            if (featureLayerInfo.geometryType == Geometry.Type.Point && positionMetaData != null) {
                updatePositionMetaData(positionMetaData)
                // Waits 300 ms after updating the state before emitting the success snackbar.
                delay(300)
                showSnackBarMessage(
                    message = text(SharedRes.strings.location_capture_successful),
                    snackbarType = SnackbarType.INFO,
                )
            }
        }
    }

    /**
     * Emitting on a StateFlow does not suspend; the launch only ties the update to viewModelScope.
     */
    fun showProgressView(message: String) {
        viewModelScope.launch {
            progressMessage = message
            _showProgressView.emit(true)
        }
    }

    fun hideProgressView() {
        viewModelScope.launch {
            _showProgressView.emit(false)
        }
    }

    /**
     * A null message shows nothing.
     */
    fun showSnackbar(message: String?) {
        viewModelScope.launch {
            message?.let { showSnackBarMessage(it, SnackbarType.INFO) }
        }
    }

    /**
     * Both display group events only change the selection; any other event is logged and ignored.
     * The returned Job lets the caller wait for the selection to be applied.
     */
    fun raiseEvent(event: DomainItemEvents): Job = viewModelScope.launch {
        when (event) {
            is DomainItemEvents.OnDisplayGroupSelectedEvent ->
                setSelectedDisplayGroupItem(event.selectedDisplayGroup)
            is DomainItemEvents.OnUpdateDisplayGroupEvent ->
                setSelectedDisplayGroupItem(event.selectedDisplayGroup)
            else -> info("Unhandled event: $event")
        }
    }

    /**
     * Works inside update, which can rerun the block if the state changes at the same time. A null
     * state or null attribute map is returned unchanged, and when no attribute has the position
     * type the map is copied with no changes.
     */
    private fun updatePositionMetaData(
        location: PositionMetaData? = null,
    ) {
        _featureAttributesUIState.update { currentState ->
            val map = currentState?.domainItemAttributes ?: return@update currentState
            // toMap makes a copy, so the map of the previous state is never changed in place.
            val updatedAttributes = map.toMap().toMutableMap()
            val positionKey = updatedAttributes.filter {
                it.value.fieldType == FieldType.FieldTypePositionMetaData
            }.keys.firstOrNull()
            // Store the location on the position attribute and spread its values to the matching ESRI fields
            positionKey?.let { key ->
                updatedAttributes[positionKey]?.let {
                    // A null location keeps the attribute's current value.
                    updatedAttributes[key] = it.copy(value = location ?: it.value)
                    if (location != null) {
                        val updatedValues = mapPositionMetadataToEsriFieldValues(location)
                        // Only keys that already exist in the attributes are overwritten; keys
                        // returned by the mapper that have no matching attribute are skipped.
                        updatedValues.keys.forEach { metaDataKey ->
                            updatedAttributes[metaDataKey]?.let { oldValue ->
                                updatedAttributes[metaDataKey] =
                                    oldValue.copy(value = updatedValues[metaDataKey])
                            }
                        }
                    }
                }
            }
            currentState.copy(domainItemAttributes = updatedAttributes)
        }
    }

    /**
     * The helper's result replaces the whole attribute state rather than merging into it.
     */
    private fun onFeatureAttributeValueChanged(valueChangedEvent: AttributeEditorUiEvent.ValueChangedEvent) {
        val attributesUiState = gisFeatureHelper.onFeatureAttributeValueChanged(
            attributesUiState = _featureAttributesUIState.value,
            valueChangedEvent = valueChangedEvent,
        )
        _featureAttributesUIState.value = attributesUiState
    }

    fun onCreate(attributesUiState: AttributesUiState?, onNavigate: (String) -> Unit) {
        viewModelScope.launch {
            // When the state or its attributes are null, no feature is created and nothing is
            // emitted.
            attributesUiState?.domainItemAttributes?.let { attributes ->
                val attributesWithoutLocation: Map<String, AttributeUiState> =
                    attributes.filter { (_, attrValue) ->
                        attrValue.fieldType != FieldType.FieldTypePositionMetaData
                    }.mapValues { it.value }
                // Date conversion, feature creation, unsync marking and the onNavigate call all
                // run on the Default dispatcher.
                withContext(Dispatchers.Default) {
                    val dateFields =
                        attributesWithoutLocation.filter {
                            it.value.fieldType == FieldType.FieldTypeDate ||
                                it.value.fieldType == FieldType.FieldTypeDateOnly
                        }.mapValues {
                            // Keeps the field type with the value so the converter can tell full
                            // dates from date-only values.
                            Pair(it.value.fieldType, it.value.value)
                        }
                    val mappedDateFields = mapHelperInterface.convertDateFieldValuesToNativeFormat(dateFields)

                    val nonDateFields =
                        attributesWithoutLocation.filter {
                            it.value.fieldType != FieldType.FieldTypeDate &&
                                it.value.fieldType != FieldType.FieldTypeDateOnly
                        }.mapValues {
                            it.value.value
                        }

                    // On a duplicate key the right-hand map would win, but the two filters split
                    // the fields into disjoint sets, so no key is in both.
                    val finalizedAttributeValues: Map<String, Any?> = nonDateFields + mappedDateFields

                    // Read from the full attribute map: the first position-type attribute, cast
                    // with as?, so a value that is not PositionMetaData becomes null.
                    val positionMetaDataValue: PositionMetaData? = attributesUiState.domainItemAttributes?.filterValues {
                        it.fieldType == FieldType.FieldTypePositionMetaData
                    }?.values?.firstOrNull()?.value as? PositionMetaData
                    val featureItem = mapHelperInterface.createFeatureWithAttributes(
                        attributes = finalizedAttributeValues,
                        positionMetaData = positionMetaDataValue,
                        layerInfo = featureLayerInfo,
                    )
                    // Progress is hidden before either the success or the failure snackbar.
                    _showProgressView.emit(false)
                    if (featureItem.ok) {
                        showSnackBarMessage(
                            message = text(SharedRes.strings.feature_create_success),
                            snackbarType = SnackbarType.SUCCESS,
                        )
                        // If creation succeeds but returns no data, the success snackbar shows and
                        // no navigation happens.
                        featureItem.data?.let { createdFeatureItem ->
                            var route = "/gis-feature-screen"
                            // Null fields are sent as empty strings; featureGeometry is added only
                            // when the position metadata has a geometry.
                            route = addQueryParamToRoutePath(route, "featureId", createdFeatureItem.featureId.orEmpty())
                            route = addQueryParamToRoutePath(route, "entityName", createdFeatureItem.layerName.orEmpty())
                            route = addQueryParamToRoutePath(route, "description", createdFeatureItem.description.orEmpty())
                            route = addQueryParamToRoutePath(route, "displayValue", createdFeatureItem.displayValue)
                            positionMetaDataValue?.geometry?.let { geometryType ->
                                route = addQueryParamToRoutePath(route, "featureGeometry", geometryType)
                            }
                            // The feature is marked as unsynced only when both the feature id and
                            // the layer name are non-null.
                            createdFeatureItem.featureId?.let { featureId ->
                                createdFeatureItem.layerName?.let { entityName ->
                                    mapRepository.setFeatureAsUnsynced(
                                        featureId = featureId,
                                        entityName = entityName,
                                        isNewCreated = true,
                                    )
                                }
                            }
                            onNavigate.invoke(route)
                        }
                    } else {
                        handleSaveGisDataResult(featureItem)
                    }
                }
            }
        }
    }

    /**
     * Turns known error codes into specific messages; the license case appends the result's
     * errorMessage after a colon, and any other code gets the generic failure text. A successful
     * result does nothing.
     */
    private suspend fun handleSaveGisDataResult(result: DataResult<FeatureItem>) {
        if (!result.ok) {
            when (result.errorCode) {
                "GIS_FEATURE_DETAIL_FAILED_TO_CREATE_FEATURE_GEOMETRY_EXCEPTION" -> showSnackBarMessage(
                    message = text(SharedRes.strings.failed_to_create_gis_geometry_exception),
                    snackbarType = SnackbarType.ERROR,
                )
                "GIS_FEATURE_DETAIL_FAILED_NO_NETWORK" -> showSnackBarMessage(
                    message = text(SharedRes.strings.network_error_dialog_create_gis_data_body),
                    snackbarType = SnackbarType.ERROR,
                )

                "GIS_FEATURE_DETAILFAILED_LICENSE_EXCEPTION" -> showSnackBarMessage(
                    message = "${text(
                        SharedRes.strings.failed_to_create_gis_data_license_exception,
                    )}:${result.errorMessage}",
                    snackbarType = SnackbarType.ERROR,
                )
                else -> showSnackBarMessage(
                    message = text(SharedRes.strings.failed_to_create_gis_data),
                    snackbarType = SnackbarType.ERROR,
                )
            }
        }
    }

    private fun validateGisFeatureAttributes(): Boolean {
        // The helper receives the mutable flow itself, plus a callback through which it can change
        // the selected display group. A true return means errors were found.
        val hasErrors = gisFeatureHelper.validateGisFeatureAttributes(_featureAttributesUIState) { newState ->
            _selectedDisplayGroupItem.value = newState
        }
        return hasErrors
    }

    private fun setSelectedDisplayGroupItem(selectedDisplayGroup: DisplayGroupsDisplayItem) {
        _selectedDisplayGroupItem.value = selectedDisplayGroup
    }

    private suspend fun showSnackBarMessage(message: String, snackbarType: SnackbarType) {
        // Suspends until every active collector has received the event, so callers wait for
        // delivery.
        _snackbarFlow.emit(GISFeatureCreateViewEvents.SnackbarEvent(message, snackbarType))
    }

    fun onUiEvent(
        e: AttributeEditorUiEvent,
        onNavigate: (route: String) -> Unit = {},
        onNavigateForResult: suspend (String) -> Any = {},
    ) {
        when (e) {
            is AttributeEditorUiEvent.ValueChangedEvent -> onFeatureAttributeValueChanged(e)
            is AttributeEditorUiEvent.SaveGisFeature ->
                viewModelScope.launch {
                    val hasErrors = validateGisFeatureAttributes()
                    // When validation finds errors, no progress view is shown and no create is
                    // attempted.
                    if (hasErrors) return@launch
                    showProgressView(text(SharedRes.strings.create_feature_progress))
                    // onCreate launches its own coroutine, so this launch ends without waiting for
                    // the create to finish.
                    onCreate(_featureAttributesUIState.value, onNavigate)
                }

            is AttributeEditorUiEvent.DrawGeometryEvent -> {
                viewModelScope.launch {
                    // Drawing is skipped when the layer has no geometry type; no object ids are
                    // preselected.
                    featureLayerInfo.geometryType?.let {
                        gisFeatureHelper.drawGeometryEvent(
                            layerName = featureLayerInfo.layerName,
                            geometryType = it,
                            onNavigateForResult = onNavigateForResult,
                            attributesUiState = _featureAttributesUIState,
                            preSelectedObjectIds = mutableListOf(),
                        )
                    }
                }
            }

            is AttributeEditorUiEvent.CaptureGpsEvent -> {
                // Falls back to Point when the layer has no geometry type, so GPS capture always
                // gets a type.
                val geometryType = featureLayerInfo.geometryType ?: Geometry.Type.Point
                gisFeatureHelper.captureGPS(
                    locationManager = locationManager,
                    attributesUiState = _featureAttributesUIState,
                    geometryType = geometryType,
                    preSelectedObjectIds = mutableListOf(),
                )
            }

            is AttributeEditorUiEvent.ClearGeometryEvent -> gisFeatureHelper.clearGeometry(_featureAttributesUIState)
        }
    }
}

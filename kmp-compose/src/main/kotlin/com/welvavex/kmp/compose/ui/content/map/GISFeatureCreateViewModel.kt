/*
 * Drives the form for creating one new GIS feature on the layer described by featureLayerInfo. On
 * construction, a coroutine looks up the layer's entity, builds the attribute editor state from
 * the layer's attribute definitions and selects the first display group. For point layers with a
 * known location, it also pre-fills the position field and shows a snackbar. Later UI events
 * arrive through onUiEvent; edits, drawing, GPS capture and clearing all change the shared
 * _featureAttributesUIState, either here or inside gisFeatureHelper. Saving validates that state,
 * shows progress and hands it to onCreate, which creates the feature and then either navigates to
 * the feature screen or reports an error snackbar.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.esri.core.geometry.Geometry
import com.welvavex.config.ConfigDatabase
import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.map.MapHelperInterface
import com.welvavex.data.repository.map.SearchManager
import com.welvavex.data.repository.mapPositionMetadataToEsriFieldValues
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.di.DbClient
import com.welvavex.di.injectDB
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
 * Every lookup, draw, capture and create call in this class targets the single layer given by
 * featureLayerInfo.
 */
class GISFeatureCreateViewModel(
    val mapHelperInterface: MapHelperInterface,
    val featureLayerInfo: FeatureLayerInfo,
    val locationManager: UnityLocationManagerInterface,
    val mapRepository: MapRepository,
    val gisFeatureHelper: GISFeatureHelper,
    val searchManager: SearchManager
) : ViewModel(), DbClient {
    companion object {
        private const val LOG_PREFIX = "GISFeatureCreateViewModel"
    }

    /**
     * This is resolved through the DbClient injection delegate and is read only by the init
     * coroutine to find the entity row for the layer.
     */
    private val configDatabase: ConfigDatabase by injectDB()

    /**
     * Stays null until the init coroutine has built the state. The flow object itself is handed to
     * gisFeatureHelper for drawing, capture, clearing and validation, so those calls write to it
     * directly.
     */
    val _featureAttributesUIState: MutableStateFlow<AttributesUiState?> =
        MutableStateFlow(value = null)
    val featureAttributesUIState: StateFlow<AttributesUiState?> = _featureAttributesUIState
    /**
     * Starts as an empty placeholder group. Init replaces it with the first display group, and the
     * validation callback can switch it to another group.
     */
    private val _selectedDisplayGroupItem: MutableStateFlow<DisplayGroupsDisplayItem> =
        MutableStateFlow(DisplayGroupsDisplayItem("", false, null, ""))
    val selectedDisplayGroupItem: StateFlow<DisplayGroupsDisplayItem> =
        _selectedDisplayGroupItem.asStateFlow()

    /**
     * Created with no replay or buffer, so an event emitted while nothing collects is dropped, and
     * emit suspends until active collectors take it.
     */
    private val _snackbarFlow =
        MutableSharedFlow<GISFeatureCreateViewEvents.SnackbarEvent>()

    val snackbarFlow: SharedFlow<GISFeatureCreateViewEvents.SnackbarEvent> = _snackbarFlow.asSharedFlow()

    private val _showProgressView: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val showProgressView: StateFlow<Boolean> = _showProgressView.asStateFlow()

    /**
     * This is a plain field, not a flow, so it is assigned before the true value is emitted; a UI
     * that reacts to the flag then reads the new message.
     */
    var progressMessage: String = ""

    init {
        viewModelScope.launch() {
            // If the layer info, map layer or entity type is missing, entityType is null and
            // listOfNotNull passes an empty code list to the query.
            val mapLayerInfo = mapRepository.getMapLayerInfo(featureLayerInfo.layerName)
            val mapLayer = mapLayerInfo?.mapLayer
            val entityType = mapLayer?.entitytype
            val entityList = configDatabase.cWEntityQueries.findByCodes(listOfNotNull(entityType)).executeAsList()
            // Only the first matching entity is used; an empty result leaves cwEntity null.
            val cwEntity = if(entityList.isNotEmpty()) entityList[0] else null

            // The result pairs each attribute definition with its initial value. A null cwEntity
            // means null is passed for the entity uid field.
            val filteredAttributes: Map<AttributeDefinitionData, Any?> =
                mapHelperInterface.getFeatureAttributeDefinitions(
                    featureLayerInfo.layerId,
                    featureLayerInfo.featureType,
                    featureLayerInfo.template,
                    cwEntity?.entityUidField,
                    featureLayerInfo.geometryType,
                    true
                )

            // Wraps each definition and value pair in CustomFieldData, the form
            // getAttributesUiState expects.
            val domainItemAttributes: Map<AttributeDefinitionData, CustomFieldData> =
                filteredAttributes.mapValues { entry -> CustomFieldData(entry.key, entry.value) }

            // The location field stays: a new feature is placed by drawing it or capturing the position.
            val attributesUIState = getAttributesUiState(domainItemAttributes, isCreate = true, skipGeometryField = false)

            // Falls back to an empty placeholder group when the state has no or an empty display group list.
            val firstDisplayGroupItem =
                attributesUIState.displayGroupList?.firstOrNull() ?: DisplayGroupsDisplayItem("", false, null, "")

            // The selected group is set before the attribute state is published below.
            setSelectedDisplayGroupItem(firstDisplayGroupItem)
            _featureAttributesUIState.value = attributesUIState

            // updatePositionMetaData changes the state published above and leaves a null state as
            // null, so this must come after that assignment.
            val currentLocation: PositionMetaData? = locationManager.getLatestLocation()
            // Only point layers get the location filled in automatically; other geometry types
            // wait for a draw or capture event.
            if (featureLayerInfo.geometryType == Geometry.Type.Point && currentLocation != null) {
                updatePositionMetaData(currentLocation)
                delay(300)
                showSnackBarMessage(
                    text(SharedRes.strings.location_capture_successful),
                    SnackbarType.INFO
                )
            }
        }
    }

    /**
     * The message and flag are set inside a launched coroutine, so they change after this call
     * returns, not during it.
     */
    fun showProgressView(message: String)  {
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
     * A null message launches a coroutine that emits nothing.
     */
    fun showSnackbar(message: String?) {
        viewModelScope.launch {
            message?.let { showSnackBarMessage(it, SnackbarType.INFO) }
        }
    }

    /**
     * Returns the launched Job. Both selection events just replace the selected group; any other
     * DomainItemEvents is only logged.
     */
    fun raiseEvent(event: DomainItemEvents) = viewModelScope.launch {
        when (event) {
            is DomainItemEvents.OnDisplayGroupSelectedEvent -> {
                setSelectedDisplayGroupItem(selectedDisplayGroup = event.selectedDisplayGroup)
            }

            is DomainItemEvents.OnUpdateDisplayGroupEvent -> {
                setSelectedDisplayGroupItem(selectedDisplayGroup = event.selectedDisplayGroup)
            }

            else -> {
                info("Unhandled event: $event")
            }
        }
    }

    /**
     * Works on a mutable copy of the attribute map. The first entry whose field type is position
     * metadata gets the new location, or keeps its old value when location is null. The location
     * is then mapped to individual GIS field values, and each one overwrites a same-named entry
     * only if that key already exists. Keys the map lacks are skipped, not added.
     */
    private fun updatePositionMetaData(location: PositionMetaData? = null) {
        _featureAttributesUIState.update {
            it?.let { attrUiState ->
                val domainItemAttrs = attrUiState.domainItemAttributes
                domainItemAttrs?.let { domainItemAttributes ->
                    val domainItemAttributesMap = domainItemAttributes.toMap().toMutableMap()
                    val positionMetaDataFieldEntry =
                        domainItemAttributesMap.entries.find { entry ->
                            entry.value.fieldType == FieldType.FieldTypePositionMetaData
                        }
                    positionMetaDataFieldEntry?.key?.let { positionMetaDataFieldKey ->
                        domainItemAttributesMap[positionMetaDataFieldKey]?.let { positionMetaDataCustomFieldData ->
                            domainItemAttributesMap[positionMetaDataFieldKey] =
                                positionMetaDataCustomFieldData.copy(
                                    value = location ?: positionMetaDataCustomFieldData.value
                                )
                            //  Recreate the dict of the individual gis attributes and display values that represents the location.
                            val esriFieldDictionary =
                                location?.mapPositionMetadataToEsriFieldValues()
                            // A null location gives a null dictionary, so no separate GIS fields
                            // are touched.
                            esriFieldDictionary?.forEach { gisAttriFieldNameAndValue ->
                                if (domainItemAttributesMap[gisAttriFieldNameAndValue.key] != null) {
                                    domainItemAttributesMap[gisAttriFieldNameAndValue.key] =
                                        domainItemAttributesMap[gisAttriFieldNameAndValue.key]!!.copy(
                                            value = gisAttriFieldNameAndValue.value
                                        )
                                }
                            }
                        }
                    }
                    // A new state is built even when no position field was found, with the same
                    // entries as before; a null attribute map returns the original state object.
                    attrUiState.copy(
                        domainItemAttributes = domainItemAttributesMap
                    )
                } ?: attrUiState
            }
        }
    }

    /**
     * The helper computes a whole new state from the current value. That state replaces the old
     * one with a separate read and write, not inside update.
     */
    private fun onFeatureAttributeValueChanged(valueChangedEvent: AttributeEditorUiEvent.ValueChangedEvent) {
        val updatedProperties =
            gisFeatureHelper.onFeatureAttributeValueChanged(
                _featureAttributesUIState.value,
                valueChangedEvent
            )
        _featureAttributesUIState.value = updatedProperties
    }

    /**
     * Launches the save. A null state or a null attribute map makes the coroutine finish without
     * creating, navigating or changing the progress flag.
     */
    fun onCreate(attributesUiState: AttributesUiState?, onNavigate: (route: String) -> Unit) {
        viewModelScope.launch {
            attributesUiState?.domainItemAttributes?.let { domainItemAttributes ->
                val attributes: Map<String, AttributeUiState> =
                    domainItemAttributes.filter { (_, customFieldData) ->
                        customFieldData.fieldType != FieldType.FieldTypePositionMetaData
                    }.mapValues { (_, customFieldData) ->
                        customFieldData
                    }

                // Date conversion and feature creation run on Dispatchers.Default, and the
                // navigation callback is switched back to Main further down.
                withContext(Dispatchers.Default) {
                    // Date and date-only fields are sent as (field type, raw value) pairs so the
                    // conversion can format each kind in its own way.
                    val dateFieldsToConvert =
                        attributes.filter { (_, customFieldData) ->
                                customFieldData.fieldType == FieldType.FieldTypeDate || customFieldData.fieldType == FieldType.FieldTypeDateOnly
                            }
                            .mapValues { (_, customFieldData) ->
                                Pair(
                                    customFieldData.fieldType,
                                    customFieldData.value
                                )
                            }

                    val convertedDateFields =
                        mapHelperInterface.convertDateFieldValuesToNativeFormat(dateFieldsToConvert)
                    // This filter is the exact opposite of the date filter above, so every
                    // non-position attribute falls in exactly one of the two maps.
                    val nonDateFields =
                        attributes.filter { (_, customFieldData) ->
                                customFieldData.fieldType != FieldType.FieldTypeDate && customFieldData.fieldType != FieldType.FieldTypeDateOnly
                            }
                            .mapValues { (_, customFieldData) ->
                                customFieldData.value
                            }

                    // The two key sets don't overlap, so the plus operator simply joins the maps
                    // and no value is replaced.
                    val updatedAttributes = nonDateFields + convertedDateFields

                    //  Find the position meta data item
                    val positionMetaData =
                        attributesUiState.domainItemAttributes?.filterValues { customFieldData ->
                            customFieldData.fieldType == FieldType.FieldTypePositionMetaData
                        }?.values?.firstOrNull()
                    val rawPositionMetaData: Any? = positionMetaData?.value
                    // A missing field, or a value that is not PositionMetaData, gives null here
                    // instead of throwing.
                    val positionMetaDataValue = rawPositionMetaData as? PositionMetaData

                    val result = mapHelperInterface.createFeatureWithAttributes(
                        updatedAttributes,
                        positionMetaDataValue,
                        featureLayerInfo
                    )
                    // The progress view is hidden before the result is checked, so it closes on
                    // both success and failure.
                    _showProgressView.emit(false)

                    if (result.ok) {
                        // Asks the search manager to clear its cache now that a new feature
                        // exists.
                        searchManager.shouldClearCache.emit(true)
                        showSnackBarMessage(
                            text(SharedRes.strings.feature_create_success),
                            SnackbarType.SUCCESS
                        )

                        // A successful result with null data shows the success snackbar but does
                        // not navigate.
                        result.data?.let { featureItem ->
                            val route = "/gis-feature-screen"
                            // Query parameters are added one at a time to the growing route.
                            // Missing id, layer name or description values are sent as empty
                            // strings.
                            var newRoutePart: String =
                                addQueryParamToRoutePath(
                                    route,
                                    "featureId",
                                    featureItem.featureId ?: ""
                                )
                            newRoutePart = addQueryParamToRoutePath(
                                newRoutePart,
                                "entityName",
                                featureItem.layerName ?: ""
                            )
                            newRoutePart = addQueryParamToRoutePath(
                                newRoutePart,
                                "description",
                                featureItem.description ?: ""
                            )
                            newRoutePart = addQueryParamToRoutePath(
                                newRoutePart,
                                "displayValue",
                                featureItem.displayValue
                            )

                            // The geometry parameter is added only when a position value was
                            // present.
                            val featureGeometry = positionMetaDataValue?.geometry
                            featureGeometry?.let { geometry ->
                                newRoutePart = addQueryParamToRoutePath(
                                    newRoutePart,
                                    "featureGeometry",
                                    geometry
                                )
                            }
                            // Marking the feature as unsynced needs both an id and a layer name;
                            // if either is null, that step is skipped but navigation still
                            // happens.
                            if (featureItem.featureId != null && featureItem.layerName != null) {
                                mapRepository.setFeatureAsUnsynced(
                                    featureItem.featureId,
                                    featureItem.layerName!!,
                                    true
                                )
                            }
                            // The navigation callback runs on Dispatchers.Main, because the
                            // surrounding block runs on Dispatchers.Default.
                            withContext(Dispatchers.Main) { onNavigate(newRoutePart) }
                        }
                    } else {
                        handleSaveGisDataResult(result)
                    }
                }
            }
        }
    }

    /**
     * Each known error code gets its own message, and any other code gets the generic failure
     * text. Only the license error adds the result's error message after a colon.
     */
    private suspend fun handleSaveGisDataResult(result: DataResult<FeatureItem>) {
        if (!result.ok) {
            when (result.errorCode) {
                "GIS_FEATURE_DETAIL_FAILED_NO_NETWORK" -> {
                    showSnackBarMessage(
                        text(SharedRes.strings.network_error_dialog_create_gis_data_body),
                        SnackbarType.ERROR
                    )
                }

                "GIS_FEATURE_DETAILFAILED_LICENSE_EXCEPTION" -> {
                    showSnackBarMessage(
                        text(SharedRes.strings.failed_to_create_gis_data_license_exception) + ":" + result.errorMessage,
                        SnackbarType.ERROR
                    )
                }

                "GIS_FEATURE_DETAIL_FAILED_TO_CREATE_FEATURE_GEOMETRY_EXCEPTION" -> {
                    showSnackBarMessage(
                        text(SharedRes.strings.failed_to_create_gis_geometry_exception),
                        SnackbarType.ERROR
                    )
                }

                else -> {
                    showSnackBarMessage(
                        text(SharedRes.strings.failed_to_create_gis_data),
                        SnackbarType.ERROR
                    )
                }
            }
        }
    }

    /**
     * The caller treats true as meaning the attributes are invalid and stops the save. The
     * callback lets the helper change the selected display group.
     */
    private fun validateGisFeatureAttributes(): Boolean {
        return gisFeatureHelper.validateGisFeatureAttributes(_featureAttributesUIState) { domainDisplayItem ->
            _selectedDisplayGroupItem.value = domainDisplayItem
        }
    }

    private fun setSelectedDisplayGroupItem(selectedDisplayGroup: DisplayGroupsDisplayItem) {
        _selectedDisplayGroupItem.value = selectedDisplayGroup
    }

    /**
     * Suspends according to the shared flow's rules, so it is called only from coroutines.
     */
    private suspend fun showSnackBarMessage(message: String, type: SnackbarType) {
        _snackbarFlow.emit(GISFeatureCreateViewEvents.SnackbarEvent(message, type))
    }

    /**
     * The callbacks default to no-ops, so events that never navigate can be sent without passing
     * them.
     */
    fun onUiEvent(
        e: AttributeEditorUiEvent,
        onNavigate: (route: String) -> Unit = {},
        onNavigateForResult: suspend (route: String) -> Any? = {}
    ) {
        when (e) {
            is AttributeEditorUiEvent.SaveGisFeature -> {
                viewModelScope.launch {
                    // Validation reads the current state flow, so edits made before the save are
                    // included.
                    val hasInvalidGisAttributes = validateGisFeatureAttributes()
                    if (hasInvalidGisAttributes) return@launch
                    // showProgressView and onCreate each launch their own coroutine, so this call
                    // does not wait for the creation to finish.
                    showProgressView(text(SharedRes.strings.create_feature_progress))
                    onCreate(_featureAttributesUIState.value, onNavigate)
                }
            }

            is AttributeEditorUiEvent.ValueChangedEvent -> {
                onFeatureAttributeValueChanged(e)
            }

            is AttributeEditorUiEvent.DrawGeometryEvent -> {
                viewModelScope.launch {
                    // Drawing is skipped entirely when the layer has no geometry type, unlike GPS
                    // capture below.
                    featureLayerInfo.geometryType?.let { geomType ->
                        gisFeatureHelper.drawGeometryEvent(
                            featureLayerInfo.layerName,
                            geomType,
                            onNavigateForResult,
                            _featureAttributesUIState,
                            mutableListOf()
                        )
                    }
                }
            }

            is AttributeEditorUiEvent.CaptureGpsEvent -> {
                // GPS capture runs without launching a coroutine here and falls back to a point
                // geometry when the layer has no geometry type.
                gisFeatureHelper.captureGPS(
                    locationManager,
                    _featureAttributesUIState,
                    featureLayerInfo.geometryType ?: Geometry.Type.Point,
                    mutableListOf()
                )
            }

            is AttributeEditorUiEvent.ClearGeometryEvent -> {
                // The helper clears the geometry by writing directly to the shared state flow.
                gisFeatureHelper.clearGeometry(_featureAttributesUIState)
            }

            else -> {
                //  Do nothing
            }
        }
    }
}

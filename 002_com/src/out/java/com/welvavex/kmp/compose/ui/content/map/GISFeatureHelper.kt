/*
 * Keeps the attribute editor state of one GIS feature in a caller-owned
 * MutableStateFlow<AttributesUiState?> and replaces it with modified copies rather than mutating
 * entries. User edits clear errors on mandatory fields, and validation writes updated attribute
 * and display-group lists back into the same flow. Geometry from the latest GPS location or from
 * the drawing screen is stored in every position-metadata attribute, and the field values derived
 * from it go into their matching columns. Each of these geometry updates appends the affected keys
 * to the caller's updatedFields list. updateGISData later saves only those recorded keys: date
 * fields are converted first, and position metadata is passed separately.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.esri.core.geometry.Geometry
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.map.MapHelperInterface
import com.welvavex.data.repository.mapPositionMetadataToEsriFieldValues
import com.welvavex.data.repository.mapPositionMetadataToEsriFieldValuesForPolygonOrPolylineTypes
import com.welvavex.data.repository.toJsonString
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.addQueryParamToRoutePath
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.content.domainitem.validateGisFeatureAttributesAndShowError
import com.welvavex.kmp.core.UnitResult
import com.welvavex.kmp.util.info
import com.welvavex.location.UnityLocationManagerInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import moe.tlaster.precompose.viewmodel.ViewModel

/**
 * This class contains helper methods used in GIS Feature
 */
class GISFeatureHelper(val mapHelperInterface: MapHelperInterface) : ViewModel(), DbClient {

    /**
     * Builds a new state only when the incoming value differs by equals from the stored one;
     * otherwise the same instance is returned. A null state stays null. An unknown column yields a
     * fresh copy with the same contents. Example: a mandatory column showing an error keeps it
     * when the user types "  ", and loses it when the user types "A". Non-mandatory columns always
     * keep their errorText.
     */
    fun onFeatureAttributeValueChanged(
        attributesUiState: AttributesUiState?,
        valueChangedEvent: AttributeEditorUiEvent.ValueChangedEvent
    ): AttributesUiState? {
        val existingAttributeState =
            attributesUiState?.domainItemAttributes?.get(valueChangedEvent.columnName)
        val updatedValue = valueChangedEvent.value
        if (existingAttributeState?.value != valueChangedEvent.value) {
            info("${DomainItemViewModel.LOG_PREFIX} Updating gisfeatureState...")
            return attributesUiState?.copy(
                domainItemAttributes = attributesUiState.domainItemAttributes?.toMutableMap()
                    ?.apply {
                        if (this.containsKey(valueChangedEvent.columnName)) {
                            // Clear error if it gets fixed with user action.
                            val existing = this[valueChangedEvent.columnName]!!
                            // A value counts as valid unless it is null or a blank String; any
                            // non-String value, such as a number, counts as valid.
                            val isValueValid = updatedValue != null &&
                                !(updatedValue is String && updatedValue.isBlank())
                            this[valueChangedEvent.columnName] =
                                this[valueChangedEvent.columnName]!!
                                    .copy(value = valueChangedEvent.value,
                                            errorText = if (existing.mandatory && isValueValid) null else existing.errorText)
                        }
                    }?.toMap()
            )
        } else {
            return attributesUiState
        }
    }

    fun validateGisFeatureAttributes(
        featureAttributesUIState: MutableStateFlow<AttributesUiState?>,
        scrollToFirstGroupWithError: (DisplayGroupsDisplayItem) -> Unit
    ): Boolean {
        // The flow's value is read once, so the validator works on this snapshot even if the flow
        // changes meanwhile.
        val attributesUiState = featureAttributesUIState.value

        if (attributesUiState != null) {
            val attributesMap = attributesUiState.domainItemAttributes
            val displayGroupList = attributesUiState.displayGroupList
            val customFieldPages = attributesUiState.customFieldPages

            // The validator's result is returned as is, and its callback is how error texts and
            // display groups reach the flow.
            return validateGisFeatureAttributesAndShowError(
                attributesMap,
                displayGroupList,
                customFieldPages,
                { updatedAttributesMap, updatedDisplayGroupsList ->
                    updateGisErrorFields(updatedAttributesMap, updatedDisplayGroupsList, featureAttributesUIState)
                },
                scrollToFirstGroupWithError
            )
        }
        // A missing state never passes validation.
        return false
    }

    private fun updateGisErrorFields(
        updatedAttributesMap: Map<String, AttributeUiState>,
        updatedDisplayGroupsList: List<DisplayGroupsDisplayItem>,
        featureAttributesUIState: MutableStateFlow<AttributesUiState?>
    ) {
        // The update replaces only the attribute map and display groups; all other state fields
        // and a null state are left as they were.
        featureAttributesUIState.update {
            it?.copy(
                domainItemAttributes = updatedAttributesMap,
                displayGroupList = updatedDisplayGroupsList
            )
        }
    }

    fun captureGPS(
        locationManager: UnityLocationManagerInterface,
        featureAttributesUIState: MutableStateFlow<AttributesUiState?>,
        geometryType: Geometry.Type,
        updatedFields: MutableList<String?>
    ) {
        // With no known location nothing changes, and updatedFields is not touched.
        val currentLocation = locationManager.getLatestLocation()
        if (currentLocation != null) {
            updateAttributesUiState(featureAttributesUIState, geometryType, currentLocation, updatedFields)
        }
    }

    fun clearGeometry(featureAttributesUIState: MutableStateFlow<AttributesUiState?>) {
        // Only position-metadata attributes lose their value; their errorText and all other
        // attributes are kept, and updatedFields is not changed.
        featureAttributesUIState.update { attributesUiState ->
            attributesUiState?.copy(
                domainItemAttributes = attributesUiState.domainItemAttributes?.entries?.associate { entry ->
                    // Clear geometry values from PositionMetadata DataFeatureItem
                    if (entry.value.fieldType == FieldType.FieldTypePositionMetaData) {
                        entry.key to entry.value.copy(value = null)
                    } else {
                        entry.key to entry.value
                    }
                },
            )
        }
    }

    suspend fun drawGeometryEvent(
        layerName: String,
        geometryType: Geometry.Type,
        onNavigateForResult: suspend ((String) -> Any?),
        featureAttributesUiState: MutableStateFlow<AttributesUiState?>,
        updatedFields: MutableList<String?>
    ) {
        // Takes the value of the first position-metadata attribute in map order; a value of any
        // other type is treated as no initial geometry.
        val initialPositionMetaDataObject =
            featureAttributesUiState.value?.domainItemAttributes?.values
                ?.firstOrNull { it.fieldType == FieldType.FieldTypePositionMetaData }?.value
        val initialPositionMetaData = initialPositionMetaDataObject as? PositionMetaData
        val jsonString =
            if (initialPositionMetaData != null) toJsonString(initialPositionMetaData) else null
        // The route carries the geometry type as its enum ordinal, the layer name as title, and
        // the current geometry as JSON, or an empty string when there is none.
        var path = "/stand-alone-map-drawing-view"
        path = addQueryParamToRoutePath(
            path,
            "geometryType",
            geometryType.ordinal.toString()
        )
        path = addQueryParamToRoutePath(
            path,
            "geometryTitle",
            layerName
        )
        path = addQueryParamToRoutePath(
            path,
            "selectedMapGeometry",
            jsonString ?: ""
        )

        // Suspends until the drawing screen returns; any result that is not PositionMetaData
        // leaves the state and updatedFields unchanged.
        val result = onNavigateForResult(path)
        info("navigation result $result")
        if (result is PositionMetaData) {
            val selectedGeometry: PositionMetaData = result
            updateAttributesUiState(featureAttributesUiState, geometryType, selectedGeometry, updatedFields)
        }
    }

    private fun updateAttributesUiState(
        featureAttributesUiState: MutableStateFlow<AttributesUiState?>,
        geometryType: Geometry.Type,
        selectedGeometry: PositionMetaData,
        updatedFields: MutableList<String?>
    ) {
        // Point geometry uses the point mapping, and every other geometry type uses the
        // polygon/polyline mapping.
        featureAttributesUiState.update { attributesUiState ->
            val updatedAttributeValues: Map<String, Any?> =
                if (geometryType == Geometry.Type.Point) {
                    mapPositionMetadataToEsriFieldValues(selectedGeometry)
                } else {
                    mapPositionMetadataToEsriFieldValuesForPolygonOrPolylineTypes(selectedGeometry)
                }

            attributesUiState?.copy(
                domainItemAttributes = attributesUiState.domainItemAttributes?.entries?.associate { entry ->
                    var errorText = entry.value.errorText
                    // Every position-metadata attribute receives the same selectedGeometry object.
                    val state = if (entry.value.fieldType == FieldType.FieldTypePositionMetaData) {
                        // The error is cleared only on mandatory, editable fields that receive
                        // non-empty geometry; otherwise the existing errorText is kept.
                        if (entry.value.mandatory && entry.value.editable) {
                            errorText = if (selectedGeometry.geometry.isNullOrEmpty()) {
                                entry.value.errorText
                            } else {
                                null
                            }
                        }
                        // Keys are appended without checking for duplicates, so repeated captures
                        // add them again. updateGISData filters with indexOf, so duplicates have
                        // no effect there.
                        updatedFields.add(entry.key)
                        entry.key to entry.value.copy(
                            value = selectedGeometry,
                            errorText = errorText
                        )
                    } else if (updatedAttributeValues.keys.contains(entry.key)) {
                        // A column that matches a derived field takes the derived value, and its
                        // error is cleared whatever it was.
                        updatedFields.add(entry.key)
                        entry.key to entry.value.copy(
                            value = updatedAttributeValues[entry.key],
                            errorText = null
                        )
                    } else {
                        // Columns that are neither position metadata nor derived stay unchanged
                        // and are not recorded.
                        entry.key to entry.value
                    }
                    state
                }
            )
        }
    }

    /**
     * This method takes map of FieldName and AttributeUiState and creates a map with columnName and value
     * and call updateFeatureAttributes() passing this map
     */
    suspend fun updateGISData(
        domainItemAttributes: Map<String, AttributeUiState>?,
        updatedFields: MutableList<String?>,
        gisFeatureId: String?
    ): UnitResult {
        // This default UnitResult is what the caller receives when the attribute map or the
        // feature id is null.
        var result = UnitResult()

        if (domainItemAttributes != null) {
            // Only keys recorded in updatedFields are sent, so attributes that were never recorded
            // are not saved.
            val attributes = domainItemAttributes.filter { updatedFields.indexOf(it.key) >= 0 }
                .mapValues { (_, value) ->
                    value
                }

            // The filtering and the repository call run on the Default dispatcher, and result is
            // assigned inside that block before it is returned.
            withContext(Dispatchers.Default) {
                gisFeatureId?.let {
                    // Both date types are paired with their field type, so the converter can tell
                    // date-time values from date-only values.
                    val datesFields =
                        attributes.filter { it.value.fieldType == FieldType.FieldTypeDate ||
                            it.value.fieldType == FieldType.FieldTypeDateOnly }
                            .mapValues { entry ->
                            Pair(entry.value.fieldType, entry.value.value)
                        }
                    val convertedDatesFields =
                        mapHelperInterface.convertDateFieldValuesToNativeFormat(datesFields)
                    // Every type except the two date types and position metadata is passed with
                    // its raw value.
                    val dataFields =
                        attributes.filter { it.value.fieldType != FieldType.FieldTypeDate &&
                            it.value.fieldType != FieldType.FieldTypeDateOnly &&
                            it.value.fieldType != FieldType.FieldTypePositionMetaData }.mapValues { entry ->
                            entry.value.value
                        }
                    // Only the first updated position-metadata attribute is sent; if none is among
                    // the updated keys, null is passed.
                    val positionMetaDataField =
                        attributes.filter { it.value.fieldType == FieldType.FieldTypePositionMetaData }
                            .map { it.value }.firstOrNull()
                    val positionMetaData = positionMetaDataField?.value as? PositionMetaData

                    // Map plus gives the converted date values precedence if a key appears in both
                    // maps.
                    val fieldsMap = dataFields + convertedDatesFields
                    // The repository's result becomes this method's return value.
                    result = mapHelperInterface.updateFeatureAttributes(
                        it,
                        fieldsMap,
                        positionMetaData
                    )
                }
            }
        }
        return result
    }
}

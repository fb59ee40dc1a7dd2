package com.welvavex.kmp.compose.ui.content.map

import com.esri.core.geometry.Geometry
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.mapPositionMetadataToEsriFieldValues
import com.welvavex.data.repository.mapPositionMetadataToEsriFieldValuesForPolygonOrPolylineTypes
import com.welvavex.data.repository.toJsonString
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.map.MapHelperInterface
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
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import moe.tlaster.precompose.viewmodel.ViewModel

/**
 * GIS feature helper for handling attribute modifications and geometry operations.
 * This helper class provides functionality for GIS feature state manipulation,
 * validation, and geometry operations including GPS capture and map-based drawing.
 */
class GISFeatureHelper(
    val mapHelperInterface: MapHelperInterface,
) : ViewModel(), DbClient {

    /**
     * Handles GIS feature attribute value changes and updates the attribute UI state.
     *
     * This function processes individual attribute field changes within a GIS feature,
     * updating the corresponding value in the attribute UI state and clearing the
     * error text of a mandatory attribute once it holds a non-blank value.
     *
     * @param attributesUiState Current attributes UI state containing all GIS feature data (nullable)
     * @param valueChangedEvent Event containing the attribute column name and new value
     * @return Updated AttributesUiState with the modified attribute value, or the given state if the value is unchanged
     */
    fun onFeatureAttributeValueChanged(
        attributesUiState: AttributesUiState?,
        valueChangedEvent: AttributeEditorUiEvent.ValueChangedEvent,
    ): AttributesUiState? {
        val attributeUiState = attributesUiState?.domainItemAttributes?.get(valueChangedEvent.columnName)
        // A missing state or a missing column gives null here, so any non-null new value counts as
        // a change. An unchanged value returns the same instance at the end.
        val isValueModified = attributeUiState?.value != valueChangedEvent.value
        if (isValueModified) {
            info("${DomainItemViewModel.LOG_PREFIX} Updating gisfeatureState...")
            // A null input state stays null; there is nothing to write the value into.
            return attributesUiState?.let {
                val updatedAttributesMap = it.domainItemAttributes
                    ?.toMutableMap()
                val updatedValue = valueChangedEvent.value
                // An unknown column name still yields a new state object, copied from the old map
                // with the same entries.
                if (updatedAttributesMap?.containsKey(valueChangedEvent.columnName) == true) {
                    val existingAttribute = updatedAttributesMap[valueChangedEvent.columnName]!!
                    // The error is cleared only for a mandatory attribute whose new value is
                    // non-null and, if it is a String, not blank. Otherwise the existing error
                    // text is kept, including on non-mandatory attributes, and no new error is
                    // ever set here.
                    val updatedErrorText = if (existingAttribute.mandatory && !(updatedValue == null || (updatedValue is String && updatedValue.isBlank())
                            )
                    )
                        null
                    else
                        existingAttribute.errorText

                    updatedAttributesMap[valueChangedEvent.columnName] =
                        updatedAttributesMap[valueChangedEvent.columnName]?.copy(
                            value = valueChangedEvent.value,
                            errorText = updatedErrorText,
                        )!!
                }

                attributesUiState.copy(domainItemAttributes = updatedAttributesMap?.toMap())
            }
        }

        // Reached only when the value is unchanged, returning the caller's own instance untouched.
        return attributesUiState
    }

    /**
     * Validates GIS feature attributes and updates the UI state with any validation errors.
     *
     * This function extracts attributes, display groups, and custom field pages from the
     * feature attributes UI state and validates them. Updated error fields and display
     * groups reported by the validation are written back to the UI state.
     *
     * @param featureAttributesUIState MutableStateFlow containing the GIS feature attributes
     * @param scrollToFirstGroupWithError Callback function to scroll to the first group with validation errors
     * @return the validation result, or false if there is no UI state
     */
    fun validateGisFeatureAttributes(
        featureAttributesUIState: MutableStateFlow<AttributesUiState?>,
        scrollToFirstGroupWithError: (displayGroupItem: DisplayGroupsDisplayItem) -> Unit,
    ): Boolean {
        // With no UI state, validation is skipped and reported as failed.
        return featureAttributesUIState.value?.let { uiState ->
            val attributesMap = uiState.domainItemAttributes
            val displayGroups = uiState.displayGroupList
            val customPages = uiState.customFieldPages
            validateGisFeatureAttributesAndShowError(
                attributesMap = attributesMap,
                displayGroupList = displayGroups,
                customFieldPages = customPages,
                updateGisErrorFields = { updatedAttributesMap, updatedDisplayGroupsList ->
                    updateGisErrorFields(
                        updatedAttributesMap,
                        updatedDisplayGroupsList,
                        featureAttributesUIState,
                    )
                },
                scrollToFirstGroupWithError = {
                    scrollToFirstGroupWithError(it)
                },
            )
        } ?: false
    }

    /**
     * Updates the GIS feature attributes UI state with error fields and display groups.
     *
     * This is a private helper function that updates the MutableStateFlow with the
     * validation results, including error messages and the updated display groups.
     *
     * @param updatedAttributesMap Map of attribute names to AttributeUiState with error information
     * @param updatedDisplayGroupsList Updated list of display groups
     * @param featureAttributesUIState MutableStateFlow containing the GIS feature attributes
     */
    private fun updateGisErrorFields(
        updatedAttributesMap: Map<String, AttributeUiState>,
        updatedDisplayGroupsList: List<DisplayGroupsDisplayItem>?,
        featureAttributesUIState: MutableStateFlow<AttributesUiState?>,
    ) {
        // update applies the change atomically against the current value. A null state stays null,
        // so nothing is written before the state exists.
        featureAttributesUIState.update { currentState ->
            currentState?.copy(
                domainItemAttributes = updatedAttributesMap,
                displayGroupList = updatedDisplayGroupsList,
            )
        }
    }

    /**
     * Captures GPS coordinates and updates the GIS feature attributes with location data.
     *
     * This function retrieves the latest GPS location from the location manager and
     * updates the feature attributes UI state with the captured coordinates.
     *
     * @param locationManager Location manager interface for accessing GPS data
     * @param featureAttributesUIState MutableStateFlow to update with captured GPS coordinates
     * @param geometryType Type of geometry being captured
     * @param updatedFields List to track which fields have been updated
     */
    fun captureGPS(
        locationManager: UnityLocationManagerInterface,
        featureAttributesUIState: MutableStateFlow<AttributesUiState?>,
        geometryType: Geometry.Type,
        updatedFields: MutableList<String>,
    ) {
        // With no latest location, nothing changes and no field is marked as updated.
        locationManager.latestLocation?.let { positionMetaData ->
            updateAttributesUiState(
                featureAttributesUIState,
                geometryType,
                positionMetaData,
                updatedFields,
            )
        }
    }

    /**
     * Clears the selected geometry data from the GIS feature attributes.
     *
     * This function removes all attribute values of type FieldTypePositionMetaData
     * from the feature attributes UI state, effectively clearing any geometry data
     * that has been captured or selected.
     *
     * @param featureAttributesUIState MutableStateFlow containing the GIS feature attributes
     */
    fun clearGeometry(
        featureAttributesUIState: MutableStateFlow<AttributesUiState?>,
    ) {
        featureAttributesUIState.update { currentState ->
            currentState?.copy(
                domainItemAttributes =
                    currentState.domainItemAttributes?.mapValues { entry ->
                        if (entry.value.fieldType == FieldType.FieldTypePositionMetaData) {
                            // Only the geometry value is nulled. Its error text, the ESRI-mapped
                            // fields filled from the geometry and updatedFields are left as they
                            // were.
                            entry.value.copy(value = null)
                        } else {
                            entry.value
                        }
                    },
            )
        }
    }

    /**
     * Initiates the map-based geometry drawing process for GIS features.
     *
     * This suspend function launches the map drawing interface with the specified geometry type
     * and handles the result by updating the feature attributes with the drawn geometry data.
     *
     * @param layerName Name of the layer, used as the title of the drawing view
     * @param geometryType Type of geometry to draw
     * @param onNavigateForResult Suspend function for navigating to map drawing view and getting result
     * @param featureAttributesUiState MutableStateFlow to update with the drawn geometry data
     * @param updatedFields List to track which fields have been updated (passed by reference)
     */
    suspend fun drawGeometryEvent(
        layerName: String,
        geometryType : Geometry.Type,
        onNavigateForResult: suspend (String) -> Any?,
        featureAttributesUiState: MutableStateFlow<AttributesUiState?>,
        updatedFields: MutableList<String>,
    ) {
        // Only the first position-metadata field is read. A value that is not a PositionMetaData
        // sends no preselected geometry.
        val selectedMetaDataValue = featureAttributesUiState.value?.domainItemAttributes?.values
            ?.firstOrNull { it.fieldType == FieldType.FieldTypePositionMetaData }?.value as? PositionMetaData

        // With no existing geometry, the query parameter is still added with an empty string
        // value.
        val selectedMetaDataString = selectedMetaDataValue?.let { toJsonString(it) }
        // The geometry type travels as its enum ordinal, so the drawing view must decode it
        // against the same declaration order of Geometry.Type. Reordering that enum changes the
        // meaning of existing routes.
        val navigationPath = addQueryParamToRoutePath(
            addQueryParamToRoutePath(
                addQueryParamToRoutePath(
                    "/stand-alone-map-drawing-view",
                    "geometryType",
                    geometryType.ordinal.toString(),
                ),
                "geometryTitle",
                layerName,
            ),
            "selectedMapGeometry",
            selectedMetaDataString ?: "",
        )
        // Launch the map drawing interface and wait for result
        val result = onNavigateForResult(navigationPath)
        info("navigation result $result")
        // A null result or a result of any other type leaves the state and updatedFields
        // unchanged.
        if (result is PositionMetaData) {
            // Update the feature attributes with the drawn geometry
            updateAttributesUiState(
                featureAttributesUiState,
                geometryType,
                result,
                updatedFields,
            )
        }
    }

    /**
     * Updates the feature attributes UI state with geometry data from map drawing or GPS capture.
     *
     * This function maps the PositionMetaData to EsriFieldValues based on geometry type and
     * updates the attribute fields that correspond to the field names mapped to the layer.
     *
     * @param geometryType Type of geometry being processed (Point/Polyline/Polygon)
     * @param selectedGeometry PositionMetaData containing the geometry information
     */
    private fun updateAttributesUiState(
        featureAttributesUiState: MutableStateFlow<AttributesUiState?>,
        geometryType: Geometry.Type,
        selectedGeometry: PositionMetaData,
        updatedFields: MutableList<String>,
    ) {
        // Map PositionMetaData to EsriFieldValues for the geometry
        val mappedEsriFieldValues =
            if (geometryType == Geometry.Type.Point)
                // Only Point uses the point mapping; every other geometry type goes through the
                // polygon/polyline mapping.
                selectedGeometry.mapPositionMetadataToEsriFieldValues()
            else
                mapPositionMetadataToEsriFieldValuesForPolygonOrPolylineTypes(selectedGeometry)

        // Update the UI state with the geometry data
        featureAttributesUiState.update { currentState ->
            currentState?.copy(
                domainItemAttributes =
                    currentState.domainItemAttributes?.mapValues { entry ->
                        when {
                            // Always update geometry field
                            entry.value.fieldType == FieldType.FieldTypePositionMetaData -> {
                                // A mandatory, editable geometry field loses its error once a geometry is set
                                val errorText = if (entry.value.mandatory && entry.value.editable && !selectedGeometry.geometry.isNullOrEmpty()) {
                                    // The error is cleared only if the field is mandatory,
                                    // editable and the new geometry is not null or empty;
                                    // otherwise the old error text is kept.
                                    null
                                } else {
                                    entry.value.errorText
                                }
                                // This runs inside the update lambda, which can re-run when
                                // another writer wins the race, so a key may be added more than
                                // once. Callers only test membership with contains, so duplicates
                                // are harmless.
                                updatedFields.add(entry.key)
                                // Every position-metadata field receives the same geometry, not
                                // only the first.
                                entry.value.copy(value = selectedGeometry, errorText = errorText)
                            }
                            // Update mapped fields with ESRI mapping values
                            mappedEsriFieldValues.keys.contains(entry.key) -> {
                                // A key that is both a position field and a mapped ESRI field
                                // takes the branch above, so it holds the geometry rather than the
                                // mapped value.
                                updatedFields.add(entry.key)
                                entry.value.copy(
                                    value = mappedEsriFieldValues[entry.key],
                                )
                            }
                            else -> entry.value
                        }
                    },
            )
        }
    }

    /**
     * Updates GIS feature data based on the modified attributes.
     *
     * This function processes the domain item attributes listed in updatedFields and updates
     * the corresponding GIS feature through the map helper. Special handling is provided for:
     * - Date fields: Converts to native format using the map helper
     * - Geometry fields: Handled as PositionMetaData for spatial updates
     * - Regular fields: Updated with their values
     *
     * @param domainItemAttributes Map of attribute names to their UI state values
     * @param updatedFields List of field names that have been modified
     * @param gisFeatureId ID of the GIS feature to update (optional)
     * @return UnitResult indicating success or failure of the update operation
     */
    suspend fun updateGISData(
        domainItemAttributes: Map<String, AttributeUiState>?,
        updatedFields: MutableList<String>,
        gisFeatureId: String?,
    ): UnitResult {
        // This default is returned unchanged when the attributes map or gisFeatureId is null.
        var response = UnitResult()
        // Only attributes named in updatedFields are sent. An empty match still calls the update,
        // with empty maps and no geometry.
        domainItemAttributes?.filter { (name, _) -> updatedFields.contains(name) }
            ?.let { filteredAttributes ->
                withContext(Dispatchers.Default) {
                    // Update GIS feature attributes
                    gisFeatureId?.let {
                        // Each date value is paired with its field type, so the converter can tell
                        // date-time fields from date-only fields.
                        val dateAttributes = filteredAttributes.filter {
                            it.value.fieldType == FieldType.FieldTypeDate ||
                                    it.value.fieldType == FieldType.FieldTypeDateOnly
                        }.mapValues { it.value.fieldType to it.value.value }

                        // Convert date fields to native format
                        val dateValueMap = mapHelperInterface.convertDateFieldValuesToNativeFormat(dateAttributes)

                        // Position fields are excluded here because the geometry is passed to the
                        // update separately.
                        val nonDateAttributes = filteredAttributes.filter {
                            it.value.fieldType != FieldType.FieldTypeDate &&
                                    it.value.fieldType != FieldType.FieldTypeDateOnly &&
                                    it.value.fieldType != FieldType.FieldTypePositionMetaData
                        }.mapValues { it.value.value }

                        // Extract geometry data for spatial updates
                        val selectedGeometry = filteredAttributes.filter {
                            // Only the first position-metadata field is used as the feature
                            // geometry.
                            it.value.fieldType == FieldType.FieldTypePositionMetaData
                        }.values.firstOrNull()

                        // Combine all attributes for the update
                        val updatedFieldMap = nonDateAttributes + dateValueMap
                        // A geometry field whose value is not a PositionMetaData, such as one
                        // nulled by clearGeometry, sends null geometry.
                        val selectedGeometryObj = selectedGeometry?.value as? PositionMetaData

                        // The result is assigned inside withContext. It is complete before the
                        // function returns, because withContext suspends until the block finishes.
                        response = mapHelperInterface.updateFeatureAttributes(it, updatedFieldMap, selectedGeometryObj)
                    }
                }
            }
        return response
    }
}

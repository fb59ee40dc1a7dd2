/*
 * Backs the feature edit screen by holding the attribute form state and the selected display group
 * as state flows, and by routing UI events to GISFeatureHelper. Attribute edits, drawing, GPS
 * capture and clearing are delegated to the helper, and several of those calls receive the mutable
 * flow itself so the helper writes the new state. Saving first runs validation, then sends the
 * current attributes, the shared FeatureEditScreen.updatedFields list and the feature id to the
 * helper. A group can be selected directly or through the validation scroll callback, and either
 * way only the selected-group flow is replaced.
 */
package com.welvavex.kmp.compose.ui.screens

import com.esri.core.geometry.Geometry
import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.map.MapHelperInterface
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.map.GISFeatureHelper
import com.welvavex.kmp.core.UnitResult
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.location.UnityLocationManagerInterface
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

class GISFeatureEditViewModel(
    initialAttributesUiState: AttributesUiState,
    val featureItem: FeatureItem,
    val locationManager: UnityLocationManagerInterface,
    val mapHelperInterface: MapHelperInterface,
    val gisFeatureHelper: GISFeatureHelper
) : ViewModel() {

    /**
     * Nullable attribute state seeded from the constructor; the helper receives this mutable flow
     * directly, so it can change outside this class.
     */
    private val _attributesUiState = MutableStateFlow<AttributesUiState?>(initialAttributesUiState)
    val attributesUIState: StateFlow<AttributesUiState?> = _attributesUiState

    /**
     * Starts as a default DisplayGroupsDisplayItem until a group event or the validation callback
     * replaces it.
     */
    private val _selectedDisplayGroupItem = MutableStateFlow(DisplayGroupsDisplayItem())
    val selectedDisplayGroupItem: StateFlow<DisplayGroupsDisplayItem> =
        _selectedDisplayGroupItem.asStateFlow()

    /**
     * Handling runs in a launched coroutine, and the Job is returned so callers may wait for or
     * cancel it; any other event type is only logged.
     */
    fun raiseEvent(event: DomainItemEvents): Job {
        return viewModelScope.launch {
            when (event) {
                is DomainItemEvents.OnDisplayGroupSelectedEvent -> {
                    setSelectedDisplayGroupItem(event.selectedDisplayGroup)
                }

                is DomainItemEvents.OnUpdateDisplayGroupEvent -> {
                    setSelectedDisplayGroupItem(event.selectedDisplayGroup)
                }

                else -> {
                    info("Unhandled event: $event")
                }
            }
        }
    }


    /**
     *  Function to save the GIS feature.
     *  @param scrollToFirstGroupWithError function that scrolls to the first group with invalid attribute
     *  @return Pair of the attributesUiState and UnitResult, or null if the attributes are invalid
     */
    suspend fun saveGISFeature(
        scrollToFirstGroupWithError: (DisplayGroupsDisplayItem) -> Unit
    ): Pair<AttributesUiState, UnitResult>? {
        // When the helper's check returns true, the save stops here and null is returned, so
        // onUiEvent never calls its result handler.
        val isGisDataValid = validateGisFeatureAttributes(scrollToFirstGroupWithError)
        if (isGisDataValid) return null

        // This list is shared through FeatureEditScreen, so the fields recorded by drawing and GPS
        // capture are the ones sent with the save.
        val updatedFields = FeatureEditScreen.updatedFields
        val result = gisFeatureHelper.updateGISData(_attributesUiState.value?.domainItemAttributes, updatedFields, featureItem.featureId)
        return _attributesUiState.value?.let { Pair(it, result) }
    }

    /**
     * Validates the attributes of the GIS feature whether they have invalid values and
     * are not optional[required] attributes.
     *
     * @param scrollToFirstGroupWithError Callback function to scroll to the first group with an error.
     */
    private fun validateGisFeatureAttributes(
        scrollToFirstGroupWithError: (DisplayGroupsDisplayItem) -> Unit
    ): Boolean {
        // The helper gets the mutable flow rather than a snapshot, and it may call the scroll
        // callback with the first group that fails.
        return gisFeatureHelper.validateGisFeatureAttributes(_attributesUiState, scrollToFirstGroupWithError)
    }

    private fun editFeatureGeometry(
        uiEvent: AttributeEditorUiEvent,
        onNavigateForResult: suspend (String) -> Any,
        updatedFields: MutableList<String>
    ) {
        when (uiEvent) {
            is AttributeEditorUiEvent.DrawGeometryEvent -> {
                // Drawing is launched so the suspending navigation callback can await a result.
                // Nothing happens when the feature has no geometry type.
                viewModelScope.launch {
                    val geometryType = featureItem.mapGeometry?.geometry?.type
                    geometryType?.let { type ->
                        gisFeatureHelper.drawGeometryEvent(
                            featureItem.layerName ?: "",
                            type,
                            onNavigateForResult,
                            _attributesUiState,
                            updatedFields
                        )
                    }
                }
            }

            is AttributeEditorUiEvent.CaptureGpsEvent -> {
                // If the feature has no geometry type, point geometry is assumed for the captured
                // location.
                gisFeatureHelper.captureGPS(
                    locationManager,
                    _attributesUiState,
                    featureItem.mapGeometry?.geometry?.type
                        ?: Geometry.Type.Point,
                    updatedFields
                )
            }

            is AttributeEditorUiEvent.ClearGeometryEvent -> {
                gisFeatureHelper.clearGeometry(_attributesUiState)
            }

            else -> {
                errorLog("DomainItemViewModel.editFeatureGeometry: Unsupported event type ${uiEvent::class.simpleName}")
            }
        }
    }

    fun onFeatureAttributeValueChanged(valueChangedEvent: AttributeEditorUiEvent.ValueChangedEvent) {
        // When the helper returns null, the elvis return leaves the current state unchanged
        // instead of writing null.
        _attributesUiState.value = gisFeatureHelper.onFeatureAttributeValueChanged(_attributesUiState.value, valueChangedEvent) ?: return
    }


    fun onUiEvent(
        event: AttributeEditorUiEvent,
        onNavigateForResult: suspend (String) -> Any = { },
        handleSaveGisDataResult:  (Pair<AttributesUiState, UnitResult>) -> Unit = { },
    ) {
        when (event) {
            is AttributeEditorUiEvent.ValueChangedEvent -> {
                onFeatureAttributeValueChanged(event)
            }
            is AttributeEditorUiEvent.SaveGisFeature -> {
                viewModelScope.launch {
                    val saveGISFeatureResult =
                        saveGISFeature { raiseEvent(DomainItemEvents.OnUpdateDisplayGroupEvent(it)) }
                            ?: return@launch
                    handleSaveGisDataResult(saveGISFeatureResult)
                }
            }
            else -> {
                // Every remaining event goes to the geometry handler, and any type it doesn't
                // support is logged there.
                editFeatureGeometry(event, onNavigateForResult, FeatureEditScreen.updatedFields)
            }
        }
    }

    fun setSelectedDisplayGroupItem(selectedDisplayGroup: DisplayGroupsDisplayItem) {
        _selectedDisplayGroupItem.value = selectedDisplayGroup
    }

}

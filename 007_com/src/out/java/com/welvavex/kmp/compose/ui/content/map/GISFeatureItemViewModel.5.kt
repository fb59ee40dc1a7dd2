/*
 * Drives viewing and editing of one GIS feature's attributes. The attribute state sits in a state
 * flow that the helper routines receive and update directly. Editor events are routed to saving,
 * geometry drawing, GPS capture, geometry clearing and document upload. Saving runs in a coroutine
 * in a fixed order: validation, progress display, attribute update, attachment sync, cache clear,
 * refresh, then result handling. showEditScreen and closeEditScreen switch the mode flags, and
 * closing also discards local attachments and validation errors.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.esri.core.geometry.Geometry
import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.data.repository.util.GallerySelectionMode
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ui.content.documents.DocumentsFileDelegate
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.location.UnityLocationManagerInterface
import com.welvavex.presenter.map.MapRepository
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.ViewModel
import moe.tlaster.precompose.viewmodel.viewModelScope

class GISFeatureItemViewModel(
    private val mapRepository: MapRepository,
    val gisFeatureId: String,
    val mapLayerName: String,
    val documentsFileDelegate: DocumentsFileDelegate,
    private val locationManager: UnityLocationManagerInterface,
    val gisFeatureHelper: GISFeatureHelper
) : ViewModel() {

    /**
     * Null until attributes are loaded. The flow object itself, not just its value, is handed to
     * gisFeatureHelper so drawing, GPS and clear operations can write into it.
     */
    private val _featureEditAttributesUIState = MutableStateFlow<AttributesUiState?>(null)
    /**
     * Starts true, so the feature opens read-only until showEditScreen is called.
     */
    private val _readOnlyView = MutableStateFlow(true)
    private val _showAttributesEditorView = MutableStateFlow(false)
    /**
     * Public and mutable, set from outside. While null, saving skips the attachment sync step.
     */
    var featureItem: FeatureItem? = null
    var gisFeatureGeometry: MapGeometry? = null

    /**
     * updatedFields is the caller's own list. Helpers add to it, and a successful save empties it.
     */
    fun onUiEvent(
        e: AttributeEditorUiEvent,
        onNavigate: (String) -> Unit = {},
        onNavigateForResult: suspend (String) -> Any? = {},
        updatedFields: MutableList<String>
    ) {
        when (e) {
            is AttributeEditorUiEvent.SaveGisFeature -> {
                viewModelScope.launch {
                    // Returns before the progress view is shown, so invalid input leaves no
                    // spinner to hide.
                    val isInvalidFormFields = validateGisFeatureAttributes()
                    if (isInvalidFormFields) {
                        return@launch
                    }
                    val inProgressMessage = text(SharedRes.strings.save_feature_progress)
                    showProgressView(inProgressMessage)
                    val attributesUiState = _featureEditAttributesUIState.value
                    val propertiesMap = attributesUiState?.domainItemAttributes
                    val result = gisFeatureHelper.updateGISData(propertiesMap, updatedFields, gisFeatureId)
                    // On failure the progress view is hidden first and the result is reported.
                    // Attachment sync, refresh and clearing are skipped, so updatedFields keeps
                    // its entries for a retry.
                    if (!result.ok) {
                        hideProgressView()
                        handleSaveGisDataResult(result)
                        return@launch
                    }
                    // Attachment failures only raise an error snackbar. The save still continues
                    // and is reported through the same result.
                    featureItem?.let {
                        val itemAttachmentsResult = gisFeatureHelper.updateGISFeatureAttachmentEntry(gisFeatureId, it)
                        if (itemAttachmentsResult.hasFailures) {
                            showSnackBarMessage(
                                text(SharedRes.strings.failed_to_sync_gis_attachments),
                                SnackbarType.ERROR
                            )
                        }
                    }
                    // The cache-clear signal is emitted before the refresh, so the refresh does
                    // not rely on stale search results.
                    searchManager.shouldClearCache.emit(true)
                    refreshGISData(_featureEditAttributesUIState.value)
                    // The list is cleared only after the refresh has used the saved state.
                    updatedFields.clear()
                    hideProgressView()
                    handleSaveGisDataResult(result)
                }
            }

            is AttributeEditorUiEvent.ValueChangedEvent -> {
                onFeatureAttributeValueChanged(e,onNavigateForResult)
            }

            is AttributeEditorUiEvent.DrawGeometryEvent -> {
                viewModelScope.launch {
                    // If either the geometry or its type is null, nothing is drawn and no
                    // navigation happens.
                    val geometryType = gisFeatureGeometry?.geometry?.type
                    geometryType?.let {
                        gisFeatureHelper.drawGeometryEvent(
                            mapLayerName = mapLayerName,
                            mapGeometryType = it,
                            onNavigateForResult = onNavigateForResult,
                            featureEditAttributesUIState = _featureEditAttributesUIState,
                            updatedFields = updatedFields
                        )
                    }
                }
            }

            is AttributeEditorUiEvent.CaptureGpsEvent -> {
                // Runs without launching a coroutine. If no geometry type is known, it falls back
                // to Point.
                val geometryType = gisFeatureGeometry?.geometry?.type
                gisFeatureHelper.captureGPS(
                    locationManager = locationManager,
                    featureEditAttributesUIState = _featureEditAttributesUIState,
                    geometryType = geometryType ?: Geometry.Type.Point,
                    updatedFields = updatedFields
                )
            }

            is AttributeEditorUiEvent.ClearGeometryEvent -> {
                gisFeatureHelper.clearGeometry(featureEditAttributesUIState = _featureEditAttributesUIState)
            }

            is AttributeEditorUiEvent.UploadFileEvent -> {
                viewModelScope.launch {
                    // Set gallerySelectionMode based on actionTarget
                    val currentState = documentsUiState.value.copy(
                        gallerySelectionMode = if (e.actionTarget is DocumentActionTarget.ActivityFieldDocument) {
                            // An ActivityFieldDocument target accepts a single pick. For example,
                            // any other target such as a general documents target allows multiple
                            // picks.
                            GallerySelectionMode.SINGLE
                        } else {
                            GallerySelectionMode.MULTIPLE
                        }
                    )

                    // Pass actionTarget to raiseDocumentAddEvent
                    val documentsUiState = documentsFileDelegate.raiseDocumentAddEvent(
                        e.documentType,
                        currentState,
                        actionTarget = e.actionTarget
                    )
                    // The state returned by the delegate replaces the current documents state.
                    updateDocumentsUiState(documentsUiState)
                }
            }
        }
    }

    fun showEditScreen() {
        this._readOnlyView.value = false;
        this._showAttributesEditorView.value = true;
    }

    fun closeEditScreen() {
        // Local attachments and files for this feature are deleted before returning to read-only.
        // Unsaved attachment changes are therefore dropped.
        mapRepository.deleteLocalGISAttachmentsAndFilesByInternalId(
            gisFeatureId,
            mapRepository.toDBServerId(mapLayerName, "-1")
        )
        _readOnlyView.value = true;
        clearAllValidationErrors()
        this._showAttributesEditorView.value = false;
    }

    /**
     * Keeps every attribute value and sets only validationError to null. A null state or a null
     * attribute map stays null.
     */
    private fun clearAllValidationErrors() {
        _featureEditAttributesUIState.update { gisFeatureAttributesUIState ->
            gisFeatureAttributesUIState?.copy(
                domainItemAttributes = gisFeatureAttributesUIState.domainItemAttributes?.mapValues { (_, value) ->
                    value.copy(validationError = null)
                }
            )
        }
    }

}

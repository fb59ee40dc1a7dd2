/*
 * Keeps the state behind a map feature's attribute view. It holds a read-only attribute list and a
 * separate editable copy, and tracks which display group tab is open in each mode. Plain value
 * edits go to gisFeatureHelper, which returns a replacement editable state. Attachment events go
 * to the same helper along with the dialog delegate and a snackbar callback for failures. After a
 * save, refreshGISData rebuilds both states from the returned attributes, applies any new
 * geometry, returns to read-only and reports the outcome.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.attachment.TypeViewAttachmentsUIEvent
import com.welvavex.kmp.compose.ui.content.DomainItemDialogDelegate
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.core.UnitResult
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import moe.tlaster.precompose.viewmodel.ViewModel

class GISFeatureItemViewModel :
    ViewModel() {
    companion object {
        fun getLOG_PREFIX(): String = LOG_PREFIX
    }

    /**
     * Shared with the helper for attachment dialogs and used directly for the network error dialog
     * on a failed save.
     */
    private val dialogDelegate: DomainItemDialogDelegate

    private val gisFeatureHelper: GISFeatureHelper

    /**
     * Nullable, so the ?.copy in refreshGISData leaves it null when no editable state exists yet.
     */
    internal val _featureEditAttributesUIState: MutableStateFlow<AttributesUiState?>

    private val _readOnlyView: MutableStateFlow<Boolean>

    private val _readOnlyUIState: MutableStateFlow<AttributesUiState>

    private val _showAttributesEditorView: MutableStateFlow<Boolean>

    /**
     * Read-only and edit mode each keep their own selected tab, so switching modes does not reset
     * the other one; setting this to null closes the read-only tab.
     */
    private val _selectedDisplayGroupItem: MutableStateFlow<DisplayGroupsDisplayItem?>

    private val _selectedDisplayGroupItemInEditMode: MutableStateFlow<DisplayGroupsDisplayItem?>

    fun updateSelectedDisplayGroupInEditMode(selectedDisplayGroup: DisplayGroupsDisplayItem) {
        _selectedDisplayGroupItemInEditMode.value = selectedDisplayGroup
    }

    fun updateSelectedDisplayGroupInReadOnlyMode(selectedDisplayGroup: DisplayGroupsDisplayItem) {
        _selectedDisplayGroupItem.value = selectedDisplayGroup
    }

    internal fun closeSelectedDisplayGroupInReadOnlyMode() {
        _selectedDisplayGroupItem.value = null
    }

    /**
     * The attachments column is routed to the helper's attachment handling. Every other column
     * goes through the helper's reducer, whose result replaces the whole editable state.
     */
    private fun onFeatureAttributeValueChanged(
        uiEvent: AttributeEditorUiEvent.ValueChangedEvent,
        navigateForResult: (suspend (photoKey: String) -> Any?)? = null
    ) {
        if (uiEvent.columnName == "cwAttachments") {
            if (uiEvent.value is TypeViewAttachmentsUIEvent) {
                info("Check layername 7 ${featureItem?.description}")
                gisFeatureHelper.handleAttachmentEvents(
                    uiEvent.value as TypeViewAttachmentsUIEvent,
                    featureId = featureItem?.featureId ?: "-1",
                    mapLayerName = featureItem?.description,
                    dialogDelegate = dialogDelegate,
                    navigateForResult = navigateForResult,
                    onSaveAttachmentFinish = { showSnackBarMessage(it, SnackbarType.ERROR) },
                )
            }
        } else {
            _featureEditAttributesUIState.value =
                gisFeatureHelper.onFeatureAttributeValueChanged(_featureEditAttributesUIState.value, uiEvent)
        }
    }

    /**
     * Passes the flow itself rather than its value, plus a callback that changes the edit-mode
     * tab, so the helper can act on both while validating.
     */
    private fun validateGisFeatureAttributes(): Boolean =
        gisFeatureHelper.validateGisFeatureAttributes(
            _featureEditAttributesUIState,
            { updateSelectedDisplayGroupInEditMode(it) },
        )

    /**
     * Only attachment events are handled here. The id comes from gisFeatureId rather than
     * featureItem, no navigateForResult is passed, and any other value change is ignored.
     */
    fun onValueChanged(uiEvent: AttributeEditorUiEvent.ValueChangedEvent) {
        if (uiEvent.value is TypeViewAttachmentsUIEvent) {
            info("Check layername 8 ${featureItem?.description}")
            gisFeatureHelper.handleAttachmentEvents(
                uiEvent.value as TypeViewAttachmentsUIEvent,
                featureId = gisFeatureId,
                mapLayerName = featureItem?.description,
                dialogDelegate = dialogDelegate,
                onSaveAttachmentFinish = { error -> showSnackBarMessage(error, SnackbarType.ERROR) }
            )
        }
    }

    /**
     * Runs on Dispatchers.Default. Example: saved attributes {name, height, position metadata}
     * give a read-only map {name, height}, locked and without errors, and an editable map holding
     * all three with errors cleared.
     */
    suspend fun refreshGISData(attributesUiState: AttributesUiState?) {
        withContext(Dispatchers.Default) {
            _readOnlyUIState.update {
                _readOnlyUIState.value.copy(
                    domainItemAttributes = attributesUiState?.domainItemAttributes?.filter { atr ->
                        atr.value.fieldType != FieldType.FieldTypePositionMetaData
                    }?.toMutableMap()?.mapValues { item ->
                        item.value.copy(isEditable = false, isEnabled = false, error = null)
                    })
            }
            // When the editable state is null, the ?.copy keeps it null, so no editable state is
            // created here.
            _featureEditAttributesUIState.update {
                _featureEditAttributesUIState.value?.copy(
                    domainItemAttributes = attributesUiState?.domainItemAttributes?.toMutableMap()
                        ?.mapValues { item ->
                            item.value.copy(error = null)
                        }, areAttributesLoaded = -1
                )
            }
            // Geometry is replaced only if a position metadata value exists and its JSON parses;
            // otherwise the previous geometry and featureItem stay as they were.
            val metaData = attributesUiState?.domainItemAttributes?.values
                ?.find { attr -> attr.fieldType == FieldType.FieldTypePositionMetaData }?.value as? PositionMetaData
            metaData?.geometry?.let { geometry ->
                MapGeometry.parseJsonGeometry(geometry)?.let { newGeometry ->
                    gisFeatureGeometry = newGeometry
                    featureItem = featureItem?.copy(
                        geometry = gisFeatureGeometry
                    )
                }
            }
            // The editor is hidden and the read-only view shown before the result is reported.
            _showAttributesEditorView.value = false
            _readOnlyView.value = true
            handleSaveGisDataResult(UnitResult())
            // Stores whatever the repository returns for this feature and layer when called with
            // false.
            isUnsynced.value = mapRepository
                .setFeatureAsUnsynced(gisFeatureId, mapLayerName, false)
        }
    }

    /**
     * Failures map to three outcomes: a network error dialog, a license snackbar that appends the
     * server message, or a generic failure snackbar. Success shows a confirmation snackbar.
     */
    fun handleSaveGisDataResult(result: UnitResult) {
        if (!result.ok) {
            when (result.errorCode) {
                "GIS_FEATURE_DETAIL_FAILED_NO_NETWORK" -> {
                    dialogDelegate.showNetworkErrorDialog(
                        SharedRes.strings.network_error_dialog_save_gis_data_body
                    )
                }

                "GIS_FEATURE_DETAILFAILED_LICENSE_EXCEPTION" -> {
                    showSnackBarMessage(
                        text(SharedRes.strings.failed_to_save_gis_data_license_exception) + ":" + result.errorMessage,
                        SnackbarType.ERROR
                    )
                }

                else -> {
                    showSnackBarMessage(
                        text(SharedRes.strings.failed_to_save_gis_data),
                        SnackbarType.ERROR
                    )
                }
            }
        } else {
            showSnackBarMessage(
                text(SharedRes.strings.changes_saved_successfully),
                SnackbarType.SUCCESS
            )
        }
    }
}

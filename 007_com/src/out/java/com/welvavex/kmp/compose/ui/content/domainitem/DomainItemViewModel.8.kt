/*
 * Keeps a domain item's screen state in a state flow and answers questions about its attributes.
 * It finds a column's tilt and accuracy tolerances and digitization flag through the repository,
 * clears the position metadata column, and decides whether a child item may be added. Every lookup
 * reads the current state value, so each answer depends on the attributes loaded at that moment.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.AccuracyTolerance
import com.welvavex.data.repository.TiltTolerance
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.util.warn
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import moe.tlaster.precompose.viewmodel.ViewModel

class DomainItemViewModel(
    private val isCreate: Boolean,
    private val domainItemRepository: DomainItemRepositoryInterface,
) : ViewModel(), DbClient, SyncProgressListenerInterface {

    private val _domainItemUiState =
        MutableStateFlow(DomainItemUiState())

    /**
     * Read-only view of the state; only this class can replace its value.
     */
    val domainItemUiState: StateFlow<DomainItemUiState> = _domainItemUiState

    /**
     * Returns (null, null, false) when the column has no attribute definition id or the repository
     * finds no definition. Digitization counts as disabled only when disable_digitization is
     * exactly 1.
     */
    fun getTolerancesFromColumnName(columnName: String): Triple<TiltTolerance?, AccuracyTolerance?, Boolean> {
        val domainItemAttributes = _domainItemUiState.value.attributes.domainItemAttributes
        val attributeDefinitionId = domainItemAttributes?.get(columnName)?.attributeDefinitionId
        if (attributeDefinitionId == null) {
            warn("AttributeDefinitionId is null for column: $columnName")
            return Triple(null, null, false)
        }
        val attributeDefinitionData = domainItemRepository.getFormDefinitionFromAttributeDefinitionId(attributeDefinitionId)
        return if (attributeDefinitionData != null) {
            val tiltTolerance = attributeDefinitionData.tilt_tolerance?.let { TiltTolerance.fromString(it) }
            val accuracyTolerance = attributeDefinitionData.accuracy_tolerance?.let { AccuracyTolerance.fromString(it) }
            val isDisableDigitization = attributeDefinitionData.disable_digitization == 1L
            Triple(tiltTolerance, accuracyTolerance, isDisableDigitization)
        } else {
            Triple(null, null, false)
        }
    }

    private suspend fun clearGeometry() {
        val domainItemAttributes = domainItemUiState.value.attributes.domainItemAttributes
        // Missing attributes leave this null, so nothing is cleared.
        val geometryColumns =  domainItemAttributes?.values?.filter {
            it.fieldType == FieldType.FieldTypeGeometry || it.fieldType == FieldType.FieldTypePositionMetaData
        }
        // Only the first position metadata column is set to null.
        geometryColumns?.firstOrNull {
            it.fieldType == FieldType.FieldTypePositionMetaData
        }?.let {
            updateField(it.columnName, null)
        }
    }

    private fun canAddChildDomainItem(attributeUiState: AttributeUiState, alreadyAddedCount: Int): Boolean {
        // Edit mode uses editableInEditMode and create mode uses editable. A configured maximum
        // replaces that choice: a maximum of 3 with 2 already added gives true, and with 3 added
        // gives false.
        var isShowAddButton = if(!isCreate) attributeUiState.editableInEditMode else attributeUiState.editable
        attributeUiState.config?.maxNumberOfRelatedDomainItems?.let { supportedCount ->
            isShowAddButton = supportedCount > alreadyAddedCount
        }
        return isShowAddButton
    }
}

/*
 * Holds the state of a domain item screen in a state flow and derives per-attribute rules from it.
 * Tolerance lookup maps a column name to its attribute definition id, then asks the repository for
 * that attribute's form definition and parses its tilt, accuracy and digitization settings.
 * Geometry clearing and the child-limit check also read the current state, so their results depend
 * on whatever attributes the state holds when they are called.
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
    private val isCreate: Boolean = true,
    private val domainItemRepository: DomainItemRepositoryInterface,
) : ViewModel(), DbClient, SyncProgressListenerInterface {

    private val _domainItemUiState = MutableStateFlow(DomainItemUiState())
    val domainItemUiState: StateFlow<DomainItemUiState> = _domainItemUiState

    /**
     * A missing link anywhere in the chain (a null attribute map, an unknown column, a null
     * definition id or no form definition) yields null tolerances and false.
     */
    fun getTolerancesFromColumnName(columnName: String): Triple<TiltTolerance?, AccuracyTolerance?, Boolean> {
        val attributeDefinitionId =
            _domainItemUiState.value.attributes.domainItemAttributes?.get(columnName)?.attributeDefinitionId
        if (attributeDefinitionId == null) {
            warn("AttributeDefinitionId is null for column: $columnName")
            return Triple(null, null, false)
        } else {
            val formDefinition =
                domainItemRepository.getFormDefinitionFromAttributeDefinitionId(attributeDefinitionId)
            if (formDefinition == null) {
                return Triple(null, null, false)
            } else {
                val tiltTolerance = formDefinition.tilt_tolerance?.let {
                    TiltTolerance.fromString(it)
                }
                val accuracyTolerance = formDefinition.accuracy_tolerance?.let {
                    AccuracyTolerance.fromString(it)
                }
                // Only the exact value 1 disables digitization; 0 or a null column gives false.
                val disableDigitization = formDefinition.disable_digitization == 1L
                return Triple(
                    first = tiltTolerance,
                    second = accuracyTolerance,
                    third = disableDigitization
                )
            }
        }
    }

    // Resets the position metadata attribute among the geometry-related attributes.
    private suspend fun clearGeometry() {
        // Only the first position metadata attribute is passed on, and its value is set to null;
        // with a null map or no such attribute, nothing is updated.
        domainItemUiState.value.attributes.domainItemAttributes?.let { attributeMap ->
            val position = attributeMap.values.filter { attribute ->
                attribute.fieldType == FieldType.FieldTypeGeometry
                        || attribute.fieldType == FieldType.FieldTypePositionMetaData
            }.firstOrNull { attribute ->
                attribute.fieldType == FieldType.FieldTypePositionMetaData
            }
            if (position != null) {
                updateField(position.columnName, null)
            }
        }
    }

    private fun canAddChildDomainItem(attributeUiState: AttributeUiState, listOfChildItems: Int): Boolean {
        var showMaxDomainItems =
            if (!isCreate) attributeUiState.editableInEditMode else attributeUiState.editable
        // A configured maximum replaces the editability flag entirely: with a maximum of 3, two
        // children give true and three give false, even when the attribute is not editable.
        attributeUiState.config?.maxNumberOfRelatedDomainItems?.let {
            showMaxDomainItems = listOfChildItems < it
        }
        return showMaxDomainItems
    }

}

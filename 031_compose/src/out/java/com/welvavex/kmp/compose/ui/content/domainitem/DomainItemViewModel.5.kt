/*
 * Folds GIS results into a domain item's screen state and into its related feature. refreshGISData
 * reads the current state flow and the private fields featureItem and featureAttributesUIState. It
 * rebuilds the feature's geometry and attributes, rewrites the related-item and position entries
 * of the flow state, and patches the feature attributes with the changed fields. Last, it asks the
 * repository to mark domainItemData unsynced and merges that result into the header. Any step
 * whose field is null is skipped.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.PositionMetaData
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.data.repository.domainitem.DomainItemRepositoryInterface
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.di.DbClient
import com.welvavex.kmp.compose.ui.content.SyncProgressListenerInterface
import com.welvavex.kmp.util.info
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import moe.tlaster.precompose.viewmodel.ViewModel

class DomainItemViewModel(
    private val isCreate: Boolean,
    private val domainItemRepository: DomainItemRepositoryInterface,
) : ViewModel(), DbClient, SyncProgressListenerInterface {

    private val _domainItemUiState: MutableStateFlow<DomainItemUiState> =
        MutableStateFlow(DomainItemUiState())
    private val domainItemUiState: StateFlow<DomainItemUiState> = _domainItemUiState.asStateFlow()
    private var domainItemData: DomainItemData? = null
    private var featureItem: FeatureItem? = null
    private var featureAttributesUIState: AttributesUiState? = null

    /**
     * Refreshes the GIS data held in the domain item state and the feature attributes,
     * then marks the feature as unsynced.
     */
    suspend fun refreshGISData(gisAttributes: Map<String, AttributeUiState>?, updatedFields: List<String>?) {
        // Only the first related-item attribute is used. If there is none, or the attribute map is
        // null, the method returns before any state or repository change, so nothing is marked
        // unsynced.
        val relatedItemKey: String = domainItemUiState.value.attributes.domainItemAttributes?.filterValues { it.fieldType == FieldType.FieldTypeRelatedItemAttributes }?.keys?.firstOrNull() ?: return
        val positionMetaData: Map.Entry<String, AttributeUiState>? =
            featureAttributesUIState?.domainItemAttributes?.filterValues { it.fieldType == FieldType.FieldTypePositionMetaData }?.entries?.firstOrNull()
        val positionMetaDataAttributes = positionMetaData?.value?.value as? PositionMetaData

        /**Updated Feature**/
        featureItem = featureItem?.copy(geometry = positionMetaDataAttributes?.toMapGeometry(),
                                        domainItemAttributes = featureAttributesUIState?.domainItemAttributes?.mapValues { it.value.value })

        // update may run this lambda again if the state changes at the same time. It only reads
        // its argument and captured values, so repeating it gives the same result.
        _domainItemUiState.update { domainItemUIState ->

            info("Updating GISData...")
            // Update Related Items
            val map: MutableMap<String, AttributeUiState>? =
                domainItemUIState.attributes.domainItemAttributes?.toMutableMap()
            val value = map?.get(relatedItemKey)
            if (value != null && map != null) {
                map[relatedItemKey] = (value).copy(
                    relatedItemAttributesDisplayItem = value.relatedItemAttributesDisplayItem?.let { displayItem ->
                        displayItem.copy(attributes = displayItem.attributes?.mapValues { attribute ->
                            if (updatedFields?.contains(attribute.key) == true) {
                                attribute.value.copy(value = gisAttributes?.get(attribute.key)?.value)
                            } else {
                                attribute.value
                            }
                        })
                    },
                    isCreate = isCreate,
                                                   )
            }

            // The position entry is copied only when the same key already exists in the domain
            // item map. Its error is cleared and its sync status is taken from the feature's
            // entry.
            if (map != null && positionMetaData != null) {
                if (map.containsKey(positionMetaData.key)) {
                    val positionMetaDataKey = positionMetaData.key
                    val value = map[positionMetaDataKey]

                    if (value != null) {
                        val mapAttributeUIState = value.copy(value = positionMetaDataAttributes,
                                                             errorMessage = null,
                                                             attachmentSyncStatus = positionMetaData.value.attachmentSyncStatus
                                                             ) // Update value
                        map[positionMetaDataKey] = mapAttributeUIState// Insert back
                    }
                }
            }

            // When the original map was null, the attributes stay null.
            domainItemUIState.copy(attributes = domainItemUIState.attributes.copy(domainItemAttributes = map))
        }

        featureAttributesUIState?.let {
            // Create a mutable map from the immutable one
            val mutableMap = it.domainItemAttributes?.toMutableMap()

            // Perform modifications
            updatedFields?.forEach { fieldId ->
                mutableMap?.let { modifiableMap ->
                    // Update a specific attribute, e.g., set a new value
                    val attributeUiState = modifiableMap[fieldId]
                    if (attributeUiState != null) {
                        val gisAttributeUiState = gisAttributes?.get(fieldId)
                        if (gisAttributeUiState != null) {
                            modifiableMap[fieldId] = attributeUiState.copy(value = gisAttributeUiState.value)
                        }
                    }
                }
            }

            // mutableMap is null when the feature had no attribute map, which leaves the
            // attributes null.
            featureAttributesUIState = featureAttributesUIState?.copy(domainItemAttributes = mutableMap)
        }
        // Mark the record as unsynced in the repository
        val unsyncedHeaderUiState = domainItemRepository.setFeatureAsUnSynced(domainItemData)
        // The OR keeps an already-unsynced header unsynced. A null detailsHeader stays null.
        _domainItemUiState.update {
            it.copy(detailsHeader = it.detailsHeader?.copy(
                isUnsynced = it.detailsHeader.isUnsynced || unsyncedHeaderUiState))
        }
    }
}

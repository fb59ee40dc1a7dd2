/*
 * Holds the screen state for one domain item and merges freshly captured GIS results into it. The
 * refresh step reads the cached feature attributes and the current UI state, rebuilds the cached
 * feature item, and writes the GIS values into both the UI state and the cached attributes. It
 * then asks the repository to mark the item unsynced and records that result in the details
 * header. The screen observes the read-only flow, while the cached item data, feature item and
 * attribute state stay private to the view model.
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
    private val domainItemRepository: DomainItemRepositoryInterface,
    private val isCreate: Boolean,
) : ViewModel(), SyncProgressListenerInterface, DbClient {
    /**
     * Passed unchanged to the repository's unsynced marking at the end of the refresh; a null is
     * passed through as is.
     */
    private var domainItemData: DomainItemData? = null
    private var featureItem: FeatureItem? = null
    /**
     * Attribute state kept apart from the published UI state; its position metadata entry feeds
     * the geometry and its values are overwritten from GIS results after each refresh.
     */
    private var featureAttributesUIState: AttributesUiState? = null

    /**
     * Only the view model writes here; observers read the read-only view below.
     */
    private val _domainItemUiState = MutableStateFlow(DomainItemUiState())
    val domainItemUiState: StateFlow<DomainItemUiState> = _domainItemUiState.asStateFlow()

    /**
     * Updates the state with the GIS data.
     *
     * @param gisAttributes The GIS attributes to update
     * @param updatedFields The fields that have been updated
     */
    suspend fun refreshGISData(
        gisAttributes: Map<String, AttributeUiState>?,
        updatedFields: List<String>?,
    ) {
        // Null if the state has no attributes or none is a related-item field; the related-item
        // merge below is then skipped. If several fields match, the first in map order is used.
        val relatedItemAttribute = domainItemUiState.value.attributes.domainItemAttributes
            ?.filterValues { it.fieldType == FieldType.FieldTypeRelatedItemAttributes }?.keys?.firstOrNull()
        // First attribute with the position metadata field type, taken from the cached attributes
        // rather than from the UI state.
        val latLongPositionMetaDataAttribute = featureAttributesUIState?.domainItemAttributes
            ?.filter { it.value.fieldType == FieldType.FieldTypePositionMetaData }?.entries?.firstOrNull()
        // Null when no such attribute exists or its value is not a PositionMetaData, which then
        // clears the feature geometry below.
        val refreshedPositionMetaData = latLongPositionMetaDataAttribute?.value?.value as? PositionMetaData

        // Built from the cached attributes as they stand before the GIS values are merged into
        // them further down.
        featureItem = featureItem?.copy(
            geometry = refreshedPositionMetaData?.toMapGeometry(),
            attributes = featureAttributesUIState?.domainItemAttributes?.mapValues { it.value.value }
        )

        // update applies the lambda in a compare-and-set loop, so the log line can appear more
        // than once if the state changes concurrently.
        _domainItemUiState.update {
            info("Updating GISData...")
            val currentAttributes = it.attributes.domainItemAttributes?.toMutableMap()
            it.copy(
                attributes = it.attributes.run {
                    copy(
                        domainItemAttributes = currentAttributes?.apply {
                            if (relatedItemAttribute != null) this[relatedItemAttribute] =
                                get(relatedItemAttribute)!!.copy(
                                    relatedItemAttributesDisplayItem =
                                        get(relatedItemAttribute)!!.relatedItemAttributesDisplayItem?.run {
                                            copy(
                                                attributes =
                                                    this.attributes?.mapValues { currentAttr ->
                                                        currentAttr.value.run {
                                                            // Only nested fields named in updatedFields change.
                                                            // With updatedFields ["depth"], "depth" takes the
                                                            // GIS value and "width" is kept. A listed field that
                                                            // is absent from gisAttributes becomes null.
                                                            if (updatedFields?.contains(
                                                                    currentAttr.key
                                                                ) == true
                                                            ) {
                                                                copy(
                                                                    value = gisAttributes?.get(
                                                                        currentAttr.key
                                                                    )?.value
                                                                )
                                                            } else {
                                                                this
                                                            }
                                                        }
                                                    }
                                            )
                                        },
                                    isCreate = isCreate
                                )
                            // Keys are non-null strings, so a missing position attribute (null
                            // key) never matches and the entry is left untouched.
                            if (containsKey(latLongPositionMetaDataAttribute?.key)) {
                                latLongPositionMetaDataAttribute?.key?.let { latLongAttributeKey ->
                                    this[latLongAttributeKey] =
                                        get(latLongAttributeKey)!!.copy(
                                            value = refreshedPositionMetaData,
                                            errorMessage = null,
                                            attachmentSyncStatus = latLongPositionMetaDataAttribute.value.attachmentSyncStatus,
                                        )
                                }
                            }
                        },
                    )
                }
            )
        }

        featureAttributesUIState = featureAttributesUIState?.run {
            copy(
                domainItemAttributes = this.domainItemAttributes?.toMutableMap()?.apply {
                    // For example, with updatedFields ["depth"] and depth 3 in gisAttributes, only
                    // "depth" becomes 3. Unlike the UI merge, names missing from either map are
                    // skipped rather than set to null.
                    updatedFields?.forEach { fieldName ->
                        get(fieldName)?.let { current ->
                            gisAttributes?.get(fieldName)?.let { new ->
                                this[fieldName] = current.copy(value = new.value)
                            }
                        }
                    }
                }
            )
        }
        val updateTriggeredByMGPAttribute = domainItemRepository.setFeatureAsUnSynced(domainItemData)
        // The flag is combined with OR, so a header that is already unsynced stays unsynced. A
        // null header stays null.
        _domainItemUiState.update {
            it.copy(
                detailsHeader = it.detailsHeader?.copy(
                    isUnsynced = it.detailsHeader.isUnsynced || updateTriggeredByMGPAttribute
                )
            )
        }
    }

}

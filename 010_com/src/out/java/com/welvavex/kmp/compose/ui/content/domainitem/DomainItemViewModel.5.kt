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
  private val domainItemRepository: DomainItemRepositoryInterface
) : ViewModel(), DbClient, SyncProgressListenerInterface {

  private var domainItemData : DomainItemData? = null
  private var featureItem: FeatureItem? = null
  private var featureAttributesUIState: AttributesUiState? = null

  private val _domainItemUiState = MutableStateFlow(DomainItemUiState())
  val domainItemUiState: StateFlow<DomainItemUiState> = _domainItemUiState.asStateFlow()

  /**
   * To update details when GIS data is received.
   */
  suspend fun refreshGISData(gisAttributes: Map<String, AttributeUiState>?, updatedFields: List<String>?) {
    // Throws if attributes exist but none is a related-item attribute, since next() runs on an
    // empty key set. A null attribute map skips the update below instead.
    val relatedItemPositionKey = domainItemUiState.value.attributes.domainItemAttributes?.filterValues {
      it.fieldType == FieldType.FieldTypeRelatedItemAttributes
    }?.keys?.iterator()?.next()
    val positionMetaDataEntry =
      featureAttributesUIState?.domainItemAttributes?.filter { it.value.fieldType == FieldType.FieldTypePositionMetaData }
        ?.entries?.firstOrNull()
    // The safe cast gives null for a non-PositionMetaData value, which also clears the feature
    // geometry.
    val positionMetaData = positionMetaDataEntry?.value?.value as? PositionMetaData
    //Update Feature Item geometry & updatedAttributes.
    featureItem = featureItem?.copy(geometry = positionMetaData?.toMapGeometry(),
      map = featureAttributesUIState?.domainItemAttributes?.mapValues { it.value.value }
    )
    //Update GIS Related attributes and PositionMetaData.
    _domainItemUiState.update {
      // update may run its lambda more than once under contention, so this log can repeat.
      info("Updating GISData...")
      it.copy(attributes = it.attributes.copy(
        domainItemAttributes = it.attributes.domainItemAttributes?.toMutableMap()?.apply {
          put(
            relatedItemPositionKey!!, this[relatedItemPositionKey]!!.copy(
              relatedItemAttributesDisplayItem = this[relatedItemPositionKey]!!.relatedItemAttributesDisplayItem?.copy(
                attributes = this[relatedItemPositionKey]!!.relatedItemAttributesDisplayItem?.attributes?.mapValues { relatedItemAttribute ->
                  if (updatedFields?.contains(relatedItemAttribute.key) == true) {
                    relatedItemAttribute.value.copy(value = gisAttributes?.get(relatedItemAttribute.key)?.value)
                  } else {
                    relatedItemAttribute.value
                  }
                }
              ), isCreate = isCreate
            )
          )
          // A null key fails containsKey, so the put runs only when a position entry was found and
          // already exists in the UI state.
          if (containsKey(positionMetaDataEntry?.key)) {
            positionMetaDataEntry?.key?.let { key ->
              put(
                key,
                this[key]!!.copy(
                  value = positionMetaData,
                  attachmentSyncStatus = positionMetaDataEntry.value.attachmentSyncStatus
                )
              )
            }
          }
        })
      )
    }

    //Update Feature Attribute Ui_State.
    featureAttributesUIState = featureAttributesUIState?.copy(
      domainItemAttributes = featureAttributesUIState?.domainItemAttributes?.toMutableMap()
        ?.apply {
          // Unlike the related-item copy above, a field changes only when present in both maps, so
          // a missing GIS value leaves it untouched.
          updatedFields?.forEach { fieldName ->
            this[fieldName]?.let { attributeUiState ->
              gisAttributes?.get(fieldName)?.let { gisAttributeUiState ->
                put(fieldName, attributeUiState.copy(value = gisAttributeUiState.value))
              }
            }
          }
        })
    val hasUnSyncedEdits = domainItemRepository.setFeatureAsUnSynced(domainItemData)

    _domainItemUiState.update {
      it.copy(
        detailsHeader = it.detailsHeader?.copy(
          isUnsynced = it.detailsHeader.isUnsynced ||
            hasUnSyncedEdits
        )
      )
    }
  }
}

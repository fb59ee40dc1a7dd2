/*
 * Wraps each attribute definition and value as a custom field, then builds the attribute UI state,
 * whose last flag depends on whether the linked feature's geometry can be edited.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.kmp.compose.ui.utils.getAttributesUiState

/**
 * Does nothing when the attribute map is null.
 */
suspend fun DomainItemViewModel.applyChildAttributes(
    dummyDomainItemAttributes: Map<AttributeDefinitionData, Any?>?,
    domainItemData: DomainItemData?
) = dummyDomainItemAttributes?.mapValues { (key, value) ->
    CustomFieldData(key, value)
}?.let {
    // The related item id has the form "<layer>/<featureId>"
    val linkedItemFeatureId = domainItemData?.relateditemid1?.split("/")
        ?.takeIf { it.size == 2 }?.get(1)
    // For example "roads/42" yields "42"; a null id or one not splitting into exactly two parts
    // counts as not editable.
    val isFeatureEditable = linkedItemFeatureId?.let { mapRepository.mapHelperInterface.canEditGeometry(it) } ?: false
    val uiState = getAttributesUiState(it, true, !isFeatureEditable)
    featureAttributesUIState = uiState
}

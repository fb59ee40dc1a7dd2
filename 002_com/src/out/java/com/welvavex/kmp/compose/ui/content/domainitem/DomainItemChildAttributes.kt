/*
 * Converts attribute values into custom fields and stores the resulting attribute UI state on the
 * view model.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.kmp.compose.ui.utils.getAttributesUiState

fun DomainItemViewModel.applyChildAttributes(
    attributes: Map<AttributeDefinitionData, Any?>?,
    domainItem: DomainItemData?,
) {
    // A null map leaves the current attribute UI state unchanged.
    if (attributes == null) return
    val customFields = attributes.mapValues { CustomFieldData(it.key, it.value) }
    // The feature id is the second part of a two-part "x/featureId" reference
    val relatedFeatureId = domainItem?.relateditemid1?.split("/")?.takeIf { it.size == 2 }?.get(1)
    // For example, "layer/42" checks feature "42". A null item, a null reference or a reference
    // like "a/b/c" yields false without querying the map.
    val isItemOnDrawing = relatedFeatureId?.let { mapRepository.mapHelperInterface.canEditGeometry(it) } ?: false
    // The third argument is the negation of whether the geometry can be edited.
    featureAttributesUIState = getAttributesUiState(customFields, true, !isItemOnDrawing)
}

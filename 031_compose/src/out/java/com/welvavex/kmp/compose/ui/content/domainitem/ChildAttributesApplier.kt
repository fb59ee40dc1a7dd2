/*
 * Turns a map of attribute definitions and raw values into custom-field data and pushes it to the
 * view model as the feature attributes UI state. A null map leaves the state unchanged.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.CustomFieldData
import com.welvavex.data.repository.domainitem.DomainItemData
import com.welvavex.kmp.compose.ui.utils.getAttributesUiState

fun DomainItemViewModel.applyChildAttributes(
    attributes: Map<AttributeDefinitionData, Any?>?,
    domainItem: DomainItemData?
) {
    attributes?.let {
        val attrList = attributes.entries.associate {
            it.key to CustomFieldData(it.key, it.value)
        }

        // relateditemid1 is split on slashes, and only a value with exactly two parts is checked,
        // using its second part: "a/b" checks "b". Any other shape, or a null item, counts as not
        // editable.
        val canEditGeometry =
            domainItem?.relateditemid1?.split("/")?.takeIf { it.size == 2 }
                ?.let { mapRepository.mapHelperInterface.canEditGeometry(it[1]) } ?: false
        // The third argument passes the negated flag, so it is true when the geometry can't be
        // edited.
        setFeatureAttributesUIState(getAttributesUiState(attrList, true, !canEditGeometry))
    }
}

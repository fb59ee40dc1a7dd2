/*
 * Filters child assets for a list: children under the three parent-related columns are kept only
 * when their stored relationship to the current item has link type 2, and all other columns keep
 * every child.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.kmp.compose.ui.content.module.DomainItemListDisplayItem

/**
 * Determines if a child asset should be included in the list.
 */
fun shouldIncludeChild(
    model: DomainItemViewModel,
    attribute: AttributeUiState,
    child: DomainItemListDisplayItem,
): Boolean {
    val parentRelatedAttributes =
        setOf(
            "cw_inspections",
            "cw_workorders",
            "cw_servicerequests",
        )
    return if (attribute.columnName in parentRelatedAttributes) {
        val relationship =
            model.workDatabase.domainItemRelationshipQueries
                .findByParentAndChild(
                    parentDomainItemId = model.domainItemData?.internalid ?: -1,
                    childDomainItemId = child.domainItemId,
                ).executeAsOneOrNull()
        // A missing relationship row gives null here, so the child is excluded.
        relationship?.linkType == 2L
    } else {
        true
    }
}

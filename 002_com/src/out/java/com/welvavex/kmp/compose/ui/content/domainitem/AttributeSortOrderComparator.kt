/*
 * Sorts attribute definitions ascending by sortOrder with compareValues, which treats a null value
 * as smaller than any non-null one.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData

/**
 * Comparator that sorts AttributeDefinitionData by their sortOrder.
 */
class AttributeSortOrderComparator : Comparator<AttributeDefinitionData> {
    override fun compare(a: AttributeDefinitionData, b: AttributeDefinitionData): Int {
        return compareValues(a.sortOrder, b.sortOrder)
    }
}

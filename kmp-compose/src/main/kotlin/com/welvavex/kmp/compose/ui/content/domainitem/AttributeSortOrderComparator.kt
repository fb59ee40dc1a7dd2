/*
 * Orders attribute definitions by ascending sortOrder, so sorting with this comparator puts the
 * lowest sortOrder first.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData

/**
 * Comparator for AttributeDefinitionData that sorts by sortOrder field.
 */
class AttributeSortOrderComparator : Comparator<AttributeDefinitionData> {
    override fun compare(o1: AttributeDefinitionData, o2: AttributeDefinitionData): Int {
        return compareValues(o1.sortOrder, o2.sortOrder)
    }
}

/*
 * Orders attribute definitions by ascending sortOrder, so a definition with sortOrder 1 sorts
 * before one with 3.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import kotlin.comparisons.compareValues

class AttributeSortOrderComparator : Comparator<AttributeDefinitionData> {
    override fun compare(o1: AttributeDefinitionData, o2: AttributeDefinitionData): Int {
        return compareValues(o1.sortOrder, o2.sortOrder)
    }
}

/*
 * Orders QuickActionItem values by sortOrder, smallest first: for sortOrder 1 against 3 compare
 * returns a negative number, so 1 sorts ahead.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItem

class QuickActionSortOrderComparator : Comparator<QuickActionItem> {
    // Sort in ascending order
    override fun compare(a: QuickActionItem, b: QuickActionItem): Int = compareValues(a.sortOrder,b.sortOrder)
}

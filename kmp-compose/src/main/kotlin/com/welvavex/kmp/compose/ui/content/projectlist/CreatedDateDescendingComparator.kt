/*
 * Orders display items by createdDate, newest first, by swapping the compareValues arguments; as a
 * result, items with a null date come last.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import com.welvavex.data.repository.appchooser.AppListDisplayItem

import java.util.Comparator

import kotlin.comparisons.compareValues

class CreatedDateDescendingComparator<T> : Comparator<AppListDisplayItem> {
    override fun compare(a: AppListDisplayItem, b: AppListDisplayItem): Int =
        compareValues(b.createdDate, a.createdDate)
}

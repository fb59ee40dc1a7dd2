/*
 * Orders display items by lastOpened, most recent first, by swapping the compareValues arguments;
 * as a result, items with a null value come last.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import com.welvavex.data.repository.appchooser.AppListDisplayItem

import java.util.Comparator

import kotlin.comparisons.compareValues

class LastOpenedDescendingComparator<T> : Comparator<AppListDisplayItem> {
    override fun compare(a: AppListDisplayItem, b: AppListDisplayItem): Int =
        compareValues(b.lastOpened, a.lastOpened)
}

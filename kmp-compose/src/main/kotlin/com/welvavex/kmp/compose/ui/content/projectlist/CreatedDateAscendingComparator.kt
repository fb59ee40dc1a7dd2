/*
 * Orders display items by createdDate, oldest first; compareValues ranks a null date below any
 * value, so undated items come first.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import com.welvavex.data.repository.appchooser.AppListDisplayItem

import java.util.Comparator

import kotlin.comparisons.compareValues

class CreatedDateAscendingComparator<T> : Comparator<AppListDisplayItem> {
    override fun compare(a: AppListDisplayItem, b: AppListDisplayItem): Int =
        compareValues(a.createdDate, b.createdDate)
}

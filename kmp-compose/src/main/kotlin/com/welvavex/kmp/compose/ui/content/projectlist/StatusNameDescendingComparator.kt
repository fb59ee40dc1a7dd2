/*
 * Orders items by statusName from Z to A, ignoring case, by swapping the arguments; Locale.ROOT
 * fixes the lowercasing rules, and null statuses come last.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import com.welvavex.data.repository.appchooser.AppListDisplayItem

import java.util.Comparator
import java.util.Locale

import kotlin.comparisons.compareValues

class StatusNameDescendingComparator<T> : Comparator<AppListDisplayItem> {
    override fun compare(a: AppListDisplayItem, b: AppListDisplayItem): Int =
        compareValues(b.statusName?.lowercase(Locale.ROOT), a.statusName?.lowercase(Locale.ROOT))
}

/*
 * Orders items by statusName from A to Z, ignoring case; Locale.ROOT keeps the lowercasing the
 * same on every device locale, and null statuses come first.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import com.welvavex.data.repository.appchooser.AppListDisplayItem

import java.util.Comparator
import java.util.Locale

import kotlin.comparisons.compareValues

class StatusNameAscendingComparator<T> : Comparator<AppListDisplayItem> {
    override fun compare(a: AppListDisplayItem, b: AppListDisplayItem): Int =
        compareValues(a.statusName?.lowercase(Locale.ROOT), b.statusName?.lowercase(Locale.ROOT))
}

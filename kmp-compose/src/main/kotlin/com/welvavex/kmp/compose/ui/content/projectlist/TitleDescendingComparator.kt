/*
 * Orders items by title from Z to A, ignoring case, by swapping the arguments; for example,
 * "alpha" and "Beta" sort as "Beta", then "alpha".
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import com.welvavex.data.repository.appchooser.AppListDisplayItem

import java.util.Comparator
import java.util.Locale

import kotlin.comparisons.compareValues

class TitleDescendingComparator<T> : Comparator<AppListDisplayItem> {
    override fun compare(a: AppListDisplayItem, b: AppListDisplayItem): Int =
        compareValues(b.title.lowercase(Locale.ROOT), a.title.lowercase(Locale.ROOT))
}

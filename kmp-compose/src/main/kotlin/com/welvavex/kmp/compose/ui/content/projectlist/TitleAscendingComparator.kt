/*
 * Orders items by title from A to Z, ignoring case, with Locale.ROOT lowercasing; for example,
 * "Beta" and "alpha" sort as "alpha", then "Beta".
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import com.welvavex.data.repository.appchooser.AppListDisplayItem

import java.util.Comparator
import java.util.Locale

import kotlin.comparisons.compareValues

class TitleAscendingComparator<T> : Comparator<AppListDisplayItem> {
    override fun compare(a: AppListDisplayItem, b: AppListDisplayItem): Int =
        compareValues(a.title.lowercase(Locale.ROOT), b.title.lowercase(Locale.ROOT))
}

/*
 * Orders display items by lastOpened, least recent first; compareValues ranks a null value below
 * any other, so never-opened items come first.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import com.welvavex.data.repository.appchooser.AppListDisplayItem

import java.util.Comparator

import kotlin.comparisons.compareValues

class LastOpenedAscendingComparator<T> : Comparator<AppListDisplayItem> {
    override fun compare(a: AppListDisplayItem, b: AppListDisplayItem): Int =
        compareValues(a.lastOpened, b.lastOpened)
}

/*
 * Orders files by name using natural String comparison.
 */
package com.welvavex.kmp.compose.ui.map

import java.io.File

class OfflineWebMapFileNameComparator : Comparator<File> {
    override fun compare(a: File, b: File): Int = compareValues(a.name, b.name)
}

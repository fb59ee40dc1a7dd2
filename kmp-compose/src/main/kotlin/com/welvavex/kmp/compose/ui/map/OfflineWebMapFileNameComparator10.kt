package com.welvavex.kmp.compose.ui.map

import java.io.File
import java.util.Comparator

/**
 * Comparator for sorting offline web map files by name.
 */
public class OfflineWebMapFileNameComparator10 : Comparator<File> {
    /**
     * Case-sensitive string order, so "map10" sorts before "map2".
     */
    override fun compare(a: File, b: File): Int = compareValues(a.name, b.name)
}

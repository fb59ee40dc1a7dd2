package com.welvavex.kmp.compose.ui.map

import java.io.File
import java.util.Comparator

/**
 * Comparator for sorting offline web map files by name.
 */
public class OfflineWebMapFileNameComparator6 : Comparator<File> {
    /**
     * Names compare by character code, so "B" sorts before "a".
     */
    override fun compare(a: File, b: File): Int = compareValues(a.name, b.name)
}

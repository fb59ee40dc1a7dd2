package com.welvavex.kmp.compose.modus

/**
 * How many quick-action buttons a record's action bar shows before the rest go behind "more":
 * by screen width, and in the minimised (floating) header.
 */
enum class MaxVisibleActionButton(val itemCount: Int) {
    DESKTOP_OR_WIDE_SCREEN(5),
    COMPACT_SCREEN(4),
    MINIMIZED_VIEW(3),
}

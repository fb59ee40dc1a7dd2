/*
 * Configures a sheet's title, entries and selection callback; the defaults give an empty sheet
 * whose selection does nothing.
 */
package com.welvavex.kmp.compose.ui.content

data class BottomSheetState(
    val title: String = "",
    val items: List<BottomSheetItem> = emptyList(),
    val onItemSelected: (BottomSheetItem) -> Unit = {},
    val includeDividers: Boolean = true,
)

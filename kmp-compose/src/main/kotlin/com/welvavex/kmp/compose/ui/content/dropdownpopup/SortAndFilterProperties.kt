/*
 * Flags for the sort and filter icons; by default both icons show and no filter is applied.
 */
package com.welvavex.kmp.compose.ui.content.dropdownpopup

public data class SortAndFilterProperties(
    val showSortIcon: Boolean = true,
    val showFilterIcon: Boolean = true,
    val isFilterApplied: Boolean = false,
    val isSelectedFiltersAvailable: Boolean = false
)

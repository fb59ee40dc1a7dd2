/*
 * Lists the secondary sheets the all-filters view can have open, with NONE meaning none is open.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

enum class AllFiltersSecondaryBottomSheetContent {
    DATE_FILTER_SHEET,
    CODED_VALUE_FILTER_SHEET,
    GROUPED_CODED_VALUE_FILTER_SHEET,
    SORT_BY_SHEET,
    SAVED_FILTERS_SHEET,
    GROUPED_SAVED_FILTERS_SHEET,
    NONE
}

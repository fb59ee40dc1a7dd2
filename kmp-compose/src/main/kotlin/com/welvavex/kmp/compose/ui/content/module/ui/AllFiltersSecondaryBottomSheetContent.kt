/*
 * Names which secondary sheet the all-filters sheet shows; NONE means none.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

enum class AllFiltersSecondaryBottomSheetContent {
    DATE_FILTER_SHEET,
    CODED_VALUE_FILTER_SHEET,
    SORT_BY_SHEET,
    SAVED_FILTERS_SHEET,
    NONE
}

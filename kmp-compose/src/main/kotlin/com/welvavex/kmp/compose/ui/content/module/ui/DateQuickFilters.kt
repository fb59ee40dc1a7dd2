/*
 * Holds one quick date filter's label and whether it is selected; both default to unset.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

data class DateQuickFilters(
    val title: String? = null,
    val isSelected: Boolean = false,
)

package com.welvavex.kmp.compose.ui.content.module.ui

/**
 * Key for expandable view model lookups
 */
data class ExpandableViewModelKey(
    val dataModelKey: String,
    val drillDownLevel: Int?
)

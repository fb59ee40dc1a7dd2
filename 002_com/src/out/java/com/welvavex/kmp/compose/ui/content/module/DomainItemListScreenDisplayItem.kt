/*
 * Wraps the list of display items for one list screen, empty by default.
 */
package com.welvavex.kmp.compose.ui.content.module

data class DomainItemListScreenDisplayItem(
    val domainItemList: List<DomainItemListDisplayItem> = emptyList(),
)

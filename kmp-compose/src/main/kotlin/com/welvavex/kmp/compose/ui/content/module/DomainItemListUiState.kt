/*
 * Holds a loading flag, the record cards, and those same cards grouped by activity type id.
 */
package com.welvavex.kmp.compose.ui.content.module

data class DomainItemListUiState(
    val isLoading: Boolean = false,
    val domainItemsList: List<DomainItemListDisplayItem> = emptyList(),
    val activityTypeDomainItemsMap: Map<String, List<DomainItemListDisplayItem>> = emptyMap()
)

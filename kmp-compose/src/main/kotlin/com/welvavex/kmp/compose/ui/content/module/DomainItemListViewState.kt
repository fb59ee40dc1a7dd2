/*
 * An immutable snapshot of one record list screen: the cards on show, the unfiltered and total
 * sets they are narrowed from, and the loading and paging state.
 */
package com.welvavex.kmp.compose.ui.content.module

import androidx.compose.runtime.Immutable
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf

/**
 * isLoadingDomainItems starts as true, so the first frame shows the list as loading.
 */
@Immutable
data class DomainItemListViewState(
    val domainItemList: ImmutableList<DomainItemListDisplayItem> = persistentListOf(),
    val originalDomainItemList: ImmutableList<DomainItemListDisplayItem> = persistentListOf(),
    val totalDomainItemList: ImmutableList<DomainItemListDisplayItem> = persistentListOf(),
    val isLoadingDomainItems: Boolean = true,
    val emptyListPlaceholder: DomainItemListPlaceHolder = DomainItemListPlaceHolder(),
    val onDemandDomainItemsPage: Int = 1,
    val isEndOfScroll: Boolean = false
)

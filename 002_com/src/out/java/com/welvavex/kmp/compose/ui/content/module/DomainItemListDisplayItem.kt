/*
 * Holds the immutable values shown for one item in a domain item list, and answers two questions
 * about them: whether a search query matches the item, and whether it counts as a draft.
 */
package com.welvavex.kmp.compose.ui.content.module

import androidx.compose.runtime.Immutable

import com.welvavex.data.repository.domainitem.CardFooter
import com.welvavex.kmp.compose.ui.content.module.ui.DomainItemBadge
import com.welvavex.unity.api.model.DomainItemSyncStatus

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf

@Immutable
data class DomainItemListDisplayItem(
    val domainItemId: Long,
    val title: String,
    val description: String = "",
    val details: List<String> = persistentListOf(),
    val isUnsynced: Boolean = false,
    val isDraft: Boolean = false,
    val badges: ImmutableList<DomainItemBadge>,
    val relatedItemType: String? = null,
    val classificationId: String,
    val openInWebAppUrl: String? = null,
    val showViewOnMap: Boolean = false,
    val cardFooter: CardFooter? = null,
    val cardRow: List<CardRow>? = null,
    val syncStatus: DomainItemSyncStatus = DomainItemSyncStatus.SYNCED,
    val supportsOnDemandLoading: Boolean = false
) {
    fun doesMatchSearchQuery(searchQuery: String): Boolean {
        // Id, title, description, every badge text and every detail line are searched; for
        // example, id 1042 matches the query "04".
        val searchTags = listOf(
            domainItemId.toString(),
            title,
            description
        ) + badges.map { it.text } + details

        // This is a case-insensitive substring test, and an empty query matches every item.
        return searchTags.any { it.contains(searchQuery, ignoreCase = true) } || searchQuery.isEmpty()
    }

    fun isDraftDomainItem(): Boolean {
        // The "GeoServices" comparison is case-sensitive, and a null or empty related type never
        // counts as a draft.
        return isDraft && !relatedItemType.isNullOrEmpty() && relatedItemType != "GeoServices"
    }

}

/*
 * Holds the immutable row model for one domain item and exposes its id through
 * DomainItemListEntity. It also tests the item against a text search and decides whether it counts
 * as a draft, using only the constructor values.
 */
package com.welvavex.kmp.compose.ui.content.module

import androidx.compose.runtime.Immutable
import com.welvavex.data.repository.domainitem.CardFooter
import com.welvavex.data.repository.domainitem.DomainItemListEntity
import com.welvavex.kmp.compose.ui.content.module.ui.DomainItemBadge
import com.welvavex.unity.api.model.DomainItemSyncStatus
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf

@Immutable
data class DomainItemListDisplayItem(
    val domainItemId: Long,
    override val title: String,
    val description: String = "",
    val details: List<String> = persistentListOf(),
    val isUnsynced: Boolean = false,
    val isDraft: Boolean = false,
    val badges: ImmutableList<DomainItemBadge>,
    val relatedItemType: String? = null,
    val domainItemTypeId: String? = null,
    val classificationId: String,
    val openInWebAppUrl: String? = null,
    val showViewOnMap: Boolean = false,
    val cardFooter: CardFooter? = null,
    val cardRow: List<CardRow>? = null,
    val syncStatus: DomainItemSyncStatus = DomainItemSyncStatus.SYNCED,
    val supportsOnDemandLoading: Boolean = false
): DomainItemListEntity {
    /**
     * The entity id is always the domain item id.
     */
    override val id: Long
        get() = domainItemId

    fun doesMatchSearchQuery(searchQuery: String): Boolean {
        // Candidates are the id as decimal text, the title, the description, each badge text and
        // every detail line.
        val matchingCombinations = listOf(
            domainItemId.toString(),
            title,
            description
        ) + badges.map { it.text } + details

        return matchingCombinations.any {
            // Case is ignored, so "ab" matches the title "ABC"; an empty query matches every item.
            it.contains(searchQuery, true) || searchQuery.isEmpty()
        }
    }

    /**
     * The exact, case-sensitive "GeoServices" value is excluded, and a null or empty type is never
     * a draft.
     */
    fun isDraftDomainItem() = isDraft && !relatedItemType.isNullOrEmpty() && relatedItemType != "GeoServices"
}

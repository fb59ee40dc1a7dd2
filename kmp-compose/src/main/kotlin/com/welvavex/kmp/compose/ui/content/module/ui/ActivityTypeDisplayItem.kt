/*
 * Holds one activity classification's display state for a Compose list, marked immutable so
 * Compose may treat equal instances as unchanged. Its search helper decides whether the item
 * passes a text filter.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.Immutable

@Immutable
data class ActivityTypeDisplayItem(
    val classificationId: String? = null,
    val classificationLabel: String? = null,
    val shortCode: String? = null,
    val classificationDisplayCode: String? = null,
    val isSelected: Boolean = false,
    val badges: List<DomainItemBadge> = listOf(),
    val syncedItemCount: String? = null,
    val isSyncing: Boolean = false,
    val supportsOnDemandLoading: Boolean = false,
    val areAllItemsSynced: Boolean = true,
    val manualCreationAllowed: Boolean = false,
    val itemCount: Int = 0,
) {
    // Matches on label or id, case-insensitively; an empty query also matches a missing value.
    fun doesMatchSearchQuery(query: String): Boolean {
        // Any string contains the empty string, so an empty query matches every item. For example,
        // label "Survey" with query "SUR" matches, while an item with both values null matches
        // only an empty query.
        return listOf(classificationLabel, classificationId).any {
            (it != null && it.contains(query, ignoreCase = true))
                    || (query.isEmpty() && it == null)
        }
    }
}

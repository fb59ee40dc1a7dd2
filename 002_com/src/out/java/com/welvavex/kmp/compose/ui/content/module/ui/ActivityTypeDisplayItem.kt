/*
 * Holds one activity classification row's display state and matches it against a search query by
 * label or id.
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
    val badges: List<DomainItemBadge> = emptyList(),
    val syncedItemCount: String? = null,
    val isSyncing: Boolean = false,
    val supportsOnDemandLoading: Boolean = false,
    val areAllItemsSynced: Boolean = true,
    val manualCreationAllowed: Boolean = false,
    val showAssignedToBadge: Boolean = false
) {
    fun doesMatchSearchQuery(query: String): Boolean {
        val matchingCombinations = listOf(
            classificationLabel,
            classificationId
        )
        return matchingCombinations.any {
            // A null field matches only an empty query, and any string contains "", so an empty
            // query always matches; otherwise "ab" matches label "Cab" ignoring case.
            it?.contains(query, ignoreCase = true) ?: query.isEmpty()
        }
    }
}

package com.welvavex.kmp.compose.ui.content.module

import androidx.compose.runtime.Immutable

/**
 * A Row of a card which may contain texts.
 */
@Immutable
data class CardRow(
    val cardItems: List<RowItem>? = null,
) {
    /**
     * Computed once at construction: null when cardItems is null; null or blank display names are
     * skipped.
     */
    val notEmptyDisplayNames = cardItems?.mapNotNull { it.displayName?.takeIf { name -> name.isNotBlank() } }
}

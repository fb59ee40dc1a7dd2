/*
 * Bundles flags for empty, cache-unavailable and loading states with placeholder text.
 */
package com.welvavex.kmp.compose.ui.content.module

import androidx.compose.runtime.Immutable

import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Without an explicit placeHolderText, each construction calls text() on a shared string resource
 * to fill it.
 */
@Immutable
data class SavedQueryAssetItemPlaceHolder(
    val shouldShowEmptyState: Boolean = false,
    val shouldShowAssetsCacheUnavailableState: Boolean = false,
    val isLoading: Boolean = false,
    val placeHolderText: String = text(SharedRes.strings.saved_query_asset_item_search_without_filter)
)

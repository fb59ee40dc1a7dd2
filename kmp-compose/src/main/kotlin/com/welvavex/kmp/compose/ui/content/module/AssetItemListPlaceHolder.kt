/*
 * Flags and text choosing which placeholder an asset item list shows in place of its items.
 */
package com.welvavex.kmp.compose.ui.content.module

import androidx.compose.runtime.Immutable
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * The text defaults to the shared empty-search string, resolved when the instance is built.
 */
@Immutable
data class AssetItemListPlaceHolder(
    val shouldShowEmptyState: Boolean = false,
    val shouldShowAssetsCacheUnavailableState: Boolean = false,
    val isLoading: Boolean = false,
    val placeHolderText: String = SharedRes.strings.asset_item_search_empty_list_placeholder.text(),
)

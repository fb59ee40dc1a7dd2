/*
 * Placeholder state for an asset item list: two display flags and the text to show.
 */
package com.welvavex.kmp.compose.ui.content.module

import androidx.compose.runtime.Immutable
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Both flags default to false, and the text default is resolved from shared resources each time an
 * instance is built without it.
 */
@Immutable
data class AssetItemListPlaceHolder(
    val shouldShowEmptyState: Boolean = false,
    val shouldShowAssetsCacheUnavailableState: Boolean = false,
    val placeHolderText: String = text(SharedRes.strings.asset_item_search_empty_list_placeholder),
)

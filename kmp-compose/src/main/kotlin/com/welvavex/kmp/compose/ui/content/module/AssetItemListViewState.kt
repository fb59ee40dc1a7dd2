/*
 * View state for an asset item list: items grouped under a string key per layer, plus a barcode
 * flag and placeholder settings.
 */
package com.welvavex.kmp.compose.ui.content.module

import androidx.compose.runtime.Immutable
import com.welvavex.data.FeatureItem

@Immutable
data class AssetItemListViewState(
    val assetItemListByLayers: Map<String, List<FeatureItem>> = mapOf(),
    val isBarcodeEvent: Boolean = false,
    val emptyListPlaceholder: AssetItemListPlaceHolder = AssetItemListPlaceHolder()
)

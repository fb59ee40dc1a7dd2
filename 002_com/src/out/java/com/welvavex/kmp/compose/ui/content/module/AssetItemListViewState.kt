/*
 * View state for an asset item list: feature items grouped under layer-name keys, a barcode-event
 * flag and the placeholder to use when the list is empty.
 */
package com.welvavex.kmp.compose.ui.content.module

import androidx.compose.runtime.Immutable
import com.welvavex.data.FeatureItem

@Immutable
data class AssetItemListViewState(
    val assetItemListByLayers: Map<String, List<FeatureItem>> = emptyMap(),
    val isBarcodeEvent: Boolean = false,
    val emptyListPlaceholder: AssetItemListPlaceHolder = AssetItemListPlaceHolder()
)

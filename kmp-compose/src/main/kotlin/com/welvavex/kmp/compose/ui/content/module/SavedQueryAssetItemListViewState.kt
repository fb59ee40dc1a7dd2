/*
 * Holds a saved-query asset list's state: two feature item lists, a barcode-event flag and
 * empty-list placeholder settings, all defaulting to empty or off.
 */
package com.welvavex.kmp.compose.ui.content.module

import androidx.compose.runtime.Immutable

import com.welvavex.data.FeatureItem

@Immutable
data class SavedQueryAssetItemListViewState(
    val featureItems: List<FeatureItem> = emptyList(),
    val originalFeatureItems: List<FeatureItem> = emptyList(),
    val isBarcodeEvent: Boolean = false,
    val emptyListPlaceholder: SavedQueryAssetItemPlaceHolder = SavedQueryAssetItemPlaceHolder()
)

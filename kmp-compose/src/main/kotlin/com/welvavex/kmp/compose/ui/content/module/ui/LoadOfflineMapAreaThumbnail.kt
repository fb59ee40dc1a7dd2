/*
 * Fetches an offline map area's thumbnail by passing its portal item id to the view model's
 * getThumbnail and returning that result, which may be null.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.ui.graphics.ImageBitmap

import com.welvavex.data.repository.map.OfflineMapAreaListItem
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.getThumbnail

internal suspend fun MapViewModel.loadOfflineMapAreaThumbnail(
    item: OfflineMapAreaListItem
): ImageBitmap? = getThumbnail(item.portalItemId)

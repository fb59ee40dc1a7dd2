package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.data.repository.map.OfflineMapAreaListItem
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

/**
 * Downloaded areas open by portalItemId; all other areas raise a download event carrying the whole
 * item.
 */
internal fun MapViewModel.offlineMapAreaClickHandler(): (OfflineMapAreaListItem) -> Unit = {
    if (it.downloaded) {
        onClickOfflineMapArea(it.portalItemId)
    } else {
        onMapEvent(MapEvent.DownloadOfflineMapArea(it))
    }
}

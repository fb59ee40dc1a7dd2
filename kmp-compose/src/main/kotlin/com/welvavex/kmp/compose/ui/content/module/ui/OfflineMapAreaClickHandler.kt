/*
 * Builds the tap callback for offline map area list items. An area that is already downloaded is
 * opened by a coroutine, and an area that is not yet downloaded raises a download event instead.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.data.repository.map.OfflineMapAreaListItem
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.content.map.onClickOfflineMapArea
import kotlinx.coroutines.launch
import moe.tlaster.precompose.viewmodel.viewModelScope

internal fun MapViewModel.offlineMapAreaClickHandler(): (OfflineMapAreaListItem) -> Unit = {
    if (it.downloaded) {
        // onClickOfflineMapArea suspends, so it is launched on the view model scope; the callback
        // returns at once, and the work stops if that scope is cancelled.
        viewModelScope.launch { onClickOfflineMapArea(it.portalItemId) }
    } else {
        // The event carries the whole list item, not just its portal item id.
        onMapEvent(MapEvent.DownloadOfflineMapArea(it))
    }
}

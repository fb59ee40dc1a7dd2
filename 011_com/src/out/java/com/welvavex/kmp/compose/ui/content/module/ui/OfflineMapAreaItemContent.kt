/*
 * For one row of the lazy list of offline map areas, it builds the area item with its selection
 * flag and its download, delete and open actions, all bound to the shared map view model.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import com.welvavex.data.repository.map.OfflineMapAreaListItem
import com.welvavex.kmp.compose.ui.content.map.ItemOfflineMapArea
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

/**
 * Renders an individual item in the list of offline map areas.
 */
internal class OfflineMapAreaItemContent(
    private val items: List<OfflineMapAreaListItem>,
    private val selectedOfflineMapArea: OfflineMapAreaListItem?,
    private val mapViewModel: MapViewModel
) {
    /**
     * lazyItemScope is unused, and index must lie within items or the lookup throws.
     */
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        val item = items[index]
        // Keying by portalItemId keeps each row's remembered actions with its area when the list
        // order changes.
        key(item.portalItemId) {
            val isSelected = selectedOfflineMapArea?.portalItemId == item.portalItemId
            // The download action captures the item, so it is rebuilt when the item changes. The
            // delete and open actions depend only on the view model.
            val onDownloadOfflineMapArea =
                remember(mapViewModel, item) { OfflineMapAreaDownloadAction(mapViewModel, item) }
            val onPauseOfflineMapAreaDownload =
                remember(mapViewModel) { OfflineMapAreaDeleteAction(mapViewModel) }
            val onApplyOfflineMapArea =
                remember(mapViewModel) { OfflineMapAreaOpenAction(mapViewModel) }
            ItemOfflineMapArea(
                isSelected = isSelected,
                item = item,
                onDownloadOfflineMapArea = onDownloadOfflineMapArea,
                onDeleteOfflineMapArea = onPauseOfflineMapAreaDownload,
                onApplyOfflineMapArea = onApplyOfflineMapArea
            )
        }
    }
}

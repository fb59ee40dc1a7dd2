/*
 * Renders one row of a lazy list of offline map areas, chosen by index, and wires that row's
 * selection state and callbacks to MapViewModel. The list, the current selection and the view
 * model are fixed at construction, and invoke reads them each time a row is composed.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import com.welvavex.data.repository.map.OfflineMapAreaListItem
import com.welvavex.kmp.compose.ui.content.map.ItemOfflineMapArea
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

class OfflineMapAreaItemContent(
    private val items: List<OfflineMapAreaListItem>,
    private val selectedOfflineMapArea: OfflineMapAreaListItem?,
    private val mapViewModel: MapViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or this lookup throws.
        val offlineMapArea = items[index]
        // Keyed by portal item id so the item's composition state follows the area when the list changes
        key(offlineMapArea.portalItemId) {
            // Areas are matched by portal item id, so a null selection leaves every row
            // unselected.
            val isSelected = selectedOfflineMapArea?.portalItemId == offlineMapArea.portalItemId
            // Keyed on both view model and area, so the suspend lambda is rebuilt only when either
            // changes.
            val action: suspend (Boolean) -> Unit = remember(mapViewModel, offlineMapArea) {
                { checked -> mapViewModel.onOfflineMapAreaChecked(offlineMapArea, checked) }
            }
            // This callback and the next receive the area as an argument, so they depend only on
            // mapViewModel.
            val onChecked: (OfflineMapAreaListItem) -> Unit = remember(mapViewModel) {
                { area -> mapViewModel.selectOfflineMapArea(area) }
            }
            // Despite its name, this callback deletes the given area through the view model.
            val onCheckCurrentLocationButton: (OfflineMapAreaListItem) -> Unit = remember(mapViewModel) {
                { area -> mapViewModel.deleteOfflineMapArea(area) }
            }

            ItemOfflineMapArea(isSelected, offlineMapArea, action, onChecked,onCheckCurrentLocationButton)
        }

    }
}

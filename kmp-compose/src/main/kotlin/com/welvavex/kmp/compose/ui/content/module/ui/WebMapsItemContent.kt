/*
 * Draws one row of a lazy list of web maps by passing the config at a given index to ItemWebMap,
 * together with its selection state, thumbnail lookup, offline areas and click handler. The
 * instance holds the configs, the view model, the offline areas and the selected id, and invoke
 * runs inside a lazy item scope once for each index. This class reads selectedWebMap but never
 * writes it; selection goes through the view model.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.welvavex.data.repository.map.OfflineMapAreaListItem
import com.welvavex.kmp.compose.ui.content.map.ItemWebMap

import tables.apps.Application_WebMapConfig

internal class WebMapsItemContent(
    private val items: List<Application_WebMapConfig>,
    private val webMapsBottomSheetViewModel: WebMapsBottomSheetViewModel,
    private val offlineMapAreaList: List<OfflineMapAreaListItem>,
    private val selectedWebMap: MutableState<String?>,
) {

    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int,
    ) = with(lazyItemScope) {
        // The index must lie within items, or this lookup throws.
        val webMapConfig = items[index]
        val isSelected = selectedWebMap.value == webMapConfig.webmapid
        // Keyed on the view model and the config, this keeps the same lambda across recompositions
        // until either of them changes.
        val onSelectAction: () -> Unit =
            remember(this@WebMapsItemContent.webMapsBottomSheetViewModel, webMapConfig) {
                { webMapsBottomSheetViewModel.updateSelectedWebMap(webMapConfig) }
            }
        // The offline areas that belong to this web map, looked up on each call.
        val onDownloadOfflineMapAreaAction = remember(
            offlineMapAreaList,
            webMapConfig
        ) { { offlineMapAreaList.filter { it.webMapId == webMapConfig.webmapid } } }
        ItemWebMap(
            selected = isSelected,
            webMapDisplayItem = webMapConfig,
            getThumbnail = { webMapsBottomSheetViewModel.getThumbnail(webMapConfig.webmapid) },
            getOfflineMaps = onDownloadOfflineMapAreaAction,
            onClick = onSelectAction,
        )
    }
}

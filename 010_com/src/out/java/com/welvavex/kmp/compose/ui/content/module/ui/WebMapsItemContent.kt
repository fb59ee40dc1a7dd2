package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.welvavex.kmp.compose.ui.content.map.ItemWebMap

import tables.apps.Application_WebMapConfig

/**
 * Renders one web map row of a lazy list, looked up by position in items.
 */
internal class WebMapsItemContent(
    private val items: List<Application_WebMapConfig>,
    private val webMapsBottomSheetViewModel: WebMapsBottomSheetViewModel,
    private val offlineMapAreaList: List<OfflineMapAreaModel>,
    private val selectedWebMap: MutableState<String?>,
) : @Composable LazyItemScope.(index: Int) -> Unit {

    @Composable
    override fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int,
    ) = with(lazyItemScope) {
        // index must be within items; the lazy list's item count has to match items.size, or this
        // throws.
        val webMapConfig = items[index]
        val isSelected = selectedWebMap.value == webMapConfig.webmapid
        // remember keeps the same lambda instance across recompositions until the view model or
        // config changes.
        val onSelectAction: suspend () -> Unit =
            remember(this@WebMapsItemContent.webMapsBottomSheetViewModel, webMapConfig) {
                { webMapsBottomSheetViewModel.selectWebMap(webMapConfig) }
            }
        // Answers whether any offline area already belongs to this web map, re-checked on each
        // call.
        val onDownloadOfflineMapAreaAction = remember(
            offlineMapAreaList,
            webMapConfig
        ) { { offlineMapAreaList.any { it.webMapId == webMapConfig.webmapid } } }
        val onRemoveAction: () -> Unit =
            remember(this@WebMapsItemContent.webMapsBottomSheetViewModel, webMapConfig) {
                { webMapsBottomSheetViewModel.removeWebMap(webMapConfig) }
            }
        ItemWebMap(
            isSelected = isSelected,
            webMapItem = webMapConfig,
            onSelect = onSelectAction,
            onDownloadOfflineMapArea = onDownloadOfflineMapAreaAction,
            onRemove = onRemoveAction,
        )
    }
}

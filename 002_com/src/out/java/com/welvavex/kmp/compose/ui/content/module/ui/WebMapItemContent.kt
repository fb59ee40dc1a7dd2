/*
 * Draws one row of a lazy list of web map configs: it takes the config at the given index and
 * passes it to ItemWebMap with its selection state and three callbacks. The row shows as selected
 * when the shared selectedWebMap state holds this config's webmapid.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.welvavex.kmp.compose.ui.content.map.ItemWebMap

import tables.apps.Application_WebMapConfig

class WebMapItemContent(
    private val items: List<Application_WebMapConfig>,
    private val webMapsBottomSheetViewModel: WebMapsBottomSheetViewModel,
    private val offlineMapAreaList: List<OfflineMapAreaInfo>,
    private val selectedWebMap: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, so the list should be sized from this same list, or the
        // lookup throws.
        val webMapConfig = items[index]
        // Each callback is remembered with its inputs and the config as keys, so it is rebuilt
        // only when one of them changes.
        ItemWebMap(
            selected = selectedWebMap.value == webMapConfig.webmapid,
            webMapConfig = webMapConfig,
            onRadioButtonClick = remember(webMapsBottomSheetViewModel, webMapConfig) {
                {
                    selectWebMap(webMapsBottomSheetViewModel, webMapConfig)
                }
            },
            areMapsDownloadedForWebmap = remember(offlineMapAreaList, webMapConfig) {
                {
                    checkOfflineArea(offlineMapAreaList, webMapConfig)
                }
            },
            doStartDownload = remember(webMapsBottomSheetViewModel, webMapConfig) {
                {
                    openWebMap(webMapsBottomSheetViewModel, webMapConfig)
                }
            },
        )
    }
}

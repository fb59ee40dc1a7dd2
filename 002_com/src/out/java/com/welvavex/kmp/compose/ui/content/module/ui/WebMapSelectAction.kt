package com.welvavex.kmp.compose.ui.content.module.ui

import tables.apps.Application_WebMapConfig

/**
 * A class that implements the invoke operator to update the web map selection
 */
class WebMapSelectAction(
    private val webMapsBottomSheetViewModel: WebMapsBottomSheetViewModel,
    private val webMapConfig: Application_WebMapConfig
) : () -> Unit {
    override operator fun invoke() {
        // A null webmapid throws NullPointerException when the action runs, not when it is built.
        webMapsBottomSheetViewModel.updateSelectedWebMap(webMapConfig.webmapid!!)
    }
}

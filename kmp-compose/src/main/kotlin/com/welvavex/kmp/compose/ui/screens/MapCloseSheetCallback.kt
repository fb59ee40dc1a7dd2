/*
 * Exposes MapScreen.onCloseSheet for one view model as a plain () -> Unit callback.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.map.MapViewModel

private class MapCloseSheetCallback(private val mapViewModel: MapViewModel) : () -> Unit {
    override fun invoke() {
        MapScreen.onCloseSheet(mapViewModel)
    }
}

/*
 * Composable entry point for the GIS feature detail header window, passing the map view model and
 * every callback straight to DetailHeaderFloatingWindow.content with no logic of its own.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.Composable
import com.welvavex.data.FeatureItem

object GisDetailHeaderFloatingWindow {
    @Composable
    fun Content(
        mapViewModel: MapViewModel,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?,
        onSaveFeatures: ((List<FeatureItem>) -> Unit)?,
        onBackWithResult: ((Any?) -> Unit)?,
        onClose: (() -> Unit)?,
        onActionSelected: (String) -> Unit
    ) {
        // Named arguments keep each callback matched to its parameter even though the order here
        // differs from this function's parameter order.
        DetailHeaderFloatingWindow.content(
            mapViewModel = mapViewModel,
            onNavigate = onNavigate,
            onNavigateForResult = onNavigateForResult,
            onBackWithResult = onBackWithResult,
            onActionSelected = onActionSelected,
            onSaveFeatures = onSaveFeatures,
            onClose = onClose
        )
    }
}

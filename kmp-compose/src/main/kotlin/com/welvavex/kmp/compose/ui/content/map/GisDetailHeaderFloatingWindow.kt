/*
 * Exposes a composable that passes its view model and all six callbacks unchanged to
 * DetailHeaderFloatingWindow.content, adding no state or logic of its own.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.Composable
import com.welvavex.data.FeatureItem

/**
 * A stateless object, so callers reach Content directly without creating an instance.
 */
object GisDetailHeaderFloatingWindow {
    /**
     * Must be called from composable context; named arguments let this call list parameters in a
     * different order from the target.
     */
    @Composable
    fun Content(
        mapViewModel: MapViewModel,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?,
        onSaveFeatures: ((List<FeatureItem>) -> Unit)?,
        onBackWithResult: ((Any?) -> Unit)?,
        onClose: (() -> Unit)?,
        onActionSelected: (String) -> Unit,
    ) {
        // Passes the map view model to the shared header window. A null onClose stays null.
        DetailHeaderFloatingWindow.content(
            mapViewModel = mapViewModel,
            onNavigate = onNavigate,
            onNavigateForResult = onNavigateForResult,
            onBackWithResult = onBackWithResult,
            onActionSelected = onActionSelected,
            onSaveFeatures = onSaveFeatures,
            onClose = onClose,
        )
    }
}

/*
 * Renders the header floating window for a child domain item by forwarding the view model and all
 * six callbacks unchanged to DetailHeaderFloatingWindow.content.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.Composable
import com.welvavex.data.FeatureItem

object ChildDomainItemHeaderFloatingWindow {
    @Composable
    fun Content(
        mapViewModel: MapViewModel,
        onNavigate: (String)-> Unit,
        onNavigateForResult: suspend (String) -> Any?,
        onSaveFeatures: ((List<FeatureItem>) -> Unit)?,
        onBackWithResult: ((Any?) -> Unit)?,
        onClose: (() -> Unit)?,
        onActionSelected: (String) -> Unit,
    ) {
        // Named arguments let this order differ from Content's parameters, and the nullable
        // callbacks are passed on as they are, including null.
        DetailHeaderFloatingWindow.content(
            mapViewModel,
            onNavigate = onNavigate,
            onNavigateForResult = onNavigateForResult,
            onBackWithResult = onBackWithResult,
            onActionSelected = onActionSelected,
            onSaveFeatures = onSaveFeatures,
            onClose = onClose
        )
    }
}

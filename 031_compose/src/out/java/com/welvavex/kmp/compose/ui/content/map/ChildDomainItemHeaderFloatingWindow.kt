/*
 * Shows the child domain item header by delegating to DetailHeaderFloatingWindow with MapViewModel
 * as its presenter. Navigation, save and action callbacks are forwarded unchanged. Only closing
 * gets extra behavior.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.Composable
import com.welvavex.data.FeatureItem

object ChildDomainItemHeaderFloatingWindow {
    @Composable
    fun Content(
        mapViewModel: MapViewModel,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?,
        onSaveFeatures: ((List<FeatureItem>) -> Unit)?,
        onBackWithResult: ((Any?) -> Unit)?,
        onClose: (() -> Unit)?,
        onActionSelected: ((action: String) -> Unit)
    ) {
        DetailHeaderFloatingWindow.content(
            presenter = mapViewModel,
            navigateToRoute = onNavigate,
            navigateForResult = onNavigateForResult,
            navigateBackWithResult = onBackWithResult,
            onActionSelected = onActionSelected,
            onSaveFeatures = onSaveFeatures,
            onCloseWindow = {
                // Reset identified features to clear the detail pane
                mapViewModel.resetIdentifiedFeatures()
                // Close the floating window
                onClose?.invoke()
            }
        )
    }
}

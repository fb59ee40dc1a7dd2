/*
 * Exposes a composable for the domain item header floating window that adds no logic of its own
 * and passes all nine of its inputs to DetailHeaderFloatingWindow.content.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.LayoutCoordinates
import com.welvavex.data.FeatureItem

object DomainItemHeaderFloatingWindow {

    @Composable
    fun Content(
        mapViewModel: MapViewModel,
        shouldShowActions: Boolean,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?,
        onSaveFeatures: ((List<FeatureItem>) -> Unit)?,
        onBackWithResult: ((Any?) -> Unit)?,
        onClose: (() -> Unit)?,
        onGloballyPositioned: ((LayoutCoordinates) -> Unit)?,
        onActionSelected: (String) -> Unit
    ) {
        // Arguments are passed by name, so their order here differs from the parameter list
        // without effect, and the nullable callbacks reach the callee as they are, even when null.
        DetailHeaderFloatingWindow.content(
            mapViewModel = mapViewModel,
            shouldShowActions = shouldShowActions,
            onNavigate = onNavigate,
            onNavigateForResult = onNavigateForResult,
            onBackWithResult = onBackWithResult,
            onClose = onClose,
            onActionSelected = onActionSelected,
            onSaveFeatures = onSaveFeatures,
            onGloballyPositioned = onGloballyPositioned
        )
    }
}

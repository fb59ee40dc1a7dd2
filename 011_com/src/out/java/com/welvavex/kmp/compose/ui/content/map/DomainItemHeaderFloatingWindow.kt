/*
 * Shows the map's detail header floating window, passing every argument through unchanged except
 * onClose. It wraps onClose so that closing first clears the view model's identified features and
 * then calls the caller's callback, if there is one.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.layout.LayoutCoordinates
import com.welvavex.data.FeatureItem

object DomainItemHeaderFloatingWindow {
    @Composable
    fun Content(
        mapViewModel: MapViewModel,
        shouldShowActions: Boolean,
        onNavigate: (route: String) -> Unit,
        onNavigateForResult: suspend (route: String) -> Any?,
        onSaveFeatures: ((List<FeatureItem>) -> Unit)?,
        onBackWithResult: ((result: Any) -> Unit)?,
        onClose: (() -> Unit)?,
        onGloballyPositioned: ((LayoutCoordinates) -> Unit)?,
        onActionSelected: (route: String) -> Unit
    ) {
        DetailHeaderFloatingWindow.content(
            mapViewModel = mapViewModel,
            shouldShowActions = shouldShowActions,
            onNavigate = onNavigate,
            onNavigateForResult = onNavigateForResult,
            onBackWithResult = onBackWithResult,
            onActionSelected = onActionSelected,
            onSaveFeatures = onSaveFeatures,
            onClose = remember(mapViewModel, onClose) {
                {
                    // This runs even when onClose is null, so closing always clears the identified
                    // features. The remember call is keyed on mapViewModel and onClose, so the
                    // same lambda is kept across recompositions until either one changes.
                    mapViewModel.resetIdentifiedFeatures()
                    onClose?.invoke()
                }
            },
            onGloballyPositioned = onGloballyPositioned
        )
    }
}

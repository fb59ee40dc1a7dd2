/*
 * Shows the detail header floating window for a child-domain map item, forwarding each callback
 * unchanged except onClose, which is replaced by a wrapper that resets the view model's identified
 * features first.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.data.FeatureItem

internal object ChildDomainItemHeaderFloatingWindow {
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
        // Closing clears the identified features before notifying the caller
        val closeCallback = remember(mapViewModel, onClose) {
            {
                // The lambda is remembered per mapViewModel and onClose pair, so recompositions
                // reuse it until either of them changes.
                mapViewModel.resetIdentifiedFeatures()
                // When onClose is null the reset still runs and nothing else follows.
                onClose?.invoke()
            }
        }

        DetailHeaderFloatingWindow.content(
            mapViewModel = mapViewModel,
            onNavigate = onNavigate,
            onNavigateForResult = onNavigateForResult,
            onBackWithResult = onBackWithResult,
            onActionSelected = onActionSelected,
            onSaveFeatures = onSaveFeatures,
            onClose = closeCallback
        )
    }
}

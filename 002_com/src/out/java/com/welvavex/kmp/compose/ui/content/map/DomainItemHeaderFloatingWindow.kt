/*
 * Wraps DetailHeaderFloatingWindow.content for domain items. Unlike the child variant, it also
 * forwards shouldShowActions and onGloballyPositioned, so callers decide whether the header's
 * actions appear and can receive its layout coordinates.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.LayoutCoordinates
import com.welvavex.data.FeatureItem

/**
 * Header floating window for a domain item. Rendering is delegated to
 * [DetailHeaderFloatingWindow], passing all callbacks through.
 */
object DomainItemHeaderFloatingWindow {

    @Composable
    fun Content(
        mapViewModel: MapViewModel,
        shouldShowActions: Boolean,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?,
        onSaveFeatures : ((List<FeatureItem>) -> Unit)?,
        onBackWithResult: ((result: Any?) -> Unit)?,
        onClose: (() -> Unit)?,
        onGloballyPositioned: ((LayoutCoordinates) -> Unit)?,
        onActionSelected: (menuId: String) -> Unit
    ) {

        // Every parameter is forwarded by name and unchanged; a null onGloballyPositioned or
        // onClose is passed on as null rather than replaced.
        DetailHeaderFloatingWindow.content(
            mapViewModel = mapViewModel,
            shouldShowActions = shouldShowActions,
            onNavigate = onNavigate,
            onNavigateForResult = onNavigateForResult,
            onBackWithResult = onBackWithResult,
            onActionSelected = onActionSelected,
            onSaveFeatures = onSaveFeatures,
            onClose = onClose,
            onGloballyPositioned = onGloballyPositioned
        )
    }

}
